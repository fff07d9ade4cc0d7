package musicapp.tubemusic.com.musicapp;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import musicapp.tubemusic.com.musicapp.Fragment.MainOfflineFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOnlineFragment;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, the genre pages, search, the lists, the favourites page, rating and back, from
 * MainActivity's start with the SoundCloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Before
    public void setUp() throws Exception {
        App.setUp();
    }

    private static View overlay(RecyclerView list, int id) {
        // Looks the id up through the list's parent, the page holding the list, because the empty,
        // loading and network-error layouts sit beside the list rather than inside it.
        return ((View) list.getParent()).findViewById(id);
    }

    @Test
    public void homeShowsTheStandInsTracksInBothTabs() {
        MainActivity activity = App.launch().get();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_item_home).isChecked());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // On the home page the floating button is laid out but hidden, so the check is for
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.floatbutton).getVisibility());

        RecyclerView best = App.loaded(activity, 0);
        // Only the first three titles are compared, because the home tab holds a full page of rows
        // and App.titles returns just the rows laid out as views.
        assertEquals(Arrays.asList("Organ at Dusk", "Paper Hearts", "Gravel Road"), App.titles(best).subList(0, 3));
        View row = best.getChildAt(0);
        assertEquals("sora", ((TextView) row.findViewById(R.id.author)).getText().toString());
        assertEquals(" | Thời gian: 3:05", ((TextView) row.findViewById(R.id.time)).getText().toString());
        // The newest tab: tracks up to 4 minutes, latest first.
        assertEquals("Glass Horizon", App.titles(App.loaded(activity, 1)).get(0));
    }

    @Test
    public void aGenreReloadsBothTabsAndOnDeviceSwapsTheFragment() {
        MainActivity activity = App.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer is opened first so that the assert below can show that picking an item closes
        // it.
        drawer.openDrawer(android.view.Gravity.START);
        App.pick(activity, R.id.navigation_view_item_classical_baroque);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        assertEquals("Baroque", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Organ at Dusk", "Harpsichord Rain", "Fugue in Amber", "Violin Study No. 3"),
                App.titles(App.loaded(activity, 0)));
        // The genre reloads both tabs, each in its own order, which is why tab 1 begins with a
        // different track from the same set.
        assertEquals(Arrays.asList("Harpsichord Rain", "Organ at Dusk", "Fugue in Amber"), App.titles(App.loaded(activity, 1)));

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Picking the genre already shown keeps the same fragment instance in the container rather
        // than replacing it, and its list still holds the same four rows.
        App.pick(activity, R.id.navigation_view_item_classical_baroque);
        assertEquals(page, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(4, App.loaded(activity, 0).getAdapter().getItemCount());

        App.pick(activity, R.id.navigation_item_on_device);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainOfflineFragment);
        App.pick(activity, R.id.navigation_item_home);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainOnlineFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void searchShowsResultsAndATapOpensThePlayer() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "piano");
        // The activity is built straight from an ACTION_SEARCH intent carrying the query extra,
        // which is the form the system's search dispatch delivers; the query becomes the toolbar
        // title.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        SearchActivity activity = controller.get();
        assertEquals("piano", activity.getSupportActionBar().getTitle());
        RecyclerView list = App.list((ViewPager) activity.findViewById(R.id.view_pager), 0);
        App.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 1 is tapped so that the index passed to the player, and the list handed over through
        // GlobalVariable, can be checked at a position other than 0.
        App.tap(list, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("INDEX_MUSIC", -1));
        assertEquals(App.titles(list).get(1), GlobalVariable.getInstance().getListAudioPassing(activity).get(1).getTitle());

        // Recreated by the system, the tab searches the same words again.
        List<String> titles = App.titles(list);
        // Recreating the activity drops its views, so the list is looked up again from the new
        // activity before its titles are compared.
        controller.recreate();
        assertEquals(titles, App.titles(App.loaded(controller.get(), 0)));
    }

    @Test
    public void listsPageInTwentyAtATime() {
        MainActivity activity = App.launch().get();
        RecyclerView list = App.loaded(activity, 0);
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to row 19, the last of the first page, asks for the next page. After 100 ms
        // the adapter holds one more row, the loading row, whose view type is 2, at position 20.
        list.scrollToPosition(19);
        App.idleFor(100);
        // The loading row, then the other six rows a second later.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(20));
        // After a further 1100 ms the loading row has been replaced by six tracks: 20 plus 6 gives
        // 26 rows.
        App.idleFor(1100);
        assertEquals(26, list.getAdapter().getItemCount());

        // A result with one track past a page loads that track too.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "music songs");
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        RecyclerView found = App.list((ViewPager) searchActivity.findViewById(R.id.view_pager), 0);
        App.waitUntil(() -> found.getAdapter().getItemCount() > 0);
        found.scrollToPosition(19);
        // A single 1200 ms wait covers both the 100 ms and the 1100 ms steps of the home case.
        App.idleFor(1200);
        assertEquals(21, found.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyResultShowsTheEmptyLayout() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such words");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        RecyclerView list = App.list((ViewPager) activity.findViewById(R.id.view_pager), 0);
        // The wait is on the empty layout and not on the item count, because a count of 0 is also
        // what the list shows before any reply has arrived.
        App.waitUntil(() -> overlay(list, R.id.layout_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, overlay(list, R.id.layout_progressbar_loading_listmusic).getVisibility());
    }

    @Test
    public void withoutAConnectionTheNetworkErrorShows() {
        MainActivity activity = App.launch().get();
        RecyclerView list = App.loaded(activity, 0);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With a null active network the app reports no connection, while the rows that have
        // already loaded stay in place for the tap below.
        shadowOf(manager).setActiveNetworkInfo(null);

        App.tap(list, 0);
        // A tap with no connection shows only the network-error toast and starts no activity.
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        App.pick(activity, R.id.navigation_view_item_other_pop);
        // The old list reference is still valid because a genre pick reloads the tabs in place, as
        // the genre test shows. Its rows are cleared and the network-error layout is shown
        // instead.
        assertEquals(View.VISIBLE, overlay(list, R.id.layout_network_error).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theFavouritesPageListsBothListsAfterARestart() throws Exception {
        MainActivity first = App.launch().get();
        ArrayList<Audio> most = new ArrayList<>(Arrays.asList(new Audio(1, "Kept", "me", 1000, "", "content://x")));
        ArrayList<Audio> newest = new ArrayList<>(Arrays.asList(new Audio(2, "Newest kept", "me", 1000, "", "content://y"),
                new Audio(3, "Also kept", "me", 1000, "", "content://z")));
        // Both lists are saved through GlobalVariable, with the running activity as the context.
        GlobalVariable.getInstance().setListFavouriteAudio(most, first);
        GlobalVariable.getInstance().setListFavouriteAudioNewest(newest, first);

        // App.setUp clears GlobalVariable's instance, so the second launch can only get the lists
        // from what the first launch saved, not from memory.
        App.setUp();
        MainActivity activity = App.launch().get();
        App.pick(activity, R.id.navigation_item_favourite);
        assertEquals("Favourites", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Kept"), App.titles(App.loaded(activity, 0)));
        assertEquals(Arrays.asList("Newest kept", "Also kept"), App.titles(App.loaded(activity, 1)));
    }

    @Test
    public void rateOpensTheStorePageOrTheWebPage() {
        MainActivity activity = App.launch().get();
        App.pick(activity, R.id.navigation_item_rateapp);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // With checks off, the market intent is recorded as started, and the title stays Home
        // because rating does not change the page.
        assertEquals("market://details?id=musicapp.tubemusic.com.musicapp", application.getNextStartedActivity().getDataString());
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        // With no store app, the web page.
        application.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=musicapp.tubemusic.com.musicapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        App.pick(activity, R.id.navigation_item_rateapp);
        assertEquals(web.getData(), application.getNextStartedActivity().getData());
    }

    @Test
    public void backShowsTheQuitToastThenFinishes() {
        MainActivity activity = App.launch().get();
        // The first back press only shows the quit toast; the second, made right after it,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.key_back_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
