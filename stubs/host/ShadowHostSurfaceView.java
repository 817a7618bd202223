// Stand-in for the device's surface: Robolectric's SurfaceView never creates a surface and its
// holder's lockCanvas() gives null. This shadow's holder draws on a real Canvas over a Bitmap of
// the display's size, keeps the last posted frame, and calls surfaceCreated/surfaceDestroyed
// when the view is attached to and detached from its window.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView surfaceView;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
		holder.bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
			callback.surfaceCreated(holder);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
			callback.surfaceDestroyed(holder);
		}
		holder.bitmap = null;
	}

	// The frames this view's surface has shown.
	public int frames() {
		return holder.frames();
	}

	// Waits until `count` more frames are posted, at most 10 s, and gives the last one.
	public Canvas awaitFrames(int count) throws InterruptedException {
		return holder.awaitFrames(count);
	}

	public static class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<>();
		private volatile Bitmap bitmap;
		private Canvas lastFrame;
		private int frames;

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public Canvas lockCanvas() {
			Bitmap target = bitmap;
			return target == null ? null : new Canvas(target);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = canvas;
			frames++;
			notifyAll();
		}

		synchronized int frames() {
			return frames;
		}

		synchronized Canvas awaitFrames(int count) throws InterruptedException {
			int until = frames + count;
			long end = System.currentTimeMillis() + 10000;
			while (frames < until && System.currentTimeMillis() < end) {
				wait(end - System.currentTimeMillis());
			}
			if (frames < until) {
				throw new IllegalStateException("no frame was posted");
			}
			return lastFrame;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap target = bitmap;
			return target == null ? new Rect() : new Rect(0, 0, target.getWidth(), target.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
