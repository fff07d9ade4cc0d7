package musicapp.tubemusic.com.musicapp;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import musicapp.tubemusic.com.musicapp.SoundCloud.SoundCloud;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import stubs.MediaStoreProvider;
import stubs.SoundCloudServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for the tests and the start: the SoundCloud and MediaStore stand-ins, the
 * media decoder, creating and binding MediaPlayerService, and the main looper.
 */
public class App {

    /**
     * How long every track lasts for ShadowMediaPlayer, and how long it takes to prepare.
     */
    public static final int TRACK_MILLIS = 180000;
    public static final int PREPARE_MILLIS = 300;

    private static SoundCloudServer _soundCloud;
    public static ServiceController<MediaPlayerService> service;

    /**
     * A fresh process: the app's singletons and page state as at launch, the stand-ins in place.
     */
    public static void setUp() throws Exception {
        if (_soundCloud == null) {
            _soundCloud = new SoundCloudServer();
        }
        System.setProperty(SoundCloud.SETTING_API_URL, _soundCloud.url());
        clearInstance(GlobalVariable.class);
        clearInstance(NotificationManager.class);
        MainActivity._idPage = R.string.navigation_view_item_home;
        MainActivity._prevIdPage = R.string.navigation_view_item_home;
        RateThisApp.gCheckShowPopipRateApp = true;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) ->
                new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, PREPARE_MILLIS));
        service = null;
    }

    private static void clearInstance(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("_instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The list of a tab of the page shown, once its first rows have arrived.
     */
    public static RecyclerView loaded(Activity activity, int tab) {
        RecyclerView list = list((ViewPager) activity.findViewById(R.id.view_pager), tab);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    public static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleFor(400);
        return controller;
    }

    /**
     * Creates the service as the system would on the first bind, so the player screen connects.
     */
    public static void createService() {
        service = Robolectric.buildService(MediaPlayerService.class).create();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MediaPlayerService.class), service.get().onBind(null));
    }

    /**
     * Hands each startService the app made to the service, creating it first if needed.
     */
    public static void deliverServiceStarts() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                createService();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, letting network replies arrive meanwhile.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Picks a drawer item as a finger would, and lets a page swap happen.
     */
    public static void pick(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idleFor(400);
    }

    /**
     * Picks an item of the toolbar's menu, as the overflow menu would.
     */
    public static void pickMenu(Activity activity, int itemId) {
        pickMenu((Toolbar) activity.findViewById(R.id.toolbar), itemId);
    }

    public static void pickMenu(Toolbar toolbar, int itemId) {
        idleFor(50);
        if (toolbar.getMenu().findItem(itemId) == null) {
            throw new AssertionError("no menu item " + toolbar.getResources().getResourceEntryName(itemId));
        }
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * The list of the pager's page at this position, once its view exists.
     */
    public static RecyclerView list(ViewPager pager, int position) {
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /**
     * The titles of the rows the list shows.
     */
    public static List<String> titles(RecyclerView list) {
        return texts(list, R.id.title);
    }

    /**
     * The text of this view in each row the list shows.
     */
    public static List<String> texts(RecyclerView list, int viewId) {
        idleFor(100);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(viewId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * A finger's tap on the row at this adapter position.
     */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
