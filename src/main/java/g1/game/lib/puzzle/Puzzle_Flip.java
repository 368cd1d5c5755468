/*
 * Runs a card-matching puzzle inside a LinearLayout: two to four image galleries, plus an optional
 * word gallery, each scroll endlessly through their own shuffled card list. The puzzle counts as
 * solved when every gallery rests on a position that is a multiple of its card count. InitPuzzle
 * inflates the layout and wires listeners. Start then builds the card data on a worker thread,
 * whose message to hrMsg leads to ProcPuzzle attaching adapters and starting the CheckPuzzle poll.
 * The poll calls PuzzleFinish after several consecutive solved checks, and Pause, Conutine and
 * setPuzzleFail stop or restart that polling.
 */
package g1.game.lib.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import g0.game.lib.EcoGallery.EcoGallery;
import g0.game.lib.EcoGallery.EcoGalleryAdapterView;
import g0.game.lib.app.GlobalVariable;
import g0.game.lib.app.LevelData;
import g0.game.lib.common.MyTools;
import g0.game.lib.puzzle.Puzzle_ImageView;
import g0.game.lib.ui.MyGallery2;
import g0.game.lib.ui.TextDrawable;

import g1.game.lib.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Puzzle_Flip extends LinearLayout {
	private Context mContext;
	/**
	 * The application object is cast to GlobalVariable, so the app's Application class must be
	 * that type or construction throws ClassCastException.
	 */
	GlobalVariable gv;

	/**
	 * Holds the mode, per-gallery card counts, color modes and target card; Start replaces it with
	 * the level passed there.
	 */
	public LevelData objLevel;

	/**
	 * The inflated puzzle layout; every later findViewById for borders, lines and the finish image
	 * goes through this root.
	 */
	public LinearLayout llPuzzleRoot;
	/**
	 * Message code the worker thread in Start sends to hrMsg once GenPuzzleData has filled the
	 * arrays.
	 */
	final int PuzzleDataRready = 1;
	/**
	 * Set only by setPuzzleFail; it blocks the solved check, the edge-jump in the selection
	 * listener, and Conutine.
	 */
	boolean isStopCheckPuzzleFinish = false;
	/**
	 * Start returns false until InitPuzzle has set this, because Start needs objGallery and
	 * llPuzzleRoot from Init.
	 */
	boolean isInitDown = false;
	/**
	 * Set at the end of ProcPuzzle; until then CheckPuzzle only reschedules itself.
	 */
	boolean isPuzzleDataReady = false;
	/**
	 * When true, the first unsolved poll finishes the puzzle after one second instead of polling
	 * again.
	 */
	boolean isTest = false;
	public boolean isPuzzleFinish = false;
	/**
	 * Number of image galleries; Init overwrites it with objLevel.PuzzleMode, so the 4 here only
	 * holds before InitPuzzle.
	 */
	public int PuzzleBoxs = 4;
	/**
	 * Either 0 or 1; when 1, the word gallery is stored in objGallery at index PuzzleBoxs, after
	 * the image galleries.
	 */
	public int PuzzleWordBoxs = 0;
	/**
	 * When reassigned, Speech plays this file in place of the speech path derived from the target
	 * card.
	 */
	public String PlaySoundFile = "";

	/**
	 * Sized PuzzleBoxs + PuzzleWordBoxs in Init; image galleries come first, then the word
	 * gallery.
	 */
	MyGallery2[] objGallery = null;
	String[] aryCardsData = null;
	/**
	 * Maps a position in the card pool to an index in aryCardsData; with no extra cards it is the
	 * identity 0..n-1.
	 */
	Integer[] aryCardsDataFilter = null;
	/**
	 * Per gallery, the aryCardsData indices in scroll order; row i has CardCount[i] entries.
	 */
	Integer[][] aryPuzzleData = null;
	/**
	 * Per gallery, an offset subtracted from the start position so the galleries do not all start
	 * on the same card.
	 */
	Integer[] aryPuzzleRandom;

	/**
	 * Created on the constructing thread; every poll is posted here, so
	 * removeCallbacksAndMessages(null) cancels all pending checks at once.
	 */
	private Handler handlerCheckPuzzle = new Handler();
	/**
	 * Milliseconds between solved checks.
	 */
	int CheckInteval = 500;
	/**
	 * Countdown of consecutive solved polls; CheckPuzzleFinish resets it to 3 whenever any gallery
	 * is off its solved position.
	 */
	int DetectTimes = 3;
	/**
	 * Optional words indexed by card index; when null, WordAdapter shows card names instead.
	 */
	public String[] aryWordData = null;


	/**
	 * onReady fires once the adapters are attached and positioned; onSuccess fires after the
	 * finish image is shown.
	 */
	public interface OnPuzzleListener {
		public void onReady();
		public void onSuccess();
	}
	private OnPuzzleListener onPuzzleListener;


	/**
	 * XML inflation constructor; the puzzle content is not built until InitPuzzle.
	 */
	public Puzzle_Flip(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		gv = (GlobalVariable)mContext.getApplicationContext();
	}

	/**
	 * Init must run before ProcEvent, because ProcEvent attaches listeners to the galleries that
	 * Init creates.
	 */
	public void InitPuzzle(LevelData _objLevel){
		objLevel = _objLevel;
		Init();
		ProcEvent();
		isInitDown = true;
	}

	@SuppressLint("HandlerLeak")
	void InitHandleMsg(){
		hrMsg = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == PuzzleDataRready){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ProcPuzzle();
						}
					}, 700);
				}
				super.handleMessage(msg);
			}
		};
	}
	Handler hrMsg;

	/**
	 * Same as Start, but with isTest set, so an unsolved poll finishes the puzzle.
	 */
	public boolean StartForTest(String[] cardsData, LevelData level){
		isTest = true;
		return Start(cardsData, level);
	}

	/**
	 * Returns false before InitPuzzle or when cardsData is null. The border drawable name is built
	 * from the image mode, box count and theme color; for example, mode "F", 4 boxes and color c
	 * give "puzzle_bg_fx4_c". Each gallery shows its card count as text until ProcPuzzle clears
	 * it.
	 */
	public boolean Start(String[] cardsData, LevelData level){
		if(isInitDown == false){
			return false;
		}
		aryCardsData = cardsData;
		if(mContext == null || aryCardsData == null){
			return false;
		}else{
			objLevel = level;
		}

		String themeColorCode = gv.objAppData.getThemeColorCode(objLevel.ThemeIdx);
		LinearLayout llPuzzleBorder = (LinearLayout)llPuzzleRoot.findViewById(R.id.llPuzzleBorder);
		String ImageMode = objLevel.ImageMode.toLowerCase();
		String border_bg_name = "puzzle_bg_" + ImageMode + "x" + PuzzleBoxs + "_" + themeColorCode;
		int resouceId = MyTools.getResourceIdByName(mContext, "drawable", border_bg_name);
		llPuzzleBorder.setBackgroundResource(resouceId);

		for(int i=0; i<PuzzleBoxs; i++){
			int txtSize = 400;
			// Two-digit counts get a smaller text size, so 10 or more cards render at 250 instead
			// of 400.
			if(objLevel.CardCount[i] >= 10){ txtSize = 250; }
			TextDrawable tdBackground = new TextDrawable(objLevel.CardCount[i]+"", "white", txtSize);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				objGallery[i].setBackground(tdBackground);
			} else {
				objGallery[i].setBackgroundDrawable(tdBackground);
			}
		}

		// GenPuzzleData runs off the UI thread; the message hands control back to hrMsg, which
		// touches the views.
		new Thread(new Runnable(){
			public void run() {
				GenPuzzleData();

				Message msgAsyncWrokDone = new Message();
				msgAsyncWrokDone.what = PuzzleDataRready;
				hrMsg.sendMessage(msgAsyncWrokDone);
			}
		}).start();

		return true;
	}

	// number of distinct cards needed for a 4-box puzzle, used to size the extra-card pool
	int CalRealNeedCardCount_x4(){
		// Only boxes 0 and 2 are read. Example with counts 8 and 6: min 6 gives 6; plus 1 gives 7;
		// plus |8-6| gives 9; (6-5)%3+1 = 2; total 11. Java's % keeps the sign, so with a minimum
		// of 3, (3-5)%3+1 = -1 lowers the total.
		int rtn = 0;
		int card0 = objLevel.CardCount[0];
		int card2 = objLevel.CardCount[2];

		rtn += Math.min(card0, card2);
		rtn += 1;
		rtn += Math.abs(card0 - card2);
		int cardAverage = Math.min(card0, card2) - 5;
		cardAverage = (cardAverage%3) + 1;
		rtn += (cardAverage);

		return rtn;
	}
	/**
	 * Only boxes 0 and 1 are read, including in 3-box mode. Example with counts 5 and 7: 5*2-1 =
	 * 9, plus |5-7| gives 11.
	 */
	int CalRealNeedCardCount_x2(){
		int rtn = 0;
		int card0 = objLevel.CardCount[0];
		int card1 = objLevel.CardCount[1];

		rtn += Math.min(card0, card1) * 2 - 1;
		rtn += Math.abs(card0 - card1);

		return rtn;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	void ProcPuzzle(){
		for(int i=0; i < PuzzleBoxs; i++){
			objGallery[i].setAdapter(new PuzzleViewAdapter(mContext, i));
			objGallery[i].setCallbackDuringFling(false);
		}
		if(PuzzleWordBoxs > 0){
			objGallery[PuzzleBoxs].setAdapter(new WordAdapter(mContext, PuzzleBoxs));
			objGallery[PuzzleBoxs].setCallbackDuringFling(false);
		}
		for(int i=0; i<objGallery.length; i++){
			int p = GetInitGalleryPos(i);
			objGallery[i].setSelection(p);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				objGallery[i].setBackground(null);
			} else {
				objGallery[i].setBackgroundDrawable(null);
			}
		}
		
		isPuzzleDataReady = true;
		if(onPuzzleListener != null) onPuzzleListener.onReady();
		handlerCheckPuzzle.postDelayed(CheckPuzzle, CheckInteval);
	}

    public void PlayStartAnim(){
        // One Animation instance is shared by all galleries, so they slide in together.
        // Fill-before applies the first frame at once, and fill-after false drops the final
        // transform.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right4);
        anim.setFillEnabled(true);
        anim.setFillBefore(true);
        anim.setFillAfter(false);
        for(int i=0; i<PuzzleBoxs; i++){
            objGallery[i].setAnimation(anim);
        }
        if(PuzzleWordBoxs > 0){
            objGallery[PuzzleBoxs].setAnimation(anim);
        }
        anim.start();
    }

	// start deep inside the "endless" gallery, skipping positions that show the target card
	int GetInitGalleryPos(int idx){
		// 1024*1024*1024-1 is 1073741823, far from both ends of the Integer.MAX_VALUE item count,
		// so the user can scroll either way. Example with offset 3 and 5 cards: 1073741820 % 5 ==
		// 0, so it becomes 1073741821. A gallery therefore never starts on a solved position.
		int rtnInitPos = 0;

		rtnInitPos = (1024 * 1024 * 1024 - 1) - aryPuzzleRandom[idx];
		if( (rtnInitPos % objLevel.CardCount[idx]) == 0){
			rtnInitPos += 1;
		}

		return rtnInitPos;
	}

	/**
	 * Adds the word gallery when the extra parameter is "W". It then picks the layout from the box
	 * count, word mode and image mode; only modes 2, 3 and 4 inflate a layout. The four-box
	 * layouts use grid ids 00, 01, 10 and 11 for galleries 0 to 3.
	 */
	private void Init(){
		InitHandleMsg();
		int PuzzleX = R.layout.puzzle_main_x4f;
		if(objLevel.PuzzleModeExtraParam.equals("W")){
			PuzzleWordBoxs = 1;
		}else{
			PuzzleWordBoxs = 0;
		}

		PuzzleBoxs = objLevel.PuzzleMode;
		objGallery = new MyGallery2[PuzzleBoxs+PuzzleWordBoxs];
		switch (objLevel.PuzzleMode) {
		case 2:
			if(PuzzleWordBoxs > 0){
				PuzzleX = R.layout.puzzle_main_x2w;
			}else{
				if(objLevel.ImageMode.equals("F")){
					PuzzleX = R.layout.puzzle_main_x2f;
				}else{
					PuzzleX = R.layout.puzzle_main_x2p;
				}
			}

			
			llPuzzleRoot = (LinearLayout)View.inflate(mContext, PuzzleX, null);
			objGallery[0] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery01);
			break;

		case 3:
			if(PuzzleWordBoxs > 0){
				PuzzleX = R.layout.puzzle_main_x3w;
			}else{
				if(objLevel.ImageMode.equals("F")){
					PuzzleX = R.layout.puzzle_main_x3f;
				}else{
					PuzzleX = R.layout.puzzle_main_x3p;
				}	
			}

			llPuzzleRoot = (LinearLayout)View.inflate(mContext, PuzzleX, null);
			objGallery[0] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery01);
			objGallery[2] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery02);

			break;

		case 4:
			if(PuzzleWordBoxs > 0){
				PuzzleX = R.layout.puzzle_main_x4w;
			}else{
				if(objLevel.ImageMode.equals("F")){
					PuzzleX = R.layout.puzzle_main_x4f;
				}else{
					PuzzleX = R.layout.puzzle_main_x4p;
				}
			}

			llPuzzleRoot = (LinearLayout)View.inflate(mContext, PuzzleX, null);
			objGallery[0] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery01);
			objGallery[2] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery10);
			objGallery[3] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGallery11);

			break;
		}
		if(PuzzleWordBoxs > 0){
			objGallery[PuzzleBoxs] = (MyGallery2)llPuzzleRoot.findViewById(R.id.JGalleryWord);
		}
		
		int PuzzleGallerySpace = MyTools.GetPixFromDipResource(getContext(), R.dimen.PuzzleGallerySpace);
		for(int i=0; i<PuzzleBoxs+PuzzleWordBoxs; i++){
			// The index tag lets the shared selection listener find which gallery fired and
			// compute its start position.
			objGallery[i].setTag(R.integer.Tag_GalleryIdx, i);
			objGallery[i].setUnselectedAlpha(1f);
			objGallery[i].setSpacing(PuzzleGallerySpace);
		}

		// Only the outer arrays are sized here; GenPuzzleData fills the rows on the worker thread.
		aryPuzzleData = new Integer[PuzzleBoxs+PuzzleWordBoxs][];
		aryPuzzleRandom = new Integer[PuzzleBoxs+PuzzleWordBoxs];
		llPuzzleRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(llPuzzleRoot);
	}

	/**
	 * With no extra cards, the pool is every card. Otherwise a random subset of scaled size is
	 * drawn; for example, ExtraCardCount 2 with a base of 11 gives 22 pool entries. Each gallery
	 * then gets a random list of pool positions, and the last image gallery avoids cards the
	 * earlier ones all share.
	 */
	private void GenPuzzleData(){
		if(objLevel.ExtraCardCount == 0){
			aryCardsDataFilter = new Integer[aryCardsData.length];
			for(int i=0; i<aryCardsDataFilter.length; i++){
				aryCardsDataFilter[i] = i;
			}
		}else if(objLevel.ExtraCardCount > 0){
			int needCardCount = 0;
			if(objLevel.PuzzleMode <= 3){
				needCardCount = CalRealNeedCardCount_x2();
			}else{
				needCardCount = CalRealNeedCardCount_x4();
			}
			needCardCount = (int) Math.ceil(objLevel.ExtraCardCount * needCardCount);
			aryCardsDataFilter = MyTools.GetRandomArray(0, aryCardsData.length, needCardCount, objLevel.getTargetIndex());
		}
		for (int i = 0; i < aryPuzzleData.length; i++) {
			// Pre-sized rows are filled element by element in the extra-card branch below; the
			// identity branch replaces them.
			aryPuzzleData[i] = new Integer[objLevel.CardCount[i]];
		}
		
		List<List<Integer>> aryPuzzleDataNoConstraint = new ArrayList<List<Integer>>(PuzzleBoxs+PuzzleWordBoxs);
		List<Integer>iShare = new ArrayList<Integer>();

		for (int i = 0; i < PuzzleBoxs-1; i++) { 
			if (objLevel.ExtraCardCount == 0 )
				aryPuzzleDataNoConstraint.add(MyTools.GetRandomArrayList(0, aryCardsDataFilter.length-1, objLevel.CardCount[i], new int[]{objLevel.getTargetIndex() }, null)); 
			else {	
				// Values here are positions in aryCardsDataFilter, so the fixed card is given as
				// position 0 rather than its index in aryCardsData.
				aryPuzzleDataNoConstraint.add(MyTools.GetRandomArrayList(0, aryCardsDataFilter.length-1, objLevel.CardCount[i], new int[]{0 }, null)); 
		    }
		}
		
		// cards present in every box but the last must be kept out of the last box
		for(int i=0; i < aryPuzzleDataNoConstraint.get(0).size(); i++ )
		{
			// Counts how many of the first PuzzleBoxs-1 lists hold this card; with 4 boxes, a card
			// found in lists 0, 1 and 2 reaches 3 and is shared. With 2 boxes the inner loop is
			// empty, so every card of box 0 lands in iShare.
			int card = aryPuzzleDataNoConstraint.get(0).get(i);
			int icount = 1;

			for(int j=1; j < PuzzleBoxs-1; j++)
				if(aryPuzzleDataNoConstraint.get(j).contains(card)) icount ++;
				
			if(icount == PuzzleBoxs-1 ) iShare.add(card);

		}
		
		// The last image gallery's list gets iShare as its final argument, unlike the earlier
		// lists, which pass null.
		if (objLevel.ExtraCardCount == 0 )
			aryPuzzleDataNoConstraint.add(MyTools.GetRandomArrayList(0, aryCardsDataFilter.length-1, objLevel.CardCount[PuzzleBoxs-1], new int[]{objLevel.getTargetIndex() }, iShare)); 
		else {	
			aryPuzzleDataNoConstraint.add(MyTools.GetRandomArrayList(0, aryCardsDataFilter.length-1, objLevel.CardCount[PuzzleBoxs-1], new int[]{0 }, iShare)); 
			
		    }

		// The word gallery uses CardCount[PuzzleBoxs] and draws its list without the shared-card
		// restriction.
		if(PuzzleWordBoxs > 0){
			if (objLevel.ExtraCardCount == 0 )
				aryPuzzleDataNoConstraint.add(MyTools.GetRandomArrayList(0, aryCardsDataFilter.length-1, objLevel.CardCount[PuzzleBoxs+PuzzleWordBoxs-1], new int[]{objLevel.getTargetIndex() }, null)); 
			else {	
				aryPuzzleDataNoConstraint.add(MyTools.GetRandomArrayList(0, aryCardsDataFilter.length-1, objLevel.CardCount[PuzzleBoxs+PuzzleWordBoxs-1], new int[]{0 }, null)); 
			}	
	
		}
		
		
		// The smallest card count over all galleries, including the word gallery, chooses how
		// start offsets are made below.
		int minCardCount = 1000;
		for (int i = 0; i < PuzzleBoxs+PuzzleWordBoxs; i++) {
			minCardCount = Math.min(minCardCount, objLevel.CardCount[i]);
			if(objLevel.ExtraCardCount == 0){
				// In the identity case the pool positions already are card indices, so each list
				// is copied straight into an array.
				aryPuzzleData[i] = aryPuzzleDataNoConstraint.get(i).toArray(new Integer[aryPuzzleDataNoConstraint.get(i).size()]);
			}else{
				for(int j = 0; j < aryPuzzleDataNoConstraint.get(i).size(); j++ ){
					int currentCard = aryPuzzleDataNoConstraint.get(i).get(j);
					// Pool positions are translated through the filter to real aryCardsData
					// indices.
					aryPuzzleData[i][j] = aryCardsDataFilter[currentCard]; 
				}
			}
		}
		
	

		// When every box has more cards than there are galleries, each gallery gets a random start
		// offset from 1 to 100. Otherwise one of five rotations of 1..5 is used, so each gallery
		// gets a different offset from the others.
		if(minCardCount > PuzzleBoxs+PuzzleWordBoxs){
			aryPuzzleRandom = MyTools.GetRandomArray(1, 100, PuzzleBoxs+PuzzleWordBoxs, null);
		}else{
			// Only the first gallery-count entries of the chosen rotation are read. For example, 3
			// galleries with rd 2 get offsets 2, 3 and 4.
			int rd = MyTools.GetRandom(1, PuzzleBoxs+PuzzleWordBoxs);
			switch (rd) {
			case 1:
				aryPuzzleRandom = new Integer[]{1,2,3,4,5};
				break;

			case 2:
				aryPuzzleRandom = new Integer[]{2,3,4,5,1};
				break;

			case 3:
				aryPuzzleRandom = new Integer[]{3,4,5,1,2};
				break;

			case 4:
				aryPuzzleRandom = new Integer[]{4,5,1,2,3};
				break;

			case 5:
				aryPuzzleRandom = new Integer[]{5,1,2,3,4};
				break;
			}
		}

	}

	public void setOnPuzzleListener(OnPuzzleListener onPuzzleListener) {
		this.onPuzzleListener = onPuzzleListener;
	}

	/**
	 * Wires one selection listener to every gallery and builds the two speech click listeners that
	 * the adapters attach to card and word views.
	 */
	private void ProcEvent(){
		EcoGalleryAdapterView.OnItemSelectedListener OnItemSelected = new EcoGalleryAdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> adapterView, View view, int position, long id) {
				try{
					if(isPuzzleFinish || isStopCheckPuzzleFinish) return;

					// Position 0 and MAX_VALUE-1 are the ends of the endless list; reaching one
					// snaps the gallery back to its start position.
					if(position==0 || position==Integer.MAX_VALUE-1){
						int galleryIdx = (Integer)((MyGallery2)adapterView).getTag(R.integer.Tag_GalleryIdx);
						int p = GetInitGalleryPos(galleryIdx);
						adapterView.setSelection(p);
					}
					
					
				}catch(Exception ex){}
			}

			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> adapterView) {
			}

		};

		for(int i=0; i<objGallery.length; i++){
			objGallery[i].setOnItemSelectedListener(OnItemSelected);
		}

		// Reads the theme and word tags that WordAdapter stored on the clicked view, then plays
		// that speech in the theme's context. It then fades the word gallery's speaker icon; a
		// missing file or tag shows an error dialog.
		WordSpeechClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String selectedCardThemeID = (String)v.getTag(R.integer.Tag_CardThemeID);
					String selectedCardName = (String)v.getTag(R.integer.Tag_CardName);
					String CardFileName = gv.objAppData.getCardSpeechPath(selectedCardThemeID, selectedCardName);
					int themeIdx = gv.objAppData.getThemeIdxByThemeID(selectedCardThemeID);
					final Context objCT = gv.objAppData.getThemeAppContext(themeIdx);
					gv.mSoundManager.playSound2(objCT, CardFileName);
					PlaySpeechAnim();
				}catch(Exception ex){
					MyTools.ShowDialog1(getContext(), "Error", "File not found!");
				}
			}
		};

		// Ignored while gallery 0 is disabled by Pause or setPuzzleFail; unlike the word listener,
		// it lowercases the speech path.
		CardSpeechClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(objGallery[0].isEnabled==false) return;
					String selectedCardThemeID = (String)v.getTag(R.integer.Tag_CardThemeID);
					String selectedCardName = (String)v.getTag(R.integer.Tag_CardName);
					String CardFileName = gv.objAppData.getCardSpeechPath(selectedCardThemeID, selectedCardName);
					int themeIdx = gv.objAppData.getThemeIdxByThemeID(selectedCardThemeID);
					final Context objCT = gv.objAppData.getThemeAppContext(themeIdx);
					gv.mSoundManager.playSound2(objCT, CardFileName.toLowerCase());
				}catch(Exception ex){
					MyTools.ShowDialog1(getContext(), "Error", "File not found!");
				}
			}
		};
	}

	View.OnClickListener CardSpeechClick;
	View.OnClickListener WordSpeechClick;

	/**
	 * Targets the last gallery, which is the word gallery when one exists, and expects its
	 * selected view to contain ivSpeaker.
	 */
	void PlaySpeechAnim(){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		anim.setFillEnabled(true);
		anim.setFillBefore(true);
		anim.setFillAfter(false);

		View vSel = objGallery[PuzzleBoxs+PuzzleWordBoxs-1].getSelectedView();
		ImageView ivSpeech = (ImageView)vSel.findViewById(R.id.ivSpeaker);
		ivSpeech.startAnimation(anim);
	}

	/**
	 * Every gallery, the word gallery included, must sit on a multiple of its card count and must
	 * be neither touched nor still settling. Any gallery failing this resets DetectTimes, and any
	 * exception counts as unsolved.
	 */
	boolean CheckPuzzleFinish(){
		try{
			if(isStopCheckPuzzleFinish) return false;

			boolean rtnIsPuzzleSame = true;
			for (int i = 0; i < objGallery.length; i++) {
				int p = objGallery[i].getSelectedItemPosition() % objLevel.CardCount[i];
				if(objGallery[i].mSuppressSelectionChanged || p != 0 || objGallery[i].isTouching == true ){
					DetectTimes = 3;
					rtnIsPuzzleSame = false;
				}
			
			}

			if(rtnIsPuzzleSame == true){
				return true;
			}else{
				return false;
			}
		}catch(Exception ex){
			Log.e("Exception", ex.toString());
			return false;
		}
	}

	/**
	 * Polls every CheckInteval ms until finished or stopped, and also re-arms itself while the
	 * data is still being built.
	 */
	private Runnable CheckPuzzle = new Runnable() {
		@Override
		public void run() {
			if( isPuzzleFinish || isStopCheckPuzzleFinish){return;}
			if(isPuzzleDataReady==false){
				handlerCheckPuzzle.postDelayed(this, CheckInteval);
				return;
			}

			// Three consecutive solved polls finish the puzzle, about 1.5 s after the galleries
			// settle; one unsolved poll in between restarts the count from 3.
			if(CheckPuzzleFinish() == true){
				DetectTimes--;
				if(DetectTimes == 0 ){
					PuzzleFinish();
				} else {
					handlerCheckPuzzle.postDelayed(this, CheckInteval);
				}
			}else{
				if(isTest){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							PuzzleFinish();
						}
					}, 1000);
				}else{
					handlerCheckPuzzle.postDelayed(this, CheckInteval);
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void PuzzleFinish(){
		handlerCheckPuzzle.removeCallbacksAndMessages(null);
		switch (objLevel.PuzzleMode) {
		case 2:
			llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(View.GONE);
			break;
		case 3:
			llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(View.GONE);
			break;
		case 4:
			llPuzzleRoot.findViewById(R.id.llVLine).setVisibility(View.GONE);
			llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(View.GONE);
			break;
		}
		if(PuzzleWordBoxs > 0){
			llPuzzleRoot.findViewById(R.id.llWordTopLine).setVisibility(View.GONE);
		}

		llPuzzleRoot.findViewById(R.id.flPuzzleRoot).setVisibility(View.GONE);

		LinearLayout llPuzzleFinishImageRoot = (LinearLayout)llPuzzleRoot.findViewById(R.id.llPuzzleFinishImageRoot);

		
		String themeColorCode = gv.objAppData.getThemeColorCode(objLevel.ThemeIdx);
		int intBackgroundResID = MyTools.getResourceIdByName(mContext, "drawable", "card_bg_" + themeColorCode);
		llPuzzleFinishImageRoot.setBackgroundResource(intBackgroundResID);

		llPuzzleFinishImageRoot.setVisibility(View.VISIBLE);
		ImageView ivPuzzleFinishImage = (ImageView)llPuzzleRoot.findViewById(R.id.ivPuzzleFinishImage);
		String selectedCardThemeID = gv.objAppData.getCardThemeID(objLevel.ThemeID, aryCardsData, objLevel.getTargetIndex());
		Bitmap b = gv.objAppData.getCardImage(selectedCardThemeID, objLevel.getTargetName(), objLevel.CardType);
		ivPuzzleFinishImage.setImageBitmap(b);
		ivPuzzleFinishImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Speech();
			}
		});
		isPuzzleFinish=true;
		if(onPuzzleListener != null){
			onPuzzleListener.onSuccess();
		}
	}

	/**
	 * Sets the stop flag first, so the selection listener does not snap galleries back when they
	 * are moved to position 0. Image galleries are disabled and rebound; the word gallery is only
	 * moved and rebound.
	 */
	public void setPuzzleFail(){
		isStopCheckPuzzleFinish = true;
		handlerCheckPuzzle.removeCallbacksAndMessages(null);
		for (int i = 0; i < PuzzleBoxs; i++) {
			objGallery[i].setSelection(0);
			objGallery[i].isEnabled=false;
			((PuzzleViewAdapter) objGallery[i].getAdapter()).notifyDataSetChanged();
		}
		if(PuzzleWordBoxs > 0){
			objGallery[PuzzleBoxs].setSelection(0);
			((WordAdapter) objGallery[PuzzleBoxs].getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Speech plays after 100 ms. It uses PlaySoundFile when reassigned, otherwise the target
	 * card's lowercased speech path; failures are logged and shown as a dialog.
	 */
	public void Speech(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					String selectedCardThemeID = gv.objAppData.getCardThemeID(objLevel.ThemeID, aryCardsData, objLevel.getTargetIndex());
					String selectedCardName = gv.objAppData.getCardName(objLevel.ThemeID, aryCardsData, objLevel.getTargetIndex());
					String CardFileName = "";
					if(PlaySoundFile == ""){
						CardFileName = gv.objAppData.getCardSpeechPath(selectedCardThemeID, selectedCardName.toLowerCase());
					}else{
						CardFileName = PlaySoundFile;
					}
					Log.e("Speech:FileName", CardFileName);
					int themeIdx = gv.objAppData.getThemeIdxByThemeID(selectedCardThemeID);
					final Context objCT = gv.objAppData.getThemeAppContext(themeIdx);
					gv.mSoundManager.playSound2(objCT, CardFileName);
				}catch(Exception ex){
					Log.e("Speech:", "File not found!");
					MyTools.ShowDialog1(getContext(), "Error", "File not found!");
				}
			}
		}, 100);
	}

	/**
	 * Disables every gallery and cancels pending solved checks; DetectTimes keeps its current
	 * value.
	 */
	public void Pause(){
		for (int i = 0; i < PuzzleBoxs+PuzzleWordBoxs; i++) {
			objGallery[i].isEnabled=false;
		}
		handlerCheckPuzzle.removeCallbacksAndMessages(null);
	}

	/**
	 * Has no effect after a finish or fail; otherwise it re-enables the galleries and schedules
	 * the next poll.
	 */
	public void Conutine(){
		if(isPuzzleFinish || isStopCheckPuzzleFinish) return;

		for (int i = 0; i < PuzzleBoxs+PuzzleWordBoxs; i++) {
			objGallery[i].isEnabled=true;
		}
		handlerCheckPuzzle.postDelayed(CheckPuzzle, CheckInteval);
	}

	/**
	 * Reports Integer.MAX_VALUE items, so the gallery scrolls almost without end; position modulo
	 * CardCount picks the card. For example, with 5 cards, position 1073741821 shows row entry 1.
	 */
	public class PuzzleViewAdapter extends BaseAdapter {
		private Context mContext;
		public int GalleryIdx = 0;
		public PuzzleViewAdapter(Context c, int galleryIdx) {
			mContext = c;
			GalleryIdx = galleryIdx;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try{

				position = (position<0)?position+objLevel.CardCount[GalleryIdx]:position;
				final int realIdx = position % objLevel.CardCount[GalleryIdx];

				Puzzle_ImageView ivPuzzle=null;
				ImageView ivPuzzle2=null;
				Bitmap bCut = null;
				if(objLevel.ImageMode.equals("F")){
					if (convertView == null) {
						// Layout names follow the box count, and in piece mode also the gallery,
						// such as "puzzle_image_p_x4_2".
						int resouceId = MyTools.getResourceIdByName(mContext, "layout", "puzzle_image_f_x" + PuzzleBoxs);
						convertView = View.inflate(mContext, resouceId, null);
					}
					ivPuzzle2 = (ImageView) convertView.findViewById(R.id.ivPuzzleImage);
				}else{
					if (convertView == null) {
						int resouceId = MyTools.getResourceIdByName(mContext, "layout", "puzzle_image_p_x" + PuzzleBoxs + "_" + GalleryIdx);
						convertView = View.inflate(mContext, resouceId, null);
					}
					ivPuzzle = (Puzzle_ImageView) convertView.findViewById(R.id.ivPuzzleImage);
				}

				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				LinearLayout _LL_puzzleImageRoot = (LinearLayout)convertView.findViewById( R.id.llPuzzleImageRoot );
				View viewBG = convertView.findViewById( R.id.PuzzleImageBg );

				String themeColorCode = gv.objAppData.getThemeColorCode(objLevel.ThemeIdx);
				if(objLevel.ImageMode.equals("F")){
					String bg_name = "card_bg_" + themeColorCode;
					int resouceId = MyTools.getResourceIdByName(mContext, "drawable", bg_name);
					viewBG.setBackgroundResource(resouceId);
				}else if(objLevel.ImageMode.equals("P")){
					String bg_name = "card_bg_" + themeColorCode + "_px" + PuzzleBoxs + "_" + GalleryIdx;
					int resouceId = MyTools.getResourceIdByName(mContext, "drawable", bg_name);
					viewBG.setBackgroundResource(resouceId);
				}

				// The row entry is an aryCardsData index, used to look up the card name, theme and
				// image.
				int cardIdx = aryPuzzleData[GalleryIdx][realIdx]; 
				String selectedCardName = gv.objAppData.getCardName(objLevel.ThemeID, aryCardsData, cardIdx);
				String selectedCardThemeID = gv.objAppData.getCardThemeID(objLevel.ThemeID, aryCardsData, cardIdx);

				if(objLevel.ImageMode.equals("F")){
					ivPuzzle2.setTag(R.integer.Tag_CardThemeID, selectedCardThemeID);
					ivPuzzle2.setTag(R.integer.Tag_CardName, selectedCardName);
					ivPuzzle2.setOnClickListener(CardSpeechClick);
				}else{
					ivPuzzle.setTag(R.integer.Tag_CardThemeID, selectedCardThemeID);
					ivPuzzle.setTag(R.integer.Tag_CardName, selectedCardName);
					ivPuzzle.setOnClickListener(CardSpeechClick);
				}

				Bitmap b = gv.objAppData.getCardImage(selectedCardThemeID, selectedCardName, objLevel.CardType);
				if(objLevel.ImageMode.equals("F")){
					ivPuzzle2.setImageBitmap(b);
				}else{
					// each gallery shows its own quarter (or half) of the card image
					int images_width = b.getWidth();
					int images_height = b.getHeight();
					int Cut_ImageWidth = b.getWidth()/2;
					int Cut_ImageHeight = b.getHeight()/2;
					int paddLeft=0;
					int paddRight=0;
					int paddTop=0;

					int orientation = getResources().getConfiguration().orientation;
					switch (GalleryIdx) {
					case 0:
						if(PuzzleBoxs <= 3){
							bCut = Bitmap.createBitmap(b, 0+paddLeft, 0+paddTop, images_width-paddRight, Cut_ImageHeight-paddTop);
							ivPuzzle.Coordinate = "0";
						}else{
							bCut = Bitmap.createBitmap(b, 0+paddLeft, 0+paddTop, Cut_ImageWidth-paddRight, Cut_ImageHeight-paddTop);
							ivPuzzle.Coordinate = "00";
						}

						break;

					case 1:
						if(PuzzleBoxs <= 3){
							bCut = Bitmap.createBitmap(b, 0+paddLeft, Cut_ImageHeight+paddTop, images_width-paddRight, Cut_ImageHeight-paddTop);
							ivPuzzle.Coordinate = "1";
						}else{
							bCut = Bitmap.createBitmap(b, Cut_ImageWidth+paddLeft, 0+paddTop, Cut_ImageWidth-paddRight, Cut_ImageHeight-paddTop);
							ivPuzzle.Coordinate = "01";
						}
						break;

					case 2:
						bCut = Bitmap.createBitmap(b, 0+paddLeft, Cut_ImageHeight+paddTop, Cut_ImageWidth-paddRight, Cut_ImageHeight-paddTop);
						ivPuzzle.Coordinate = "10";   
						break;

					case 3:
						bCut = Bitmap.createBitmap(b, Cut_ImageWidth+paddLeft, Cut_ImageHeight+paddTop, Cut_ImageWidth-paddRight, Cut_ImageHeight-paddTop);
						ivPuzzle.Coordinate = "11";    
						break;  
				 }
			  
					ivPuzzle.setup();
					if(bCut != null){
						ivPuzzle.setImageBitmap(bCut);
					}
			

			}
			
				// In piece mode b becomes the cut piece, so the contrast and background effects
				// below work on what the gallery shows.
				ImageView imv_temp;
				if(objLevel.ImageMode.equals("F")){
					imv_temp = ivPuzzle2;
				}else{
					imv_temp = ivPuzzle;
					b = bCut;
				}

				// Per-gallery color modes apply only before the finish: "G" grayscale, "B"
				// darkened at 0.75, "W" whitened on a black backing chosen by mode and gallery,
				// "C" contrast at 128, and "BG" composed onto a background bitmap.
				if(isPuzzleFinish==false){
					if(objLevel.ColorMode[GalleryIdx].equals("G")){
						MyTools.SetImageViewToGrayscale(imv_temp);
					}else if(objLevel.ColorMode[GalleryIdx].equals("B")){
						MyTools.SetImageViewToBlack(imv_temp, 0.75f);
					}else if(objLevel.ColorMode[GalleryIdx].equals("W")){
						MyTools.SetImageViewToWhite(imv_temp);
						if(objLevel.ImageMode.equals("F")){
							if(objLevel.PuzzleMode <= 3){
								_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_full);
							}else if(objLevel.PuzzleMode == 4){
								_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_full);
							}
						}else{
							if(objLevel.PuzzleMode <= 3){
								if(GalleryIdx == 0){
									_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_2x_0);
								}else{
									_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_2x_1);
								}
							}else if(objLevel.PuzzleMode >= 4){
								switch (GalleryIdx) {
								case 0:
									_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_4x_0);
									break;
								case 1:
									_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_4x_1);
									break;
								case 2:
									_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_4x_2);
									break;
								case 3:
									_LL_puzzleImageRoot.setBackgroundResource(R.drawable.puzzle_image_bg_black_4x_3);
									break;
								}
							}
						}
					}else if(objLevel.ColorMode[GalleryIdx].equals("C")){
						b = MyTools.CreateContrastImage(b, 128.0);
						imv_temp.setImageBitmap(b);
					}else if(objLevel.ColorMode[GalleryIdx].equals("BG")){
						Bitmap bitmap_tmp = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_x4_bg);
						b = MyTools.ProcBitmapToSpecBG(b, bitmap_tmp);
					    imv_temp.setImageBitmap(b);
					}
				}

			}catch(Exception ex){
				// Errors are only logged, and the view is returned even if binding stopped part
				// way.
				Log.e("Exception", ex.toString());
			}

			return convertView;
		}
	}

	/**
	 * Uses the same endless-position scheme as the image adapter. It stores each word and its
	 * theme in view tags, which WordSpeechClick reads back.
	 */
	public class WordAdapter extends BaseAdapter {
		private Context mContext;
		public int GalleryIdx = 0;
		public WordAdapter(Context c, int _GalleryIdx) {
			mContext = c;
			GalleryIdx = _GalleryIdx;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			position = (position<0)?position+objLevel.CardCount[GalleryIdx]:position;
			final int realIdx = position % objLevel.CardCount[GalleryIdx];
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.puzzle_word, null);
				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			TextView tvWord = (TextView) convertView.findViewById(R.id.tvPuzzleWordEng);
			ImageView ivSpeaker = (ImageView)convertView.findViewById(R.id.ivSpeaker);

			tvWord.setOnClickListener(WordSpeechClick);
			ivSpeaker.setOnClickListener(WordSpeechClick);

			int cardIdx = aryPuzzleData[GalleryIdx][realIdx]; 

			// With aryWordData set, the theme is the level's own; otherwise both the word and
			// theme come from the card at cardIdx.
			String selectedCardThemeID = objLevel.ThemeID;
			String wordStr= "";
			if(aryWordData!=null){
				wordStr = aryWordData[cardIdx];
			}else{
				wordStr = gv.objAppData.getCardName(objLevel.ThemeID, aryCardsData, cardIdx);
				selectedCardThemeID = gv.objAppData.getCardThemeID(objLevel.ThemeID, aryCardsData, cardIdx);
			}
			tvWord.setText(wordStr);

			tvWord.setTag(R.integer.Tag_CardThemeID, selectedCardThemeID);
			tvWord.setTag(R.integer.Tag_CardName, wordStr);
			ivSpeaker.setTag(R.integer.Tag_CardThemeID, selectedCardThemeID);
			ivSpeaker.setTag(R.integer.Tag_CardName, wordStr);
			
			return convertView;
		}
	}
}
