/*
 * Hosts the app's main screen: a navigation drawer of music categories, a fragment container, a
 * floating button that opens the music player, and an interstitial ad that may appear before the
 * player opens. onCreate counts the live instance, stores the launching intent's action and builds
 * the layout, and the layout setup ends by choosing the online or offline fragment from that
 * action. A drawer tap updates the static page ids and calls resetPage, which either queues a
 * fragment swap or resets the fragment in place. Opening the on-device page runs the read-storage
 * permission flow, whose result can reload the offline fragment. onDestroy lowers the shared count
 * and, at zero, may stop the player service and reset the page ids to home.
 */
package musicapp.tubemusic.com.musicapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Fragment.MainOfflineFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOnlineFragment;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

/**
 * Implements the permission result callback so the storage request issued by requestPermission is
 * answered in onRequestPermissionsResult.
 */
public class MainActivity extends AppCompatActivity implements
    ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
   * with any other code go to the superclass.
   */
  public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

  private static final String TAG = "MainActivity";

  /**
   * Retry limit for failed interstitial loads, compared with the failure counter after it is
   * incremented: the first failure (count 1) retries, and the second (count 2) stops retrying.
   */
  static final int NUMBER_LOAD_INTERSITITAL_FAILED = 1;

  /**
   * Static, so the selected page outlives this instance and a new MainActivity highlights the same
   * drawer item. Holds a string resource id that serves as the page key, the action bar title and
   * the logged category name.
   */
  public static int _idPage = R.string.navigation_view_item_home;
  /**
   * Page shown before the latest drawer change; resetPage compares it with _idPage to detect
   * entering or leaving the on-device page.
   */
  public static int _prevIdPage = R.string.navigation_view_item_home;

  SearchView _searchView;

  DrawerLayout _drawerLayout;

  FloatingActionButton _floatActionButton;

  ImageView _imageviewBackground;

  InterstitialAd _interstitialAd;

  /**
   * Value sent to MusicPlayerActivity as INDEX_MUSIC; the floating button sets -1 and the
   * notification callback sets the received index.
   */
  int _indexAudioWillPlay;

  /**
   * Fragment most recently created by one of the navigate runnables. resetPage resets it in place,
   * so it is not updated when the back stack pops.
   */
  Fragment _currentFragment;

  /**
   * Maps intent action strings to navigation runnables; loadEverything looks up the launching
   * action here.
   */
  Map<String, Runnable> _navigationMap = new HashMap<>();
  NavigationView _navigation;
  /**
   * Tracks the checked drawer item so the listener can uncheck it before checking the newly tapped
   * one.
   */
  MenuItem _currentSelectedItem;

  /**
   * Replaces the container content with a new online fragment and pushes the transaction under a
   * name, which the back stack listener prints.
   */
  Runnable _navigateOnline = new Runnable() {
    @Override public void run() {
      Fragment fragment = new MainOnlineFragment();
      _currentFragment = fragment;
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragment_container, fragment);
      ft.addToBackStack("FragmentOnline").commit();
    }
  };

  /**
   * Same as the online runnable but for the offline fragment, with its own back stack entry name.
   */
  Runnable _navigateOffline = new Runnable() {
    @Override public void run() {
      Fragment fragment = new MainOfflineFragment();
      _currentFragment = fragment;
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragment_container, fragment);
      ft.addToBackStack("FragmentOffline").commit();
    }
  };

  /**
   * Navigation queued by resetPage. The delayed callback reads this field when it fires, not when
   * it was posted.
   */
  Runnable _runnable;
  /**
   * Action of the intent that launched this activity. It is read once in onCreate and used only
   * for the first fragment choice.
   */
  String _action;

  /**
   * Number of back presses. It is only reset in onCreate, so after the first toast any later press
   * finishes the activity.
   */
  int _countNumberPressBackKey = 0;
  /**
   * Failure count shared by every interstitial load in this instance, reset only through initAds.
   */
  int _numberInterstitialAdLoadFailed = 0;

  LogFirebase _logFireBase;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_layout);

    // Counts live MainActivity instances. It goes up here and down in onDestroy, and at 0 or below
    // the player may be stopped.
    GlobalVariable.getInstance().setMainActivityCount(GlobalVariable.getInstance().getMainActivityCount() + 1);
    // Analytics logger used for category, ad, rating and play events throughout this activity.
    _logFireBase = new LogFirebase(this);

    // Read before initLayout because initLayout ends in loadEverything, which needs the action.
    _action = getIntent().getAction();
    _currentFragment = null;

    // The map must be filled before initLayout runs loadEverything. Otherwise every launch would
    // fall back to the online fragment.
    _navigationMap.put("navigate_online", _navigateOnline);
    _navigationMap.put("navigate_offline", _navigateOffline);

    initLayout();
    initAds();

    _countNumberPressBackKey = 0;
    _numberInterstitialAdLoadFailed = 0;

    // The static flag is cleared before the rating check, so later MainActivity creations skip it
    // while the flag stays false.
    if (RateThisApp.gCheckShowPopipRateApp) {
      RateThisApp.gCheckShowPopipRateApp = false;
      RateThisApp.onStart(this, _logFireBase);
      RateThisApp.showRateDialogIfNeeded(this);
    }
  }

  private void initLayout() {
    _drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    _imageviewBackground = (ImageView) findViewById(R.id.imageViewBackground);

    // Loads the bundled default background synchronously through the image loader's drawable
    // scheme, then blurs it off the main thread.
    Bitmap bitmapBackground = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.background_default);
    setBlurredAlbumArt blurredAlbumArt = new setBlurredAlbumArt();
    blurredAlbumArt.execute(bitmapBackground);

    _floatActionButton = (FloatingActionButton) findViewById(R.id.floatbutton);

    // The button opens the player with index -1, passing through the random ad check first.
    _floatActionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        _indexAudioWillPlay = -1;
        showInterstitial(true);
      }
    });

    _navigation = (NavigationView) findViewById(R.id.navigation_view);
    // A null tint list keeps each menu icon's own colours instead of tinting them.
    _navigation.setItemIconTintList(null);
    // Converts the static page string id into its menu item id so the drawer highlights the page
    // kept from earlier.
    _currentSelectedItem = _navigation.getMenu().findItem(Utilities.getIdItemNavigationByIdString(_idPage));
    _currentSelectedItem.setChecked(true);
    _navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The previous item is unchecked by hand because the listener returns false, so
        // NavigationView does not update the selection itself.
        _currentSelectedItem.setChecked(false);
        _currentSelectedItem = menuItem;
        _currentSelectedItem.setChecked(true);

        // Closes the drawer before any navigation. The page change itself is delayed in resetPage
        // when a fragment swap is needed.
        _drawerLayout.closeDrawers();
        // Every category case follows one pattern: tapping the current page does nothing,
        // otherwise the old page goes to _prevIdPage, the new one to _idPage, and resetPage runs.
        switch(id) {
          case R.id.navigation_item_home:
            if (_idPage != R.string.navigation_view_item_home) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_home;
              resetPage();
            }
            break;
          case R.id.navigation_item_favourite:
            if (_idPage != R.string.navigation_view_item_favourite) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_favourite;
              resetPage();
            }
            break;
          case R.id.navigation_item_on_device:
            if (_idPage != R.string.navigation_view_item_on_deivce) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_on_deivce;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_dance_edm:
            if (_idPage != R.string.navigation_view_item_dance_dance_edm) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_dance_edm;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_club:
            if (_idPage != R.string.navigation_view_item_dance_club) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_club;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_dubstep:
            if (_idPage != R.string.navigation_view_item_dance_dubstep) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_dubstep;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_techno:
            if (_idPage != R.string.navigation_view_item_dance_techno) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_techno;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_trance:
            if (_idPage != R.string.navigation_view_item_dance_trance) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_trance;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_deep_house:
            if (_idPage != R.string.navigation_view_item_dance_deep_house) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_deep_house;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_house:
            if (_idPage != R.string.navigation_view_item_dance_house) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_house;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_dance_trap:
            if (_idPage != R.string.navigation_view_item_dance_trap) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_dance_trap;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_electronic_2tep:
            if (_idPage != R.string.navigation_view_item_electronic_2tep) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_electronic_2tep;
              resetPage();
            }
            break;

          case R.id.navigation_view_item_electronic_ambient:
            if (_idPage != R.string.navigation_view_item_electronic_ambient) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_electronic_ambient;
              resetPage();
            }
            break;

          case R.id.navigation_view_item_electronic_drum_bass:
            if (_idPage != R.string.navigation_view_item_electronic_drum_bass) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_electronic_drum_bass;
              resetPage();
            }
            break;

          case R.id.navigation_view_item_electronic_downtempo:
            if (_idPage != R.string.navigation_view_item_electronic_downtempo) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_electronic_downtempo;
              resetPage();
            }
            break;

          case R.id.navigation_view_item_electronic_electro:
            if (_idPage != R.string.navigation_view_item_electronic_electro) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_electronic_electro;
              resetPage();
            }
            break;

          case R.id.navigation_view_item_classical_avant_garde:
            if (_idPage != R.string.navigation_view_item_classical_avant_garde) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_avant_garde;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_classical_baroque:
            if (_idPage != R.string.navigation_view_item_classical_baroque) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_baroque;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_classical_chamber:
            if (_idPage != R.string.navigation_view_item_classical_chamber) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_chamber;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_classical_chant:
            if (_idPage != R.string.navigation_view_item_classical_chant) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_chant;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_classical_choral:
            if (_idPage != R.string.navigation_view_item_classical_choral) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_choral;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_classical_romantic:
            if (_idPage != R.string.navigation_view_item_classical_romantic) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_romantic;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_classical_wedding_music:
            if (_idPage != R.string.navigation_view_item_classical_wedding_music) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_classical_wedding_music;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_country_alternative:
            if (_idPage != R.string.navigation_view_item_country_alternative) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_country_alternative;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_country_americana:
            if (_idPage != R.string.navigation_view_item_country_americana) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_country_americana;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_country_traditional_country:
            if (_idPage != R.string.navigation_view_item_country_traditional_country) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_country_traditional_country;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_country_bluegrass:
            if (_idPage != R.string.navigation_view_item_country_bluegrass) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_country_bluegrass;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_country_urban_cowboy:
            if (_idPage != R.string.navigation_view_item_country_urban_cowboy) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_country_urban_cowboy;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_online_jazz:
            if (_idPage != R.string.navigation_view_item_online_jazz) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_online_jazz;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_rbsoul:
            if (_idPage != R.string.navigation_view_item_other_rbsoul) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_rbsoul;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_hiphop_rap:
            if (_idPage != R.string.navigation_view_item_other_hiphop_rap) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_hiphop_rap;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_pop:
            if (_idPage != R.string.navigation_view_item_other_pop) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_pop;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_reggae:
            if (_idPage != R.string.navigation_view_item_other_reggae) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_reggae;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_rock:
            if (_idPage != R.string.navigation_view_item_other_rock) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_rock;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_soundtrack:
            if (_idPage != R.string.navigation_view_item_other_soundtrack) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_soundtrack;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_world_music:
            if (_idPage != R.string.navigation_view_item_other_world_music) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_world_music;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_other_easy_listening:
            if (_idPage != R.string.navigation_view_item_other_easy_listening) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_other_easy_listening;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_foreign_latin:
            if (_idPage != R.string.navigation_view_item_foreign_latin) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_foreign_latin;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_foreign_spain:
            if (_idPage != R.string.navigation_view_item_foreign_spain) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_foreign_spain;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_foreign_korea:
            if (_idPage != R.string.navigation_view_item_foreign_korea) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_foreign_korea;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_foreign_china:
            if (_idPage != R.string.navigation_view_item_foreign_china) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_foreign_china;
              resetPage();
            }
            break;
          case R.id.navigation_view_item_foreign_indie:
            if (_idPage != R.string.navigation_view_item_foreign_indie) {
              _prevIdPage = _idPage;
              _idPage = R.string.navigation_view_item_foreign_indie;
              resetPage();
            }
            break;
          // Rating logs an event and opens the store without changing _idPage or the fragment.
          case R.id.navigation_item_rateapp:
            _logFireBase.logEventRate("category");
            Utilities.openStore(MainActivity.this);
            break;
        }
        // Returning false means the tapped item is not shown as selected automatically; the manual
        // setChecked calls above handle that.
        return false;
      }
    });

    // Runs after the views are bound because the navigation runnables replace content in
    // R.id.fragment_container.
    loadEverything();
    addBackstackListener();
  }

  /**
   * Picks the first fragment from the launching action. For example, "navigate_offline" runs the
   * offline runnable, while a null or unmapped action such as a launcher start falls back to the
   * online one.
   */
  void loadEverything() {
    Runnable navigation = _navigationMap.get(_action);
    if (navigation != null) {
      navigation.run();
    } else {
      _navigateOnline.run();
    }
  }

  /**
   * Resets the failure counter, then creates the ad with its unit id and starts the first load.
   */
  private void initAds() {
    _numberInterstitialAdLoadFailed = 0;
    _interstitialAd = new InterstitialAd(this);
    _interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    requestNewInterstitial();
  }

  /**
   * Starts a load and installs a retry listener. That listener replaces any onAdClosed listener
   * set by showInterstitial, so every call restores retry-on-failure behaviour. Example: a first
   * failure makes the count 1, which is within the limit, so it reloads; a second failure makes it
   * 2 and loading stops.
   */
  private void requestNewInterstitial() {
    _interstitialAd.loadAd(new AdRequest.Builder().build());
    _interstitialAd.setAdListener(new AdListener() {
      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        _numberInterstitialAdLoadFailed ++;
        if (_numberInterstitialAdLoadFailed <= NUMBER_LOAD_INTERSITITAL_FAILED) {
          requestNewInterstitial();
        }
      }
    });
  }

  /**
   * nextInt(100) yields 0 to 99, so values 0 to 44 (45 of 100) try to show an ad. With
   * fromFloatButton true, the player always opens: after the ad closes if one was loaded, or at
   * once otherwise. With false, only the ad attempt happens.
   */
  private void showInterstitial(boolean fromFloatButton) {
    if (fromFloatButton) {
      int numberRandom = new Random().nextInt(100);
      if (numberRandom < 45) {
        if (_interstitialAd.isLoaded()) {
          _logFireBase.logEventShowAds("MainActivity");
          // Swaps in a close listener so the player opens only after the user dismisses the ad.
          // The close handler requests the next ad first, which reinstalls the retry listener.
          _interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
              requestNewInterstitial();
              transformToMusicPlayer();
            }
          });
          _interstitialAd.show();
        } else {
          // No ad is ready, so a new load starts and the player opens without waiting for it.
          requestNewInterstitial();
          transformToMusicPlayer();
        }
      } else {
        transformToMusicPlayer();
      }
    } else {
      int numberRandom = new Random().nextInt(100);
      if (numberRandom < 45) {
        if (_interstitialAd.isLoaded()) {
          _logFireBase.logEventShowAds("MainActivity");
          _interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
              requestNewInterstitial();
            }
          });
          _interstitialAd.show();
        } else {
          requestNewInterstitial();
        }
      }
    }
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onResume() {
    super.onResume();
    // Listens for notification id 4 only while resumed, because onPause unregisters it. The
    // handler takes "index" from the bundle (Bundle.getInt gives 0 when the key is absent) and
    // goes through the same ad path as the floating button.
    NotificationManager.getInstance().registerNotification(this, 4, new NotificationCallback() {
      @Override public void executeCallback(Object sender, int notificationId, Bundle userInfo) {
        int index = userInfo.getInt("index");
        _indexAudioWillPlay = index;
        showInterstitial(true);
      }
    });
    // Rechecked on every resume because the shared player can be created or cleared while this
    // activity is in the background. INVISIBLE keeps the button's layout space.
    if (GlobalVariable.getInstance().getPlayer() != null) {
      _floatActionButton.setVisibility(View.VISIBLE);
    } else {
      _floatActionButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override protected void onPause() {
    super.onPause();
    NotificationManager.getInstance().unregisterNotification(this);
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    // The equalizer entry appears only when Utilities reports an effects panel for this device.
    if (!Utilities.hasEffectsPanel(this)) {
      menu.removeItem(R.id.action_equalizer);
    }
    MenuItem searchItem = menu.findItem(R.id.menu_search);
    _searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    // Both handlers return false, so SearchView keeps its default behaviour. A submitted query
    // goes through the searchable configuration set below.
    _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        return false;
      }

      @Override public boolean onQueryTextChange(String newText) {
        return false;
      }
    });
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    // Binds the search field to SearchActivity's searchable configuration, so submitted queries
    // are delivered to that activity.
    _searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
    // Keeps the search field expanded rather than collapsed to an icon.
    _searchView.setIconifiedByDefault(false);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        // The home button opens the drawer only when a main fragment fills the container; on any
        // other fragment it pops the back stack.
        if (isNavigatingMain()) {
          _drawerLayout.openDrawer(GravityCompat.START);
        } else {
          getSupportFragmentManager().popBackStack();
        }
        break;
      case R.id.action_equalizer:
        NavigationUtil.navigateToEqualizer(this);
        break;
      case R.id.action_settings:
        // Settings shows only a toast and then falls through, returning the superclass result
        // instead of true.
        Toast.makeText(getApplicationContext(), "Coming soon", Toast.LENGTH_SHORT).show();
        // falls through to the default handling
      default:
        return super.onOptionsItemSelected(item);
    }
    // Reached only for the home and equalizer items, which are reported as handled.
    return true;
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Lowers the shared instance count raised in onCreate. Only when no instance remains does it
    // touch the player and the static pages.
    GlobalVariable.getInstance().setMainActivityCount(GlobalVariable.getInstance().getMainActivityCount() - 1);
    if (GlobalVariable.getInstance().getMainActivityCount() <= 0) {
      // The player service is stopped only when it is not running in the foreground, so playback
      // shown with a foreground notification continues.
      if (GlobalVariable.getInstance().getPlayer() != null &&
          !GlobalVariable.getInstance().getPlayer().getStartForground()) {
        GlobalVariable.getInstance().getPlayer().stopSelf();
      }
      // reset
      _idPage = R.string.navigation_view_item_home;
      _prevIdPage = R.string.navigation_view_item_home;
    }
  }

  @Override public void onBackPressed() {
    _countNumberPressBackKey ++;
    // The first press only shows the quit hint; every later press finishes the activity.
    if (_countNumberPressBackKey == 1) {
      Toast.makeText(this, R.string.key_back_quit, Toast.LENGTH_LONG).show();
    } else {
      finish();
    }
  }

  /**
   * Logs and titles the new page, then picks one of three actions. Entering on-device from another
   * page queues the offline fragment and asks for storage permission if the stored flag says it is
   * missing. Leaving on-device queues the online fragment. Otherwise, for example home to
   * favourite, the current fragment is reset in place.
   */
  private void resetPage() {
    _logFireBase.logEventChooseCategory(getResources().getString(_idPage));
    this.getSupportActionBar().setTitle(_idPage);
    _runnable = null;
    if (_idPage == R.string.navigation_view_item_on_deivce
        && _prevIdPage != R.string.navigation_view_item_on_deivce) {
      _runnable = _navigateOffline;
      if (!checkEnablePermission()) {
        // The permission request is made before the queued offline fragment runs, and the fragment
        // is created whatever the outcome.
        requestPermission(this);
      }
    } else if (_idPage != R.string.navigation_view_item_on_deivce
        && _prevIdPage == R.string.navigation_view_item_on_deivce) {
      _runnable = _navigateOnline;
    } else if (_currentFragment != null) {
      if (_currentFragment instanceof MainOnlineFragment) {
        ((MainOnlineFragment) _currentFragment).reset();
      } else if (_currentFragment instanceof MainOfflineFragment) {
        ((MainOfflineFragment) _currentFragment).reset();
      }
    }
    if (_runnable != null) {
      // The Handler binds to the calling thread's looper, the main thread here, so the fragment
      // transaction runs on the UI thread 350 ms later.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          _runnable.run();
        }
      }, 350);
    }
  }

  /**
   * Called after storage permission is granted so an offline fragment that is already showing
   * reloads. It does nothing for the online fragment or when no fragment exists.
   */
  private void resetPageOffline() {
    if (_currentFragment != null && _currentFragment instanceof MainOfflineFragment) {
      ((MainOfflineFragment) _currentFragment).reset();
    }
  }

  /**
   * Checks the fragment actually in the container, not _currentFragment, so it reflects the state
   * after back stack pops.
   */
  private boolean isNavigatingMain() {
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    return currentFragment instanceof MainOnlineFragment
        || currentFragment instanceof MainOfflineFragment;
  }

  /**
   * Blurs a bitmap with radius 12 in the background and shows the result in the background view on
   * the UI thread.
   */
  private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
    @Override protected void onPreExecute() {
    }

    @Override protected Drawable doInBackground(Bitmap... loadedImage) {
      Drawable bitmapDrawable = null;
      try {
        // Only the first bitmap passed to execute is used. Any exception is printed and yields
        // null, which leaves the background unchanged.
        bitmapDrawable = Utilities.createBlurredImageFromBitmap(loadedImage[0],
            getApplicationContext(), 12);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return bitmapDrawable;
    }

    @Override protected void onPostExecute(Drawable result) {
      if (result != null) {
        // If an image is already shown, it crossfades to the blurred one over 200 ms instead of
        // switching abruptly.
        if (_imageviewBackground.getDrawable() != null) {
          TransitionDrawable td = new TransitionDrawable(new Drawable[] {
              _imageviewBackground.getDrawable(), result
          });
          _imageviewBackground.setImageDrawable(td);
          td.startTransition(200);
        } else {
          _imageviewBackground.setImageDrawable(result);
        }
      }
    }
  }

  /**
   * Logs the back stack entry names on every change, newest first, because the loop runs from the
   * top index down to 0.
   */
  private void addBackstackListener() {
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override public void onBackStackChanged() {
        Log.i("AppTrace", "onBackStackChanged");
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        String data = "";
        for (int i = count - 1; i >= 0; --i) {
          FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
          data += entry.getName() + " \n";
        }
        Log.i("AppTrace", data);
      }
    });
  }

  /**
   * Both branches start MusicPlayerActivity with INDEX_MUSIC. A non-negative index is passed as is
   * and logs a play event; any negative value is sent as -1 without logging.
   */
  public void transformToMusicPlayer() {
    if (_indexAudioWillPlay >= 0) {
      // launch play activity
      _logFireBase.logEventChoosePlayMusic("lv_main_activity");
      Intent musicPlayerActivity = new Intent(getBaseContext(), MusicPlayerActivity.class);
      musicPlayerActivity.putExtra("INDEX_MUSIC", _indexAudioWillPlay);
      startActivity(musicPlayerActivity);
    } else {
      Intent intent = new Intent(MainActivity.this, MusicPlayerActivity.class);
      intent.putExtra("INDEX_MUSIC", -1);
      startActivity(intent);
    }
  }

  /**
   * Decides from the flag stored in StorageUtil, not from the system permission state. Below
   * Android M the permission is granted at install, so a false flag is rewritten to true and true
   * is returned. On M and later a false flag returns false.
   */
  public boolean checkEnablePermission() {
    // check if permission readExternal enable
    boolean result = true;
    boolean permissionEnable = new StorageUtil(this).loadStoreReadExternalPermission();
    if (!permissionEnable) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        result = false;
      } else {
        new StorageUtil(this).storeReadExternalPermission(true);
      }
    }
    return result;
  }

  public void requestPermission(final Activity activity) {
    Log.i("AppTrace", "requestPermission");
    // Runtime requests exist only from Android M; earlier versions just record the permission as
    // granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Log.i("AppTrace", "requestPermission >= 23");
      if (ContextCompat.checkSelfPermission(activity,
          Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        // Permission is not granted
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
            Manifest.permission.READ_EXTERNAL_STORAGE)) {
          // The system suggests an explanation, so a dialog is shown first and its OK button makes
          // the actual request.
          Log.i("AppTrace", "need show dialog explanation");
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              final Dialog dialog = new Dialog(activity);
              dialog.setContentView(R.layout.dialog_request_permission);
              // The title is styled with an HTML font tag via Html.fromHtml.
              dialog.setTitle(Html.fromHtml("<font color='#0000CC'>" + activity.getResources().getString(R.string.request_permission_title) + "</font>"));

              TextView text = (TextView) dialog.findViewById(R.id.text);
              text.setText(R.string.request_permission);

              Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
              dialogButton.setText(R.string.request_permission_button);
              dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  dialog.dismiss();
                  ActivityCompat.requestPermissions(activity,
                      new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                      MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
              });
              dialog.show();
            }
          });
        } else {
          // No explanation needed, we can request the permission.
          Log.i("AppTrace", "no need show dialog explanation");
          // The result of this request, or of the one from the dialog, arrives in
          // onRequestPermissionsResult with this request code.
          ActivityCompat.requestPermissions(activity,
              new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
              MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
      } else {
        // The permission is already granted, so only the stored flag is updated.
        new StorageUtil(activity).storeReadExternalPermission(true);
      }
    } else {
      new StorageUtil(activity).storeReadExternalPermission(true);
    }
  }

  @TargetApi(23)
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Handles only the storage request code. Success requires exactly one result equal to
    // PERMISSION_GRANTED; anything else, including an empty array from an interrupted request,
    // stores false.
    if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
      Log.d("AppTrace", "Received response for MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE permission request.");
      Log.d("AppTrace", "grantResults lenght "+ grantResults.length);
      for (int i = 0; i < grantResults.length; i ++ ) {
        Log.d("AppTrace", "grantResults[" + i + "] = " + grantResults[i]);
      }
      // Check if the only required permission has been granted
      if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.d("AppTrace", "READ_EXTERNAL_STORAGE permission has now been granted. Showing preview.");
        new StorageUtil(this).storeReadExternalPermission(true);
        // Reloads the offline fragment so it can read storage now that access is granted.
        resetPageOffline();
      } else {
        Log.d("AppTrace", "READ_EXTERNAL_STORAGE permission was NOT granted exit app.");
        // Only the stored flag changes here; the activity keeps running.
        new StorageUtil(this).storeReadExternalPermission(false);
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

}
