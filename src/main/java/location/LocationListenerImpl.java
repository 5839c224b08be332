/*
 * Receives fixes from the LocationManager on behalf of one LocationClient, keeps only those that
 * isBetterLocation accepts, and forwards them to notifyLocation. Provider enable/disable and
 * status events are ignored.
 */
package location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelrofen.log.Logger;

class LocationListenerImpl implements LocationListener {
    
    final LocationClient client;
    
    LocationListenerImpl(LocationClient client) {
        this.client = client;
    }

    @Override
    public void onLocationChanged(Location location) {

        Logger.info("CCLocationClient", "google location =" + location);

        // The accepted fix becomes lastLocation before notifyLocation runs, so every later fix is
        // compared against it.
        if (this.client.isBetterLocation(location, this.client.lastLocation)) {
                this.client.lastLocation = location;

                // Once an accepted fix comes from GPS, the shared listener is removed from all
                // providers, which ends updates until requestLocation is called again.
                if (this.client.lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        try {
                                this.client.locationManager.removeUpdates(this.client.locationListener);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                this.client.notifyLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
