/*
 * Wraps the platform LocationManager so a caller can ask both the GPS and network providers for
 * fixes and receive them as LocationInfo through one LocationCallback. The constructor gets the
 * manager and builds a single LocationListenerImpl bound to this client. requestLocation registers
 * that listener with both providers. The listener checks each fix against lastLocation with
 * isBetterLocation and, if it wins, passes it to notifyLocation, which converts it and calls the
 * callback. lastLocation, locationManager and locationListener are package-visible because the
 * listener reads and writes them directly. Call setCallback before requestLocation, since fixes
 * that arrive while the callback is null are not reported.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.util.AppUtils;

import com.pelrofen.log.Logger;

import java.util.Locale;

public class LocationClient {

	private Context context;
	LocationCallback callback = null;
	LocationListener locationListener;
	LocationManager locationManager;

	/**
	 * Static and read only in the constructor, so setChinaMode affects only clients constructed
	 * after it is called.
	 */
	private static boolean chinaMode = true;
	/**
	 * Best fix accepted so far; LocationListenerImpl replaces it. It is null until the first fix,
	 * so isBetterLocation always accepts that first fix.
	 */
	Location lastLocation;

	public static void setChinaMode(boolean chinaMode) {
		LocationClient.chinaMode = chinaMode;
	}

	public LocationClient(Context context) {
		super();
		this.context = context;

		if (chinaMode) {
			TelephonyManager tm = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String isIsLand = tm.getSimCountryIso();

			if (TextUtils.isEmpty(isIsLand)) {
				isIsLand = tm.getNetworkCountryIso();
			}
			Logger.info("CCLocationClient", "isIsLand net iso=" + isIsLand);

			if (TextUtils.isEmpty(isIsLand)) {
				isIsLand = Locale.getDefault().getCountry();
			}

			Boolean isIsLand2 = false;
			if (!TextUtils.isEmpty(isIsLand)) {

				Logger.info(
						"CCLocationClient",
						AppUtils.newBuilderOf(
								"")
								.append(isIsLand.toLowerCase().equals("cn"))
								.toString());

				isIsLand2 = isIsLand.toLowerCase().equals("cn");

				if ("GT-P7510".equals(Build.MODEL)) {
					isIsLand2 = false;
				}
			}
			isIsLand2.booleanValue();

		}
		// The has/is query methods check for a null manager. stopUpdates, requestLocation and
		// stopListening instead rely on their catch-all blocks to absorb any failure.
		this.locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		// One listener serves both provider registrations, so a single removeUpdates call
		// unregisters it from GPS and network together.
		this.locationListener = new LocationListenerImpl(this);
	}

	/**
	 * Reports whether the device offers a network provider at all, whether or not it is enabled;
	 * isNetworkEnabled reports the enabled state.
	 */
	public boolean hasNetworkProvider() {
		return this.locationManager != null
				&& this.locationManager
						.getProvider(LocationManager.NETWORK_PROVIDER) != null;
	}

	public boolean isGpsEnabled() {
		return this.locationManager != null ? this.locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
	}

	public boolean isNetworkEnabled() {
		return this.locationManager != null ? this.locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER) : false;
	}

	/**
	 * Removes the shared listener from every provider it was registered with; exceptions are
	 * printed and swallowed, so the call does not throw when nothing was registered.
	 */
	public void stopUpdates() {

		try {
			locationManager.removeUpdates(this.locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void requestLocation() {
		Logger.info("CCLocationClient", "requestLocation");
		Logger.info("CCLocationClient", "requestLocation google!");


        try {
            // GPS updates use a minimum interval of 30 ms and a minimum distance of 100 m. Each
            // request has its own try block, so a missing or refused GPS provider does not stop
            // the network request below.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30, 100, this.locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Network updates have no time or distance threshold (0, 0), so every network fix
            // reaches the listener.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    public void stopListening() {
        
        try {
            locationManager.removeUpdates(this.locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

	public boolean hasGpsProvider() {
		return this.locationManager != null
				&& this.locationManager
						.getProvider(LocationManager.GPS_PROVIDER) != null;
	}

	/**
	 * Non-Location or null input leaves info null, and then no callback is made.
	 */
	void notifyLocation(Object location) {
		LocationInfo info = null;
		if (location != null && location instanceof Location) {
			Location l = (Location) location;
			info = new LocationInfo();

			double altitude = l.getAltitude();
			float bearing = l.getBearing();
			double latitude = l.getLatitude();
			double longitude = l.getLongitude();
			float speed = l.getSpeed();
			long time = l.getTime();
			float accuracy = l.getAccuracy();

			// Only latitude, longitude, time and the type code are carried into LocationInfo.
			info.setLatitude(latitude);
			info.setLongitude(longitude);
			info.setTime(time);

			// Type codes match the LocationInfo comments: a gps fix gives 2, a network fix gives
			// 1, and any other provider name, null included, gives 3.
			int type = 3;
			if (LocationManager.GPS_PROVIDER.equals(l.getProvider())) {
				type = 2;
			} else if (LocationManager.NETWORK_PROVIDER.equals(l.getProvider())) {
				type = 1;
			}
			info.setType(type);
		}

		if (info != null && this.callback != null) {
			this.callback.onLocation(info);
		}

	}

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Decides whether a new fix should replace currentBestLocation. Time is checked first: a fix
	 * more than two minutes newer always wins, and one more than two minutes older always loses.
	 * Inside that window accuracy decides, where the accuracy value is a radius in metres and
	 * smaller is better. A more accurate fix wins; a newer fix that is not less accurate wins; and
	 * a newer fix from the same provider wins if it is at most 200 m worse. Example: a fix 60 s
	 * newer with accuracy 150 against 20 gives delta 130, so it wins only if both come from the
	 * same provider.
	 */
	final boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// The float difference is truncated to int, so gaps under 1 m, such as 20.6 against 20.0,
		// give 0 and count as neither more nor less accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		String provider1 = location.getProvider();
		String provider2 = currentBestLocation.getProvider();
		// Null-safe comparison; two fixes that both have a null provider count as the same
		// provider.
		boolean isFromSameProvider = provider1 == null ? provider2 == null
				: provider1.equals(provider2);

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}

}
