/*
 * Checks that OverrideUnityPlayerActivity passes its launch and new-intent URLs to Adjust, reading
 * them back from the lines the Adjust stub logs under its tag. A cold start with a URL and a later
 * newIntent each add one entry, in that order. A start without data logs the stub's skip message,
 * and the activity stays open.
 */
package jp.co.misarel.boysm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityPlayerActivityTest {

    /**
     * Keeps only message texts, in log order, so lists can be compared whole.
     */
    private static List<String> adjustLog() {
        return ShadowLog.getLogsForTag("Adjust").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void reportsDeeplinkOnColdStartAndOnNewIntent() {
        ActivityController<OverrideUnityPlayerActivity> controller = Robolectric.buildActivity(
                OverrideUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("boysm://event/1"))).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("boysm://event/2")));

        assertEquals(List.of("Deeplink: boysm://event/1", "Deeplink: boysm://event/2"), adjustLog());
    }

    @Test
    public void launchWithoutDataResumesAndReportsNothing() {
        ActivityController<OverrideUnityPlayerActivity> controller =
                Robolectric.buildActivity(OverrideUnityPlayerActivity.class).setup();

        assertFalse(controller.get().isFinishing());
        assertEquals(List.of("Deeplink skipped: no URL"), adjustLog());
    }
}
