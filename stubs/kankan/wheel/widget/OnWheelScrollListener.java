package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel widget's scroll listener (outside code that is not here).
 */
public interface OnWheelScrollListener {
    public void onScrollingStarted(WheelView wheel);
    public void onScrollingFinished(WheelView wheel);
}
