/*
 * Opens every activity the manifest declares, signed in, running each through setup, settle and
 * then pause, stop and destroy. Any throwable is caught and recorded, so the test fails once with
 * the full list of activities that broke.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Every Activity of the manifest opens, signed in, with the resources it names.
 */
public class LaunchAllTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        login(1);
        ActivityInfo[] activities = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Failures are collected rather than thrown, so one broken screen does not hide the
        // others, and the joined list must be empty.
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Intent intent = new Intent(context(), Class.forName(info.name));
                // the one extra that every caller of the label picker sends
                intent.putExtra("Labels", "");
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
                settle();
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // A manifest with any number of activities other than 77 fails here, even if all of them
        // open.
        assertEquals(77, activities.length);
        assertEquals("", String.join("\n", failed));
    }
}
