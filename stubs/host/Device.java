// Stand-in for the device under Robolectric, the app's host here: it plays the system's part,
// running each service the app started on a worker thread as IntentService would, and letting the
// main looper run what the app's background threads post to it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public final class Device {

	/**
	 * Runs each service the app has started, in order, until none is left: its work on a worker
	 * thread, while the main looper runs what it posts.
	 */
	public static void runServices(Application app) throws Exception {
		final Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			final Service service = Robolectric.buildService(cls, i).create().get();
			final Intent intent = i;
			final Exception[] failure = new Exception[1];
			Thread worker = new Thread() {
				@Override
				public void run() {
					try {
						onHandleIntent.invoke(service, intent);
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			};
			worker.start();
			while (worker.isAlive()) {
				idle();
				worker.join(10);
			}
			if (failure[0] != null) {
				throw failure[0];
			}
			service.onDestroy();
			settle();
		}
	}

	/** Runs the main looper until the app's background threads have had time to post to it. */
	public static void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 5;) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			idle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/**
	 * Runs what is due on the main looper while time passes, 1 ms a task as on a device, so that an
	 * animation reposting itself at once (reading the clock each step) comes to its end.
	 */
	private static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}
}
