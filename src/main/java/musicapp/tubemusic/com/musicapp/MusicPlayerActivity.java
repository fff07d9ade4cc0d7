/*
 * Runs the full-screen player. It reads the passed audio list and start index, then starts the
 * playback service or signals it, binds to it, and mirrors its state in the title, author, seek
 * bar, timers, play button, favourite icon and a two-page pager. Commands go out from button
 * clicks to the bound service. State comes back through the OnMusicControlListener callbacks and
 * through a handler task that polls the position every 200 ms. The static _player reference is set
 * on connect and cleared on disconnect or destroy, and the playback buttons, the poller, the alarm
 * menu and getAudioSessionId all read it. Leaving the screen always goes through showInterstitial,
 * which may show an ad before finishing.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMusicPlayerAdapter;
import musicapp.tubemusic.com.musicapp.Dialog.DialogAlarm;
import musicapp.tubemusic.com.musicapp.Dialog.DialogVolume;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Fragment.MusicPlayer2Fragment;
import musicapp.tubemusic.com.musicapp.Interface.OnMusicControlListener;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

/**
 * Also serves as its own seek bar listener and as the service's music control listener, so every
 * UI update from the service lands on this activity.
 */
public class MusicPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnMusicControlListener {

    /**
     * Broadcast action that playAudio sends, with an INDEX_MUSIC extra, when the service already
     * holds a media player and so only needs to switch tracks.
     */
    public static final String BROADCAST_PLAY_NEW_AUDIO = "com.vietrise.audioplayer.PlayNewAudio";

    ImageView _imageViewBackground;
    Toolbar _toolbar;

    LinearLayout layoutHeader;
    TextView textViewSongTitle;
    ProgressBar progressBarLoadingMusic;
    TextView textViewAuthorTitle;
    LinearLayout layoutDots;
    ViewPager viewPager;
    LinearLayout layoutFooter;
    SeekBar seekBarMusic;
    TextView textViewTimerStart;
    TextView textViewTimerEnd;
    ImageButton imageButtonRepeat;
    ImageButton imageButtonPrevious;
    ImageButton imageButtonPlayPause;
    ImageButton imageButtonNext;
    ImageButton imageButtonFavourite;

    InterstitialAd mInterstitialAd;

    /**
     * Position in audioList of the track shown. It is -1 until loadAudio runs and is overwritten
     * later by fetchDataFromService and onPlayMusic, so the favourite button always acts on the
     * latest value.
     */
    int index = -1;
    /**
     * Static so getAudioSessionId can read it without an instance. It is null before the service
     * connects and after disconnect or destroy, so each use that calls into the service checks it
     * first.
     */
    private static MediaPlayerService _player;
    private ArrayList<Audio> audioList;
    /**
     * Becomes false when the intent carried a negative index, meaning "show what is already
     * playing". onServiceConnected reads it once to pull state from the service, then sets it back
     * to true.
     */
    boolean shouldPlayAudio = true;

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * can touch views directly.
     */
    private Handler handler = new Handler();

    /**
     * One TextView per page indicator. The length of arrayIntDots, two entries, decides how many
     * dots are built.
     */
    private TextView[] arrayTextDots;
    private int[] arrayIntDots;
    ViewPagerMusicPlayerAdapter viewPagerMusciPlayerAdapter;

    /**
     * Counts failed interstitial loads for the whole life of this screen and is never reset. With
     * the limit at 1, the first failure triggers one retry and any later failure does not.
     */
    int mNumberInterstitialAdLoadFailed = 0;
    final int NUMBER_LOAD_INTERSITITAL_FAILED = 1;

    public LogFirebase mLogFireBase;

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Recolours the dots for the new page and logs its position as a string, for example "0"
        // or "1".
        @Override
        public void onPageSelected(int position) {
            initLayoutDots(position);
            viewPager.setCurrentItem(position);
            //log analyics
            if (mLogFireBase != null) {
                mLogFireBase.logPageView(String.valueOf(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Bridges the asynchronous bind started in onCreate. No playback button works until
     * onServiceConnected has stored _player.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's onBind to return a MediaPlayerService.LocalBinder;
            // any other binder would throw ClassCastException here.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            _player = binder.getService();
            // Registers this activity so the service's play, pause, resume and loading callbacks
            // update this screen.
            _player.setMusicControlListener(MusicPlayerActivity.this);
            GlobalVariable.getInstance().setServiceBound(true);
            // Only the "reopen on current track" case pulls state from the service. Because the
            // flag is reset to true, a later reconnection does not fetch again.
            if (!shouldPlayAudio) {
                shouldPlayAudio = true;
                fetchDataFromService();
            }
        }

        // Android calls this only when the service connection is lost unexpectedly, not on
        // unbindService. Clearing the listener first stops the service from calling into this
        // activity.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            GlobalVariable.getInstance().setServiceBound(false);
            if (_player != null) {
                _player.setMusicControlListener(null);
                _player = null;
            }
        }
    };

    /**
     * Dispatches by comparing view ids. The repeat and favourite buttons work without a bound
     * service; previous, play/pause and next do nothing until _player is set.
     */
    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Flips the stored repeat flag and swaps the icon to match the new value, so the icon
            // and storage stay in step.
            if (id == imageButtonRepeat.getId()) {
                StorageUtil storage = new StorageUtil(getApplicationContext());
                if (storage.loadRepeat()) {
                    storage.storeRepeat(false);
                    imageButtonRepeat.setImageResource(R.drawable.player_cycle_normal);
                } else {
                    storage.storeRepeat(true);
                    imageButtonRepeat.setImageResource(R.drawable.player_cycle_repeat);
                }

            } else if (id == imageButtonPrevious.getId() && _player != null) {
                _player.controlPreviousMusic();

            } else if (id == imageButtonPlayPause.getId() && _player != null) {
                // Picks pause or resume from the service's current playing state instead of
                // tracking it in this activity.
                if (_player.getMediaIsPlaying()) {
                    _player.controlPauseMusic();
                } else {
                    _player.controlResumeMusic();
                }

            } else if (id == imageButtonNext.getId() && _player != null) {
                _player.controlNextMusic();

            } else if (id == imageButtonFavourite.getId()) {
                // Picks the favourite store by list type: kListMost and kListOffline use
                // getListFavouriteAudio, and every other type uses getListFavouriteAudioNewest.
                // The same split appears in initLayout, fetchDataFromService and onPlayMusic.
                if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost || GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
                    // Gets the position of the first stored entry with the same id, or -1 when the
                    // track is not stored.
                    int indexIdFavouriteAudio = checkAudioInListFavouriteAudio(audioList.get(index).getId());
                    if (indexIdFavouriteAudio >= 0) {
                        // Edits a new ArrayList filled from the stored list and then hands it to
                        // the setter, so the change goes through setListFavouriteAudio rather than
                        // only altering the list that was read.
                        ArrayList<Audio> listFavouriteAudio = new ArrayList<>();
                        listFavouriteAudio.addAll(GlobalVariable.getInstance().getListFavouriteAudio(MusicPlayerActivity.this));
                        // indexIdFavouriteAudio is a primitive int, so this picks remove(int) and
                        // drops the entry at that position rather than searching for an equal
                        // object.
                        listFavouriteAudio.remove(indexIdFavouriteAudio);

                        GlobalVariable.getInstance().setListFavouriteAudio(listFavouriteAudio, MusicPlayerActivity.this);
                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);

                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_remove_to_favourite, Toast.LENGTH_LONG).show();
                    } else {
                        ArrayList<Audio> listFavouriteAudio = new ArrayList<>();
                        listFavouriteAudio.addAll(GlobalVariable.getInstance().getListFavouriteAudio(MusicPlayerActivity.this));
                        // Appends the current track at the end. It is reached only when no entry
                        // with this id exists, so a click never adds a duplicate id.
                        listFavouriteAudio.add(audioList.get(index));

                        GlobalVariable.getInstance().setListFavouriteAudio(listFavouriteAudio, MusicPlayerActivity.this);
                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);

                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_add_to_favourite, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Same remove-or-add toggle as above, but against the list from
                    // getListFavouriteAudioNewest.
                    int indexIdFavouriteAudioNewest = checkAudioInListFavouriteAudioNewest(audioList.get(index).getId());
                    if (indexIdFavouriteAudioNewest >= 0) {
                        ArrayList<Audio> listFavouriteAudioNewest = new ArrayList<>();
                        listFavouriteAudioNewest.addAll(GlobalVariable.getInstance().getListFavouriteAudioNewest(MusicPlayerActivity.this));
                        listFavouriteAudioNewest.remove(indexIdFavouriteAudioNewest);

                        GlobalVariable.getInstance().setListFavouriteAudioNewest(listFavouriteAudioNewest, MusicPlayerActivity.this);
                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);

                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_remove_to_favourite, Toast.LENGTH_LONG).show();
                    } else {
                        ArrayList<Audio> listFavouriteAudioNewest = new ArrayList<>();
                        listFavouriteAudioNewest.addAll(GlobalVariable.getInstance().getListFavouriteAudioNewest(MusicPlayerActivity.this));
                        listFavouriteAudioNewest.add(audioList.get(index));

                        GlobalVariable.getInstance().setListFavouriteAudioNewest(listFavouriteAudioNewest, MusicPlayerActivity.this);
                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);

                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_add_to_favourite, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        //log analyics
        mLogFireBase = new LogFirebase(this);

        // Order matters: loadAudio sets index and audioList, which initLayout reads. initLayout
        // creates seekBarMusic and the loading bar, which playAudio uses. bindService returns
        // before the connection exists; onServiceConnected arrives later on the main thread.
        // A screen the system recreates reopens on what is playing now, as a negative index asks,
        // not on the track it was first opened with.
        if (savedInstanceState != null) {
            getIntent().putExtra("INDEX_MUSIC", -1);
        }
        // Reads the list and start index before any view is built, because initLayout indexes into
        // audioList with index.
        loadAudio();
        initLayout();
        bindService();
        playAudio(index, shouldPlayAudio);

        // Runs once per creation, so each opening of the screen starts a fresh interstitial
        // request.
        initAds();
    }

    //region INIT LAYOUT
    private void initLayout() {
        //--------------------------------- InitBackgroundImage ------------------------------------------//
        _imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);

        //--------------------------------- InitToolbar ------------------------------------------//
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar makes getSupportActionBar return this toolbar's action bar, so the
        // two calls after it do not get null.
        setSupportActionBar(_toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //--------------------------------- InitHeader ------------------------------------------//
        layoutHeader = (LinearLayout) findViewById(R.id.player_header);

        //Init Text View Song Title
        textViewSongTitle = (TextView) findViewById(R.id.musicPlayerSongTitle);
        // A negative index (the reopen case) or an empty list shows "..."; fetchDataFromService
        // fills in the real title once the service connects.
        if (index >= 0 && audioList.size() > 0) {
            textViewSongTitle.setText(audioList.get(index).getTitle());
        } else {
            textViewSongTitle.setText("...");
        }
        progressBarLoadingMusic = (ProgressBar) findViewById(R.id.progressbar_loading_music);

        //Init Text View Author Title
        textViewAuthorTitle = (TextView) findViewById(R.id.musicPlayerAuthor);
        if (index >= 0 && audioList.size() > 0) {
            textViewAuthorTitle.setText(audioList.get(index).getAuthor().getUserName());
        } else {
            textViewAuthorTitle.setText("...");
        }


        //--------------------------------- InitViewPager ------------------------------------------//
        layoutDots = (LinearLayout) findViewById(R.id.layoutDots);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        layoutFooter = (LinearLayout) findViewById(R.id.player_footer);

        //Init SeekBar
        seekBarMusic = (SeekBar) findViewById(R.id.seekBar);
        // A range of 0..100 makes the progress a percentage, matching getProgressPercentage in the
        // poller and progressToTimer on seek.
        seekBarMusic.setMax(100);
        seekBarMusic.setOnSeekBarChangeListener(this);

        //Init TextView Timer
        textViewTimerStart = (TextView) findViewById(R.id.timer_start);
        textViewTimerEnd = (TextView) findViewById(R.id.timer_end);

        //--------------------------------- InitFooter ------------------------------------------//
        imageButtonRepeat = (ImageButton) findViewById(R.id.button_repeat);
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // The icon reflects the repeat flag stored from earlier sessions, not a per-screen
        // default.
        if (storage.loadRepeat()) {
            imageButtonRepeat.setImageResource(R.drawable.player_cycle_repeat);
        } else {
            imageButtonRepeat.setImageResource(R.drawable.player_cycle_normal);
        }
        imageButtonRepeat.setOnClickListener(onButtonClickListener);

        imageButtonPrevious = (ImageButton) findViewById(R.id.button_previous);
        imageButtonPrevious.setOnClickListener(onButtonClickListener);


        imageButtonPlayPause = (ImageButton) findViewById(R.id.button_play);
        imageButtonPlayPause.setOnClickListener(onButtonClickListener);

        imageButtonNext = (ImageButton) findViewById(R.id.button_next);
        imageButtonNext.setOnClickListener(onButtonClickListener);

        imageButtonFavourite = (ImageButton) findViewById(R.id.button_favourite);
        imageButtonFavourite.setOnClickListener(onButtonClickListener);
        // The favourite icon is set only when a track is known. Otherwise the layout's default
        // stays until fetchDataFromService or onPlayMusic sets it.
        if (index >= 0 && audioList.size() > 0) {
            if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost || GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
                if (checkAudioInListFavouriteAudio(audioList.get(index).getId()) >= 0)
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                else
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);

            } else {
                if (checkAudioInListFavouriteAudioNewest(audioList.get(index).getId()) >= 0)
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                else
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
            }
        }

        //Init Dots
        arrayIntDots = new int[]{R.layout.music_player_1_fragment, R.layout.music_player_2_fragment};
        // Highlights the second dot, matching setCurrentItem(1) in initPageView, so the second
        // page shows first.
        initLayoutDots(1);

        initPageView();


    }


    //--------------------------------- InitDotsLayout ------------------------------------------//
    private void initLayoutDots(int currentPage) {
        // Rebuilds every dot on each call instead of recolouring the old ones; removeAllViews
        // keeps the row from growing with each page change.
        arrayTextDots = new TextView[arrayIntDots.length];
        layoutDots.removeAllViews();
        for (int i = 0; i < arrayTextDots.length; i++) {
            arrayTextDots[i] = new TextView(this);
            arrayTextDots[i].setText(Html.fromHtml("&#8226;"));
            arrayTextDots[i].setTextSize(32);
            arrayTextDots[i].setTextColor(getResources().getColor(R.color.color_dot_dark));
            layoutDots.addView(arrayTextDots[i]);
        }
        // A page index past the last dot leaves all dots dark instead of throwing; with two dots,
        // page 2 would highlight none.
        if (currentPage < arrayTextDots.length) {
            arrayTextDots[currentPage].setTextColor(getResources().getColor(R.color.color_dot_light));
        }
    }

    //--------------------------------- InitPageView ------------------------------------------//
    private void initPageView() {
        // The adapter gets both the stored list from getListAudioStoragePassing and the current
        // audioList. fetchDataFromService and onPlayMusic later reach its page 1 to set artwork.
        viewPagerMusciPlayerAdapter = new ViewPagerMusicPlayerAdapter(getSupportFragmentManager(), this, GlobalVariable.getInstance().getListAudioStoragePassing(this), audioList);
        viewPager.setAdapter(viewPagerMusciPlayerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        //log analyics
        if (mLogFireBase != null) {
            mLogFireBase.logPageView(String.valueOf(1));
        }
    }

    //endregion

    private void loadAudio() {
        // Takes the list from the GlobalVariable singleton, not from the intent; only the index
        // travels in the intent.
        audioList = GlobalVariable.getInstance().getListAudioPassing(this);

        // A missing extra defaults to 0, the first track. For example, INDEX_MUSIC 3 gives index 3
        // and plays that track, while -1 gives index -1 and no new playback.
        index = getIntent().getIntExtra("INDEX_MUSIC", 0);

        if (index >= 0) {
            shouldPlayAudio = true;
        } else {
            shouldPlayAudio = false;
        }
    }

    //------------------------------ HANDLE ActivityLifeCyle ------------------------------//
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches before dropping the reference, so the service stops delivering callbacks to a
        // destroyed activity.
        if (_player != null) {
            _player.setMusicControlListener(null);
            _player = null;
        }
        // Stops the poller so it no longer runs against this activity's views.
        handler.removeCallbacks(updateTimeTask);

        // The bound flag lives in the GlobalVariable singleton. It is cleared before unbinding, so
        // a second destroy path does not unbind twice.
        if (GlobalVariable.getInstance().getServiceBound()) {
            GlobalVariable.getInstance().setServiceBound(false);
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    //------------------------------ HANDLE Menu ------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_musicplayer, menu);
        //region---Kiem tra co Equalizer trong may hay ko--//
        boolean soundEffects = Utilities.hasEffectsPanel(this);
        // The equalizer entry is removed when the device reports no effects panel, so the
        // action_equalizer branch below is reachable only when one exists.
        if (!soundEffects)
            menu.removeItem(R.id.action_equalizer);
        //endregion


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow takes the same route as the back key, including the chance of an
            // interstitial, and returns true so super does not handle it as well.
            onButtonBack();
            return true;
        }

        if (id == R.id.action_volume) {
            DialogVolume dialogVolume = new DialogVolume();
            dialogVolume.show(getFragmentManager(), "DialogVolume");
        } else if (id == R.id.action_equalizer) {
            NavigationUtil.navigateToEqualizer(this);
        } else if (id == R.id.action_settings) {
            Toast.makeText(getApplicationContext(), "Coming soon", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.menu_alarm) {
            // The alarm dialog needs the bound service, so the item does nothing before
            // onServiceConnected.
            if (_player != null) {
                DialogAlarm dialogAlarm = new DialogAlarm();
                // The callbacks hold the final MenuItem and swap its icon whenever the dialog
                // turns the alarm on or off.
                dialogAlarm.setCallBack(new DialogAlarm.DialogAlarmCallBack() {
                    @Override
                    public void onTurnOnAlarm() {
                        item.setIcon(R.drawable.ic_menu_alarm_on);
                    }

                    @Override
                    public void onTurnOffAlarm() {
                        item.setIcon(R.drawable.ic_menu_alarm_off);
                    }
                });
                dialogAlarm.setMediaPlayerService(_player);
                dialogAlarm.show(getFragmentManager(), "DialogAlarm");
            }

        }

        // Every item except home falls through to super after its own action.
        return super.onOptionsItemSelected(item);
    }

    //------------------------------ HANDLE Navigation Button Back ------------------------------//
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the screen closes only through transformToBack,
        // possibly after an ad.
        onButtonBack();
    }

    private void onButtonBack() {
        // Passing true makes showInterstitial finish the screen in every branch, either at once or
        // when the ad is closed.
        showInterstitial(true);
    }

    public void transformToBack() {
        finish();
    }

    //------------------------------ HANDLE Service ------------------------------//
    public void bindService() {
        Intent playerIntent = new Intent(this, MediaPlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding is undone in
        // onDestroy.
        bindService(playerIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * audioIndex is forwarded to the service as INDEX_MUSIC. playAudio decides between signalling
     * a live service, starting a new one, or leaving current playback alone.
     */
    public void playAudio(int audioIndex, boolean playAudio) {
        //Check is service is active
        if (playAudio) {
            // The service counts as active when GlobalVariable holds a player whose media player
            // is non-null. Then a broadcast switches the track instead of starting the service
            // again.
            if (GlobalVariable.getInstance().getPlayer() != null && GlobalVariable.getInstance().getPlayer().getMediaPlayer() != null) {
                //Service is active
                //Send a broadcast to the service -> PLAY_NEW_AUDIO
                Intent broadcastIntent = new Intent(BROADCAST_PLAY_NEW_AUDIO);
                broadcastIntent.putExtra("INDEX_MUSIC", audioIndex);
                sendBroadcast(broadcastIntent);
            } else {
                //Service is not active
                //Create a NEW service
                Log.i("PlayerLog", "startService");
                Intent playerIntent = new Intent(this, MediaPlayerService.class);
                playerIntent.setAction("com.sample.audioplayer.startforeground");
                playerIntent.putExtra("INDEX_MUSIC", audioIndex);
                startService(playerIntent);
                // Shows the spinner only on a fresh start; the service is expected to clear it
                // through onLoadingMusic(false).
                onLoadingMusic(true);
            }
        } else {
            // When no new track was asked for, the service is started only if none is active;
            // otherwise the track already playing keeps going untouched.
            if (GlobalVariable.getInstance().getPlayer() == null || GlobalVariable.getInstance().getPlayer().getMediaPlayer() == null) {
                //Service is not active
                //Create a NEW service
                Log.i("PlayerLog", "startService");
                Intent playerIntent = new Intent(this, MediaPlayerService.class);
                playerIntent.setAction("com.sample.audioplayer.startforeground");
                playerIntent.putExtra("INDEX_MUSIC", audioIndex);
                startService(playerIntent);
                onLoadingMusic(true);
            }
        }
        // Resets the bar to 0 and schedules the poller; in the reopen case fetchDataFromService
        // sets the real position later.
        seekBarMusic.setProgress(0);
        updateProgressBar();
    }

    /**
     * Linear scan by id. It returns the position of the first match, so with duplicate ids only
     * the first is seen, and it returns -1 for a null list or no match.
     */
    private int checkAudioInListFavouriteAudio(int id) {
        ArrayList<Audio> listAudio = GlobalVariable.getInstance().getListFavouriteAudio(this);
        if (listAudio != null) {
            for (int i = 0; i < listAudio.size(); i++) {
                if (listAudio.get(i).getId() == id)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as checkAudioInListFavouriteAudio, over the list from getListFavouriteAudioNewest.
     */
    private int checkAudioInListFavouriteAudioNewest(int id) {
        ArrayList<Audio> listAudio = GlobalVariable.getInstance().getListFavouriteAudioNewest(this);
        if (listAudio != null) {
            for (int i = 0; i < listAudio.size(); i++) {
                if (listAudio.get(i).getId() == id)
                    return i;
            }
        }
        return -1;
    }

    //------------------------------ HANDLE ProgressBar ------------------------------//
    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first tick comes after 1000 ms; from then on the task reschedules itself every 200
        // ms.
        handler.postDelayed(updateTimeTask, 1000);
    }

    /**
     * Runnable that refreshes the timers and the seekbar
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            // Reads the position only while playing, so a paused track keeps its last shown times.
            // The task reschedules itself either way, and only removeCallbacks stops it.
            if (_player != null && _player.getMediaIsPlaying()) {
                long totalDuration = _player.getMediaPlayer().getDuration();
                long currentDuration = _player.getMediaPlayer().getCurrentPosition();

                // Displaying Total Duration time
                textViewTimerEnd.setText("" + Utilities.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                textViewTimerStart.setText("" + Utilities.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);
                // The value lands on the 0..100 scale set in initLayout.
                seekBarMusic.setProgress(progress);
            }
            // Running this thread after 200 milliseconds
            handler.postDelayed(this, 200);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the poller while the user drags, so the poll does not snap the thumb back to the
        // playing position.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(updateTimeTask);
        // Converts the 0..100 thumb position into milliseconds of the current track before
        // seeking, then restarts the poller through updateProgressBar.
        int totalDuration = _player.getMediaPlayer().getDuration();
        int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        _player.controlSeekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    //------------------------------ HANDLE Observer Player ------------------------------//
    private void fetchDataFromService() {
        // Reached only in the reopen case; the index comes from the service rather than the
        // intent, so the screen shows what is actually playing.
        index = _player.getAudioIndex();
        //region---POST NOTICATION TO CHANGE MUSIC--//
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("prevIndex", _player.getPrevAudioIndex());
        // Posts the same event and bundle keys as onPlayMusic, carrying the service's current and
        // previous indexes.
        NotificationManager.getInstance().postNotification(1, this, bundle);
        //endregion

        textViewSongTitle.setText(audioList.get(index).getTitle());
        textViewAuthorTitle.setText(audioList.get(index).getAuthor().getUserName());
        if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost || GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
            if (checkAudioInListFavouriteAudio(audioList.get(index).getId()) >= 0)
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
            else
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);

        } else {
            if (checkAudioInListFavouriteAudioNewest(audioList.get(index).getId()) >= 0)
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
            else
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
        }

        // The play/pause icon follows the service's state at connect time, because no onPlayMusic
        // or onResumeMusic callback arrived for playback already under way.
        if (_player.getMediaIsPlaying()) {
            imageButtonPlayPause.setImageResource(R.drawable.player_button_pause);

        } else {
            imageButtonPlayPause.setImageResource(R.drawable.player_button_play);
        }

        //region---Init Data viewpager--//
        long totalDuration = 0;
        long currentDuration = 0;
        // With no media player both times stay 0, so the timers show zero and the bar reflects an
        // empty track.
        if (_player.getMediaPlayer() != null) {
            totalDuration = _player.getMediaPlayer().getDuration();
            currentDuration = _player.getMediaPlayer().getCurrentPosition();
        }

        // Displaying Total Duration time
        textViewTimerEnd.setText("" + Utilities.milliSecondsToTimer(totalDuration));
        // Displaying time completed playing
        textViewTimerStart.setText("" + Utilities.milliSecondsToTimer(currentDuration));

        // Updating progress bar
        int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);
        // Sets the bar once here; the poller keeps it current afterwards.
        seekBarMusic.setProgress(progress);

        ((MusicPlayer2Fragment) viewPagerMusciPlayerAdapter.getItem(1)).setImageResource(audioList.get(index).getArtworkURL());
        //endregion

    }

    @Override
    public void onLoadingMusic(boolean isLoading) {
        if (isLoading) {
            // INVISIBLE rather than GONE keeps the header from shifting when the spinner shows or
            // hides.
            progressBarLoadingMusic.setVisibility(View.VISIBLE);
        } else {
            progressBarLoadingMusic.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPauseMusic(int index) {
        // Shows the play icon while paused and forwards the paused index in a bundle to the
        // notification manager.
        imageButtonPlayPause.setImageResource(R.drawable.player_button_play);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        NotificationManager.getInstance().postNotification(2, this, bundle);
    }

    @Override
    public void onResumeMusic(int index) {
        // Mirror of onPauseMusic: shows the pause icon and posts its own event with the index.
        imageButtonPlayPause.setImageResource(R.drawable.player_button_pause);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        NotificationManager.getInstance().postNotification(3, this, bundle);
    }

    @Override
    public void onStopMusic() {

    }

    @Override
    public void onPlayMusic(int newIndex, int prevIndex) {
        // index is updated before the views, so favourite clicks act on the new track even if a
        // later step fails.
        index = newIndex;
        // A newIndex outside audioList throws at the first list access; the catch ends the update
        // silently and leaves any views already set as they are.
        try {
            imageButtonPlayPause.setImageResource(R.drawable.player_button_pause);
            textViewSongTitle.setText(audioList.get(index).getTitle());
            textViewAuthorTitle.setText(audioList.get(index).getAuthor().getUserName());
            if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost || GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
                if (checkAudioInListFavouriteAudio(audioList.get(index).getId()) >= 0)
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                else
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);

            } else {
                if (checkAudioInListFavouriteAudioNewest(audioList.get(index).getId()) >= 0)
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                else
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
            }
            ((MusicPlayer2Fragment) viewPagerMusciPlayerAdapter.getItem(1)).setImageResource(audioList.get(index).getArtworkURL());

            //----------------------------- Update Notification --------------------------------------------//
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putInt("prevIndex", prevIndex);
            // The notification gets both indexes, the same keys that fetchDataFromService sends.
            NotificationManager.getInstance().postNotification(1, this, bundle);

        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Takes an already decoded artwork bitmap and blurs it off the main thread before it becomes
     * the background.
     */
    public void onArtLoaded(Bitmap loadedImage) {

        // A new task is created per call, because an AsyncTask instance can be executed only once.
        setBlurredAlbumArt blurredAlbumArt = new setBlurredAlbumArt();
        blurredAlbumArt.execute(loadedImage);

    }

    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable bitmap = null;

            try {
                // Only the first bitmap is used, with 12 as the blur argument. Any exception
                // leaves the result null.
                bitmap = Utilities.createBlurredImageFromBitmap(loadedImage[0], getApplicationContext(), 12);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null result leaves the current background unchanged.
            if (result != null) {
                // When a background already exists, it cross-fades to the new one over 200 ms; the
                // first image is set directly because there is nothing to fade from.
                if (_imageViewBackground.getDrawable() != null) {
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[]{_imageViewBackground.getDrawable(), result});
                    _imageViewBackground.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    _imageViewBackground.setImageDrawable(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Gives other code the session id of the bound player, or -1 when no service is bound.
     */
    public static int getAudioSessionId() {
        if (_player != null)
            return _player.getAudioSessionId();
        else
            return -1;
    }

    //------------------------------ HANDLE AdMod ------------------------------//
    private void initAds() {
        // The ad object is created once per activity and reused by every later request and show.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();

    }

    private void requestNewInterstitial() {
        // The failure listener is set after loadAd and replaces any onAdClosed listener from
        // showInterstitial, so each new request restores the retry behaviour.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mNumberInterstitialAdLoadFailed++;
                // The count is checked after incrementing: the first failure makes 1 and retries,
                // the second makes 2 and stops.
                if (mNumberInterstitialAdLoadFailed <= NUMBER_LOAD_INTERSITITAL_FAILED) {
                    requestNewInterstitial();
                }
            }
        });
    }

    public void showInterstitial(boolean isFinish) {
        // nextInt(100) gives 0..99, and values 0..19 pick the ad path, so about one call in five
        // tries to show an ad.
        if(isFinish){
            Random randomGenerator = new Random();
            int numberRandom = randomGenerator.nextInt(100);
            if (numberRandom < 20) {
                // With an ad ready, finishing is deferred to onAdClosed. That listener also
                // requests the next ad before transformToBack closes the screen.
                if (mInterstitialAd.isLoaded()) {
                    mLogFireBase.logEventShowAds("MusicPlayerActivity");
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestNewInterstitial();
                            transformToBack();
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    // With no ad ready, a new load starts and the screen closes right away, so
                    // back is never blocked by a missing ad.
                    requestNewInterstitial();
                    transformToBack();
                }
            } else {
                transformToBack();
            }
        } else {
            // Same 20 in 100 odds as above, but this branch never finishes the screen; it only
            // shows or reloads the ad.
            Random randomGenerator = new Random();
            int numberRandom = randomGenerator.nextInt(100);
            if (numberRandom < 20) {
                if (mInterstitialAd.isLoaded()) {
                    mLogFireBase.logEventShowAds("MusicPlayerActivity");
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestNewInterstitial();
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    requestNewInterstitial();
                }
            }
        }

    }


}
