/*
 * Checks the rules under browsing and start-up: Utilities' time and percentage conversions, that
 * each navigation page string has a drawer item with the same title, how NotificationManager
 * routes posts by id and owner, and when RateThisApp offers its dialog. The conversion and
 * notification checks call the classes directly. The drawer and rate checks launch MainActivity
 * through App and read its views and dialogs.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the browsing jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        App.setUp();
    }

    @Test
    public void timesAndPercentages() {
        // 999 ms falls short of a second and gives "0:00". 185 000 ms is 3 min 5 s. 3 723 000 ms
        // gains an hour field: 1 h 2 min 3 s.
        assertEquals("0:00", Utilities.milliSecondsToTimer(999));
        assertEquals("3:05", Utilities.milliSecondsToTimer(185000));
        assertEquals("1:02:03", Utilities.milliSecondsToTimer(3723000));
        // 45 000 of 180 000 ms is 25 %. A total of zero gives 0 rather than a division by zero.
        assertEquals(25, Utilities.getProgressPercentage(45000, 180000));
        assertEquals(0, Utilities.getProgressPercentage(1000, 0));
        // The reverse conversion: 25 % of 180 000 ms is 45 000 ms.
        assertEquals(45000, Utilities.progressToTimer(25, 180000));
        // 125 minutes is 2 h 5 min, written as two-digit hours and minutes.
        assertEquals("02:05", Utilities.minuteToTimer(125));
    }

    @Test
    public void everyPageHasItsDrawerItem() throws Exception {
        MainActivity activity = App.launch().get();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        int pages = 0;
        // Walks every R.string field by reflection. Each navigation_view_item_ string except the
        // rate-app one must map to a drawer item with the same title. The 42 pages counted must
        // change whenever a page string is added or removed.
        for (Field field : R.string.class.getFields()) {
            if (field.getName().startsWith("navigation_view_item_") && !field.getName().endsWith("rateapp")) {
                int page = field.getInt(null);
                MenuItem item = navigation.getMenu().findItem(Utilities.getIdItemNavigationByIdString(page));
                assertEquals(field.getName(), activity.getString(page), item.getTitle().toString());
                pages++;
            }
        }
        assertEquals(42, pages);
    }

    @Test
    public void notificationsReachTheirOwnersUntilUnregistered() {
        NotificationManager manager = NotificationManager.getInstance();
        List<String> calls = new ArrayList<>();
        Object first = new Object();
        Object second = new Object();
        // Two owners share id 1, and the second also listens on id 2.
        manager.registerNotification(first, 1, (sender, id, data) -> calls.add("first " + data.getInt("index")));
        manager.registerNotification(second, 1, (sender, id, data) -> calls.add("second " + data.getInt("index")));
        manager.registerNotification(second, 2, (sender, id, data) -> calls.add("pause"));
        Bundle data = new Bundle();
        data.putInt("index", 3);

        // The first post reaches both owners in the order they registered. After the first owner
        // is removed, only the second hears. Removing the second drops all its ids, so the last
        // two posts reach nobody.
        manager.postNotification(1, this, data);
        manager.unregisterNotification(first);
        manager.postNotification(1, this, data);
        manager.unregisterNotification(second);
        manager.postNotification(1, this, data);
        manager.postNotification(2, this, data);

        assertEquals(List.of("first 3", "second 3", "second 3"), calls);
    }

    @Test
    public void rateIsOfferedAfterTenLaunchesAndSevenDaysUntilNever() {
        Context context = RuntimeEnvironment.getApplication();
        LogFirebase log = new LogFirebase(context);
        // Nine starts plus an install date eight days back are not enough; the tenth start makes
        // the dialog due.
        for (int i = 0; i < 9; i++) {
            RateThisApp.onStart(context, log);
        }
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit().putLong("install_date", eightDaysAgo).commit();
        assertFalse(RateThisApp.shouldShowRateDialog(context));
        RateThisApp.onStart(context, log);
        assertTrue(RateThisApp.shouldShowRateDialog(context));

        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit().putLong("install_date", System.currentTimeMillis()).commit();
        // With ten starts but an install date of today, the dialog is not due.
        assertFalse(RateThisApp.shouldShowRateDialog(context));
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit().putLong("install_date", eightDaysAgo).commit();

        // Launching with both conditions met shows the dialog at once.
        MainActivity activity = App.launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The neutral button leaves the app eligible to ask again. The negative button stops it
        // for good.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        App.idle();
        assertTrue(RateThisApp.shouldShowRateDialog(context));
        RateThisApp.showRateDialogIfNeeded(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(RateThisApp.shouldShowRateDialog(context));
    }

    @Test
    public void rateInTheDialogOpensTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10; i++) {
            // A null log is accepted here.
            RateThisApp.onStart(context, null);
        }
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        MainActivity activity = App.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // The positive button opens the store page for the app's package and also stops further
        // asking.
        assertEquals("market://details?id=musicapp.tubemusic.com.musicapp",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(RateThisApp.shouldShowRateDialog(context));
    }
}
