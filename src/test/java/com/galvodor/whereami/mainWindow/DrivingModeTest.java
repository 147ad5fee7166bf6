/*
 * Tests driving mode in the running app and, separately, the pieces it uses. In the app it covers
 * the word cloud opened by the driving button, its rebuild on rotation, the automatic opening
 * after fast fixes, and the background colour by daylight; DriveModeQueue and WordCloudFactory are
 * also tested directly. The UI tests start from launchInMunich, so every word comes from the
 * server's answer for Munich.
 */
package com.galvodor.whereami.mainWindow;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvodor.whereami.R;
import com.galvodor.whereami.mainWindow.view.MainActivity;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.DriveModeQueue;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.DrivingModeFragment;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.InputItem;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.OutputItem;
import com.galvodor.whereami.mainWindow.view.drivingModeFragment.wordcloud.WordCloudFactory;
import com.galvodor.whereami.utilities.SharedPreferencesHelper;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.galvodor.whereami.AppHarness.*;
import static org.junit.Assert.*;

/** Driving mode, and the queue, word cloud and dark-outside rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivingModeTest {

    private static DrivingModeFragment drivingMode(MainActivity activity) {
        // Pending transactions run first because a fragment added by a click or a fix is not in
        // the manager until they execute; a null result means driving mode is not shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DrivingModeFragment) activity.getSupportFragmentManager().findFragmentByTag("DrivingModeFragment");
    }

    @Test
    public void drivingButtonShowsTheWordCloudAndAWordItsDescription() {
        // The flag comes first, then the place names from the Munich answer.
        MainActivity activity = launchInMunich().get();
        activity.findViewById(R.id.drivingModeImageButton).performClick();
        DrivingModeFragment fragment = drivingMode(activity);
        idle();
        FrameLayout cloud = fragment.getView().findViewById(R.id.frameLayout);
        // The flag first, then the names by order, the duplicate Munich once (the informative one).
        assertEquals(Arrays.asList("\uD83C\uDDE9\uD83C\uDDEA", "Munich", "Bavaria", "Germany", "Europe"), texts(cloud));

        // The description appears in a snackbar inside the dialog's own window, so the lookup goes
        // through the dialog's decor view, not the activity.
        findViewWithText(cloud, "Munich").performClick();
        idle();
        TextView snackbar = fragment.getDialog().getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Munich\nmetropolitan region", snackbar.getText().toString());

        // The close icon dismisses the sheet, and once the looper has idled the tag no longer
        // finds it.
        fragment.getView().findViewById(R.id.closeImageView).performClick();
        idle();
        assertNull(drivingMode(activity));
    }

    @Test
    public void rotationRebuildsTheOpenWordCloud() {
        ActivityController<MainActivity> controller = launchInMunich();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.drivingModeImageButton).performClick();
        DrivingModeFragment before = drivingMode(activity);

        // This copies the current configuration and changes only the orientation.
        // configurationChange recreates the activity, so the fragment restored afterwards is a new
        // instance, and finding Bavaria in it shows the words were laid out again.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
        DrivingModeFragment after = drivingMode(activity);
        assertNotNull(after);
        assertNotSame(before, after);
        assertTrue(texts(after.getView().findViewById(R.id.frameLayout)).contains("Bavaria"));
    }

    @Test
    public void threeFastFixesOpenDrivingModeOnlyWithTheSettingOn() {
        // The drive-mode setting is off when the activity starts.
        new SharedPreferencesHelper(app()).saveDriveModeType(false);
        MainActivity activity = launchInMunich().get();
        // Each sendFix first idles five seconds, so every fix passes the five-second limit. Speed
        // 5 counts as fast, following the queue rules tested below.
        for (int i = 1; i <= 2; i++) sendFix(fix(MUNICH_LAT + i * 0.001, MUNICH_LON, 12, 5));
        idle();
        assertNull(drivingMode(activity));

        // The car stops, the setting is turned on, and it drives off again.
        for (int i = 1; i <= 3; i++) sendFix(fix(MUNICH_LAT, MUNICH_LON + i * 0.001, 12, 0));
        // Three fixes at speed 0 form a stop, and the setting is turned on before the car moves
        // again.
        new SharedPreferencesHelper(app()).saveDriveModeType(true);
        for (int i = 1; i <= 2; i++) sendFix(fix(MUNICH_LAT + i * 0.001, MUNICH_LON, 12, 5));
        // As the queue test traces, the third fast fix after a stop is the one that notifies:
        // after two the sheet is still absent, and the third opens it.
        assertNull(drivingMode(activity));
        sendFix(fix(MUNICH_LAT + 0.003, MUNICH_LON, 12, 5));
        assertNotNull(drivingMode(activity));
    }

    @Test
    public void colourSchemeIsDarkWhenAdaptiveAndDarkOutside() {
        MainActivity activity = launchInMunich().get();
        Calendar now = Calendar.getInstance();
        // The same library works out whether it is dark in Munich right now in the default time
        // zone, meaning before today's official sunrise or after sunset. The expected colour
        // follows from that, so the test holds by day and by night.
        SunriseSunsetCalculator sun = new SunriseSunsetCalculator(
                new com.luckycatlabs.sunrisesunset.dto.Location(MUNICH_LAT, MUNICH_LON), now.getTimeZone());
        boolean darkOutside = now.before(sun.getOfficialSunriseCalendarForDate(now))
                || now.after(sun.getOfficialSunsetCalendarForDate(now));

        activity.findViewById(R.id.drivingModeImageButton).performClick();
        FrameLayout cloud = drivingMode(activity).getView().findViewById(R.id.frameLayout);
        // force_background is expected when it is dark outside and the adaptive scheme is on; the
        // cast assumes the cloud's background is a ColorDrawable.
        int expected = ContextCompat.getColor(activity, darkOutside ? R.color.force_background : R.color.background);
        assertEquals(expected, ((ColorDrawable) cloud.getBackground()).getColor());
        drivingMode(activity).dismiss();
        idle();

        // With the adaptive scheme off, the normal background is expected whatever the time.
        new SharedPreferencesHelper(activity).saveAdaptiveColorSchemeValue(false);
        activity.findViewById(R.id.drivingModeImageButton).performClick();
        cloud = drivingMode(activity).getView().findViewById(R.id.frameLayout);
        assertEquals(ContextCompat.getColor(activity, R.color.background), ((ColorDrawable) cloud.getBackground()).getColor());
    }

    /**
     * started is a one-element array so the lambda can increment it. The callback is a field so
     * that the queue's weak reference keeps reaching it; a local lambda could be collected and
     * never called.
     */
    private final int[] started = {0};
    private final DriveModeQueue.Callback startedMoving = () -> started[0]++; // held weakly by the queue

    @Test
    public void queueNotifiesOncePerStartFromStop() {
        // Trace: the first two fast fixes (speed 5) do not notify, the third does (count 1), and a
        // fourth while still moving does not. One fix at speed 1 among fast ones does not count as
        // a stop, so three more fast fixes leave the count at 1. Three slow fixes do form a stop,
        // and the next three fast ones raise the count to 2.
        DriveModeQueue queue = new DriveModeQueue(startedMoving);
        queue.addAndCheck(fix(0, 0, 5, 5));
        queue.addAndCheck(fix(0, 0, 5, 5));
        assertEquals(0, started[0]);
        queue.addAndCheck(fix(0, 0, 5, 5));
        assertEquals(1, started[0]);
        queue.addAndCheck(fix(0, 0, 5, 5));
        assertEquals(1, started[0]);
        queue.addAndCheck(fix(0, 0, 5, 1)); // one slow fix among fast ones is no stop
        for (int i = 0; i < 3; i++) queue.addAndCheck(fix(0, 0, 5, 5));
        assertEquals(1, started[0]);
        for (int i = 0; i < 3; i++) queue.addAndCheck(fix(0, 0, 5, 1));
        for (int i = 0; i < 3; i++) queue.addAndCheck(fix(0, 0, 5, 5));
        assertEquals(2, started[0]);
    }

    @Test
    public void wordCloudKeepsItemsInsideTheFrameAndApart() {
        // Six words, each given its list index as the first argument and an empty string as the
        // third.
        List<InputItem> items = new ArrayList<>();
        for (String word : new String[]{"\uD83C\uDDE9\uD83C\uDDEA", "Munich", "Upper Bavaria", "Bavaria", "Germany", "Europe"})
            items.add(new InputItem(items.size(), word, ""));
        // A 720 by 1200 frame. The results are collected through placed::addAll, and the checks
        // run right after the call, so they expect the items to be delivered by then.
        Rect frame = new Rect(0, 0, 720, 1200);
        List<OutputItem> placed = new ArrayList<>();
        new WordCloudFactory(items, frame, Typeface.DEFAULT, 2f).getLayoutItems(placed::addAll);
        assertFalse(placed.isEmpty());
        // Every box must lie inside the frame, and each pair is checked once (j greater than i).
        // Rect.intersects is false for boxes that only share an edge, so touching boxes pass.
        for (int i = 0; i < placed.size(); i++) {
            Rect box = placed.get(i).getFrame();
            assertTrue(box + " inside " + frame, frame.contains(box));
            for (int j = i + 1; j < placed.size(); j++)
                assertFalse(box + " apart from " + placed.get(j).getFrame(), Rect.intersects(box, placed.get(j).getFrame()));
        }
    }
}
