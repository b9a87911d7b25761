/*
 * Starts the example app under Robolectric and prints what it finds. The single test reads the
 * application's settings and round-trips a cached list. It then builds the example screen and
 * reads its title, message and list rows. Next it sends the boot broadcast and creates and starts
 * the services queued in response. Finally it prints the native platform and vendor names.
 */
package cc.zuv.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.application.UDemonApplication;
import cc.zuv.android.ndklib.Platform;
import cc.zuv.android.ndklib.Verdor;
import cc.zuv.android.widget.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part: Robolectric creates the application from the manifest; this opens the example
 * screen, sends the boot broadcast, starts each service the receiver asks for, and prints what it
 * sees. Run by Start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void start() throws Exception {
		UDemonApplication app = (UDemonApplication) RuntimeEnvironment.getApplication();
		// The runtime application is DeviceApplication, so its superclass names the manifest's
		// UDemonApplication.
		System.out.println("application: " + app.getClass().getSuperclass().getName() + " vendor=" + app.getAppVendor() + " mode="
				+ app.getAppVerMode() + " channel=" + app.getAppChannel() + " dbver=" + app.getAppDbVer()
				+ " pusher=" + app.getPusherKey() + "/" + app.getPusherType());
		System.out.println("property app.greeting: " + app.PropertyLoad("app.greeting"));
		// The next statement reads this back twice: the entry named Orange, and the whole list for
		// its size.
		app.CacheSave("fruits", ExampleActivity.FRUITS);
		System.out.println("cached and read back: " + app.CacheLoad("fruits", "Orange", Fruit.class).getName() + " of "
				+ app.CacheLoad("fruits", Fruit.class).size() + " fruits");

		ExampleActivity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		System.out.println("screen title: " + text(screen.findViewById(R.id.title_center_txt)) + ", message: "
				+ text(screen.findViewById(R.id.tv_loading)));
		ListView list = (ListView) screen.findViewById(cc.zuv.android.example.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes getView inflate a fresh row each time; the row must hold a
			// TextView with id text1.
			rows.add(text(list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)));
		}
		System.out.println("screen rows: " + rows);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling runs the queued receiver, so its startService calls are recorded before the queue
		// is drained below.
		shadowOf(Looper.getMainLooper()).idle();
		// as the system does: a service is created once, and each start reaches its onStartCommand
		Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
		// The queue is checked again on each pass, so a start made during a startCommand is picked
		// up too; the loop ends once it is empty.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			String name = started.getComponent().getClassName();
			if (!running.containsKey(name)) {
				// The controller is built with the class's first start intent, and later starts of
				// that class reuse it.
				running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
			}
			running.get(name).startCommand(0, 1);
		}
		System.out.println("services running: " + running.keySet());
		System.out.println("native platform: " + new Platform().getPlatformName() + " (" + new Platform().getPlatformCode()
				+ " bit), vendor " + new Verdor().getVerdorName());
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, which aborts the run.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}
