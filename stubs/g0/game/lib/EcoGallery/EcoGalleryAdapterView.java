package g0.game.lib.EcoGallery;

import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for the EcoGallery library's adapter view (outside code that is not here): the part of
 * it that the puzzle calls. EcoGallery serves it over the platform's Gallery.
 */
public interface EcoGalleryAdapterView<T extends Adapter> {

    public void setSelection(int position);

    public interface OnItemSelectedListener {
        public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);
        public void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }
}
