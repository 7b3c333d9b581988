/*
 * Tests TFLocationManager, taken from the app's RoboGuice injector, against Robolectric's
 * LocationManager shadow with the GPS provider enabled. A caller passes a LocationResult observer
 * to getLocation. Fixes simulated on the shadow reach that observer through the Observable the
 * manager registers as its GPS listener. The first test cancels the static timer1 and later runs
 * GetLastLocation by hand in its place. This lets it check the timer's path without waiting. The
 * second test checks that a later getLocation call replaces the earlier observer and that
 * cancelUpdates lets it go.
 */
package com.ralmenix.android.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;

/** A caller injects TFLocationManager and hears the best GPS fix found before the timer runs out. */
@RunWith(RobolectricTestRunner.class)
public class TFLocationManagerTest {

	/**
	 * A GPS fix at fixed coordinates with the given accuracy in metres, timestamped ageMillis
	 * before now, so the observer's isBetterLocation can judge both accuracy and age.
	 */
	static Location fix(float accuracy, long ageMillis) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.44);
		l.setLongitude(-80.0);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis() - ageMillis);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void bestFixWithinTheTimerReachesTheCaller() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Taken from the application's injector, the same way the app obtains it.
		TFLocationManager locations = RoboGuice.getInjector(app).getInstance(TFLocationManager.class);
		final List<Location> heard = new ArrayList<Location>();
		// The observer records every fix it hears and keeps one as its best guess only when
		// isBetterLocation accepts it.
		TFLocationManager.LocationResult result = new TFLocationManager.LocationResult() {
			public void update(Observable o, Object data) {
				heard.add((Location) data);
				if (isBetterLocation((Location) data))
					setCurrentBestGuessLocation((Location) data);
			}
		};
		// With GPS enabled, getLocation reports that a search started.
		assertTrue(locations.getLocation(result, TFLocationManager.SearchMode.INITIAL));
		// timer1 is static; cancelling it keeps its scheduled GetLastLocation from running on its
		// own, so the test runs that step itself below.
		TFLocationManager.timer1.cancel();
		// rough: 500 m accurate and 10 s old; good: 20 m and fresh; stale: 5 m but 10 minutes old.
		Location rough = fix(500, 10000), good = fix(20, 0), stale = fix(5, 10 * 60000);
		for (Location l : List.of(rough, stale, good)) {
			gps.simulateLocation(l);
			// Idling delivers each simulated fix to the listener before the next one is sent.
			ShadowLooper.idleMainLooper();
		}
		// the first fix is always taken; a stale one is not; an initial search stops after its first comparison
		assertEquals(List.of(rough), heard);
		// Once the initial search ends, its GPS listener is removed from the LocationManager.
		assertTrue(gps.getRequestLocationUpdateListeners().isEmpty());
		// when the timer runs out, the last known GPS fix is offered and kept when it is better
		Location last = fix(8, 1000);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		// GetLastLocation is an inner class of the manager; running it directly does what the
		// cancelled timer would have done.
		locations.new GetLastLocation().run();
		assertEquals(List.of(rough, last), heard);
		// The last known fix, 8 m accurate, beats the 500 m rough fix, so the observer keeps it
		// and the manager stores it as well.
		assertSame(last, result.getCurrentBestGuessLocation());
		assertSame(last, locations.getLastKnownLocation());
	}

	/**
	 * An observer that records only the name it was given, so the test can tell which caller heard
	 * a fix.
	 */
	static TFLocationManager.LocationResult listening(final String name, final List<String> heard) {
		return new TFLocationManager.LocationResult() {
			public void update(Observable o, Object data) {
				heard.add(name);
			}
		};
	}

	@Test
	public void onlyTheLatestCallerHearsAndCancelLetsGoOfIt() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TFLocationManager locations = RoboGuice.getInjector(app).getInstance(TFLocationManager.class);
		List<String> heard = new ArrayList<String>();
		locations.getLocation(listening("first screen", heard), TFLocationManager.SearchMode.INITIAL);
		locations.getLocation(listening("second screen", heard), TFLocationManager.SearchMode.INITIAL);
		// The manager's GPS listener is itself an Observable, and its observers are the callers'
		// LocationResults.
		Observable listener = (Observable) gps.getRequestLocationUpdateListeners().get(0);
		gps.simulateLocation(fix(20, 0));
		ShadowLooper.idleMainLooper();
		// Only the second observer heard the fix, so the second getLocation call replaced the
		// first observer rather than adding to it.
		assertEquals(List.of("second screen"), heard);
		locations.cancelUpdates();
		// cancelUpdates leaves the listener with no observers.
		assertEquals(0, listener.countObservers());
	}
}
