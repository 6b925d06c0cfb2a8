// The app's start on this machine, as a user would see it: starts the API stand-in, points the app at it
// and launches the launcher activity under Robolectric, the host, playing the system's part (services,
// loopers, started activities). Writes each screen's texts and a PNG of it under target/start/.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import apiserver.ApiServer;

import com.meldenor.courses.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public final class Start {

	public static void main(String[] args) throws Exception {
		System.setProperty("courses.api.url", "http://127.0.0.1:" + ApiServer.start(0));
		Result result = JUnitCore.runClasses(Run.class);
		ApiServer.stop();
		for (Failure f : result.getFailures()) System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Robolectric's ViewAnimator shadow keeps a displayed child of its own that ViewSwitcher.getNextView never sees; here the real code runs, as on a device. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = { RealViewAnimator.class, DeviceContentResolver.class })
	public static class Run {
		private int count;

		@Test
		public void launch() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			Deque<Intent> started = new ArrayDeque<Intent>();
			started.add(new Intent(app, SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			for (Intent next; (next = started.poll()) != null;) {
				Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				Device.runServices(app);
				// Picasso hands its loaded images to the main thread in batches 200 ms apart: give them time to arrive.
				Thread.sleep(1000);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				Device.settle();
				write(activity);
				// Robolectric hands back the latest start first; the screens open in the order they were started.
				List<Intent> batch = new ArrayList<Intent>();
				for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) batch.add(0, i);
				started.addAll(batch);
			}
		}

		/** Writes the screen's visible texts and a picture of it. */
		private void write(Activity activity) throws Exception {
			File dir = new File("target/start");
			dir.mkdirs();
			String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
			View decor = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collect(decor, texts);
			Files.writeString(new File(dir, name + ".txt").toPath(), texts);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(name + ":\n" + texts);
		}

		private static void collect(View view, StringBuilder texts) {
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(((TextView) view).getText()).append('\n');
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
