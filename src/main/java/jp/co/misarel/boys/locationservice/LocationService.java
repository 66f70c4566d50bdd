/*
 * Exposes the singleton tracker through static methods a Unity script can call, passing
 * UnityPlayer.currentActivity wherever a Context or Activity is needed. The position getters read
 * lastLocation once per call and turn it into plain numbers. They return 0 when no fix is stored,
 * including after a mock fix, and -1 when the fix lacks that field.
 */
package jp.co.misarel.boys.locationservice;

import android.app.Activity;
import android.location.Location;

import com.unity3d.player.UnityPlayer;

public class LocationService {
    
    public static LocationProvider getLocationProvider() {
        return LocationProvider.getInstance();
    }

    public static int startLocation() {
        return getLocationProvider().init(getUnityActivity());
    }
    
    public static boolean isLocationAvailable() {
        return getLocationProvider().isLocationAvailable();
    }

    public static boolean isRunning() {
        return getLocationProvider().isRunning();
    }
    
    public static int getLastStatus() {
        return getLocationProvider().getLastStatus();
    }
    
    public static void stopLocation() {
        getLocationProvider().stop();
    }

    /**
     * Each getter reads lastLocation on its own, so a fix arriving between getLatitude and
     * getLongitude can pair values from two different fixes. Because 0.0 is also a real
     * coordinate, check isLocationAvailable first.
     */
    public static double getLatitude() {
        Location location = getLocationProvider().lastLocation;
        return (location != null) ? location.getLatitude() : 0.0;
    }
    
    public static double getLongitude() {
        Location location = getLocationProvider().lastLocation;
        return (location != null) ? location.getLongitude() : 0.0;
    }

    /**
     * Copying the fix to a local keeps the null check and the read on the same fix, even if the
     * callback replaces it in between. The no-fix 0 and the missing-field -1 differ, so an
     * accuracy of -1 means the fix had no accuracy value.
     */
    public static float getAccuracy() {
        Location location = getLocationProvider().lastLocation;
        if (location == null) {
            return 0.0f;
        }
        return location.hasAccuracy() ? location.getAccuracy() : -1.0f;
    }

    public static double getAltitude() {
        Location location = getLocationProvider().lastLocation;
        if (location == null) {
            return 0.0;
        }
        return location.hasAltitude() ? location.getAltitude() : -1.0;
    }

    public static float getSpeed() {
        Location location = getLocationProvider().lastLocation;
        if (location == null) {
            return 0.0f;
        }
        return location.hasSpeed() ? location.getSpeed() : -1.0f;
    }

    public static float getSpeedAccuracyMetersPerSecond() {
        Location location = getLocationProvider().lastLocation;
        if (location == null) {
            return 0.0f;
        }
        return location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : -1.0f;
    }

    public static float getVerticalAccuracyMeters() {
        Location location = getLocationProvider().lastLocation;
        if (location == null) {
            return 0.0f;
        }
        return location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : -1.0f;
    }
    
    /**
     * The fix time in milliseconds since the Unix epoch, or 0 when no fix is stored.
     */
    public static long getLastLocationTime() {
        Location location = getLocationProvider().lastLocation;
        return (location != null) ? location.getTime() : 0;
    }

    /**
     * Null until Unity sets a current activity. The dialog and rationale methods check for null;
     * the others pass the value on unchecked.
     */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    public static boolean isGooglePlayServicesAvailable() {
        return getLocationProvider().isGooglePlayServicesAvailable(getUnityActivity());
    }

    public static boolean isLocationServiceEnabled() {
        return getLocationProvider().isLocationEnabled(getUnityActivity());
    }

    public static boolean hasGpsHardware() {
        return getLocationProvider().hasGpsHardware(getUnityActivity());
    }
    
    public static void reset() {
        getLocationProvider().reset();
    }

    public static boolean isLocationSimulated() {
        return getLocationProvider().isLocationSimulated();
    }
    
    /**
     * Does nothing when there is no activity, since the settings prompt must start from one.
     */
    public static void showEnableLocationDialog() {
        Activity activity = getUnityActivity();
        if (activity != null) {
            getLocationProvider().showEnableLocationDialog(activity);
        }
    }

    /**
     * Returns false instead of calling into the provider when no activity exists.
     */
    public static boolean shouldShowRequestPermissionRationale() {
        Activity activity = getUnityActivity();
        if (activity == null) return false;
        return getLocationProvider().shouldShowRequestPermissionRationale(activity);
    }

    public static boolean shouldShowRequestPermissionRationaleCoarse() {
        Activity activity = getUnityActivity();
        if (activity == null) return false;
        return getLocationProvider().shouldShowRequestPermissionRationaleCoarse(activity);
    }
}
