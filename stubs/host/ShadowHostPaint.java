// Stand-in for the device's fonts: Robolectric's legacy graphics report 0 for every font metric,
// which would make every button MainThread lays out 0 px tall. This shadow gives metrics that
// grow with the text size; everything else stays with Robolectric's own Paint shadow.
package host;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class ShadowHostPaint extends ShadowPaint {
	@RealObject
	private Paint paint;

	@Implementation
	protected float getFontMetrics(Paint.FontMetrics metrics) {
		float size = paint.getTextSize();
		if (metrics != null) {
			metrics.top = -1.05f * size;
			metrics.ascent = -0.93f * size;
			metrics.descent = 0.24f * size;
			metrics.bottom = 0.27f * size;
			metrics.leading = 0;
		}
		return 1.17f * size;
	}
}
