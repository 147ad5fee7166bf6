/*
 * Runs the app from the command line. main stores the fixes in a system property and runs the
 * single test through JUnitCore. The test launches MainActivity without the permission, presses
 * the positive button of the latest alert dialog, reports both permissions as granted and then
 * feeds each fix in turn. After each fix it runs the looper for three seconds, saves the window as
 * fix-N.png and prints the texts of both tabs.
 */
package com.galvodor.whereami;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;

import com.galvodor.whereami.mainWindow.view.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static com.galvodor.whereami.AppHarness.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user would: MainActivity through its lifecycle,
 * "allow" on the location request, then each fix of the command line ("lat,lon[,accuracy[,speed]]")
 * as a GPS fix. After each fix it writes a PNG of the window and prints what the two tabs show.
 * The replacement server of stubs/ answers the app's requests. Not a test: run it with main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppLauncher {

    public static void main(String[] args) {
        // The fixes travel in a system property because JUnitCore creates the test class itself
        // and passes it no arguments. The arguments are joined with spaces here and split again in
        // run. The exit code is 0 only when the test passed.
        System.setProperty("launcher.fixes", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        // The folder defaults to target/app-run under the working directory; mkdirs leaves an
        // existing folder as it is.
        File folder = new File(System.getProperty("launcher.out", "target/app-run")).getAbsoluteFile();
        folder.mkdirs();
        // Launching without the grant makes the app go through its permission request, as on a
        // first start.
        MainActivity activity = launch(false).get();
        System.out.println("Replacement server at " + System.getProperty("geocode.api.url"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The grant goes into the shadow before the result is delivered, so permission checks made
        // while the app handles it already see the permission. The same permissions the app last
        // requested are returned, each marked as granted.
        grantLocation();
        activity.onRequestPermissionsResult(100, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        int n = 0;
        // Each argument is lat,lon[,accuracy[,speed]]. For example, "48.137,11.575,25" gives
        // accuracy 25 and speed 0, and a missing accuracy becomes 10. With no arguments the
        // property is blank, so split yields one empty string and parseDouble throws.
        for (String arg : System.getProperty("launcher.fixes").trim().split("\\s+")) {
            String[] parts = arg.split(",");
            Location fix = fix(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    parts.length > 2 ? Float.parseFloat(parts[2]) : 10, parts.length > 3 ? Float.parseFloat(parts[3]) : 0);
            sendFix(fix);
            // The Geocode tab is selected before the wait so its rows are laid out when the window
            // is drawn. The loop then runs the main looper for three seconds of real time while
            // the server answers.
            tabTexts(activity, 0);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) idle();

            File png = new File(folder, "fix-" + (++n) + ".png");
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which comes from the w360dp-h720dp
            // qualifier. The native graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Fix " + n + ": " + arg + "  (window: " + png + ")");
            // tabTexts selects each tab in turn, so the Location tab is left selected; the next
            // fix selects the Geocode tab again first.
            System.out.println("  Geocode tab:  " + String.join(" | ", tabTexts(activity, 0)));
            System.out.println("  Location tab: " + String.join(" | ", tabTexts(activity, 1)));
        }
    }
}
