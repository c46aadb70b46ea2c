/*
 * Runs the two background services under Robolectric and checks what they leave behind. The
 * download service must save the release package, hand it to the package installer and stop
 * itself. The location service is built from the intent MainActivity started and given a faked GPS
 * location and geocoder answer. It must then save the city locally and report the position to the
 * test server once per session refresh interval. Time moves only through advance, and asynchronous
 * results are awaited with waitUntil.
 */
package com.syvovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.syvovik.activity.MainActivity;
import com.syvovik.activity.R;
import com.syvovik.server.Session;
import com.syvovik.server.ToolActions;
import com.syvovik.service.DownloadService;
import com.syvovik.service.LocationService;
import com.syvovik.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;

/** The services MainActivity and the update dialog start: location report and the update download. */
public class BackgroundTest extends AppTestBase {

	@Test
	public void downloadServiceSavesTheReleaseAndHandsItToTheInstaller() throws Exception {
		// Creating the service and delivering one start command is all the test does to it; from
		// then on it only watches for the activity the service launches.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it takes. getNextStartedActivity
		// removes each intent from the shadow's queue, so a second call would not return it.
		waitUntil(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A service has no task of its own, so starting the installer from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		try (InputStream release = getClass().getResourceAsStream("/server/app.apk")) {
			// The file the intent points at must match the bundled release byte for byte, which
			// shows the download was written out completely.
			assertArrayEquals(release.readAllBytes(), Files.readAllBytes(Paths.get(install[0].getData().getPath())));
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void mainActivitysLocationServiceSavesTheCityAndReportsThePositionEveryInterval() {
		Session session = signIn("13800072001", "driver");
		assertEquals(300000L, session.refreshLocationInterval);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The service is built from the intent MainActivity actually started, so whatever that
		// intent carries reaches the service. It is only created here so that device() can reach
		// its location client before the first start command.
		ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class,
				startedService(main)).create();
		LocationService service = controller.get();
		// The location and the geocoder answer must be in place before startCommand, because the
		// first report reads them.
		device(service, 22.543, 114.058, "深圳市");
		controller.startCommand(0, 1);
		waitUntil(() -> "深圳市".equals(SharePreferenceUtil.getCurrentLoc(context()).getStartCity()));
		waitUntil(() -> near(ToolActions.tools(server.store()).position(session.userId), 22.543, 114.058));

		// the driver moves on; the next report comes after refreshLocationInterval
		device(service, 23.129, 113.264, "广州市");
		// 299000 ms is one second short of the 300000 ms interval asserted above, so the server
		// must still hold the first position. The next 1000 ms completes the interval and brings
		// the second report.
		advance(299000);
		assertTrue(near(ToolActions.tools(server.store()).position(session.userId), 22.543, 114.058));
		advance(1000);
		waitUntil(() -> near(ToolActions.tools(server.store()).position(session.userId), 23.129, 113.264));
		waitUntil(() -> "广州市".equals(SharePreferenceUtil.getCurrentLoc(context()).getStartCity()));
		controller.destroy();

		// the next goods list starts from the saved city, a name the region data knows
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh MainActivity reads the city the service saved and shows it as the default start
		// in the top bar.
		assertEquals("广州市", text(again.getWindow().getDecorView(), R.id.tv_topBarSelectS));
	}

	// ---------------------------------------------------------------- helpers

	/** The device's last known GPS fix, and the city Android's geocoder (the one the location client uses) names for it. */
	private static void device(LocationService service, double latitude, double longitude, String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		// The private fields locationClient and geocoder are read by name, so renaming either
		// breaks this helper. The shadow geocoder then answers every lookup with the one address.
		LocationClient client = ReflectionHelpers.getField(service, "locationClient");
		Geocoder geocoder = ReflectionHelpers.getField(client, "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
	}

	private static Intent startedService(Activity activity) {
		Intent intent;
		// Each getNextStartedService call consumes one intent, so services started before
		// LocationService are dropped as the loop passes them. If the queue runs out, the helper
		// throws AssertionError.
		while ((intent = shadowOf(activity).getNextStartedService()) != null) {
			if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("LocationService not started");
	}

	private static boolean near(double[] position, double latitude, double longitude) {
		// A null position means the server has recorded none yet. Both coordinates must lie within
		// 1e-6 degrees, so 22.5430000004 matches 22.543 but 22.5431 does not.
		return position != null && Math.abs(position[0] - latitude) < 1e-6 && Math.abs(position[1] - longitude) < 1e-6;
	}
}
