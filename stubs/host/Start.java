// The start: launches MainActivity under Robolectric, the host that stands in for a device here,
// through its real lifecycle, lets MainThread draw, prints the texts of the last frame in drawing
// order, and closes the activity. Run it with `mvn -q -B test -Dtest=Start`.
package host;

import android.graphics.Canvas;
import android.view.ViewGroup;

import jp.eldeza.apli.programvib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		ShadowHostSurfaceView surface = Shadow.extract(content.getChildAt(0));
		Canvas frame = surface.awaitFrames(2);
		ShadowLegacyCanvas canvas = Shadow.extract(frame);
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			System.out.println(canvas.getDrawnTextEvent(i).text);
		}
		controller.pause().stop().destroy();
	}
}
