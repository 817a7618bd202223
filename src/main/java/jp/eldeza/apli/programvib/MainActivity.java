/*
 * Hosts a full-screen SurfaceView and hands its touches, its options menu and its lifetime to a
 * MainThread. surfaceCreated builds and starts the thread, and surfaceDestroyed stops its loop,
 * waits for it and stops vibration, so a thread lives only between those two callbacks. Before the
 * thread exists, the menu callbacks return false, and invalidateOptionsMenu lets the menu be built
 * once the thread is running.
 */
package jp.eldeza.apli.programvib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

// メインアクティビティクラス
public class MainActivity extends Activity implements SurfaceHolder.Callback {
	private MainThread mainThread = null;
	/**
	 * Bound to the looper of the thread that constructs the activity, and passed to each
	 * MainThread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		// タッチイベントはSurfaceView上の座標でスレッドに渡す
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mainThread.onTouchEvent(event);
			}
		});
		setContentView(surfaceView);
	}

	// サーフェス作成時にスレッドを開始する
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mainThread = new MainThread(holder, this, handler);
		mainThread.start();
		// スレッド作成前に作られたメニューを作り直す
		invalidateOptionsMenu();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// サーフェス破棄時にスレッドのループを終了させ、バイブを止める
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop flag must drop before join, or join would wait on a loop that never ends;
		// stopVib runs after join so the finished thread cannot switch vibration back on.
		mainThread.setThreadLoop(false);
		try {
			mainThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mainThread.stopVib();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mainThread != null && mainThread.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mainThread != null && mainThread.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mainThread.onOptionsItemSelected(item);
	}
}
