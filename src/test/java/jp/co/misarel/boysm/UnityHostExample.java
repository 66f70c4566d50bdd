/*
 * Plays one session as the game would, configured by system properties, and prints each result
 * instead of asserting. It prepares the device: the Play services package is installed,
 * permissions come from "permission" and GPS from "gps". It then launches the activity with an
 * optional "deeplink", delivers an optional "relaunch" and prints the Adjust log. Next it starts
 * location, tries the enable dialog when start returns 1 and feeds each fix from "fixes". Finally
 * it stops and resets, printing the state after each step.
 */
package jp.co.misarel.boysm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import jp.co.misarel.boys.locationservice.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The game's part, played once; the README names its properties. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // "fine", the default, grants both permissions; any other value except "none" grants
        // coarse only; "none" grants neither.
        String permission = System.getProperty("permission", "fine");
        if (permission.equals("fine")) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!permission.equals("none")) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager =
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // GPS is on unless the property is exactly "off", so leaving it unset enables it.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, !"off".equals(System.getProperty("gps")));

        String deeplink = System.getProperty("deeplink");
        // Without "deeplink" the launch is a plain ACTION_MAIN with no data, which the Adjust stub
        // logs as skipped.
        Intent launch = deeplink == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        ActivityController<OverrideUnityPlayerActivity> controller =
                Robolectric.buildActivity(OverrideUnityPlayerActivity.class, launch).setup();
        String relaunch = System.getProperty("relaunch");
        // relaunch reaches the already started activity as a new intent, not a second launch.
        if (relaunch != null) controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(relaunch)));
        ShadowLog.getLogsForTag("Adjust").forEach(log -> System.out.println("Adjust: " + log.msg));

        int status = LocationService.startLocation();
        System.out.println("startLocation: " + status + ", running: " + LocationService.isRunning());
        // Only status 1, the result the tests get with GPS off, tries the dialog; a null request
        // from the activity's shadow means nothing was started.
        if (status == 1) {
            LocationService.showEnableLocationDialog();
            ShadowActivity.IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
            System.out.println("showEnableLocationDialog: " + (request == null ? "nothing started"
                    : "resolution started with request code " + request.requestCode));
        }
        // fixes is a semicolon-separated list of "lat,lon" or "lat,lon,mock" entries, e.g.
        // "35.68,139.77;34.70,135.49,mock"; empty entries are skipped, including the single empty
        // one that an unset property splits into.
        for (String fix : System.getProperty("fixes", "").split(";")) {
            if (fix.isEmpty()) continue;
            String[] parts = fix.split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(parts[0]));
            location.setLongitude(Double.parseDouble(parts[1]));
            location.setMock(parts.length > 2 && parts[2].equals("mock"));
            // Wall-clock time makes the printed time differ from run to run.
            location.setTime(System.currentTimeMillis());
            // As in the tests, the clock moves a second so each fix is past the minimum interval,
            // and the looper is drained afterwards so the callback has run before the getters are
            // printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locationManager.simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("fix " + fix + ": available " + LocationService.isLocationAvailable()
                    + ", lat " + LocationService.getLatitude() + ", lon " + LocationService.getLongitude()
                    + ", accuracy " + LocationService.getAccuracy() + ", altitude " + LocationService.getAltitude()
                    + ", speed " + LocationService.getSpeed() + ", time " + LocationService.getLastLocationTime()
                    + ", simulated " + LocationService.isLocationSimulated());
        }
        LocationService.stopLocation();
        System.out.println("stopLocation: running " + LocationService.isRunning()
                + ", status " + LocationService.getLastStatus()
                + ", available " + LocationService.isLocationAvailable());
        LocationService.reset();
        System.out.println("reset: available " + LocationService.isLocationAvailable());
    }
}
