/*
 * Shows one list of audios in a RecyclerView, chosen by a page id, a tab id and a search text.
 * loadAudio picks the source from those ids. The device library is read by an AsyncTask,
 * favourites come from GlobalVariable, and every other page runs a Retrofit search whose query
 * text comes from the page id. Each source fills _audioListStorage with the full result, and
 * loadAudioEachTime copies it into the shown list _audioList 20 items at a time, again each time
 * the adapter asks for more. Tapping a row hands both lists to GlobalVariable and posts the tapped
 * index through NotificationManager, while resetPage switches the page and reloads.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.CustomTouchListener;
import musicapp.tubemusic.com.musicapp.DataLoader.AudioLoader;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.NotificationManager;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.SoundCloud;
import musicapp.tubemusic.com.musicapp.Utils.Connectivity;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListAudioFragment extends Fragment {
    /**
     * Matched in the same switch as the R.string page ids in loadAudio and in the tap handler, so
     * it must differ from every one of them; with it the query text is _stringSearch.
     */
    public static final int IDPAGE_ACTIVITY_SEARCH = -100000;
    /**
     * Tab ids. Tab 1 uses getService().getRecentTracks, and any other tab uses
     * getServiceNewest().getRecentTracksNewest. Tabs 1 and 2 pick the favourites list, and each of
     * the three maps to a TYPE_LIST_OF_AUDIO on tap. Only tab 3 reads the device library and gets
     * the sort menu.
     */
    public static final int TAG_ID_BEST_LISTENING = 1;
    public static final int TAG_ID_BEST_NEW = 2;
    public static final int TAG_ID_OFFLINE_ALL = 3;
    /**
     * Overlays for loading, no network and empty list. The load paths only ever show the
     * network-error and empty overlays, and resetPage is the one place that hides them again.
     */
    private FrameLayout _frameLayoutLoadingListMusic, _frameLayoutNetworkError, _frameLayoutListEmpty;
    /**
     * Set by newInstance, but not saved in onSaveInstanceState, so after the system recreates the
     * fragment initLayout takes it from getContext() instead.
     */
    private Context _context = null;
    private int _idTab = 0;
    private int _idPage = 0;
    private String _stringSearch = "";
    /**
     * Full result of the last load. loadAudioOfflines and resetPage replace this reference rather
     * than empty it, since the player may hold the old one.
     */
    private ArrayList<Audio> _audioListStorage = new ArrayList<Audio>();
    /**
     * The rows the adapter shows: a prefix of _audioListStorage grown in steps of 20. While more
     * rows are loading it ends in a null placeholder, which the tap handler and the delayed
     * load-more runnable both check for.
     */
    private ArrayList<Audio> _audioList = new ArrayList<Audio>();
    private RecyclerView _recyclerView;
    private RecyclerView_Adapter _recyclerViewAdapter;


    /**
     * Public and empty, so the framework can recreate the fragment; the tab, page and search text
     * then come back through onCreate.
     */
    public ListAudioFragment() {
    }

    public void setContext(Context context) {
        this._context = context;
    }

    public int getIDTab() {
        return _idTab;

    }

    public void setIDTab(int _idTab) {
        this._idTab = _idTab;
    }

    public int getIDPage() {
        return _idPage;
    }

    public void setIDPage(int idPage) {
        this._idPage = idPage;
    }

    public String getStringSearch() {
        return _stringSearch;
    }

    public void setStringSearch(String stringSearch) {
        this._stringSearch = stringSearch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates gets back the tab, page and search it showed.
        if (savedInstanceState != null) {
            _idTab = savedInstanceState.getInt("idTab");
            _idPage = savedInstanceState.getInt("idPage");
            _stringSearch = savedInstanceState.getString("stringSearch");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back; the context and both lists are not
        // saved, so a recreated fragment loads its data again.
        outState.putInt("idTab", _idTab);
        outState.putInt("idPage", _idPage);
        outState.putString("stringSearch", _stringSearch);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initLayout must run before loadAudio, because loadAudio and its callbacks use the
        // adapter and the overlay views that initLayout assigns.
        View rootView = inflater.inflate(R.layout.recyclerview_fragment, container, false);
        initLayout(rootView);
        loadAudio();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the device-library tab asks for an options menu; onCreateOptionsMenu checks the tab
        // again before inflating the sort menu.
        if (_idTab == TAG_ID_OFFLINE_ALL) {
            this.setHasOptionsMenu(true);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (_idTab == TAG_ID_OFFLINE_ALL) {
            inflater.inflate(R.menu.song_sort_by, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        StorageUtil storageUtil;
        // Each sort item stores a MediaStore ORDER BY string through StorageUtil and then calls
        // loadAudio; the string is not passed along here. On the on-device page, loadAudioOfflines
        // replaces the stored list and clears _audioList, so the list starts over at its first 20
        // rows.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                storageUtil = new StorageUtil(getContext());
                storageUtil.storeAudioSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                loadAudio();
                return true;
            case R.id.menu_sort_by_za:
                storageUtil = new StorageUtil(getContext());
                // Appending " DESC" reverses the default order used for A to Z.
                storageUtil.storeAudioSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                loadAudio();
                return true;
            case R.id.menu_sort_by_year:
                storageUtil = new StorageUtil(getContext());
                storageUtil.storeAudioSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                loadAudio();
                return true;
            case R.id.menu_sort_by_duration:
                storageUtil = new StorageUtil(getContext());
                storageUtil.storeAudioSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                loadAudio();
                return true;
            case R.id.menu_sort_by_artist:
                storageUtil = new StorageUtil(getContext());
                storageUtil.storeAudioSortOrder(MediaStore.Audio.Media.ARTIST);
                loadAudio();
                return true;
            case R.id.menu_sort_by_album:
                storageUtil = new StorageUtil(getContext());
                storageUtil.storeAudioSortOrder(MediaStore.Audio.Media.ALBUM);
                loadAudio();
                return true;
            default:
                // Items not handled here go to the superclass, and its result is returned.
                return super.onOptionsItemSelected(item);
        }

    }

    private void initLayout(View rootView) {
        // Covers fragments that were recreated or built without newInstance, where setContext was
        // never called.
        if (_context == null) {
            _context = this.getContext();
        }

        //Init layout progressbar loading data
        _frameLayoutLoadingListMusic = (FrameLayout) rootView.findViewById(R.id.layout_progressbar_loading_listmusic);
        // All three overlays start hidden; loadAudio or its callbacks then show whichever one fits
        // the outcome.
        _frameLayoutLoadingListMusic.setVisibility(View.GONE);

        //Init layout message for network error
        _frameLayoutNetworkError = (FrameLayout) rootView.findViewById(R.id.layout_network_error);
        _frameLayoutNetworkError.setVisibility(View.GONE);

        //Init layuot for message list empty
        _frameLayoutListEmpty = (FrameLayout) rootView.findViewById(R.id.layout_list_empty);
        _frameLayoutListEmpty.setVisibility(View.GONE);

        _recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_context);
        _recyclerView.setLayoutManager(layoutManager);


        // specify an adapter
        _recyclerViewAdapter = new RecyclerView_Adapter(_audioList, this._context, _recyclerView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MAINVIEW);
        // The adapter is built with _audioList. The code here changes that list and then tells the
        // adapter through notify calls, so each add, clear or remove needs a matching notify.
        _recyclerView.setAdapter(_recyclerViewAdapter);
        // Appends a null placeholder row, waits 1000 ms on the main thread, removes it, then
        // appends the next 20 items. For example, with 45 stored and 20 shown, the list goes to 21
        // rows with the null, then 40 after the delay, then 45 on the next request.
        _recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The trailing null marks the loading row, and code that reads _audioList skips or
                // strips it.
                _audioList.add(null);
                _recyclerViewAdapter.notifyItemInserted(_audioList.size() - 1);

                //Load more data for reyclerview
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Remove loading item
                        if (_audioList.size() > 0) {
                            // The placeholder is removed only if it is still last, because a
                            // reload during the delay may have cleared the list. For example, with
                            // 21 rows the null at index 20 is removed, size becomes 20, and
                            // notifyItemRemoved(20) reports the old index.
                            if (_audioList.get(_audioList.size() - 1) == null) {
                                _audioList.remove(_audioList.size() - 1);
                                _recyclerViewAdapter.notifyItemRemoved(_audioList.size());
                            }

                        }

                        //Load data each time
                        boolean loadData = loadAudioEachTime();
                        // The whole list is refreshed only when rows were added, but setLoaded
                        // runs either way to end this load-more round.
                        if (loadData) _recyclerViewAdapter.notifyDataSetChanged();


                        //update statue loaded
                        _recyclerViewAdapter.setLoaded();
                    }
                }, 1000);
            }
        });

        //set click for each item of the reyclerview
        _recyclerView.addOnItemTouchListener(new CustomTouchListener(_context, new onItemClickListener() {
            @Override
            public void onClick(View view, int index) {
                //Waiting audio list load onto recyclerview
                if (_audioList.get(index) == null) return;


                // The on-device page starts playback with no network check, while every other page
                // needs a connection and only shows a toast when offline.
                switch (_idPage) {
                    case R.string.navigation_view_item_on_deivce:
                        //play all local audios
                        ArrayList<Audio> audioArrayListTemp = new ArrayList<Audio>(_audioList);
                        // The trailing null placeholder is dropped from the copy, so the list
                        // handed on holds only audios. The tapped index still lines up, since only
                        // the last element can be removed.
                        if (audioArrayListTemp.get(audioArrayListTemp.size() - 1) == null)
                            audioArrayListTemp.remove(audioArrayListTemp.size() - 1);
                        // The copy of the shown rows becomes the play list, and the full result,
                        // the _audioListStorage reference itself, goes along as the storage list.
                        // For a tab id other than 1, 2 or 3 no setTypeListAudio call is made.
                        GlobalVariable.getInstance().setListAudioPassing(audioArrayListTemp, _context);
                        GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _context);
                        if (_idTab == TAG_ID_BEST_LISTENING)
                            GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost);
                        else if (_idTab == TAG_ID_BEST_NEW)
                            GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListNewest);
                        else if (_idTab == TAG_ID_OFFLINE_ALL)
                            GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline);

                        //Post event Pressed Item on Recyclerview
                        Bundle data = new Bundle();
                        // The index is the row position in _audioList, which is also its position
                        // in the copy handed to GlobalVariable.
                        data.putInt("index", index);
                        NotificationManager.getInstance().postNotification(4, this, data);
                        break;
                    default:
                        //play all online audios
                        if (Connectivity.isConnected(_context)) {   //Check network connection
                            // Same steps as the on-device branch, run only after the connectivity
                            // check passes.
                            ArrayList<Audio> audioArrayList = new ArrayList<Audio>(_audioList);
                            if (audioArrayList.get(audioArrayList.size() - 1) == null)
                                audioArrayList.remove(audioArrayList.size() - 1);
                            GlobalVariable.getInstance().setListAudioPassing(audioArrayList, _context);
                            GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _context);
                            if (_idTab == TAG_ID_BEST_LISTENING)
                                GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost);
                            else if (_idTab == TAG_ID_BEST_NEW)
                                GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListNewest);
                            else if (_idTab == TAG_ID_OFFLINE_ALL)
                                GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline);

                            //Post event Pressed Item on Recyclerview
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", index);
                            NotificationManager.getInstance().postNotification(4, this, bundle);
                        } else {
                            // Offline: nothing is handed to GlobalVariable and no event is posted.
                            Toast.makeText(_context, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                        break;
                }


            }
        }));


    }

    /**
     * Reads the device library off the main thread in doInBackground, then updates the lists and
     * the adapter on the main thread in onPostExecute. The String argument and result carry no
     * data.
     */
    private class loadAudioOfflines extends AsyncTask<String, Void, String> {
        /**
         * Stays null if the fragment has no activity or the query throws SecurityException;
         * onPostExecute then keeps the previous lists.
         */
        ArrayList<Audio> _loadedAudios = null;

        @Override
        protected String doInBackground(String... strings) {
            // getActivity() is null once the fragment is detached, and then nothing is loaded.
            if (getActivity() != null) {
                try {
                    // Runs on the worker thread into a new list. onPostExecute swaps it in on the
                    // UI thread, so the lists the adapter and the player hold never change under
                    // them.
                    _loadedAudios = AudioLoader.getAllAudios(getActivity());
                } catch (SecurityException e) {
                    // The permission was taken back: resets the stored flag, so later loads skip
                    // the device query and show the empty layout.
                    new StorageUtil(_context).storeReadExternalPermission(false);
                }
            }//if (getActivity() != null)

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a successful load replaces the lists. For example, with 53 audios loaded,
            // setTotalAudio gets 53 and loadAudioEachTime shows rows 0 to 19. After a failed load
            // the old lists stay, and the adapter is still refreshed.
            if (_loadedAudios != null) {
                _audioList.clear();
                _audioListStorage = _loadedAudios;
            }
            _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
            loadAudioEachTime();
            _recyclerViewAdapter.notifyDataSetChanged();

            //Check audio list has data or not ?
            if (_audioListStorage.size() == 0) {
                showLayoutListEmpty(true);
            }

        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Three branches by page. The on-device page loads the library only for tab 3, and the
     * favourite page loads only for tabs 1 and 2 and only when connected. Every other page runs a
     * network search, which is the only path that shows the loading overlay.
     */
    private void loadAudio() {
        if (_idPage == R.string.navigation_view_item_on_deivce) {
            //Cheeck show music on your device
            if (_idTab == TAG_ID_OFFLINE_ALL) {
                //Get permission read external storage
                StorageUtil storageUtil = new StorageUtil(_context);
                // A false stored flag skips the device query entirely and only shows the empty
                // overlay if nothing is stored yet.
                boolean permission = storageUtil.loadStoreReadExternalPermission();
                if (permission) {
                    try {
                        // execute only starts the task, so this catch only sees a
                        // SecurityException thrown on this thread while starting it; one raised by
                        // the query itself is caught inside doInBackground.
                        new loadAudioOfflines().execute("");

                    } catch (SecurityException e) {
                        new StorageUtil(_context).storeReadExternalPermission(false);

                        //Check audio list has data or not ?
                        if (_audioListStorage.size() == 0) {
                            showLayoutListEmpty(true);
                        }
                    }
                } else {

                    //Check audio list has data or not ?
                    if (_audioListStorage.size() == 0) {
                        showLayoutListEmpty(true);
                    }
                }
            }

        } else if (_idPage == R.string.navigation_view_item_favourite) {
            // A connection is required here even though the list comes from GlobalVariable;
            // without one, only the network-error overlay is shown.
            if (Connectivity.isConnected(_context)) {
                if (_idTab == TAG_ID_BEST_LISTENING) {
                    // Both lists are emptied, the stored list is refilled from the most-listened
                    // favourites, and the first 20 are shown; the notify only runs if at least one
                    // item was added.
                    _audioList.clear();
                    _audioListStorage.clear();
                    _audioListStorage.addAll(GlobalVariable.getInstance().getListFavouriteAudio(_context));
                    _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
                    boolean loadData = loadAudioEachTime();
                    if (loadData) _recyclerViewAdapter.notifyDataSetChanged();

                    //Check audio list has data or not ?
                    if (_audioListStorage.size() == 0) {
                        showLayoutListEmpty(true);
                    }

                } else if (_idTab == TAG_ID_BEST_NEW) {
                    // Same as tab 1, but fed from the newest favourites list.
                    _audioList.clear();
                    _audioListStorage.clear();
                    _audioListStorage.addAll(GlobalVariable.getInstance().getListFavouriteAudioNewest(_context));
                    _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
                    boolean loadData = loadAudioEachTime();
                    if (loadData) _recyclerViewAdapter.notifyDataSetChanged();

                    //Check audio list has data or not ?
                    if (_audioListStorage.size() == 0) {
                        showLayoutListEmpty(true);
                    }
                }
            } else {
                showLayoutNetworkError(true);
            }

        } else {
            //Check Internet Connection
            if (Connectivity.isConnected(this._context)) {
                // Shown before the request; every callback path, success, error code or failure,
                // hides it again.
                showLayoutLoadingListMusic(true);
                String querysearch;
                // Maps each page id to fixed query text. The search page uses _stringSearch, and
                // any id not listed falls to the default text.
                switch (_idPage) {
                    case R.string.navigation_view_item_home:
                        querysearch = "best music";
                        break;
                    case IDPAGE_ACTIVITY_SEARCH:
                        querysearch = _stringSearch;
                        break;
                    case R.string.navigation_view_item_foreign_korea:
                        querysearch = "k-pop songs";
                        break;
                    case R.string.navigation_view_item_foreign_china:
                        querysearch = "chinese songs";
                        break;
                    case R.string.navigation_view_item_foreign_indie:
                        querysearch = "indie songs";
                        break;
                    case R.string.navigation_view_item_foreign_latin:
                        querysearch = "latin ";
                        break;
                    case R.string.navigation_view_item_foreign_spain:
                        querysearch = "spain";
                        break;
                    case R.string.navigation_view_item_country_alternative:
                        querysearch = "country alternative";
                        break;
                    case R.string.navigation_view_item_country_americana:
                        querysearch = "country americana";
                        break;
                    case R.string.navigation_view_item_country_bluegrass:
                        querysearch = "country bluegrass songs";
                        break;
                    case R.string.navigation_view_item_country_traditional_country:
                        querysearch = "traditional country songs";
                        break;
                    case R.string.navigation_view_item_country_urban_cowboy:
                        querysearch = "urban cowboy";
                        break;
                    case R.string.navigation_view_item_electronic_2tep:
                        querysearch = "electronic 2step";
                        break;
                    case R.string.navigation_view_item_electronic_ambient:
                        querysearch = "electronic ambient";
                        break;
                    case R.string.navigation_view_item_electronic_downtempo:
                        querysearch = "electronic downtempo";
                        break;
                    case R.string.navigation_view_item_electronic_drum_bass:
                        querysearch = "electronic drum bass";
                        break;
                    case R.string.navigation_view_item_electronic_electro:
                        querysearch = "electronic electro songs";
                        break;
                    case R.string.navigation_view_item_other_reggae:
                        querysearch = "reggae songs";
                        break;
                    case R.string.navigation_view_item_other_easy_listening:
                        querysearch = "easy listening";
                        break;
                    case R.string.navigation_view_item_other_world_music:
                        querysearch = "world music mix";
                        break;
                    case R.string.navigation_view_item_other_rbsoul:
                        querysearch = "r&b soul songs";
                        break;
                    case R.string.navigation_view_item_online_jazz:
                        querysearch = "jazz music";
                        break;
                    case R.string.navigation_view_item_other_pop:
                        querysearch = "pop songs";
                        break;
                    case R.string.navigation_view_item_other_rock:
                        querysearch = "rock songs";
                        break;
                    case R.string.navigation_view_item_other_soundtrack:
                        querysearch = "soundtrack songs";
                        break;
                    case R.string.navigation_view_item_other_hiphop_rap:
                        querysearch = "hip hop";
                        break;
                    case R.string.navigation_view_item_classical_avant_garde:
                        querysearch = "classical avant garde";
                        break;
                    case R.string.navigation_view_item_classical_baroque:
                        querysearch = "classical baroque songs";
                        break;
                    case R.string.navigation_view_item_classical_chamber:
                        querysearch = "best classical chamber";
                        break;
                    case R.string.navigation_view_item_classical_chant:
                        querysearch = "classical chant";
                        break;
                    case R.string.navigation_view_item_classical_choral:
                        querysearch = "classical choral";
                        break;
                    case R.string.navigation_view_item_classical_romantic:
                        querysearch = "classical romantic songs";
                        break;
                    case R.string.navigation_view_item_classical_wedding_music:
                        querysearch = "wedding";
                        break;
                    case R.string.navigation_view_item_dance_club:
                        querysearch = "dance club";
                        break;
                    case R.string.navigation_view_item_dance_dance_edm:
                        querysearch = "dance edm songs";
                        break;
                    case R.string.navigation_view_item_dance_deep_house:
                        querysearch = "dance deep house songs";
                        break;
                    case R.string.navigation_view_item_dance_dubstep:
                        querysearch = "dance dubstep";
                        break;
                    case R.string.navigation_view_item_dance_house:
                        querysearch = "dance house";
                        break;
                    case R.string.navigation_view_item_dance_techno:
                        querysearch = "dance techno";
                        break;
                    case R.string.navigation_view_item_dance_trance:
                        querysearch = "dance trance";
                        break;
                    case R.string.navigation_view_item_dance_trap:
                        querysearch = "dance trap";
                        break;
                    default:
                        querysearch = "nhac moi nhat";
                        break;
                }

                // The two requests differ in service, method, duration value and fixed string
                // argument; the handling of their results is the same.
                if (_idTab == TAG_ID_BEST_LISTENING) {
                    int durationAudio = 1800000;
                    // enqueue runs the request in the background, and on Android Retrofit delivers
                    // these callbacks on the main thread, so they may touch views and the adapter.
                    SoundCloud.getService().getRecentTracks(querysearch, durationAudio, "2017-01-01 00:00:00").enqueue(new Callback<List<Audio>>() {
                        @Override
                        public void onResponse(Call<List<Audio>> call, Response<List<Audio>> response) {
                            if (response.isSuccessful()) {
                                List<Audio> _songList = response.body();
                                showLayoutLoadingListMusic(false);

                                // The shown list and the stored list are both emptied, the stored
                                // list is refilled in place, and the first 20 are shown. For
                                // example, 35 results give setTotalAudio(35) and rows 0 to 19,
                                // with rows 20 to 34 left for load-more.
                                _audioList.clear();
                                _audioListStorage.clear();
                                _audioListStorage.addAll(_songList);
                                _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());

                                // Logs each title with its creation time under the AppLog tag.
                                Log.i("AppLog", "Best Listening");
                                for (int i = 0; i < _songList.size(); i++) {
                                    Log.i("AppLog", "Song name:" + _songList.get(i).getTitle() + "Create at:" + _songList.get(i).getCreateAt());
                                }

                                // Notified even for an empty result, since the old rows are gone.
                                loadAudioEachTime();
                                _recyclerViewAdapter.notifyDataSetChanged();

                                //Check audio list has data or not ?
                                if (_audioListStorage.size() == 0) {
                                    showLayoutListEmpty(true);
                                }
                            } else {
                                // An error code leaves both lists as they were; the empty overlay
                                // appears only if nothing was stored before.
                                Log.d(ContentValues.TAG, "Error code " + response.code());
                                showLayoutLoadingListMusic(false);

                                //Check audio list has data or not ?
                                if (_audioListStorage.size() == 0) {
                                    showLayoutListEmpty(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Audio>> call, Throwable t) {
                            // Log error here since request failed
                            Log.d(ContentValues.TAG, "Error code " + t.getMessage());
                            // A failed request is handled like an error code: the loading overlay
                            // is hidden and the lists are kept.
                            showLayoutLoadingListMusic(false);

                            //Check audio list has data or not ?
                            if (_audioListStorage.size() == 0) {
                                showLayoutListEmpty(true);
                            }
                        }
                    });
                } else {
                    // Any tab other than 1 uses the second service with its own duration value and
                    // fixed string argument.
                    int durationAudio = 240000;
                    SoundCloud.getServiceNewest().getRecentTracksNewest(querysearch, durationAudio, "2017-01-01 10:10:10").enqueue(new Callback<List<Audio>>() {
                        @Override
                        public void onResponse(Call<List<Audio>> call, Response<List<Audio>> response) {
                            if (response.isSuccessful()) {
                                List<Audio> _songList = response.body();
                                showLayoutLoadingListMusic(false);

                                // Same refill as the first request: both lists emptied, the stored
                                // list filled in place, and the first 20 shown.
                                _audioList.clear();
                                _audioListStorage.clear();
                                _audioListStorage.addAll(_songList);
                                _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
                                loadAudioEachTime();
                                _recyclerViewAdapter.notifyDataSetChanged();

                                //Check audio list has data or not ?
                                if (_audioListStorage.size() == 0) {
                                    showLayoutListEmpty(true);
                                }
                            } else {
                                Log.d(ContentValues.TAG, "Error code " + response.code());
                                showLayoutLoadingListMusic(false);

                                //Check audio list has data or not ?
                                if (_audioListStorage.size() == 0) {
                                    showLayoutListEmpty(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Audio>> call, Throwable t) {
                            // Log error here since request failed
                            Log.d(ContentValues.TAG, "Error code " + t.getMessage());
                            showLayoutLoadingListMusic(false);

                            //Check audio list has data or not ?
                            if (_audioListStorage.size() == 0) {
                                showLayoutListEmpty(true);
                            }
                        }
                    });
                }

            } else {
                // Offline: the lists are left untouched and only the network-error overlay is
                // shown.
                showLayoutNetworkError(true);
            }

        }


    }

    /**
     * The page id must be set before loadAudio, since loadAudio reads it. The tab and search text
     * stay as they were. The rows are cleared and the adapter notified before loading, so old rows
     * do not stay on screen while the new request runs.
     */
    public void resetPage(int idPage) {
        //Update ID Page
        setIDPage(idPage);

        //Clear all data in the array before load new the audio list. The stored result gets a new
        // list, since the old one may have been handed on to the player.
        this._audioListStorage = new ArrayList<Audio>();
        // _audioList is cleared in place, since it is the list the adapter was built with.
        this._audioList.clear();
        this._recyclerViewAdapter.notifyDataSetChanged();
        this._recyclerView.removeAllViews();
        // All three overlays are hidden, because no load path hides the network-error or empty
        // overlay once it is shown.
        showLayoutLoadingListMusic(false);
        showLayoutNetworkError(false);
        showLayoutListEmpty(false);

        //Load new audio list
        loadAudio();
    }

    /**
     * Appends up to 20 stored items, starting at the current shown size, and returns true if any
     * were added. For example, with 40 shown and 45 stored it adds items 40 to 44; with 45 shown
     * it adds nothing and returns false. _audioList must not end in the null placeholder here, or
     * the start index would be off by one.
     */
    private boolean loadAudioEachTime() {
        boolean loadData = false;
        if (this._audioList.size() < this._audioListStorage.size()) {
            loadData = true;
            int index = this._audioList.size();
            int count = 0;
            while (count < 20 && index < this._audioListStorage.size()) {
                this._audioList.add(this._audioListStorage.get(index));
                index++;
                count++;
            }
        }

        return loadData;
    }


    /**
     * The overlay helpers only switch between VISIBLE and GONE. Their views are assigned in
     * initLayout, so they cannot be called before onCreateView.
     */
    private void showLayoutLoadingListMusic(boolean isLoading) {
        if (isLoading) {
            _frameLayoutLoadingListMusic.setVisibility(View.VISIBLE);
        } else {
            _frameLayoutLoadingListMusic.setVisibility(View.GONE);
        }
    }

    private void showLayoutNetworkError(boolean bVisible) {
        if (bVisible) {
            _frameLayoutNetworkError.setVisibility(View.VISIBLE);
        } else {
            _frameLayoutNetworkError.setVisibility(View.GONE);
        }
    }

    private void showLayoutListEmpty(boolean bVisible) {
        if (bVisible) {
            _frameLayoutListEmpty.setVisibility(View.VISIBLE);
        } else {
            _frameLayoutListEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the context, tab, page and search text through setters into fields, not through the
     * fragment arguments Bundle. onSaveInstanceState keeps the last three.
     */
    public static ListAudioFragment newInstance(Context context, int idTab, int idPage, String stringSearch) {
        // The context stored here lives only in the field; after a recreation initLayout falls
        // back to getContext().
        ListAudioFragment listAudioFragment = new ListAudioFragment();
        listAudioFragment.setContext(context);
        listAudioFragment.setIDTab(idTab);
        listAudioFragment.setIDPage(idPage);
        listAudioFragment.setStringSearch(stringSearch);
        return listAudioFragment;
    }
}
