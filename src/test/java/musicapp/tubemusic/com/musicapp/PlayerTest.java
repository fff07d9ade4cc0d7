/*
 * Drives the home screen, the player screen and MediaPlayerService together under Robolectric, on
 * a screen 800dp high. The play and openPlayer helpers launch MainActivity, tap a row, take the
 * intent that tap started and build MusicPlayerActivity from it. Before that they create the
 * service if App.service is null, and afterwards they hand it its start requests and move the
 * clock past App.PREPARE_MILLIS so a track is ready. Tests then click views and check the service
 * (index, playing flag, timer, media player), the drawables by resource id, and the lists that
 * GlobalVariable and StorageUtil keep. The _main and _player controllers are kept across the
 * helpers, so a test can pause, resume, recreate or destroy either screen later.
 */
package musicapp.tubemusic.com.musicapp;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import es.claucookie.miniequalizerlibrary.EqualizerView;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.MyCountDownTimer;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen and MediaPlayerService, from a row tapped on Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PlayerTest {

    /**
     * Home's controller, set by play or by the test itself; later steps resume, pause or destroy
     * it to move between screens.
     */
    private ActivityController<MainActivity> _main;
    /**
     * Player's controller, set by openPlayer or the first test; kept for recreate() and for ending
     * its lifecycle.
     */
    private ActivityController<MusicPlayerActivity> _player;

    @Before
    public void setUp() throws Exception {
        // Runs before every test.
        App.setUp();
    }

    /**
     * Taps the row on Home's tab and opens the player as Android would, then lets the track load.
     */
    private MusicPlayerActivity play(int tab, int row) {
        _main = App.launch();
        RecyclerView list = App.loaded(_main.get(), tab);
        App.tap(list, row);
        // getNextStartedActivity only hands back the intent the tap asked for without starting
        // anything, so openPlayer must build the player from it.
        return openPlayer(shadowOf(_main.get()).getNextStartedActivity());
    }

    private MusicPlayerActivity openPlayer(Intent intent) {
        // Fails at once if the tap opened some other screen, instead of later with confusing view
        // lookups.
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses home as the system would when the player covers it.
        _main.pause();
        // The service is created only when none exists yet, so a second openPlayer in the same
        // test reuses it; the floating-button test relies on this when it checks that the same
        // MediaPlayer object survives.
        if (App.service == null) {
            App.createService();
        }
        // setup() runs create, start and resume on the player, so it has sent its start requests
        // by the time they are delivered on the next line.
        _player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        App.deliverServiceStarts();
        // Moves the clock 100 ms past the preparation delay, so the returned player already has a
        // loaded, playing track.
        App.idleFor(App.PREPARE_MILLIS + 100);
        return _player.get();
    }

    private static MediaPlayerService service() {
        return App.service.get();
    }

    private static String text(MusicPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int image(Drawable drawable) {
        // The resource id the drawable was loaded from, or -1 when it wasn't loaded from a
        // resource, such as a downloaded bitmap.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int image(MusicPlayerActivity player, int id) {
        return image(((ImageView) player.findViewById(id)).getDrawable());
    }

    private static void click(MusicPlayerActivity player, int id) {
        player.findViewById(id).performClick();
        // Runs the work the click posted, so the service and views show its effect before any
        // assert.
        App.idle();
    }

    @Test
    public void aTappedRowPlaysWithItsTitleAndMovingTimers() {
        _main = App.launch();
        RecyclerView list = App.loaded(_main.get(), 0);
        App.tap(list, 2);
        Intent intent = shadowOf(_main.get()).getNextStartedActivity();
        // The extra carries the tapped row's position, 2 here, and the service later plays that
        // same index.
        assertEquals(2, intent.getIntExtra("INDEX_MUSIC", -1));
        _main.pause();
        // Created before the player is built, in the same order openPlayer uses.
        App.createService();
        _player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        MusicPlayerActivity player = _player.get();
        // Checked before the start requests are delivered: the spinner stays visible until the
        // track is prepared.
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressbar_loading_music).getVisibility());
        App.deliverServiceStarts();
        App.idleFor(App.PREPARE_MILLIS + 100);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progressbar_loading_music).getVisibility());

        assertTrue(service().getMediaIsPlaying());
        assertEquals(2, service().getAudioIndex());
        assertEquals("Gravel Road", text(player, R.id.musicPlayerSongTitle));
        assertEquals("rivera", text(player, R.id.musicPlayerAuthor));
        // After five seconds the timers have ticked; "3:00" is the end time of a track lasting 180
        // 000 ms.
        App.idleFor(5000);
        assertEquals("3:00", text(player, R.id.timer_end));
        assertFalse(text(player, R.id.timer_start).equals("0:00"));
        assertTrue(((SeekBar) player.findViewById(R.id.seekBar)).getProgress() > 0);
        // The service is in the foreground, and its notification's title is the playing track's.
        assertTrue(service().getStartForground());
        assertEquals("Gravel Road", shadowOf(service()).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void controlsFollowTheService() {
        MusicPlayerActivity player = play(0, 0);
        // A first click on the play button pauses and shows the play icon; a second click resumes
        // and shows pause.
        click(player, R.id.button_play);
        assertFalse(service().getMediaIsPlaying());
        assertEquals(R.drawable.player_button_play, image(player, R.id.button_play));
        click(player, R.id.button_play);
        assertTrue(service().getMediaIsPlaying());
        assertEquals(R.drawable.player_button_pause, image(player, R.id.button_play));

        click(player, R.id.button_next);
        assertEquals(1, service().getAudioIndex());
        assertEquals("Paper Hearts", text(player, R.id.musicPlayerSongTitle));
        click(player, R.id.button_previous);
        // After going back to row 0, the test waits for preparation before it reads the index.
        App.idleFor(App.PREPARE_MILLIS + 100);
        assertEquals(0, service().getAudioIndex());
        assertEquals("Organ at Dusk", text(player, R.id.musicPlayerSongTitle));

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Calls the listener in the order a real drag gives, start then progress then stop.
        // Progress 50 is half the track, so the position must be TRACK_MILLIS / 2, within 50 ms.
        player.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        player.onStopTrackingTouch(seekBar);
        App.idle();
        assertEquals(App.TRACK_MILLIS / 2, service().getMediaPlayer().getCurrentPosition(), 50);

        // Repeat on is saved through StorageUtil. The remaining half plus one second runs past the
        // end of the track, and index 0 stays because the same track plays again.
        click(player, R.id.button_repeat);
        assertEquals(R.drawable.player_cycle_repeat, image(player, R.id.button_repeat));
        assertTrue(new StorageUtil(player).loadRepeat());
        App.idleFor(App.TRACK_MILLIS / 2 + 1000);
        assertEquals(0, service().getAudioIndex());
        click(player, R.id.button_repeat);
        assertEquals(R.drawable.player_cycle_normal, image(player, R.id.button_repeat));
        // With repeat off, a full track plus one second moves playback to the next index, 1.
        App.idleFor(App.TRACK_MILLIS + 1000);
        assertEquals(1, service().getAudioIndex());
        assertEquals("Paper Hearts", text(player, R.id.musicPlayerSongTitle));

        // Recreated by the system, the screen stays on the track playing now.
        _player.recreate();
        // The new activity gets the same prepare wait, then shows the service's current track
        // rather than the one in its intent.
        App.idleFor(App.PREPARE_MILLIS + 100);
        assertEquals(1, service().getAudioIndex());
        assertEquals("Paper Hearts", text(_player.get(), R.id.musicPlayerSongTitle));
    }

    @Test
    public void theListPageMarksThePlayingRowAndPlaysATappedOne() {
        MusicPlayerActivity player = play(0, 1);
        ViewPager pager = player.findViewById(R.id.view_pager);
        // Page 0 of the pager is the track list. The player starts on page 1, as the artwork test
        // shows.
        pager.setCurrentItem(0);
        RecyclerView list = App.list(pager, 0);
        // The first page of results holds 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        App.titles(list);
        // The playing row, 1, shows animated bars. Other rows keep theirs invisible.
        EqualizerView bars = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.equalizer_view);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertTrue(bars.isAnimating());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.equalizer_view).getVisibility());

        // Pausing keeps the bars on row 1 visible but stops their animation.
        click(player, R.id.button_play);
        App.titles(list);
        bars = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.equalizer_view);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertFalse(bars.isAnimating());

        App.tap(list, 2);
        App.idleFor(App.PREPARE_MILLIS + 100);
        assertEquals(2, service().getAudioIndex());
        assertEquals("Gravel Road", text(player, R.id.musicPlayerSongTitle));
        // After a different row is tapped, the earlier row's Audio in the shared list goes back to
        // kStateNone.
        assertEquals(Audio.State.kStateNone, GlobalVariable.getInstance().getListAudioPassing(player).get(1).getState());

        // Scrolling to the last row loads the next page. After 1.2 s the adapter has grown from 20
        // rows to 26.
        list.scrollToPosition(19);
        App.idleFor(1200);
        assertEquals(26, list.getAdapter().getItemCount());

        // A row past the first page plays on the screen too, and the heart takes it.
        list.scrollToPosition(22);
        App.titles(list);
        App.tap(list, 22);
        App.idleFor(App.PREPARE_MILLIS + 100);
        // Position 22 is an appended row, and the service plays it by that same index.
        assertEquals(22, service().getAudioIndex());
        View row = list.findViewHolderForAdapterPosition(22).itemView;
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        assertEquals(title, text(player, R.id.musicPlayerSongTitle));
        assertEquals(((TextView) row.findViewById(R.id.author)).getText().toString(), text(player, R.id.musicPlayerAuthor));
        assertTrue(((EqualizerView) row.findViewById(R.id.equalizer_view)).isAnimating());
        click(player, R.id.button_favourite);
        // The heart stores the appended row's title as the first favourite.
        assertEquals(title, GlobalVariable.getInstance().getListFavouriteAudio(player).get(0).getTitle());
    }

    @Test
    public void theArtworkPageShowsTheDefaultImageAndTheBackgroundTakesItBlurred() {
        MusicPlayerActivity player = play(0, 0);
        ViewPager pager = player.findViewById(R.id.view_pager);
        // The pager opens on page 1, the artwork.
        assertEquals(1, pager.getCurrentItem());
        ImageView art = player.findViewById(R.id.imageSongThumbnail);
        // Track 0 has no artwork, so the player shows the default image resource.
        assertEquals(R.drawable.image_music_player, image(art.getDrawable()));
        // The background is set asynchronously, so the test polls until a drawable is there.
        App.waitUntil(() -> ((ImageView) player.findViewById(R.id.imageViewBackground)).getDrawable() != null);

        // The next track has artwork, which arrives in its own time.
        click(player, R.id.button_next);
        // Artwork for the next track arrives as a downloaded BitmapDrawable, which has no resource
        // id (-1), so the test polls until it appears.
        App.waitUntil(() -> art.getDrawable() instanceof BitmapDrawable && image(art.getDrawable()) == -1);
        assertEquals(100, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theHeartAddsAndRemovesAFavouriteThatTheFavouritesPageLists() {
        MusicPlayerActivity player = play(0, 0);
        click(player, R.id.button_favourite);
        // The heart turns on and a toast confirms the addition.
        assertEquals(R.drawable.player_add_to_favorites_on, image(player, R.id.button_favourite));
        assertEquals(player.getString(R.string.notification_add_to_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals("Organ at Dusk", GlobalVariable.getInstance().getListFavouriteAudio(player).get(0).getTitle());
        click(player, R.id.button_next);
        // On track 1 the heart is clicked twice, adding and then removing it. Afterwards only
        // track 0's favourite is left, one entry.
        click(player, R.id.button_favourite);
        click(player, R.id.button_favourite);
        assertEquals(R.drawable.player_add_to_favorites, image(player, R.id.button_favourite));
        assertEquals(player.getString(R.string.notification_remove_to_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GlobalVariable.getInstance().getListFavouriteAudio(player).size());

        player.onBackPressed();
        // Back finishes the player. Home is resumed and switched to the favourites page from the
        // drawer, which lists the saved track first.
        _main.resume();
        App.pick(_main.get(), R.id.navigation_item_favourite);
        assertEquals("Organ at Dusk", App.titles(App.loaded(_main.get(), 0)).get(0));
    }

    @Test
    public void favouritesOfTheNewestTabGoToTheirOwnList() {
        MusicPlayerActivity player = play(1, 0);
        click(player, R.id.button_favourite);
        // A favourite taken while playing the newest tab (tab 1) lands in the newest list, and the
        // main favourites list stays empty.
        assertEquals(1, GlobalVariable.getInstance().getListFavouriteAudioNewest(player).size());
        assertEquals(0, GlobalVariable.getInstance().getListFavouriteAudio(player).size());
        assertEquals("Glass Horizon", GlobalVariable.getInstance().getListFavouriteAudioNewest(player).get(0).getTitle());
    }

    @Test
    public void theVolumeDialogSetsTheMusicVolume() {
        MusicPlayerActivity player = play(0, 0);
        App.pickMenu(player, R.id.action_volume);
        // The dialog is found by its fragment tag.
        DialogFragment dialog = (DialogFragment) player.getFragmentManager().findFragmentByTag("DialogVolume");
        SeekBar volume = dialog.getDialog().findViewById(R.id.seekBarVolume);
        volume.setProgress(3);
        // Progress 3 sets the music stream volume to 3, with no scaling in between.
        assertEquals(3, ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSleepTimerCountsDownAndPausesAtZero() {
        MusicPlayerActivity player = play(0, 0);
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        App.pickMenu(player, R.id.menu_alarm);
        DialogFragment dialog = (DialogFragment) player.getFragmentManager().findFragmentByTag("DialogAlarm");
        ((RadioButton) dialog.getDialog().findViewById(R.id.radioBtn2)).setChecked(true);
        ((Switch) dialog.getDialog().findViewById(R.id.switchTimer)).setChecked(true);
        assertNotNull(service().getCountDownTimer());
        assertEquals(R.drawable.ic_menu_alarm_on, image(toolbar.getMenu().findItem(R.id.menu_alarm).getIcon()));
        App.idleFor(3 * 60 * 1000);
        // textTimer shows hours:minutes. Three minutes into the hour leaves 57 minutes, so
        // "00:57".
        assertEquals("00:57", ((TextView) dialog.getDialog().findViewById(R.id.textTimer)).getText().toString());
        // Off and on again starts the chosen hour once more, not the minutes left.
        ((Switch) dialog.getDialog().findViewById(R.id.switchTimer)).setChecked(false);
        ((Switch) dialog.getDialog().findViewById(R.id.switchTimer)).setChecked(true);
        assertEquals(60 * 60 * 1000L, service().getCountDownTimer().getCurrentMilisTimer());
        // Another 3.5 minutes leaves 56.5 minutes, which the reopened dialog shows as "00:56".
        App.idleFor(210 * 1000);
        dialog.dismiss();
        App.idle();

        App.pickMenu(player, R.id.menu_alarm);
        dialog = (DialogFragment) player.getFragmentManager().findFragmentByTag("DialogAlarm");
        assertEquals("00:56", ((TextView) dialog.getDialog().findViewById(R.id.textTimer)).getText().toString());
        ((Switch) dialog.getDialog().findViewById(R.id.switchTimer)).setChecked(false);
        // Turning the switch off drops the service's timer and resets the toolbar icon.
        assertNull(service().getCountDownTimer());
        assertEquals(R.drawable.ic_menu_alarm_off, image(toolbar.getMenu().findItem(R.id.menu_alarm).getIcon()));

        // One minute from the seek bar, then the end of it pauses.
        SeekBar minutes = dialog.getDialog().findViewById(R.id.seekBarTimer);
        // The seek bar picks minutes. Its value only takes effect through onStopTrackingTouch,
        // which is why the test calls that directly.
        minutes.setProgress(1);
        ((SeekBar.OnSeekBarChangeListener) dialog).onStopTrackingTouch(minutes);
        ((Switch) dialog.getDialog().findViewById(R.id.switchTimer)).setChecked(true);
        // Sixty-one seconds pass the one-minute timer: playback pauses and the service clears its
        // timer.
        App.idleFor(61 * 1000);
        assertFalse(service().getMediaIsPlaying());
        assertNull(service().getCountDownTimer());
    }

    @Test
    public void theEqualizerIsOfferedOnlyWhenAPanelAnswersAndOpensForTheSession() {
        MusicPlayerActivity player = play(0, 0);
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        // With no activity to handle the panel intent, the menu has no equalizer item.
        assertNull(toolbar.getMenu().findItem(R.id.action_equalizer));

        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "effects";
        panel.activityInfo.name = "Panel";
        shadowOf(player.getPackageManager()).addResolveInfoForIntent(
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
        // The menu is rebuilt after the resolver is registered, so the item now appears.
        player.invalidateOptionsMenu();
        App.pickMenu(player, R.id.action_equalizer);
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, intent.getAction());
        // The panel intent carries the service's audio session id. A default of -2 is used so that
        // a missing extra can't look like a real session.
        assertEquals(service().getAudioSessionId(), intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -2));
    }

    @Test
    public void theFloatingButtonReopensThePlayerOnTheCurrentTrack() {
        MusicPlayerActivity player = play(0, 2);
        // Kept so the test can check, after reopening, that the service still holds the very same
        // player object.
        Object mediaPlayer = service().getMediaPlayer();
        _player.pause().stop().destroy();
        _main.resume();
        App.idle();
        View button = _main.get().findViewById(R.id.floatbutton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(_main.get()).getNextStartedActivity();
        // The floating button sends index -1, which means "resume the current track" and not a
        // row. The default of 0 makes a missing extra fail.
        assertEquals(-1, intent.getIntExtra("INDEX_MUSIC", 0));

        player = openPlayer(intent);
        assertSame(mediaPlayer, service().getMediaPlayer());
        assertEquals(2, service().getAudioIndex());
        assertEquals("Gravel Road", text(player, R.id.musicPlayerSongTitle));
        // The reopened player shows the still-playing track, with the pause icon.
        assertEquals(R.drawable.player_button_pause, image(player, R.id.button_play));
    }

    @Test
    public void backLeavesThePlayerAndTheLastMainActivityStopsAPausedService() {
        MusicPlayerActivity player = play(0, 0);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        _player.pause().stop().destroy();

        _main.resume().pause().stop().destroy();
        // Home destroyed while music is still playing leaves the service running.
        assertFalse(shadowOf(service()).isStoppedBySelf());

        _main = App.launch();
        service().controlPauseMusic();
        _main.pause().stop().destroy();
        // Paused first, the service stops itself when home is destroyed.
        assertTrue(shadowOf(service()).isStoppedBySelf());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        MusicPlayerActivity player = play(0, 0);
        click(player, R.id.button_previous);
        // Previous from index 0 wraps to 19, the last of the 20 loaded rows. Next from 19 wraps
        // back to 0.
        assertEquals(19, service().getAudioIndex());
        click(player, R.id.button_next);
        assertEquals(0, service().getAudioIndex());
    }

    @Test
    public void theCountDownTimerKnowsTheTimeLeft() {
        // An array so the lambda can count calls; a local int can't be changed from inside it.
        int[] finished = {0};
        MyCountDownTimer timer = new MyCountDownTimer(10000, 1000, () -> finished[0]++);
        // Before start() it reports the whole 10 s.
        assertEquals(10000, timer.getCurrentMilisTimer());
        timer.start();
        App.idleFor(3500);
        // After 3.5 s it reports about 7000 ms, within one 1000 ms tick.
        assertEquals(7000, timer.getCurrentMilisTimer(), 1000);
        App.idleFor(7000);
        assertEquals(0, timer.getCurrentMilisTimer());
        // By 10.5 s it reports 0, and the finish callback has run exactly once.
        assertEquals(1, finished[0]);
    }
}
