/*
 * Runs the activity under Robolectric with host shadows, checking what the drawn frames show,
 * whether the vibrator runs and what lands in SharedPreferences. Each test may seed a slot with
 * save(), calls start(), taps at coordinates worked out from the display centre, and waits on
 * posted frames with awaitFrames or until, because MainThread draws on its own thread. stop()
 * tears the activity down after each test unless the test did so itself.
 */
package jp.eldeza.apli.programvib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import host.ShadowHostSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

// Drives MainActivity as a user does: touches on its SurfaceView at the places MainThread's own
// arithmetic gives (text size 20, the stand-in font metrics, the display's centre).
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private View surfaceView;
	private ShadowHostSurfaceView surface;
	private int cx;
	private int cy;

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The assertions read back values the app writes, so this must be the same preferences file
	 * MainThread uses.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getApplicationInfo().name, Context.MODE_PRIVATE);

	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The first child of the content frame is the SurfaceView passed to setContentView.
		surfaceView = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		surface = Shadow.extract(surfaceView);
		cx = app.getResources().getDisplayMetrics().widthPixels / 2;
		cy = app.getResources().getDisplayMetrics().heightPixels / 2;
		// One posted frame shows the thread is running and has laid out screen 1 or 2 before any
		// tap.
		surface.awaitFrames(1);
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void tap(int x, int y) throws Exception {
		long now = SystemClock.uptimeMillis();
		surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two frames, because the first may have been partly drawn before the touch was handled;
		// the second is drawn wholly after it.
		surface.awaitFrames(2);
	}

	private void tapSlot(int slot) throws Exception {
		// Slots sit 130 px apart around the centre at y 55: slot 0 at cx − 130, slot 1 at cx, slot
		// 2 at cx + 130.
		tap(cx - 130 + slot * 130, 55);
	}

	private void tapOn() throws Exception {
		tap(cx + 30, cy + 5);
	}

	private void tapOff() throws Exception {
		tap(cx - 30, cy + 5);
	}

	// The middle button: ON/OFF flip on screen 1, 実行/停止 on screen 2.
	private void tapMiddle() throws Exception {
		tap(cx, cy + 5);
	}

	// 完了 on screen 1, クリア on screen 2.
	private void tapLower() throws Exception {
		tap(cx, cy + 155);
	}

	private void tapRepeat() throws Exception {
		tap(cx, cy + 65);
	}

	// Waits frame by frame, at most 100 frames, until the condition holds.
	private void until(Callable<Boolean> condition) throws Exception {
		// Stops after 100 frames and then asserts, so a condition that never holds fails instead
		// of hanging.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			surface.awaitFrames(1);
		}
		assertTrue(condition.call());
	}

	private ShadowLegacyCanvas frame() throws Exception {
		return Shadow.extract(surface.awaitFrames(1));
	}

	/**
	 * Texts of the next frame, in drawing order.
	 */
	private List<String> texts() throws Exception {
		ShadowLegacyCanvas canvas = frame();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * Gives the paint colour of the first drawn text equal to the given one.
	 */
	private int colorOf(String text) throws Exception {
		ShadowLegacyCanvas canvas = frame();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			if (canvas.getDrawnTextEvent(i).text.equals(text)) {
				return canvas.getDrawnTextEvent(i).paint.getColor();
			}
		}
		throw new AssertionError(text + " is not shown");
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * Writes a slot as the app stores it: save(0, 2, -1) gives ptns0_max 2, ptns0_0 2, ptns0_1 -1,
	 * a positive count being seconds of vibration and a negative one seconds of silence.
	 */
	private void save(int slot, int... segments) {
		SharedPreferences.Editor editor = prefs.edit().putInt("ptns" + slot + "_max", segments.length);
		for (int i = 0; i < segments.length; i++) {
			editor.putInt("ptns" + slot + "_" + i, segments[i]);
		}
		// commit writes before returning, so the values are in place before start() builds the
		// thread.
		editor.commit();
	}

	// Screen 2 always shows 実行 or 停止; screen 1 never does.
	private boolean onScreen1() throws Exception {
		List<String> texts = texts();
		return !texts.contains("　実　行　") && !texts.contains("　停　止　");
	}

	@Test
	public void startDrawsScreenOneAndSurfaceLossEndsLoopAndVibration() throws Exception {
		start();
		assertTrue(texts().containsAll(List.of("パターン１", "パターン２", "パターン３", " ＯＮ ", "ＯＦＦ", "0秒")));
		tapOn();
		assertTrue(vibrating());
		// Cleared so that stop() does not destroy the activity a second time.
		controller.pause().stop().destroy();
		controller = null;
		int frames = surface.frames();
		// An unchanged frame count after 300 ms shows the drawing loop has ended.
		Thread.sleep(300);
		assertEquals(frames, surface.frames());
		assertFalse(vibrating());
	}

	@Test
	public void menuPagesLoadTheirAddressesWithJavaScriptOnlyForHome() throws Exception {
		start();
		MainActivity activity = controller.get();
		Menu menu = new RoboMenu(activity);
		// start() has already waited for a frame, so the thread exists and the menu is built
		// rather than refused.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("プライバシーポリシー", menu.findItem(1).getTitle());
		assertEquals("Vendor Home Page", menu.findItem(2).getTitle());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(1));
		WebView page = activity.findViewById(R.id.webview);
		assertEquals("https://apps-vendor.example/android_appli/ex/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
		assertFalse(page.getSettings().getJavaScriptEnabled());
		// While the page is shown, no frames are posted.
		int frames = surface.frames();
		Thread.sleep(300);
		assertEquals(frames, surface.frames());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(2));
		page = activity.findViewById(R.id.webview);
		assertEquals("https://apps-vendor.example/home/", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void recordingStoresSegmentsAndOnVibratesUntilFlipped() throws Exception {
		start();
		tapOn();
		// Three simulated seconds pass without stopping the vibrator: ON vibrates until the middle
		// button flips it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(vibrating());
		until(() -> texts().contains("2秒"));
		tapMiddle();
		assertFalse(vibrating());
		assertEquals(Color.GREEN, colorOf("2⇒"));
		until(() -> texts().contains("1秒"));
		// 完了 stores 2 s on and 1 s off as 2 and -1, and screen 2 shows the first segment's length.
		tapLower();
		assertEquals(2, prefs.getInt("ptns0_max", 0));
		assertEquals(2, prefs.getInt("ptns0_0", 0));
		assertEquals(-1, prefs.getInt("ptns0_1", 0));
		assertTrue(texts().containsAll(List.of("　実　行　", "2秒")));
	}

	@Test
	public void flipInsideFirstSecondRecordsNothingAndKeepsVibrator() throws Exception {
		// A flip within the first second records no segment and leaves the vibrator on; 完了 then
		// stores the single second as 1.
		start();
		tapOn();
		tapMiddle();
		assertTrue(vibrating());
		assertTrue(texts().contains("　ＯＦＦ　"));
		until(() -> texts().contains("1秒"));
		tapLower();
		assertFalse(vibrating());
		assertEquals(1, prefs.getInt("ptns0_max", 0));
		assertEquals(1, prefs.getInt("ptns0_0", 0));
	}

	@Test
	public void slotChoiceIsSavedAndIgnoredWhileRecordingOrPlaying() throws Exception {
		save(1, 2);
		start();
		// Choosing a slot saves it as ptn and shows its stored pattern on screen 2.
		tapSlot(1);
		assertEquals(1, prefs.getInt("ptn", 0));
		assertTrue(texts().containsAll(List.of("　実　行　", "2秒")));
		tapMiddle();
		// Taps on slots are ignored while playing, and again below while recording after tapOff.
		tapSlot(2);
		assertEquals(1, prefs.getInt("ptn", 0));
		tapMiddle();
		tapSlot(2);
		// Slot 2 holds no pattern, so screen 1 appears.
		assertEquals(2, prefs.getInt("ptn", 0));
		assertTrue(onScreen1());
		tapOff();
		tapSlot(1);
		assertEquals(2, prefs.getInt("ptn", 0));
		assertTrue(onScreen1());
	}

	@Test
	public void playbackVibratesOnSegmentsAndStopsAtEndOrOnStop() throws Exception {
		save(0, 2, -1);
		start();
		tapMiddle();
		assertTrue(vibrating());
		assertTrue(texts().contains("　停　止　"));
		// The first segment lasts 2 s, so vibration still runs at 1.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(vibrating());
		until(() -> !vibrating());
		// The silent segment shows its length in red.
		assertEquals(Color.RED, colorOf("1秒"));
		// At the end, playback returns to 実行 and the label goes back to the first segment.
		until(() -> texts().contains("　実　行　"));
		assertFalse(vibrating());
		assertTrue(texts().contains("2秒"));
		tapMiddle();
		assertTrue(vibrating());
		tapMiddle();
		assertFalse(vibrating());
		assertTrue(texts().contains("　実　行　"));
	}

	@Test
	public void repeatIsSavedAndWrapsPlaybackToFirstSegment() throws Exception {
		save(0, -1);
		start();
		tapRepeat();
		// Repeat is saved at once and drawn yellow while on, black while off.
		assertTrue(prefs.getBoolean("repeat_flg", false));
		assertEquals(Color.YELLOW, colorOf("繰り返し"));
		tapMiddle();
		// The one-second segment ends after about ten frames; with repeat on it plays on.
		surface.awaitFrames(25);
		assertTrue(texts().contains("　停　止　"));
		tapMiddle();
		tapRepeat();
		assertFalse(prefs.getBoolean("repeat_flg", true));
		assertEquals(Color.BLACK, colorOf("繰り返し"));
	}

	@Test
	public void clearAsksAndOnlyClearEmptiesTheSlot() throws Exception {
		save(0, 2, -1);
		start();
		tapLower();
		// The confirmation dialog is shown through the main looper, which must run before the
		// dialog can be fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("クリア確認", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getInt("ptns0_max", 0));
		assertTrue(texts().contains("　実　行　"));

		tapLower();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing writes 0 to the count and to each segment key, since the -1 defaults are not
		// what comes back.
		assertEquals(0, prefs.getInt("ptns0_max", -1));
		assertEquals(0, prefs.getInt("ptns0_0", -1));
		assertEquals(0, prefs.getInt("ptns0_1", -1));
		// The dialog's answer is handled on the main looper; two frames let the thread draw screen
		// 1.
		surface.awaitFrames(2);
		assertTrue(texts().containsAll(List.of(" ＯＮ ", "ＯＦＦ", "0秒")));
		assertFalse(texts().contains("2⇒"));
	}

	@Test
	public void newStartRestoresSlotPatternsAndRepeat() throws Exception {
		save(0, 4);
		save(2, -3, 1);
		prefs.edit().putInt("ptn", 2).putBoolean("repeat_flg", true).commit();
		start();
		// Slot 2 holds -3 and 1, drawn as 3⇒ and 1⇒ with the first length as 3秒, and the saved
		// slot and repeat flag come back with their colours.
		assertTrue(texts().containsAll(List.of("　実　行　", "3秒", "3⇒", "1⇒")));
		assertEquals(Color.RED, colorOf("パターン３"));
		assertEquals(Color.YELLOW, colorOf("繰り返し"));
		// Switching to slot 0 shows its single 4 s segment.
		tapSlot(0);
		assertTrue(texts().contains("4秒"));
	}
}
