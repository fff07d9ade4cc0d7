package musicapp.tubemusic.com.musicapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import musicapp.tubemusic.com.musicapp.Fragment.AlbumDetailFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOfflineFragment;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Widget.DividerItemDecoration;
import musicapp.tubemusic.com.musicapp.Widget.SpacesItemDecoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The songs and albums on the device, from MainActivity's start with the MediaStore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DeviceTest {

    /**
     * The seven song titles in A-Z order: the order the songs tab shows first, and again after the
     * A-Z sort.
     */
    private static final List<String> SONGS_AZ = Arrays.asList("Anchor Down", "Cedar Smoke", "Echo Valley",
            "Harbour Song", "Morning Light", "Open Window", "Paper Boats");

    @Before
    public void setUp() throws Exception {
        App.setUp();
    }

    private static MainActivity onDevice() {
        MainActivity activity = App.launch().get();
        // The shadow grant is needed as well as the stored flag, because the flag alone gives
        // empty tabs and is cleared, as the settings test shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new StorageUtil(activity).storeReadExternalPermission(true);
        App.pick(activity, R.id.navigation_item_on_device);
        return activity;
    }

    private static RecyclerView tab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        // setCurrentItem only queues the page change; idle runs it, and App.loaded then polls
        // until that tab's adapter has rows.
        App.idle();
        return App.loaded(activity, position);
    }

    @Test
    public void onDeviceAsksForPermissionAndAGrantLoadsTheSongs() {
        MainActivity activity = App.launch().get();
        App.pick(activity, R.id.navigation_item_on_device);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView list = App.list(pager, 0);
        // Until the user answers the request, the songs tab shows its empty layout.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.layout_list_empty).getVisibility());

        // The result callback is called directly, as the system would call it after its dialog.
        // The shadow grant comes first so that any permission check made in the callback also sees
        // the permission as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        App.waitUntil(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(SONGS_AZ, App.titles(list));
    }

    @Test
    public void aDenialLeavesTheEmptyLayoutAndTheExplanationComesFirstWhenDue() {
        MainActivity activity = App.launch().get();
        // When a rationale is due, the app shows its own dialog first and makes no request until
        // that dialog's OK button is clicked, which the null check below confirms.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        App.pick(activity, R.id.navigation_item_on_device);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK)).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        // Half a second gives any load started by the denial time to finish, yet the songs tab
        // stays empty.
        App.idleFor(500);
        RecyclerView list = App.list((ViewPager) activity.findViewById(R.id.view_pager), 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.layout_list_empty).getVisibility());
    }

    @Test
    public void aPermissionTakenBackInSettingsLeavesBothTabsEmptyAndIsForgotten() {
        MainActivity activity = App.launch().get();
        // Only the stored flag is set, with no shadow grant, which matches a permission the user
        // granted once and later took back in settings.
        new StorageUtil(activity).storeReadExternalPermission(true);
        App.pick(activity, R.id.navigation_item_on_device);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int tab = 0; tab < 2; tab++) {
            View page = (View) App.list(pager, tab).getParent();
            App.waitUntil(() -> page.findViewById(R.id.layout_list_empty).getVisibility() == View.VISIBLE);
        }
        // After finding the permission missing, the app clears the stored flag.
        assertFalse(new StorageUtil(activity).loadStoreReadExternalPermission());
    }

    @Test
    public void songsFollowEachSortOrderWhichIsRemembered() {
        MainActivity activity = onDevice();
        RecyclerView list = tab(activity, 0);
        assertEquals(SONGS_AZ, App.titles(list));
        List<String> byArtist = Arrays.asList("Brass Pines", "Brass Pines", "Clara Moss", "Clara Moss", "Clara Moss",
                "The Low Tides", "The Low Tides");
        List<String> byYear = Arrays.asList("Clara Moss", "Clara Moss", "Clara Moss", "The Low Tides", "The Low Tides",
                "Brass Pines", "Brass Pines");

        // Each order differs from the one before it, so each wait ends on the new load.
        sortSongs(activity, list, R.id.menu_sort_by_za, R.id.title, Arrays.asList("Paper Boats", "Open Window",
                "Morning Light", "Harbour Song", "Echo Valley", "Cedar Smoke", "Anchor Down"));
        // Duration is checked on the titles, which assumes every song has a different length.
        sortSongs(activity, list, R.id.menu_sort_by_duration, R.id.title, Arrays.asList("Harbour Song", "Echo Valley",
                "Paper Boats", "Morning Light", "Cedar Smoke", "Open Window", "Anchor Down"));
        // Artist and year are checked on the author column, the field these orders group by.
        // Within one artist the titles are left unchecked.
        sortSongs(activity, list, R.id.menu_sort_by_artist, R.id.author, byArtist);
        sortSongs(activity, list, R.id.menu_sort_by_year, R.id.author, byYear);
        // Albums: Field Notes, Quiet Rooms, Salt and Iron.
        sortSongs(activity, list, R.id.menu_sort_by_album, R.id.author, byArtist);
        sortSongs(activity, list, R.id.menu_sort_by_az, R.id.title, SONGS_AZ);

        // Duration is picked again so that the order to remember is not A-Z, the default. After
        // leaving for Home and coming back, Harbour Song is still first, which shows the choice
        // outlives the fragment.
        sortSongs(activity, list, R.id.menu_sort_by_duration, R.id.title, Arrays.asList("Harbour Song", "Echo Valley",
                "Paper Boats", "Morning Light", "Cedar Smoke", "Open Window", "Anchor Down"));
        App.pick(activity, R.id.navigation_item_home);
        App.pick(activity, R.id.navigation_item_on_device);
        assertEquals("Harbour Song", App.titles(tab(activity, 0)).get(0));
    }

    private static void sortSongs(MainActivity activity, RecyclerView list, int itemId, int viewId, List<String> expected) {
        App.pickMenu(activity, itemId);
        // Requiring all seven rows rules out a list still being refilled, and comparing the whole
        // column rules out one still in the previous order.
        App.waitUntil(() -> list.getAdapter().getItemCount() == 7 && App.texts(list, viewId).equals(expected));
    }

    @Test
    public void tappingASongOpensThePlayerOnIt() {
        MainActivity activity = onDevice();
        RecyclerView list = tab(activity, 0);
        // In A-Z order row 3 is Harbour Song, so the index passed to the player and the
        // handed-over list must agree on it, and the list type must be the offline one.
        App.tap(list, 3);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("INDEX_MUSIC", -1));
        assertEquals("Harbour Song", GlobalVariable.getInstance().getListAudioPassing(activity).get(3).getTitle());
        assertEquals(GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline, GlobalVariable.getInstance().getTypeListAudio());
    }

    @Test
    public void albumsSwitchBetweenListAndGridAndKeepTheirRowsAfterEachSort() {
        MainActivity activity = onDevice();
        RecyclerView list = tab(activity, 1);
        assertEquals(Arrays.asList("Field Notes", "Quiet Rooms", "Salt and Iron"), App.texts(list, R.id.album_title));
        // In list form the albums use a DividerItemDecoration at index 0.
        assertTrue(list.getItemDecorationAt(0) instanceof DividerItemDecoration);

        App.pickMenu(activity, R.id.menu_sort_by_za);
        App.waitUntil(() -> App.texts(list, R.id.album_title).equals(Arrays.asList("Salt and Iron", "Quiet Rooms", "Field Notes")));
        App.pickMenu(activity, R.id.menu_sort_by_year);
        App.waitUntil(() -> App.texts(list, R.id.album_title).equals(Arrays.asList("Quiet Rooms", "Salt and Iron", "Field Notes")));
        App.pickMenu(activity, R.id.menu_sort_by_artist);
        App.waitUntil(() -> App.texts(list, R.id.album_title).equals(Arrays.asList("Field Notes", "Quiet Rooms", "Salt and Iron")));
        App.pickMenu(activity, R.id.menu_sort_by_number_of_songs);
        // Only the first album is checked: Quiet Rooms has 3 songs while the other two have 2
        // each, so their order after it is left open.
        App.waitUntil(() -> App.texts(list, R.id.album_title).get(0).equals("Quiet Rooms"));
        App.pickMenu(activity, R.id.menu_sort_by_az);
        App.waitUntil(() -> App.texts(list, R.id.album_title).equals(Arrays.asList("Field Notes", "Quiet Rooms", "Salt and Iron")));
        // After the final A-Z sort, the rows are back and the empty layout is gone.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.layout_list_empty).getVisibility());

        App.pickMenu(activity, R.id.menu_show_as_grid);
        App.idleFor(200);
        // Grid form gives two columns, swaps the divider for one SpacesItemDecoration, and uses a
        // row layout that has a footer view.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, list.getItemDecorationCount());
        assertTrue(list.getItemDecorationAt(0) instanceof SpacesItemDecoration);
        assertTrue(list.getChildAt(0).findViewById(R.id.footer) != null);

        App.pick(activity, R.id.navigation_item_home);
        App.pick(activity, R.id.navigation_item_on_device);
        RecyclerView again = tab(activity, 1);
        // The grid choice survives leaving for Home and coming back, because the new fragment's
        // manager still has two columns.
        assertEquals(2, ((GridLayoutManager) again.getLayoutManager()).getSpanCount());
        App.pickMenu(activity, R.id.menu_show_as_list);
        App.idleFor(200);
        // List form keeps a GridLayoutManager and only sets it back to one column, which is why
        // the cast to GridLayoutManager still holds.
        assertEquals(1, ((GridLayoutManager) again.getLayoutManager()).getSpanCount());
        assertTrue(again.getItemDecorationAt(0) instanceof DividerItemDecoration);
    }

    @Test
    public void anAlbumOpensItsPageWithItsSongsAndHomeReturns() {
        MainActivity activity = onDevice();
        RecyclerView albums = tab(activity, 1);
        // In A-Z order the second album is Quiet Rooms.
        albums.getChildAt(1).performClick();
        App.idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof AlbumDetailFragment);
        View view = page.getView();
        assertEquals("Quiet Rooms", ((CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("Quiet Rooms", ((TextView) view.findViewById(R.id.album_title)).getText().toString());
        // The details read artist, song count and year, joined by " - ".
        assertEquals("Clara Moss - 3 songs - 2019", ((TextView) view.findViewById(R.id.album_details)).getText().toString());
        RecyclerView songs = view.findViewById(R.id.recyclerview);
        // The page's first order is neither A-Z nor Z-A, so each sort below has to produce a
        // visible change.
        assertEquals(Arrays.asList("Paper Boats", "Morning Light", "Open Window"), App.titles(songs));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        App.pickMenu(toolbar, R.id.menu_sort_by_za);
        App.waitUntil(() -> App.titles(songs).equals(Arrays.asList("Paper Boats", "Open Window", "Morning Light")));
        App.pickMenu(toolbar, R.id.menu_sort_by_az);
        App.waitUntil(() -> App.titles(songs).equals(Arrays.asList("Morning Light", "Open Window", "Paper Boats")));

        // After the A-Z sort, row 1 is Open Window, and the player receives index 1.
        App.tap(songs, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, player.getIntExtra("INDEX_MUSIC", -1));
        assertEquals("Open Window", GlobalVariable.getInstance().getListAudioPassing(activity).get(1).getTitle());
        // A later sort leaves the list handed to the player as it was.
        App.pickMenu(toolbar, R.id.menu_sort_by_za);
        App.waitUntil(() -> App.titles(songs).equals(Arrays.asList("Paper Boats", "Open Window", "Morning Light")));
        // The storage list handed over at the tap keeps its A-Z order of three songs after the Z-A
        // sort, with Morning Light still first.
        assertEquals("Morning Light", GlobalVariable.getInstance().getListAudioStoragePassing(activity).get(0).getTitle());
        assertEquals(3, GlobalVariable.getInstance().getListAudioStoragePassing(activity).size());

        // The home button leaves the album page and brings back the On device fragment, whose
        // albums tab still has its three rows.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        App.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainOfflineFragment);
        assertEquals("On device", activity.getSupportActionBar().getTitle());
        assertEquals(3, albums.getAdapter().getItemCount());
    }

    @Test
    public void anAlbumWithoutAYearLeavesItOutOfTheDetails() {
        MainActivity activity = onDevice();
        // Child 0 in A-Z order is Field Notes, by Brass Pines, which has no year. Its details
        // therefore end after the song count, with no trailing " - ".
        tab(activity, 1).getChildAt(0).performClick();
        App.idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("Brass Pines - 2 songs", ((TextView) view.findViewById(R.id.album_details)).getText().toString());
    }
}
