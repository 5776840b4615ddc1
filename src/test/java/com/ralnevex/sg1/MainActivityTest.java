/*
 * Robolectric tests that drive MainActivity through taps on the control panel, forced movie
 * completions and main-looper ticks, then check the movie URI, the game mode, the sounds played
 * and pixels of the panel and HUD bitmaps. Each test gets a fresh activity from start, and every
 * helper reads the shared controller and activity fields. frame seeks the video and then ticks, so
 * the game loop reads that frame on its next message.
 */
package com.ralnevex.sg1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// Placeholder colours in res/raw.
	static final int GOLD = 0xFFFFC800, CYAN = 0xFF00C8FF, RED = 0xFFE61E1E, GREY = 0xFF808080;
	static final int PANEL = 0xFF142046, HELP = 0xFF2850C8, PLAY = 0xFF1E963C, OK = 0xFF6E3296;

	ActivityController<MainActivity> controller;
	MainActivity a;

	@Before
	public void start() {
		// Robolectric's players decode nothing, so every medium is reported as 2000 ms long; this
		// must be set before setup creates the players.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
	}

	/** Taps the control panel at a point given in panel pixels. */
	void tap(float x, float y) {
		float[] p = { x, y };
		// The ImageView scales its bitmap, so panel pixels go through the image matrix to reach
		// the view coordinates a touch event carries.
		a.ivControl.getImageMatrix().mapPoints(p);
		a.ivControl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
	}

	void tick(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Sets the movie to a 30 fps frame and runs one tick. */
	void frame(int f) {
		// Turns a 30 fps frame into milliseconds: frame 90 gives round(2999.997) = 3000 and frame
		// 149 gives 4967. The 25 ms tick then runs the queued update.
		a.vv1.seekTo(Math.round(f * 33.3333f));
		tick(25);
	}

	void end() {
		// Ends the movie by calling the completion listener directly, with no player passed.
		shadowOf(a.vv1).getOnCompletionListener().onCompletion(null);
	}

	String movie() {
		return shadowOf(a.vv1).getVideoURIString();
	}

	static String raw(int id) {
		return "android.resource://com.ralnevex.sg1/" + id;
	}

	boolean intro() {
		// Relies on the nine intro resource ids being consecutive from mov_intro0.
		for (int i = 0; i < 9; i++)
			if (movie().equals(raw(R.raw.mov_intro0 + i)))
				return true;
		return false;
	}

	int hud(float x, float y) {
		return a.bmapHud.getPixel((int) x + 50, (int) y + 50);
	}

	/** The panel pixel at the middle of a catcher drawn for that row and column. */
	int cell(int cat, int track) {
		return a.bmapControl.getPixel((int) a.ctx[track] + 50, (int) a.cty[cat] + 50);
	}

	boolean sound(int id) {
		return shadowOf(a.sp).wasResourcePlayed(id);
	}

	/** Plays from level 1 through the win movies to level 4. */
	void toLevel4() {
		tap(300, 300);
		// Six completions, each level and then its win movie: level 1, win 1, level 2, win 2,
		// level 3, win 3, which lands on level 4.
		for (int i = 0; i < 6; i++)
			end();
		assertEquals(raw(R.raw.mov_level1 + 3), movie());
	}

	@Test
	public void startShowsIntroMusicPanelAndAd() {
		assertFalse(a.getActionBar().isShowing());
		assertEquals(raw(R.raw.mov_intro0), movie());
		assertTrue(a.mpBackground.isPlaying());
		assertTrue(a.mpBackground.isLooping());
		assertEquals(HELP, a.bmapControl.getPixel(20, 20));
		assertEquals(PLAY, a.bmapControl.getPixel(20, 400));
		assertEquals(Color.GRAY, ((ColorDrawable) a.av1.getBackground()).getColor());
	}

	@Test
	public void introEndPlaysAnotherIntro() {
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 30; i++) {
			end();
			assertTrue(intro());
			seen.add(movie());
		}
		// Thirty completions that do not all show the same intro show that the next intro is not
		// fixed.
		assertTrue(seen.size() > 1);
	}

	@Test
	public void helpLoopsUntilATap() {
		// Help answers at y 208 and play at y 209 in the next test, so the boundary between those
		// buttons lies between them.
		tap(300, 208);
		tick(25);
		assertEquals(raw(R.raw.mov_help), movie());
		assertEquals(OK, a.bmapControl.getPixel(20, 20));
		end();
		assertEquals(raw(R.raw.mov_help), movie());
		tap(300, 400);
		assertTrue(intro());
	}

	@Test
	public void playRestartsMusicAndShowsCatchers() {
		tick(500);
		tap(300, 209);
		assertEquals(raw(R.raw.mov_level1), movie());
		tick(0);
		assertEquals(0, a.mpBackground.getCurrentPosition());
		assertTrue(a.mpBackground.isPlaying());
		frame(0);
		// At frame 0 only the coin catcher is on a track (track 1); the other two catchers sit in
		// column 0.
		assertEquals(GOLD, hud(a.track_px[1], a.track_py));
		assertEquals(0, hud(a.track_px[2], a.track_py));
		assertEquals(0, hud(a.track_px[3], a.track_py));
		assertEquals(GOLD, cell(1, 1));
		assertEquals(CYAN, cell(2, 0));
		assertEquals(RED, cell(3, 0));
	}

	@Test
	public void tapMovesCatcher() {
		tap(300, 300);
		tap(a.ctx[3] + 10, a.cty[2] + 10);
		frame(0);
		assertEquals(CYAN, hud(a.track_px[3], a.track_py));
		assertEquals(CYAN, cell(2, 3));
		assertEquals(PANEL, cell(2, 0));
	}

	@Test
	public void panelRowAndColumnThresholds() {
		tap(300, 300);
		// A tap just left of and above a threshold picks the previous column and row, here row 2
		// and column 1.
		tap(a.ctx[2] - 1, a.cty[3] - 1);
		assertEquals(1, a.catTrack[2]);
		tap(a.ctx[2] + 1, a.cty[3] + 1);
		assertEquals(2, a.catTrack[3]);
		tap(a.ctx[1] + 1, a.cty[2] - 1);
		assertEquals(1, a.catTrack[1]);
		tap(a.ctx[1] - 1, a.cty[1] + 1);
		assertEquals(0, a.catTrack[1]);
		// Above the coin row: no catcher moves, and nothing breaks.
		tap(a.ctx[3] + 1, a.cty[1] - 1);
		frame(0);
		assertEquals(0, a.catTrack[1]);
		assertEquals(1, a.catTrack[2]);
		assertEquals(2, a.catTrack[3]);
	}

	@Test
	public void catchPlaysSoundAndObstaclePassesEmptyTrack() {
		toLevel4();
		// Level 4 at 3 s: an obstacle on track 1 and a coin on track 2.
		tap(a.ctx[2] + 10, a.cty[1] + 10);
		// Level 4 at index 6 (frame 90) has an obstacle on track 1 and a coin on track 2. The coin
		// catcher now waits on track 2, and no catcher is on track 1.
		frame(89);
		frame(90);
		assertEquals(a.MODE_PLAY, a.mode);
		assertTrue(sound(R.raw.s_coin));
		assertFalse(sound(R.raw.s_fail));
	}

	@Test
	public void missFailsIgnoresTapsAndRestartsAfter3s() {
		tap(300, 300);
		// Level 1 at 5 s: a coin on track 2, while the coin catcher stays on track 1.
		frame(149);
		assertEquals(a.MODE_FAIL, a.mode);
		assertTrue(sound(R.raw.s_fail));
		assertEquals(GOLD, a.bmapHud.getPixel((int) a.fail_px[2] + 75, 150));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(a.vv1).getCurrentVideoState());
		assertFalse(a.mpBackground.isPlaying());
		// Taps during the failure wait leave the catchers where they are.
		tap(a.ctx[2] + 10, a.cty[1] + 10);
		assertEquals(1, a.catTrack[1]);
		assertEquals(raw(R.raw.mov_level1), movie());
		// At 2950 ms the level movie still shows, and 50 ms more reaches the 3 s restart to an
		// intro.
		tick(2950);
		assertEquals(raw(R.raw.mov_level1), movie());
		tick(50);
		assertTrue(intro());
		assertTrue(a.mpBackground.isPlaying());
		assertEquals(PLAY, a.bmapControl.getPixel(20, 400));
	}

	@Test
	public void obstacleHitFailsAndRestartsAtLevel1() {
		toLevel4();
		frame(89);
		assertEquals(a.MODE_FAIL, a.mode);
		// The coin catcher is still on track 1, so the grey obstacle is drawn at track 1's failure
		// position.
		assertEquals(GREY, a.bmapHud.getPixel((int) a.fail_px[1] + 75, 150));
		tick(3000);
		tap(300, 300);
		// After a failure, play starts again from level 1, not from the level that failed.
		assertEquals(raw(R.raw.mov_level1), movie());
	}

	@Test
	public void levelEndsPlayWinThenNextLevelAndLastWinReplays() {
		tap(300, 300);
		for (int level = 1; level <= 4; level++) {
			assertEquals(raw(R.raw.mov_level1 + level - 1), movie());
			// Each level starts with the coin catcher back on track 1, although it was moved to
			// track 3 during the win movie before.
			assertEquals(1, a.catTrack[1]);
			end();
			assertEquals(raw(R.raw.mov_win1 + level - 1), movie());
			tap(a.ctx[3] + 10, a.cty[1] + 10);
			end();
		}
		// After level 4 the win movie replays.
		assertEquals(raw(R.raw.mov_win1 + 3), movie());
	}

	@Test
	public void pauseStopsAndResumeReturnsToIntro() {
		tap(300, 300);
		controller.pause();
		// Pausing removes the pending tick message, so the loop stops until resume.
		assertFalse(a.mHandler.hasMessages(MainActivity.MSG_UPDATE));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(a.vv1).getCurrentVideoState());
		assertFalse(a.mpBackground.isPlaying());
		controller.resume();
		assertTrue(intro());
		assertTrue(a.mpBackground.isPlaying());
		assertEquals(HELP, a.bmapControl.getPixel(20, 20));
	}

	@Test
	public void destroyReleasesMusic() {
		ShadowMediaPlayer music = shadowOf(a.mpBackground);
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
	}
}
