/*
 * Keeps one process-wide tracker of fused location updates and offers status checks around it.
 * init runs its prerequisite checks in a fixed order and records the first failure as a status
 * code. Only when every check passes does it register a callback that stores each non-mock fix in
 * lastLocation. Callers then poll lastLocation, getLastStatus and isLocationSimulated. stop
 * unregisters the callback, reset also clears the stored fix, and showEnableLocationDialog asks
 * the settings client to prompt the user to enable location.
 */
package jp.co.misarel.boys.locationservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public class LocationProvider {
    private static final String TAG = "NativeGPSPlugin";
    private static LocationProvider instance;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Written by the update callback on the main thread and read by pollers on other threads;
     * volatile makes each new fix visible to them. It is null before the first fix and after a fix
     * flagged as mock.
     */
    public volatile Location lastLocation;
    private volatile boolean lastFixSimulated = false;

    private volatile boolean isRunning = false;
    /**
     * While tracking runs, init returns this unchanged, so it reflects the outcome of the call
     * that started updates.
     */
    private volatile int lastStatus = ERROR_NONE; // 0: success, 1: disabled, 2: services unavailable, 3: permission denied, 5: precise location denied

    public static final int ERROR_NONE = 0;
    public static final int ERROR_DISABLED = 1;
    public static final int ERROR_PLAY_SERVICES_UNAVAILABLE = 2;
    public static final int ERROR_PERMISSION_DENIED = 3;
    public static final int ERROR_PRECISE_LOCATION_DENIED = 5;
    private static final int REQUEST_ENABLE_LOCATION = 10001;

    private LocationProvider() {}

    /**
     * Asks for high-accuracy fixes every 1000 ms and accepts them as often as every 500 ms.
     * showEnableLocationDialog checks settings against this same request, so the prompt matches
     * what init subscribes with.
     */
    private LocationRequest createLocationRequest() {
        return new LocationRequest.Builder(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setMinUpdateIntervalMillis(500)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances, which would split
     * the stored fix and callback between objects.
     */
    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        // Only the GPS provider is checked, so a device with network location on but GPS off
        // reports false, and init then returns ERROR_DISABLED.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCoarseLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldShowRequestPermissionRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean shouldShowRequestPermissionRationaleCoarse(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean hasGpsHardware(Context context) {
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public int init(Context context) {
        // A running tracker is not checked again; the call just reports the stored status, so
        // repeated init calls never register a second callback.
        if (isRunning) return lastStatus;

        if (!isGooglePlayServicesAvailable(context)) {
            lastStatus = ERROR_PLAY_SERVICES_UNAVAILABLE;
            return lastStatus;
        }
        // Fine permission is required. When only coarse permission is granted, the separate status
        // lets the caller ask for precise access rather than for all location access.
        if (!hasLocationPermission(context)) {
            // Check for coarse permission specifically
            if (hasCoarseLocationPermission(context)) {
                lastStatus = ERROR_PRECISE_LOCATION_DENIED;
            } else {
                lastStatus = ERROR_PERMISSION_DENIED;
            }
            return lastStatus;
        }
        if (!isLocationEnabled(context)) {
            lastStatus = ERROR_DISABLED;
            return lastStatus;
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest locationRequest = createLocationRequest();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                Location location = locationResult.getLastLocation();
                if (location == null) return;
                // A mock fix clears the stored location instead of keeping the previous real one,
                // so isLocationAvailable stays false until a non-mock fix arrives.
                lastFixSimulated = isMockLocation(location);
                if (lastFixSimulated) {
                    lastLocation = null;
                } else {
                    lastLocation = location;
                }
            }
        };
        try {
            // Callbacks are delivered on the main looper, so onLocationResult runs on the UI
            // thread whichever thread called init.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            lastStatus = ERROR_NONE;
            isRunning = true;
        } catch (SecurityException e) {
            lastStatus = ERROR_PERMISSION_DENIED;
        }
        return lastStatus;
    }

    public boolean isLocationAvailable() {
        return lastLocation != null;
    }
    
    public int getLastStatus() {
        return lastStatus;
    }

    /**
     * Keeps lastLocation, so the last fix stays readable after stopping; reset clears it as well.
     */
    public void stop() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationClient = null;
        locationCallback = null;
        isRunning = false;
        // Resetting to ERROR_NONE means getLastStatus no longer reports the outcome of the earlier
        // init.
        lastStatus = ERROR_NONE;
    }
    
    public boolean isRunning() {
        return isRunning;
    }

    public void reset() {
        stop();
        lastLocation = null;
        lastFixSimulated = false;
    }

    public void showEnableLocationDialog(Activity activity) {
        LocationRequest locationRequest = createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // Only failures are handled, so nothing is shown when settings already satisfy the
        // request. A resolvable failure launches the system prompt, and its result returns to the
        // activity under REQUEST_ENABLE_LOCATION; other failures are dropped.
        task.addOnFailureListener(activity, e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION);
                } catch (IntentSender.SendIntentException sendEx) {
                    // ignore
                }
            }
        });
    }

    public boolean isLocationSimulated() {
        return lastFixSimulated;
    }
    /**
     * Uses isMock on API 31 (Android 12) and later, and the deprecated isFromMockProvider before
     * that.
     */
    private static boolean isMockLocation(Location location) {
        if (location == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        } else {
            //noinspection deprecation
            return location.isFromMockProvider();
        }
    }
}
