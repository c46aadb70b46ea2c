// Stand-in for the Baidu location SDK's LocationClient, not the real SDK. It works on the device's
// own location: start() and requestLocation() report, on the main thread, a BDLocation built from
// Android's LocationManager last known position (the newer of the GPS and network providers),
// with the city that the client's one android.location.Geocoder gives for it
// (null when it gives none). Nothing is reported while no position is known. stop() ends reporting.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				if (location == null) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
		Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		Location last = gps;
		if (last == null || (network != null && network.getTime() > last.getTime())) {
			last = network;
		}
		if (last == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.latitude = last.getLatitude();
		location.longitude = last.getLongitude();
		location.radius = last.getAccuracy();
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					location.city = address.getLocality() != null ? address.getLocality()
							: address.getSubAdminArea();
				}
			} catch (Exception e) {
				// no address from the geocoder: the names stay null
			}
		}
		return location;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// location permission not granted
			return null;
		} catch (IllegalArgumentException e) {
			// no such provider on this device
			return null;
		}
	}
}
