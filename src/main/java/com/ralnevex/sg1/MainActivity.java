/*
 * Runs a video-driven catching game. A VideoView plays intro, help, level and win movies, while a
 * Handler ticking every 25 ms turns the video position into a frame number that indexes thingMap
 * to trigger pickup sounds and detect misses. Taps on the control image move each of three
 * catchers (coin, diamond, red) onto one of four tracks, stored in catTrack. Each tick, both the
 * transparent HUD overlay and the control image are redrawn from catTrack. mode moves from intro
 * to help or play, from play to win and then to the next level up to 4, and a miss moves to fail,
 * resets level to 1 and later returns to intro.
 */
package com.ralnevex.sg1;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.Random;

public class MainActivity extends Activity {

	// // AD VIEW
	public AdView av1 = null;

	// VIDEO VIEW
	VideoView vv1 = null;
	Uri uriMovie = null;
	ImageView ivHud = null;
	ImageView ivControl = null;

	// BITMAPS

	BitmapFactory.Options options = null;

	Bitmap bmapControlPre = null;
	Bitmap bmapControl = null;
	Canvas canvasControl = null;

	Bitmap bmapHud = null;
	Canvas canvasHud = null;

	/**
	 * Only rows 1 to 3 are loaded, one per catcher value (COIN, DIAM, REDS), each with 30
	 * animation frames selected by secCounter.
	 */
	Bitmap[][] bmapCat = new Bitmap[4][30];
	/**
	 * Indexed by fail_thing, so slots 1 to 4 hold the images for COIN through OBST.
	 */
	Bitmap[] bmapFail = new Bitmap[5];
	Bitmap bmapStart = null;
	Bitmap bmapOk = null;

	// BITMAP CATCHER VALUES

	int[] catTrack = new int[4];

	/**
	 * Item codes as read from thingMap, where 0 means an empty slot. COIN, DIAM and REDS also
	 * index catTrack, cty and bmapCat. OBST is an obstacle that no catcher may sit on.
	 */
	int COIN = 1;
	int DIAM = 2;
	int REDS = 3;
	int OBST = 4;

	/**
	 * Track numbers index track_px, ctx and fail_px; TR_OFF parks a catcher at a negative x on the
	 * HUD.
	 */
	int TR_OFF = 0;
	int TR01 = 1;
	int TR02 = 2;
	int TR03 = 3;

	// TRACK COORDINATES

	float[] track_px = { -140, 97, 280, 453 };
	/**
	 * HUD x positions for the fail image, indexed by fail_track (1 to 3).
	 */
	float[] fail_px = { 0, 72, 242, 413 };
	float track_py = 319; // constant for all

	// CONTROL COORDINATES
	float[] ctx = { 35, 187, 334, 484 };
	/**
	 * ctx and cty serve twice, as tap thresholds in clickControl and as draw positions in
	 * updateControl, in control-bitmap pixels, so a catcher is drawn at the top-left corner of the
	 * cell it was tapped into.
	 */
	float[] cty = { -1, 24, 165, 309 };

	// OTHER

	Paint blitPaint = null;

	data_class thingMap = new data_class();

	// GAME VALUES

	boolean justStarted = true;

	int MODE_INTRO = 0;
	int MODE_HELP = 1;
	int MODE_PLAY = 2;
	int MODE_FAIL = 3;
	int MODE_WIN = 4;

	int mode = MODE_INTRO;
	int level = 1;

	/**
	 * Set by failCheck and read by updateHud while mode is MODE_FAIL, to show what was missed and
	 * on which track.
	 */
	int fail_thing = 0;
	int fail_track = 0;
	int fail_count = 0;

	// COUNTERS

	int frn = 0;
	/**
	 * Cycles 0 to 29, one step per tick, and picks the catcher animation frame.
	 */
	int secCounter = 0;

	Random random = new Random();

	String strTmp = null;
	float x1, y1, x2, y2;

	NumberFormat nf = null;
	float tx, ty;

	// WAV

	SoundPool sp = null;
	MediaPlayer mpBackground = null;

	int sidCoin = 0;
	int sidDiam = 0;
	int sidReds = 0;
	int sidFail = 0;
	int sidClick = 0;

	int SOUND_OFF = 0;
	int SOUND_ON = 1;

	// TEST MODE
	boolean testMode = false;

	/**
	 * Loads sounds, music and all bitmaps, and wires the touch and video-completion listeners; the
	 * update loop itself starts in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// HIDE ACTION BAR
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		// GENERAL INIT
		this.nf = NumberFormat.getInstance();
		set_nf(2);
		resetCatchers();

		level = 1;

		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		sidCoin = sp.load(this, R.raw.s_coin, 1);
		sidDiam = sp.load(this, R.raw.s_diam, 1);
		sidReds = sp.load(this, R.raw.s_reds, 1);
		sidFail = sp.load(this, R.raw.s_fail, 1);
		sidClick= sp.load(this, R.raw.s_click, 1);

		mpBackground = MediaPlayer.create(this, R.raw.s_bk);
		mpBackground.setVolume(0.25f, 0.25f);
		mpBackground.setLooping(true);

		// BLIT PAINT
		Typeface tf = Typeface.create("sans", Typeface.NORMAL);
		blitPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		blitPaint.setTypeface(tf);
		blitPaint.setTextSize(32);
		blitPaint.setColor(Color.rgb(255, 255, 0));
		blitPaint.setStrokeWidth(2.5f);
		blitPaint.setStyle(Paint.Style.STROKE);
		blitPaint.setAntiAlias(true);

		// LOAD ASSETS

		// BITMAP
		this.options = new BitmapFactory.Options();
		this.options.inJustDecodeBounds = false;
		this.options.inScaled = false;
		this.options.inSampleSize = 1;
		this.options.inMutable = true;

		int n = 0;

		// Each catcher's 30 frames are taken as consecutive resource ids, so frame f of a type is
		// its first frame's id plus f.
		for (int i = 1; i <= 3; i++)
			for (int f = 0; f <= 29; f++) {

				if (i == 1)
					n = R.raw.img_cat01_n0000;
				if (i == 2)
					n = R.raw.img_cat02_n0000;
				if (i == 3)
					n = R.raw.img_cat03_n0000;

				bmapCat[i][f] = BitmapFactory.decodeResource(getResources(),
						n + f, options);
				this.bmapCat[i][f].setDensity(Bitmap.DENSITY_NONE);

			}

		// fail images are consecutive raw resources
		for (int i = 1; i <= 4; i++) {
			bmapFail[i] = BitmapFactory.decodeResource(getResources(),
					R.raw.img_fail_coin + (i - 1), options);
			this.bmapFail[i].setDensity(Bitmap.DENSITY_NONE);
		}

		this.bmapStart = BitmapFactory.decodeResource(getResources(),
				R.raw.img_start, options);
		this.bmapStart.setDensity(Bitmap.DENSITY_NONE);

		this.bmapOk = BitmapFactory.decodeResource(getResources(),
				R.raw.img_ok, options);
		this.bmapOk.setDensity(Bitmap.DENSITY_NONE);

		// HUD INIT
		ivHud = findViewById(R.id.ivHud);
		// The HUD bitmap is cleared to transparent so only catchers and fail images cover the
		// video beneath it.
		bmapHud = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		this.bmapHud.setDensity(Bitmap.DENSITY_NONE);
		this.canvasHud = new Canvas(bmapHud);
		canvasHud.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		ivHud.setImageBitmap(bmapHud);

		ivHud.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Inverting the ImageView's image matrix maps the touch from view coordinates into
				// bitmap pixels, which is the space clickControl's thresholds use.
				Matrix inverse = new Matrix();
				ivHud.getImageMatrix().invert(inverse);
				float[] touchPoint = new float[] { event.getX(), event.getY() };
				inverse.mapPoints(touchPoint);
				tx = touchPoint[0];
				ty = touchPoint[1];

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					clickHud();
					System.gc();
					break;

				}
				return true;
			}
		});

		// CONTROL INIT

		ivControl = findViewById(R.id.ivControl);
		bmapControlPre = BitmapFactory.decodeResource(getResources(),
				R.raw.img_control, options);
		this.bmapControlPre.setDensity(Bitmap.DENSITY_NONE);
		// Control coordinates in ctx and cty refer to this 600 by 418 bitmap.
		bmapControl = Bitmap.createBitmap(600, 418, Bitmap.Config.ARGB_8888);
		this.bmapControl.setDensity(Bitmap.DENSITY_NONE);
		canvasControl = new Canvas(bmapControl);
		canvasControl.setMatrix(null);
		canvasControl.drawBitmap(bmapControlPre, 0, 0, blitPaint);
		ivControl.setImageBitmap(bmapControl);

		ivControl.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Matrix inverse = new Matrix();
				ivControl.getImageMatrix().invert(inverse);
				float[] touchPoint = new float[] { event.getX(), event.getY() };
				inverse.mapPoints(touchPoint);
				tx = touchPoint[0];
				ty = touchPoint[1];

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					clickControl(tx, ty);
					System.gc();
					break;
				}
				return true;
			}
		});

		// ADD VIEW INIT
		av1 = findViewById(R.id.av1);
		AdRequest adRequest = new AdRequest.Builder().build();
		av1.loadAd(adRequest);

		// VIDEO VIEW
		vv1 = findViewById(R.id.vv1);
		// The end of every movie drives the mode changes in movieOver.
		vv1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp_for_vv1) {
				movieOver();
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing both message types stops the update loop and any pending restart while paused.
		removeAllMessages();
		vv1 = findViewById(R.id.vv1);
		vv1.pause();

		if (mpBackground != null) {
			mpBackground.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming always returns to the intro and starts a new update chain; onPause cleared the
		// old one, so only one chain runs.
		mode = MODE_INTRO;
		playIntroMovie();
		this.mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 0);
		if (mpBackground != null) {
			mpBackground.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		options = null;
		bmapControlPre = null;
		bmapControl = null;
		canvasControl = null;

		bmapHud = null;
		canvasHud = null;

		for (int x = 1; x < 4; x++)
			for (int y = 0; y <= 29; y++) {
				bmapCat[x][y] = null;

			}

		bmapCat = null;

		for (int i = 0; i < 5; i++)
			bmapFail[i] = null;

		bmapFail = null;

		sp.release();
		mpBackground.stop();
		mpBackground.release();

	}

	public static final int MSG_UPDATE = 0;
	public static final int MSG_RESTART = 1;

	float interval = 25;

	public final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				// Rescheduling first keeps the loop alive on a 25 ms delay however the rest of
				// this tick goes.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE, (int) interval);

				vv1 = findViewById(R.id.vv1);
				frn = frNum(vv1.getCurrentPosition());

				secCounter++;
				if (secCounter > 29)
					secCounter = 0;

				// failCheck runs before soundManager so a miss switches mode away from MODE_PLAY
				// and no pickup sound plays that tick. The HUD and control are then drawn in the
				// new mode.
				failCheck();
				soundManager();
				updateHud();
				updateControl();

			}

			// Ends a fail pause: back to intro, with the background music restarted from its
			// beginning.
			if (msg.what == MSG_RESTART) {
				mode = MODE_INTRO;
				updateControl();
				mpBackground.seekTo(0);
				mpBackground.start();
				playIntroMovie();
			}

		}
	};

	public void removeAllMessages() {
		mHandler.removeMessages(MSG_UPDATE);
		mHandler.removeMessages(MSG_RESTART);
	}

	public void set_nf(int n) {
		this.nf.setMinimumFractionDigits(n);
		this.nf.setMaximumFractionDigits(n);
	}

	/**
	 * Converts milliseconds to a frame number at 30 frames per second. For example, 1000 ms gives
	 * round(30.0) = 30.
	 */
	public int frNum(int cp) {
		return Math.round(cp / 33.3333f);
	}

	/**
	 * Each level starts with the coin catcher on track 1 and the other two parked.
	 */
	public void resetCatchers() {
		this.catTrack[COIN] = TR01;
		this.catTrack[DIAM] = TR_OFF;
		this.catTrack[REDS] = TR_OFF;
	}

	/**
	 * As an example, when the level 2 win movie ends, level becomes 3 and that level's movie
	 * plays. At level 4 the win movie repeats.
	 */
	public void movieOver() {

		if (mode == MODE_INTRO)
			playIntroMovie();

		else if (mode == MODE_HELP)
			playHelp();

		else if (mode == MODE_PLAY) {
			mode = MODE_WIN;
			playWin();
		} else if (mode == MODE_WIN) {

			if (level == 4)
				playWin();

			if (level < 4) {
				mode = MODE_PLAY;
				level = level + 1;
				playLevel();
			}

		}
		

	}

	public void playIntroMovie() {
		vv1 = findViewById(R.id.vv1);

		// Picks an offset 0 to 8 from mov_intro0; the first call after launch always uses 0.
		int movIdx = random.nextInt(9);
		if (justStarted) {
			movIdx = 0;
			justStarted = false;
		}

		// intro movies are consecutive raw resources
		uriMovie = Uri.parse("android.resource://" + getPackageName() + "/"
				+ (R.raw.mov_intro0 + movIdx));
		
		vv1.setVideoURI(uriMovie);
		vv1.start();

	}

	public void playHelp() {
		vv1 = findViewById(R.id.vv1);
		uriMovie = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.mov_help);
		vv1.setVideoURI(uriMovie);
		vv1.start();

	}

	public void playLevel() {

		this.resetCatchers();
		
		vv1 = findViewById(R.id.vv1);
		uriMovie = Uri.parse("android.resource://" + getPackageName() + "/"
				+ (R.raw.mov_level1 + (level - 1)));
		vv1.setVideoURI(uriMovie);
		vv1.start();

	}

	public void playWin() {
		vv1 = findViewById(R.id.vv1);
		uriMovie = Uri.parse("android.resource://" + getPackageName() + "/"
				+ (R.raw.mov_win1 + (level - 1)));
		vv1.setVideoURI(uriMovie);
		vv1.start();
	}

	public void clickHud() {

	}

	public void clickControl(float xval, float yval) {

		int catNum = 0;
		int trackNum = 0;

		// Taps are ignored, without even a click sound, until the restart message leaves
		// MODE_FAIL.
		if (mode == MODE_FAIL)
			return;
		
		sp.play(sidClick, 1, 1, 0, 0, 1);
		
		if (mode == MODE_INTRO) {

			// On the intro screen the upper part of the control opens help, and the rest starts
			// level play.
			if (yval < 209) {
				mode = MODE_HELP;
				testMode = true;
				playHelp();
				return;
			}

			if (yval >= 209) {
				mode = MODE_PLAY;
				mpBackground.seekTo(0);
				mpBackground.start();
				playLevel();
				return;
			}
		}

		if (mode == MODE_HELP) {
			
			mode = MODE_INTRO;
			playIntroMovie();
			
			return;
		}

		if (mode == MODE_PLAY || mode == MODE_WIN) {

			// The last threshold passed wins. A tap at (200, 100) passes cty[DIAM]=24 but not 165,
			// and ctx[TR01]=187 but not 334, so the diamond catcher moves to track 1.
			if (yval >= cty[COIN])
				catNum = COIN;
			if (yval >= cty[DIAM])
				catNum = DIAM;
			if (yval >= cty[REDS])
				catNum = REDS;

			if (xval >= ctx[TR_OFF])
				trackNum = TR_OFF;
			if (xval >= ctx[TR01])
				trackNum = TR01;
			if (xval >= ctx[TR02])
				trackNum = TR02;
			if (xval >= ctx[TR03])
				trackNum = TR03;

			if (mode != MODE_FAIL)
				catTrack[catNum] = trackNum;

		}

	}

	/**
	 * For each track, it checks the item one frame ahead. A collectible fails when its catcher is
	 * elsewhere; an obstacle fails when any catcher is on that track.
	 */
	public void failCheck() {
		if (mode == MODE_PLAY) {

			for (int trackIdx = 1; trackIdx <= 3; trackIdx++) {
				// Looks one frame ahead (frn + 1) of the frame soundManager plays (frn), so a
				// miss is caught before the item reaches the catchers. data is indexed
				// [level][track][frame].
				byte thing = thingMap.data[level][trackIdx][frn + 1];

				// Using the item code as a catTrack index pairs each collectible with its own
				// catcher.
				if ((thing != 0) && (thing != this.OBST)
						&& (catTrack[thing] != trackIdx)) {
					mode = MODE_FAIL;
					level = 1;
					sp.play(sidFail, 1, 1, 0, 0, 1);
					fail_thing = thing;
					fail_track = trackIdx;
					fail_count++;
					// Pausing video and music freezes frn, and the HUD keeps showing the fail
					// image until the restart.
					vv1.pause();
					mpBackground.pause();
					updateControl();
					
					setRestart();
					return;
					
				}
				
				
				if((thing== this.OBST)){

					
					
					for(int i=1;i<=3;i++)
					{
						if(catTrack[i]==trackIdx){
							
							
							mode = MODE_FAIL;
							level = 1;
							sp.play(sidFail, 1, 1, 0, 0, 1);
							fail_thing = this.OBST;
							fail_track = trackIdx;
							fail_count++;
							vv1.pause();
							mpBackground.pause();
							updateControl();
							
							setRestart();
							return;
							
							
							
						}
					}
						
					
					
				}
				
				
			}

		}
	}

	/**
	 * failCheck sets level to 1 before calling this, so restarts scheduled from there wait 3000
	 * ms.
	 */
	public void setRestart() {
		int delay = 1200;
		if (level == 1)
			delay = 3000;
		mHandler.sendEmptyMessageDelayed(MSG_RESTART, delay);
	}

	public void updateHud() {

		// Clearing every tick removes the previous catcher positions before redrawing.
		canvasHud.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Catchers are drawn at the fixed row track_py, with x chosen by their track and frame
		// chosen by secCounter.
		if (mode == MODE_PLAY || mode == MODE_FAIL) {
			for (int idxCat = 1; idxCat <= 3; idxCat++) {
				int trackNum = catTrack[idxCat];
				x1 = track_px[trackNum];
				y1 = track_py;
				canvasHud.drawBitmap(bmapCat[idxCat][secCounter], x1, y1,
						blitPaint);
			}
		}

		if (mode == MODE_FAIL)
			canvasHud.drawBitmap(bmapFail[fail_thing], fail_px[fail_track],
					0, blitPaint);

		this.ivHud = findViewById(R.id.ivHud);
		this.ivHud.invalidate();

	}

	public void updateControl() {

		// Intro and help show a full-size start or OK image. Play and win redraw the base control
		// image first, then each catcher at its row and column.
		if (mode == MODE_INTRO)
			canvasControl.drawBitmap(bmapStart, 0, 0, blitPaint);

		if (mode == MODE_HELP)
			canvasControl.drawBitmap(bmapOk, 0, 0, blitPaint);

		if (mode == MODE_PLAY || mode == MODE_WIN) {
			canvasControl.drawBitmap(bmapControlPre, 0, 0, blitPaint);
			for (int catIdx = 1; catIdx <= 3; catIdx++) {
				int trackNum = catTrack[catIdx];
				x1 = ctx[trackNum];
				y1 = cty[catIdx];
				canvasControl.drawBitmap(bmapCat[catIdx][secCounter], x1, y1,
						blitPaint);
			}

		}

		this.ivControl = findViewById(R.id.ivControl);
		this.ivControl.invalidate();

	}

	public void soundManager() {

		// Plays one sound for each track whose current frame holds a collectible.
		if (mode == MODE_PLAY) {
			for (int trackIdx = 1; trackIdx <= 3; trackIdx++) {
				byte thing = thingMap.data[level][trackIdx][frn];

				if (thing == COIN)
					sp.play(sidCoin, 1, 1, 0, 0, 1);

				if (thing == DIAM)
					sp.play(sidDiam, 1, 1, 0, 0, 1);

				if (thing == REDS)
					sp.play(sidReds, 1, 1, 0, 0, 1);

			}
		}

	}

}
