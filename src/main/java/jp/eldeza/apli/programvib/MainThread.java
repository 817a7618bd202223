/*
 * Records and plays back timed on/off vibration patterns, drawn on a surface by a background
 * thread. run() calls init() to load three pattern slots from SharedPreferences, then repeats
 * mainProc() about every 100 ms while it holds the canvas. Each pass calls the active screen
 * method twice: first with no canvas and no event to advance its timer, then with the canvas to
 * draw. onTouchEvent() sends touches to the same screen method with an event, so one method per
 * screen holds that screen's layout, drawing, input and timing. Screen 1 records segments as
 * signed seconds (positive means vibrating, negative means still) and screen 2 plays them back
 * through startVib()/stopVib(). init() must fill ptns before any draw or touch indexes it.
 */
package jp.eldeza.apli.programvib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

// メインスレッドクラス
public class MainThread extends Thread {
	/**
	 * Supplies the canvas for each frame; it is also the lock that run() and setThreadLoop()
	 * share.
	 */
	private SurfaceHolder holder;
	private MainActivity context;
	private Handler handler;
	/**
	 * Read once in the constructor; every button and label position comes from these values and
	 * the CENTER values. For example, a width of 1080 gives a CENTER_X of 540.
	 */
	private int SCREEN_WIDTH = 0;
	private int SCREEN_HEIGHT = 0;
	private int CENTER_X = 0;
	private int CENTER_Y = 0;
	/**
	 * Checked at the top of each loop pass; once it is false, run() returns after the pass in
	 * progress.
	 */
	private boolean loopFlg = true;
	/**
	 * The UI-thread runnables read this field when they run, not when they are posted, so a later
	 * call made before the post runs replaces the text.
	 */
	private String tstMsg = null;
	private AlertDialog.Builder alertDialog = null;
	private AlertDialog.Builder delDialog = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Selects which screen method mainProc() and onTouchEvent() call: 1 records a pattern, 2 plays
	 * the selected one.
	 */
	private int scrn = SCRN_GAME_001;
	private static final int SCRN_GAME_001 = 1;
	private static final int SCRN_GAME_002 = 2;

	private Paint pBLACK = null;
	private Paint pWHITE = null;
	private Paint pYELLOW = null;
	private Paint pWHITE2 = null;
	private Paint pWHITE3 = null;
	private Paint pWHITE4 = null;
	private Paint pBLUE = null;
	private Paint pRED = null;
	private Paint pIMG = null;
	private Paint pGREEN4 = null;
	private Paint pRED4 = null;
	private Paint pGREEN = null;

	private Vibrator vib = null; // バイブ機能

	/**
	 * Indexes into the int[4] button arrays: left, top, width, height in pixels.
	 */
	private static final int BTN_X = 0;
	private static final int BTN_Y = 1;
	private static final int BTN_W = 2;
	private static final int BTN_H = 3;
	
	private int ptn = 0;
	/**
	 * Three slot lists of signed segment lengths in seconds, persisted as "ptns<i>_max" (the
	 * count) and "ptns<i>_<j>" (each entry). For example, [3, -2] means vibrate 3 s, then stay
	 * still 2 s.
	 */
	private ArrayList<Integer>[] ptns = null;
	
	/**
	 * True until ON or OFF is chosen on screen 1. While it is set, the ON/OFF pair is shown in
	 * place of the single toggle button.
	 */
	private boolean first_flg = true;
	/**
	 * True while screen 2 is playing; the slot and clear buttons ignore taps while it is set.
	 */
	private boolean vibon_flg = false;
	private boolean repeat_flg = false;
	/**
	 * Set by startVib() and cleared by stopVib(); screen 1 colours its seconds label green or red
	 * from it.
	 */
	private boolean vib_flg = false;
	/**
	 * True while screen 1 is recording; it enables the finish button and blocks the slot buttons.
	 */
	private boolean count_flg = false;
	/**
	 * Counts timer passes; at 10 passes (about one second at 100 ms per pass) count_sec changes
	 * and count returns to 0.
	 */
	private int count = 0;
	/**
	 * +1 while the current recorded segment vibrates and -1 while it is still; multiplying by
	 * count_sec gives the stored sign.
	 */
	private int onoff_flg = 0;
	/**
	 * Seconds counted up for the segment being recorded on screen 1, or seconds left in the
	 * current segment on screen 2.
	 */
	private int count_sec = 0;
	/**
	 * Index of the segment screen 2 is playing.
	 */
	private int ptn_cnt = 0;

	// コンストラクタ
	@SuppressWarnings("unchecked")
	public MainThread(SurfaceHolder holder, MainActivity context, Handler handler) {
		// Screen size, preferences and dialog builders are set up here, so the thread can be built
		// before the surface exists. Loading the patterns waits until init() runs on the thread.
		this.holder = holder;
		this.context = context;
		this.handler = handler;
		
		// スクリーンサイズを取得
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();
		CENTER_X = SCREEN_WIDTH / 2;
		CENTER_Y = SCREEN_HEIGHT / 2;
		// プリファレンス設定値の初期化
		preferences = this.context.getSharedPreferences(this.context.getApplicationInfo().name, Activity.MODE_PRIVATE);
		editor = preferences.edit();
		// AlertDialog.Builderオブジェクトの作成
		alertDialog = new AlertDialog.Builder(this.context);
		alertDialog.setTitle("確認");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		delDialog = new AlertDialog.Builder(this.context);
		delDialog.setTitle("クリア確認");
		delDialog.setMessage("このデータをクリアします。よろしいですか？");
		// Clearing zeroes the count and every entry of the selected slot, empties the in-memory
		// list and returns to a fresh recording screen. The dialog runs on the UI thread through
		// showDelDialogMessage().
		delDialog.setPositiveButton("クリア", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.putInt("ptns" + ptn + "_max", 0);
				for (int i = 0; i < ptns[ptn].size(); i++) {
					editor.putInt("ptns" + ptn + "_" + i, 0);
				}
				editor.commit();
				
				ptns[ptn].clear();
				scrn = SCRN_GAME_001;
				first_flg = true;
				count_flg = false;
				count = 0;
				count_sec = 0;
			}
		});
		delDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// pWHITE's 20 px text size drives every button's size. The 40 px paints draw the large
		// seconds label, and the others draw button fills and list entries.
		pBLACK = new Paint();
		pBLACK.setColor(Color.BLACK);
		pBLACK.setTextSize(20);
		pWHITE = new Paint();
		pWHITE.setColor(Color.WHITE);
		pWHITE.setTextSize(20);
		pWHITE2 = new Paint();
		pWHITE2.setColor(Color.WHITE);
		pWHITE2.setTextSize(12);
		pWHITE3 = new Paint();
		pWHITE3.setColor(Color.WHITE);
		pWHITE3.setTextSize(16);
		pWHITE4 = new Paint();
		pWHITE4.setColor(Color.WHITE);
		pWHITE4.setTextSize(40);
		pYELLOW = new Paint();
		pYELLOW.setColor(Color.YELLOW);
		pYELLOW.setTextSize(20);
		pBLUE = new Paint();
		pBLUE.setColor(Color.BLUE);
		pBLUE.setTextSize(20);
		pRED = new Paint();
		pRED.setColor(Color.RED);
		pRED.setTextSize(20);
		pGREEN4 = new Paint();
		pGREEN4.setColor(Color.GREEN);
		pGREEN4.setTextSize(40);
		pRED4 = new Paint();
		pRED4.setColor(Color.RED);
		pRED4.setTextSize(40);
		pIMG = new Paint();
		pIMG.setFilterBitmap(true);
		pGREEN = new Paint();
		pGREEN.setColor(Color.GREEN);
		pGREEN.setTextSize(20);
	}

	// スレッド処理
	@Override
	public void run() {
		// Patterns must be loaded before the first frame, because mainProc() indexes ptns[ptn].
		init();
		Canvas canvas = null;
		while (loopFlg) {
			try {
				// lockCanvas() can return null, for example before the surface is ready. In that
				// case the frame is skipped without the 100 ms sleep and the loop retries at once.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// 描画処理等はsynchronized内で行う
					synchronized (holder) {
						// 各描画処理
						mainProc(canvas);
					}
					// The frame rate ties the timers to real time: 10 passes of roughly 100 ms
					// each make one counted second. Drawing time adds to each pass.
					sleep(100); // 0.1秒間待機する
				}
			} catch (Exception e) {
				// Any exception in a frame is printed and the loop carries on; the finally block
				// still posts a locked canvas.
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	// スレッド処理のループを終了させる
	public void setThreadLoop(boolean loopFlg) {
		// Taking the holder lock means the flag cannot change in the middle of a drawing block; it
		// takes effect on the next loop check.
		synchronized (holder) {
			this.loopFlg = loopFlg;
		}
	}

	// タッチイベント処理
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so every touch is consumed. Only an ACTION_DOWN inside a button
		// does anything, as checked by touchBtnRect().
		switch (scrn) {
		case SCRN_GAME_001:
			scrnGame001(null, event);
			break;
		case SCRN_GAME_002:
			scrnGame002(null, event);
			break;
		}
		return true;
	}

	// 各スレッド処理
	private void mainProc(Canvas canvas) {
		// 画面のクリア
		canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);
		// 各スクリーンの描画
		switch (scrn) {
		case SCRN_GAME_001:
			// The update call runs before the draw call, so each frame shows the counters after
			// that pass's tick.
			scrnGame001(null, null);
			scrnGame001(canvas, null);
			break;
		case SCRN_GAME_002:
			scrnGame002(null, null);
			scrnGame002(canvas, null);
			break;
		}
	}

	// ゲーム初期化
	public void init() {
		// The slot index must be 0 to 2 to index `ptns`. This class only ever stores 0, 1 or 2
		// under "ptn".
		ptn = preferences.getInt("ptn", 0);
		// A key that was never saved reads as 0, so a slot that was never recorded loads empty.
		// Entries stored beyond a slot's "_max" are not read.
		ptns = new ArrayList[3];
		for (int i = 0; i < 3; i++) {
			ptns[i] = new ArrayList<Integer>();
			int max = preferences.getInt("ptns" + i + "_max", 0);
			for (int j = 0; j < max; j++) {
				ptns[i].add(preferences.getInt("ptns" + i + "_" + j, 0));
			}
		}
		// An empty slot opens the recording screen. Otherwise playback is ready at segment 0,
		// showing its length without a sign, for example 2 for a stored -2.
		if (ptns[ptn].size() == 0) {
			scrn = SCRN_GAME_001;
			first_flg = true;
			count_flg = false;
			count = 0;
			count_sec = 0;
		} else {
			scrn = SCRN_GAME_002;
			count_flg = false;
			count = 0;
			ptn_cnt = 0;
			int size = ptns[ptn].get(0);
			if (size < 0) {
				size *= -1;
			}
			count_sec = size;
		}
		// Loaded here and kept up to date by the repeat button on screen 2.
		repeat_flg = preferences.getBoolean("repeat_flg", false);
	}

	// ゲームスクリーン001
	private void scrnGame001(Canvas canvas, MotionEvent event) {
		// パターン１～３とスタートボタンの座標計算
		int[] btn0 = new int[4];
		// The three slot buttons are 5 text sizes wide, 100 px at size 20, with 30 px gaps. btn1
		// starts at CENTER_X - 50, btn0 at CENTER_X - 180 and btn2 at CENTER_X + 80. Height is
		// twice the font's line height, and top is 50 plus the negative ascent, so each box starts
		// above the text baseline.
		btn0[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2 - 30 - (int) (pWHITE.getTextSize() * 5); // X
		btn0[BTN_Y] = (int) (50 + pWHITE.getFontMetrics().top); // Y
		btn0[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn0[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn1 = new int[4];
		btn1[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2; // X
		btn1[BTN_Y] = (int) (50 + pWHITE.getFontMetrics().top); // Y
		btn1[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn1[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn2 = new int[4];
		btn2[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2 + 30 + (int) (pWHITE.getTextSize() * 5); // X
		btn2[BTN_Y] = (int) (50 + pWHITE.getFontMetrics().top); // Y
		btn2[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn2[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn3 = new int[4];
		btn3[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2; // X
		btn3[BTN_Y] = (int) (CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn3[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn3[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn4 = new int[4];
		btn4[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2; // X
		btn4[BTN_Y] = (int) (150 + CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn4[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn4[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn5 = new int[4];
		// The OFF and ON buttons are 60 px wide each, sit on either side of the centre with a 2 px
		// gap, and share btn3's row.
		btn5[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 3) - 1; // X
		btn5[BTN_Y] = (int) (CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn5[BTN_W] = (int) (pWHITE.getTextSize() * 3); // W
		btn5[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn6 = new int[4];
		btn6[BTN_X] = CENTER_X + 1; // X
		btn6[BTN_Y] = (int) (CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn6[BTN_W] = (int) (pWHITE.getTextSize() * 3); // W
		btn6[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		// A canvas means draw, an event means handle a touch, and neither means advance the
		// recording timer.
		if (canvas != null) {
			// ptnsの内容を表示
			int offset = 0;
			// Each entry is drawn without its sign, green when positive or zero and red when
			// negative. The pen moves on by 12 px per digit plus 20 px, so "12" moves it 44 px.
			// Past the screen width the row is painted black and drawing wraps back to x = 0.
			for (int i = 0; i < ptns[ptn].size(); i++) {
				Paint pX = null;
				int x = ptns[ptn].get(i);
				if (x >= 0) {
					pX = pGREEN;
				} else {
					pX = pRED;
					x *= -1;
				}
				String msg = x + "";
				canvas.drawText(msg + "⇒", offset + 10, CENTER_Y - 280 , pX);
				offset += msg.length() * 12 + 20;
				if (offset >= SCREEN_WIDTH) {
					canvas.drawRect(0, CENTER_Y - 270, SCREEN_WIDTH, CENTER_Y - 300, pBLACK);
					offset = 0;
				}
			}
			String msg = count_sec + "秒";
			Paint pX = null;
			if (vib_flg) {
				pX = pGREEN4;
			} else {
				pX = pRED4;
			}
			// Centres the text by its character count. For "5秒" at size 40 this is CENTER_X - 40.
			canvas.drawText(msg, CENTER_X - msg.length() * pX.getTextSize() / 2, CENTER_Y - 200, pX);

			// 選択中のパターンを色で知らせる
			Paint pColor1 = pBLUE;
			Paint pColor2 = pBLUE;
			Paint pColor3 = pBLUE;
			Paint pText1 = pWHITE;
			Paint pText2 = pWHITE;
			Paint pText3 = pWHITE;
			switch (ptn) {
			case 0:
				pColor1 = pYELLOW;
				pText1 = pRED;
				break;
			case 1:
				pColor2 = pYELLOW;
				pText2 = pRED;
				break;
			case 2:
				pColor3 = pYELLOW;
				pText3 = pRED;
				break;
			}
			drawBtnRect(canvas, btn0, pColor1);
			canvas.drawText("パターン１", btn0[BTN_X], 50 + (int) (pText1.getFontMetrics().bottom - pText1.getFontMetrics().top) / 2, pText1);
			drawBtnRect(canvas, btn1, pColor2);
			canvas.drawText("パターン２", btn1[BTN_X], 50 + (int) (pText2.getFontMetrics().bottom - pText2.getFontMetrics().top) / 2, pText2);
			drawBtnRect(canvas, btn2, pColor3);
			canvas.drawText("パターン３", btn2[BTN_X], 50 + (int) (pText3.getFontMetrics().bottom - pText3.getFontMetrics().top) / 2, pText3);
			if (count_flg) {
				drawBtnRect(canvas, btn4, pBLUE);
				canvas.drawText("　完　了　", btn4[BTN_X], 150 + CENTER_Y + (int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top) / 2, pWHITE);
			}
			if (first_flg) {
				drawBtnRect(canvas, btn6, pBLUE);
				canvas.drawText(" ＯＮ ", btn6[BTN_X], CENTER_Y + (int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top) / 2, pWHITE);
				drawBtnRect(canvas, btn5, pBLUE);
				canvas.drawText("ＯＦＦ", btn5[BTN_X], CENTER_Y + (int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top) / 2, pWHITE);
			} else {
				Paint pColor4 = null;
				String textMsg4 = "";
				// The toggle shows the state a tap switches to: ON in yellow while the segment is
				// still (-1), OFF in red while it vibrates.
				if (onoff_flg == -1) {
					pColor4 = pYELLOW;
					textMsg4 = "　Ｏ　Ｎ　";
				} else {
					pColor4 = pRED;
					textMsg4 = "　ＯＦＦ　";
				}
				drawBtnRect(canvas, btn3, pBLUE);
				canvas.drawText(textMsg4, btn3[BTN_X], CENTER_Y + (int) (pColor4.getFontMetrics().bottom - pColor4.getFontMetrics().top) / 2, pColor4);
			}
			
		} else if (event != null) {
			// Slot buttons work only while not recording. A tap persists the choice and opens
			// playback if the slot has data, or recording if it is empty.
			if (touchBtnRect(event, btn0, MotionEvent.ACTION_DOWN) && !count_flg) {
				ptn = 0;
				editor.putInt("ptn", ptn);
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn1, MotionEvent.ACTION_DOWN) && !count_flg) {
				ptn = 1;
				editor.putInt("ptn", ptn);
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn2, MotionEvent.ACTION_DOWN) && !count_flg) {
				ptn = 2;
				editor.putInt("ptn", ptn);
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn4, MotionEvent.ACTION_DOWN) && count_flg) {
				stopVib();
				ptns[ptn].add(onoff_flg * count_sec);
				editor.putInt("ptns" + ptn + "_max", ptns[ptn].size()); // カウンター保存
				for (int i = 0; i < ptns[ptn].size(); i++) {
					editor.putInt("ptns" + ptn + "_" + i, ptns[ptn].get(i));
				}
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count_flg = false;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count_flg = false;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn6, MotionEvent.ACTION_DOWN) && first_flg) {
				first_flg = false;
				onoff_flg = 1;
				count_flg = true;
				startVib(new long[] { 0, 1000 }, 0);
				ptns[ptn].clear();
			} else if (touchBtnRect(event, btn5, MotionEvent.ACTION_DOWN) && first_flg) {
				first_flg = false;
				onoff_flg = -1;
				count_flg = true;
				stopVib();
				ptns[ptn].clear();
			} else if (touchBtnRect(event, btn3, MotionEvent.ACTION_DOWN) && !first_flg) {
				// A toggle is recorded only after at least one whole second has been counted. Taps
				// sooner than that are ignored, so no zero-length segments come from toggling. For
				// example, after 3 s of ON it stores 3, then switches to OFF and stops the
				// vibrator.
				if (count_sec != 0) {
					ptns[ptn].add(onoff_flg * count_sec);
				
					onoff_flg *= -1;
					count = 0;
					count_sec = 0;
					if (onoff_flg >= 0) {
						startVib(new long[] { 0, 1000 }, 0);
					} else {
						stopVib();
					}
				}
			}
		} else {
			// While recording, every 10 passes add one second to the current segment.
			if (count_flg) {
				count++;
				if (count == 10) {
					count_sec++;
					count = 0;
				}
			}
		}
	}

	// ゲームスクリーン002
	private void scrnGame002(Canvas canvas, MotionEvent event) {
		// パターン１～３とスタートボタンの座標計算
		int[] btn0 = new int[4];
		btn0[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2 - 30 - (int) (pWHITE.getTextSize() * 5); // X
		btn0[BTN_Y] = (int) (50 + pWHITE.getFontMetrics().top); // Y
		btn0[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn0[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn1 = new int[4];
		btn1[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2; // X
		btn1[BTN_Y] = (int) (50 + pWHITE.getFontMetrics().top); // Y
		btn1[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn1[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn2 = new int[4];
		btn2[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2 + 30 + (int) (pWHITE.getTextSize() * 5); // X
		btn2[BTN_Y] = (int) (50 + pWHITE.getFontMetrics().top); // Y
		btn2[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn2[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn3 = new int[4];
		btn3[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2; // X
		btn3[BTN_Y] = (int) (CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn3[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn3[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn4 = new int[4];
		btn4[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 5) / 2; // X
		btn4[BTN_Y] = (int) (150 + CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn4[BTN_W] = (int) (pWHITE.getTextSize() * 5); // W
		btn4[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		int[] btn5 = new int[4];
		// The repeat button is 80 px wide at size 20, centred, 60 px below the play button's row.
		btn5[BTN_X] = CENTER_X - (int) (pWHITE.getTextSize() * 4) / 2; // X
		btn5[BTN_Y] = (int) (60 + CENTER_Y + pWHITE.getFontMetrics().top); // Y
		btn5[BTN_W] = (int) (pWHITE.getTextSize() * 4); // W
		btn5[BTN_H] = 2 * ((int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top)); // H

		if (canvas != null) {
			// ptnsの内容を表示
			canvas.drawRect(0, CENTER_Y - 270, SCREEN_WIDTH, CENTER_Y - 300, pBLACK);
			int offset = 0;
			for (int i = ptn_cnt; i < ptns[ptn].size(); i++) {
				Paint pX = null;
				int x = ptns[ptn].get(i);
				if (x >= 0) {
					pX = pGREEN;
				} else {
					pX = pRED;
					x *= -1;
				}
				String msg = x + "";
				canvas.drawText(msg + "⇒", offset + 10, CENTER_Y - 280 , pX);
				offset += msg.length() * 12 + 20;
				if (offset >= SCREEN_WIDTH) {
					break;
				}
			}
			String msg = count_sec + "秒";
			Paint pX = null;
			// The remaining seconds are coloured by the sign of the current segment: green for
			// vibrating, red for still.
			if (ptn_cnt < ptns[ptn].size()) {
				if (ptns[ptn].get(ptn_cnt) >= 0) {
					pX = pGREEN4;
				} else {
					pX = pRED4;
				}
				canvas.drawText(msg, CENTER_X - msg.length() * pX.getTextSize() / 2, CENTER_Y - 200, pX);
			}

			// 選択中のパターンを色で知らせる
			Paint pColor1 = pBLUE;
			Paint pColor2 = pBLUE;
			Paint pColor3 = pBLUE;
			Paint pText1 = pWHITE;
			Paint pText2 = pWHITE;
			Paint pText3 = pWHITE;
			switch (ptn) {
			case 0:
				pColor1 = pYELLOW;
				pText1 = pRED;
				break;
			case 1:
				pColor2 = pYELLOW;
				pText2 = pRED;
				break;
			case 2:
				pColor3 = pYELLOW;
				pText3 = pRED;
				break;
			}
			drawBtnRect(canvas, btn0, pColor1);
			canvas.drawText("パターン１", btn0[BTN_X], 50 + (int) (pText1.getFontMetrics().bottom - pText1.getFontMetrics().top) / 2, pText1);
			drawBtnRect(canvas, btn1, pColor2);
			canvas.drawText("パターン２", btn1[BTN_X], 50 + (int) (pText2.getFontMetrics().bottom - pText2.getFontMetrics().top) / 2, pText2);
			drawBtnRect(canvas, btn2, pColor3);
			canvas.drawText("パターン３", btn2[BTN_X], 50 + (int) (pText3.getFontMetrics().bottom - pText3.getFontMetrics().top) / 2, pText3);
			String strMsg = "　実　行　";
			Paint pColor = pBLUE;
			if (vibon_flg) {
				strMsg = "　停　止　";
				pColor = pBLUE;
			}
			drawBtnRect(canvas, btn3, pColor);
			canvas.drawText(strMsg, btn3[BTN_X], CENTER_Y + (int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top) / 2, pWHITE);
			if (!vibon_flg) {
				drawBtnRect(canvas, btn4, pBLUE);
				canvas.drawText("　クリア　", btn4[BTN_X], 150 + CENTER_Y + (int) (pWHITE.getFontMetrics().bottom - pWHITE.getFontMetrics().top) / 2, pWHITE);
			}
			// The label is drawn black on the blue button while repeat is off and yellow while it
			// is on.
			pColor = pBLACK;
			if (repeat_flg) {
				pColor = pYELLOW;
			}
			drawBtnRect(canvas, btn5, pBLUE);
			canvas.drawText("繰り返し", btn5[BTN_X], 60 + CENTER_Y + (int) (pColor.getFontMetrics().bottom - pColor.getFontMetrics().top) / 2, pColor);
		} else if (event != null) {
			if (touchBtnRect(event, btn0, MotionEvent.ACTION_DOWN) && !vibon_flg) {
				ptn = 0;
				editor.putInt("ptn", ptn);
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn1, MotionEvent.ACTION_DOWN) && !vibon_flg) {
				ptn = 1;
				editor.putInt("ptn", ptn);
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn2, MotionEvent.ACTION_DOWN) && !vibon_flg) {
				ptn = 2;
				editor.putInt("ptn", ptn);
				editor.commit();
				if (ptns[ptn].size() == 0) {
					scrn = SCRN_GAME_001;
					first_flg = true;
					count = 0;
					count_sec = 0;
				} else {
					scrn = SCRN_GAME_002;
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(ptn_cnt);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
				}
			} else if (touchBtnRect(event, btn4, MotionEvent.ACTION_DOWN) && !vibon_flg) {
				// データのクリア確認ダイアログを開く
				showDelDialogMessage();
			} else if (touchBtnRect(event, btn3, MotionEvent.ACTION_DOWN)) {
				// Play loads segment 0 and starts or stops the vibrator by its sign. Stop switches
				// the vibrator off and resets to segment 0's length.
				if (!vibon_flg) {
					vibon_flg = true;
					count = 0;
					ptn_cnt = 0;
					int size = 0;
					int x = ptns[ptn].get(ptn_cnt);
					if (x >= 0) {
						size = x;
						startVib(new long[] { 0, 1000 }, 0);
					} else {
						size = (x * -1);
						stopVib();
					}
					count_sec = size;
				} else {
					vibon_flg = false;
					stopVib();
					count = 0;
					ptn_cnt = 0;
					int size = ptns[ptn].get(0);
					if (size < 0) {
						size *= -1;
					}
					count_sec = size;
					
				}
			} else if (touchBtnRect(event, btn5, MotionEvent.ACTION_DOWN)) {
				// The toggle is saved at once so init() restores it next time.
				repeat_flg = !repeat_flg;
				editor.putBoolean("repeat_flg", repeat_flg);
				editor.commit();
			}
		} else {
			// During playback count_sec drops by one every 10 passes, or on any pass where it is
			// already 0 or below. A 2 s segment therefore lasts 20 passes. A stored 0 falls to -1
			// on its first pass and moves on after a single pass.
			if (vibon_flg) {
				count++;
				if (count == 10 || count_sec <= 0) {
					count_sec--;
					count = 0;
					if (count_sec <= 0) {
						ptn_cnt++;
						// The next segment's sign decides whether the vibrator runs. After the
						// last segment, playback loops to segment 0 if repeat is on; otherwise it
						// stops and resets to segment 0.
						if (ptn_cnt < ptns[ptn].size()) {
							int size = 0;
							int x = ptns[ptn].get(ptn_cnt);
							if (x >= 0) {
								size = x;
								startVib(new long[] { 0, 1000 }, 0);
							} else {
								size = (x * -1);
								stopVib();
							}
							count_sec = size;
						} else {
							if (repeat_flg) {
								ptn_cnt = 0;
								int size = 0;
								int x = ptns[ptn].get(ptn_cnt);
								if (x >= 0) {
									size = x;
									startVib(new long[] { 0, 1000 }, 0);
								} else {
									size = (x * -1);
									stopVib();
								}
								count_sec = size;
							} else {
								vibon_flg = false;
								stopVib();
								ptn_cnt = 0;
								int size = ptns[ptn].get(0);
								if (size < 0) {
									size *= -1;
								}
								count_sec = size;
							}
						}
					}
				}
			}
		}
	}

	// 乱数発生
	public int rand(int max) {
		// Returns a value from 0 to max - 1, using a new Random each call.
		return new Random().nextInt(max);
	}
	
	// ボタンの描画
	public void drawBtnRect(Canvas canvas, int[] btn, Paint paint) {
		// Fills the rectangle described by a btn array: left, top, width, height.
		canvas.drawRect(btn[BTN_X], btn[BTN_Y], btn[BTN_X] + btn[BTN_W], btn[BTN_Y] + btn[BTN_H], paint);
	}

	// タッチ時のボタン処理
	public boolean touchBtnRect(MotionEvent event, int[] btn, int action) {
		// The bounds are strict, so taps exactly on an edge miss. For a button with X = 100 and W
		// = 100, x = 150 hits while x = 100 and x = 200 do not.
		if (event.getAction() == action &&
				event.getX() > btn[BTN_X] &&
				event.getX() < btn[BTN_X] + btn[BTN_W] &&
				event.getY() > btn[BTN_Y] &&
				event.getY() < btn[BTN_Y] + btn[BTN_H]) {
			return true;
		}
		return false;
	}

	// TOASTメッセージ表示処理
	private void showToastMessage(String msg) {
		tstMsg = msg;
		// Views may only be touched on the UI thread, so the toast is posted through the handler
		// rather than shown from this drawing thread.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, tstMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ダイアログメッセージ表示処理
	private void showDialogMessage(String msg) {
		tstMsg = msg;
		handler.post(new Runnable() {
			public void run() {
				alertDialog.setMessage(tstMsg);
				alertDialog.show();
			}
		});
	}

	// クリア確認ダイアログ表示処理
	private void showDelDialogMessage() {
		// Posted to the UI thread; the clear itself happens in delDialog's positive button
		// handler.
		handler.post(new Runnable() {
			public void run() {
				delDialog.show();
			}
		});
	}
	
	// ビットマップサイズ指定
	public Bitmap setBmap(int img, int retWidth, int retHeight, Resources res) {
		// Decodes the resource at full size, then returns a filtered copy scaled to exactly the
		// requested width and height.
		Bitmap tmpImg = BitmapFactory.decodeResource(res, img);
		// ビットマップのサイズ変更
		return Bitmap.createScaledBitmap(tmpImg, retWidth, retHeight, true);
	}

	// ONバイブレーション
	public void startVib(long[] pattern, int repeat) {
		// バイブレーターのシステムサービスを取得
		vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// バイブレーション
		// Callers pass 0 ms delay then 1000 ms on, repeated from index 0, so the vibrator stays on
		// until `stopVib`. `VibrationEffect` needs API 26 or later.
		vib.vibrate(VibrationEffect.createWaveform(pattern, repeat));
		// Marks the vibrator as running; screen 1 reads this to colour its seconds label.
		vib_flg = true;
	}


	// OFFバイブレーション
	public void stopVib() {
		// Does nothing if no vibration was started through startVib(), so repeated calls are
		// harmless. vib_flg is cleared only when a cancel happened.
		if (vib != null) {
			vib.cancel();
			vib = null;
			vib_flg = false;
		}
	}
	
	// オプションメニュー作成
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item IDs 1 and 2 are the ones onOptionsItemSelected() matches.
		menu.add(0, 1, 0, "プライバシーポリシー");
		menu.add(0, 2, 0, "Vendor Home Page");
		return true;
	}
	
	// オプションメニュー処理
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu choice replaces the activity's content with the main layout and loads a page
		// into its web view; only the home page turns on JavaScript.
		switch (item.getItemId()) {
		// プライバシーポリシー
		case 1:
			// WebViewを表示させる
			context.setContentView(R.layout.main);
			WebView webView = context.findViewById(R.id.webview);
		    webView.loadUrl("https://apps-vendor.example/android_appli/ex/privacy_policy.html");
			break;
		// ホームページ
		case 2:
			// WebViewを表示させる
			context.setContentView(R.layout.main);
			WebView webView2 = context.findViewById(R.id.webview);
			webView2.getSettings().setJavaScriptEnabled(true);
		    webView2.loadUrl("https://apps-vendor.example/home/");
			break;
		}
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the menu be shown.
		return true;
	}
	
	public void setAudioManager(AudioManager audioManager) {
	}
}
