/*
 * Drives LocationService's static calls under Robolectric against a shadowed LocationManager and
 * package manager, with the Play services stubs forwarding to that LocationManager. setUp puts the
 * device in its ready state: the Play services package is present, both location permissions are
 * granted, GPS is on and the activity is started. Each test then withdraws one piece or feeds
 * fixes through deliver, which advances the main looper's clock before simulating a fix and drains
 * the looper afterwards. LocationService's state outlives a test, so tearDown resets it and clears
 * UnityPlayer.currentActivity so tests don't see each other's fixes.
 */
package jp.co.misarel.boys.locationservice;

import static jp.co.misarel.boys.locationservice.LocationService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import jp.co.misarel.boysm.OverrideUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** Calls LocationService as the game's scripts do, in the activity that Android starts. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String GPS = LocationManager.GPS_PROVIDER;

    private Application app;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GoogleApiAvailability stub counts Play services as present when this package is
        // installed, so deleting it is how tests reach the missing-services results.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(FINE, COARSE);
        locationManager.setProviderEnabled(GPS, true);
        // The activity is built after the device state is set, and the dialog and rationale tests
        // reach it through UnityPlayer.currentActivity.
        Robolectric.buildActivity(OverrideUnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        reset();
        UnityPlayer.currentActivity = null;
    }

    /** Delivers a fix a second after the previous one, past the request's minimum interval. */
    private void deliver(Location location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The elapsed time is stamped after the clock moves, so it matches the moment of delivery
        // rather than when fix() built the Location.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
        // Draining the main looper runs the callbacks the delivery queued there before the test
        // reads the getters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(GPS);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A fixed time lets getLastLocationTime be compared exactly; accuracy, altitude and speed
        // stay unset, which the stop test reads back as -1.
        location.setTime(1_700_000_000_000L);
        return location;
    }

    /**
     * Compares all five optional float fields exactly (delta 0), since the tests expect them to
     * share one value when a fix lacks them and another after reset.
     */
    private static void assertSentinels(float expected) {
        assertEquals(expected, getAccuracy(), 0);
        assertEquals(expected, getAltitude(), 0);
        assertEquals(expected, getSpeed(), 0);
        assertEquals(expected, getSpeedAccuracyMetersPerSecond(), 0);
        assertEquals(expected, getVerticalAccuracyMeters(), 0);
    }

    @Test
    public void startLocationRunsOnceAndReadsTheFix() {
        // 0 is the result once every check passes, as setUp arranges.
        assertEquals(0, startLocation());
        assertTrue(isRunning());
        // A repeated start keeps the one registration.
        assertEquals(0, startLocation());
        assertEquals(1, locationManager.getLocationUpdateListeners(GPS).size());

        Location location = fix(35.6812, 139.7671);
        location.setAccuracy(5f);
        location.setAltitude(40.0);
        location.setSpeed(1.5f);
        location.setSpeedAccuracyMetersPerSecond(0.5f);
        location.setVerticalAccuracyMeters(3f);
        deliver(location);

        // Every field set on the fix comes back unchanged, and with delta 0 no rounding is
        // allowed.
        assertTrue(isLocationAvailable());
        assertEquals(35.6812, getLatitude(), 0);
        assertEquals(139.7671, getLongitude(), 0);
        assertEquals(5f, getAccuracy(), 0);
        assertEquals(40.0, getAltitude(), 0);
        assertEquals(1.5f, getSpeed(), 0);
        assertEquals(0.5f, getSpeedAccuracyMetersPerSecond(), 0);
        assertEquals(3f, getVerticalAccuracyMeters(), 0);
        assertEquals(1_700_000_000_000L, getLastLocationTime());
    }

    @Test
    public void startLocationChecksInFixedOrder() {
        // Each step withdraws one more requirement while the earlier ones stay withdrawn, so the
        // result shows which check wins: GPS off alone gives 1; missing fine location with coarse
        // still granted gives 5, ahead of GPS; no permission at all gives 3; and missing Play
        // services gives 2, ahead of everything.
        locationManager.setProviderEnabled(GPS, false);
        assertEquals(1, startLocation());
        shadowOf(app).denyPermissions(FINE);
        assertEquals(5, startLocation());
        shadowOf(app).denyPermissions(COARSE);
        assertEquals(3, startLocation());
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        assertEquals(2, startLocation());
        // A failed start is kept as the last status and leaves nothing running; stopLocation sets
        // it back to 0.
        assertEquals(2, getLastStatus());
        assertFalse(isRunning());

        stopLocation();
        assertEquals(0, getLastStatus());
    }

    @Test
    public void mockFixClearsTheCachedOne() {
        // A real fix is cached first so the test shows that the mock fix removes it, not merely
        // that it isn't stored.
        startLocation();
        deliver(fix(35.6812, 139.7671));
        assertTrue(isLocationAvailable());
        Location mock = fix(34.70, 135.49);
        mock.setMock(true);
        deliver(mock);

        assertFalse(isLocationAvailable());
        assertTrue(isLocationSimulated());
    }

    @Test
    public void stopKeepsTheFixAndResetClearsIt() {
        startLocation();
        deliver(fix(35.6812, 139.7671));
        stopLocation();

        assertFalse(isRunning());
        // Listeners are checked across all providers, not only GPS.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertEquals(35.6812, getLatitude(), 0);
        assertSentinels(-1f); // the fix has no accuracy, altitude or speed

        // reset clears the fix itself, so the same getters now read 0 rather than -1, and the time
        // reads 0.
        reset();
        assertFalse(isLocationAvailable());
        assertEquals(0.0, getLatitude(), 0);
        assertSentinels(0f);
        assertEquals(0L, getLastLocationTime());
    }

    @Test
    public void deviceChecks() {
        PackageManager packageManager = app.getPackageManager();
        // Each check follows its own setting: the installed Play services package, the GPS
        // provider's enabled flag and the GPS hardware feature.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        assertTrue(isGooglePlayServicesAvailable());
        assertTrue(isLocationServiceEnabled());
        assertTrue(hasGpsHardware());

        shadowOf(packageManager).deletePackage("com.google.android.gms");
        locationManager.setProviderEnabled(GPS, false);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
        assertFalse(isGooglePlayServicesAvailable());
        assertFalse(isLocationServiceEnabled());
        assertFalse(hasGpsHardware());
    }

    @Test
    public void permissionRationale() {
        // Only the fine-location rationale is turned on, so the coarse query stays false; without
        // a current activity both read false, even once coarse is turned on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        assertTrue(shouldShowRequestPermissionRationale());
        assertFalse(shouldShowRequestPermissionRationaleCoarse());

        UnityPlayer.currentActivity = null;
        assertFalse(shouldShowRequestPermissionRationale());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        assertFalse(shouldShowRequestPermissionRationaleCoarse());
    }

    @Test
    public void enableLocationDialogStartsResolutionOnlyWhenGpsIsOff() {
        // The shadow of setUp's activity records any intent-sender request started on it.
        ShadowActivity activity = shadowOf(UnityPlayer.currentActivity);
        showEnableLocationDialog();
        // With GPS on, the SettingsClient stub's check succeeds and no resolution is started.
        assertNull(activity.getLastIntentSenderRequest());

        locationManager.setProviderEnabled(GPS, false);
        showEnableLocationDialog();
        ShadowActivity.IntentSenderRequest request = activity.getLastIntentSenderRequest();
        // With GPS off, the check fails with a ResolvableApiException whose resolution is started
        // with request code 10001; sending it opens the location-source settings, the intent the
        // stub's PendingIntent holds.
        assertEquals(10001, request.requestCode);
        request.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        UnityPlayer.currentActivity = null;
        // With no activity the call only has to return; the test fails if it throws.
        showEnableLocationDialog();
    }
}
