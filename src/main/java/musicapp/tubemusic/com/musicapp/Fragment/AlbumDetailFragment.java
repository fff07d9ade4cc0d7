/*
 * Shows one device-stored album: its collapsing header, details text and blurred art background,
 * and its tracks in a RecyclerView. onCreateView loads the album by the id taken from the
 * arguments, then sets up the toolbar, details and track list in that order. _audioListStorage
 * holds every track in the current sort order and _audioList holds the shown prefix.
 * loadAudioEachTime moves the next chunk of up to twenty from the first list to the second on
 * first load, on load-more and after a sort change. Tapping a track hands both lists to
 * GlobalVariable and posts notification 4 with the tapped index.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.CustomTouchListener;
import musicapp.tubemusic.com.musicapp.DataLoader.AlbumAudioLoader;
import musicapp.tubemusic.com.musicapp.DataLoader.AlbumLoader;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.NotificationManager;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;
import musicapp.tubemusic.com.musicapp.Widget.CircleImageView;
import musicapp.tubemusic.com.musicapp.Widget.DividerItemDecoration;

public class AlbumDetailFragment extends Fragment {

    private CollapsingToolbarLayout _collapsingToolbarLayout;
    private Toolbar _toolbar;
    private TextView _albumTitle;
    private TextView _albumDetail;
    private CircleImageView _artistArt;
    private ImageView _albumArt;
    private RecyclerView _recycleView;
    private RecyclerView_Adapter _recycleViewAdapter;
    private Context _context;
    private ImageView _imageViewBackground;
    private AppBarLayout _appBarLayout;
    private Album _album;

    /**
     * Stays -1 until onCreate reads "album_id" from the arguments.
     */
    private int _albumID = -1;
    private boolean _loadFailed = false;
    /**
     * The shown prefix of _audioListStorage. While a load-more is pending it can end with a null
     * placeholder.
     */
    private ArrayList<Audio> _audioList = new ArrayList<>();
    /**
     * The full track list in the chosen order. A sort change replaces the reference instead of
     * changing the list in place.
     */
    private ArrayList<Audio> _audioListStorage = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _albumID = getArguments().getInt("album_id");
        }
        // Kept for the touch listener and for StorageUtil in the menu handler.
        _context = getActivity();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_detail_layout, container, false);

        _appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        _collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        _toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        _imageViewBackground = (ImageView) rootView.findViewById(R.id.imageViewBackground);
        _albumArt = (ImageView) rootView.findViewById(R.id.album_art);
        _artistArt = (CircleImageView) rootView.findViewById(R.id.artist_art);

        _albumTitle = (TextView) rootView.findViewById(R.id.album_title);
        _albumDetail = (TextView) rootView.findViewById(R.id.album_details);


        // "transition_name" is read only when the flag is set, matching newInstance, which stores
        // it only in that case. setTransitionName needs API 21, hence the TargetApi annotation.
        if (getArguments().getBoolean("transition"))
            _albumArt.setTransitionName(getArguments().getString("transition_name"));

        _recycleView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        _recycleView.setEnabled(false);
        _recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // The album must be loaded before setUpEverything, because both the toolbar title and the
        // details text read _album.
        _album = AlbumLoader.getAlbum(getActivity(), _albumID);
        setAlbumArt();
        setUpEverything();

        return rootView;
    }


    private void setAlbumArt() {
        // The image is cached in memory, the view is cleared before loading, and a default icon is
        // shown on failure. The success and failure callbacks both reach onArtLoaded, so the
        // background blur runs either way.
        ImageLoader.getInstance().displayImage(Utilities.getAlbumArtUri(_albumID).toString(), _albumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.icon_music_default).resetViewBeforeLoading(true).build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                _loadFailed = true;
                // fall back to a bundled drawable so the blurred background is still set
                Bitmap bm = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.background_default);
                onArtLoaded(bm);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                onArtLoaded(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

    }

    public void onArtLoaded(Bitmap loadedBitmap) {
        // A new task is created for each call because an AsyncTask instance can only be executed
        // once.
        setBlurredAlbumArt setBlurredAlbumArt = new setBlurredAlbumArt();
        setBlurredAlbumArt.execute(loadedBitmap);
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(_toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _collapsingToolbarLayout.setTitle(_album.getName());
    }

    private void setAlbumDetails() {
        // Gives the plural label for the track count. A year of 0 is left out. For example, with
        // year 2010 the details text becomes "<artist> - <songs label> - 2010".
        String songs = Utilities.makeLabel(getActivity(), R.plurals.Nsongs, _album.getAudioCount());
        String year = "";
        if (_album.getYear() != 0)
            year = " - " + String.valueOf(_album.getYear());
        _albumTitle.setText(_album.getName());
        _albumDetail.setText(_album.getNameArtist() + " - " + songs + year);
    }

    private void setUpAlbumSongs() {
        // The adapter is given _audioList itself, so changes made to that list appear after the
        // matching notify call.
        _recycleViewAdapter = new RecyclerView_Adapter(_audioList, getActivity(), _recycleView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MAINVIEW);

        _recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        _recycleView.setAdapter(_recycleViewAdapter);
        _recycleViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                _audioList.add(null);
                _recycleViewAdapter.notifyItemInserted(_audioList.size() - 1);

                // After one second, any placeholder is removed and the next chunk is appended.
                // setLoaded then lets the adapter fire load-more again, and this runs even when
                // nothing was appended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //   remove progress item
                        if(_audioList.size() > 0) {
                            // The placeholder is removed only if it is still the last item. After
                            // removal, size() equals its old position, which is why
                            // notifyItemRemoved is given size().
                            if (_audioList.get(_audioList.size() - 1) == null) {
                                _audioList.remove(_audioList.size() - 1);
                                _recycleViewAdapter.notifyItemRemoved(_audioList.size());
                            }
                        }
                        if (loadAudioEachTime()) {
                            _recycleViewAdapter.notifyDataSetChanged();
                        }
                        _recycleViewAdapter.setLoaded();
                    }
                }, 1000);
            }
        });

        _recycleView.addOnItemTouchListener(new CustomTouchListener(_context, new onItemClickListener() {
            @Override
            public void onClick(View view, int index) {

                if (_audioList.get(index) != null) {
                    // The list is copied so that dropping the trailing placeholder does not change
                    // what is shown. The item at index is non-null here, so the copy has at least
                    // one element.
                    ArrayList<Audio> arrTmp = new ArrayList<>(_audioList);

                    Audio lastAudio = arrTmp.get(arrTmp.size() - 1);
                    if (lastAudio == null) {
                        arrTmp.remove(arrTmp.size() - 1);
                    }
                    GlobalVariable.getInstance().setListAudioPassing(arrTmp, _context);

                    GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _context);
                    GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline);

                    Bundle bundle = new Bundle();
                    bundle.putInt("index",index);
                    // The index is the position in the shown list. It also matches the copy handed
                    // over, because the placeholder can only sit at the end.
                    NotificationManager.getInstance().postNotification(4, this, bundle);
                }
            }
        }));

        // On first setup the full list is read on the UI thread, and loadAudioEachTime then shows
        // its first chunk at once.
        _audioListStorage = AlbumAudioLoader.getAudioForAlbum(getActivity(), _albumID);
        _recycleViewAdapter.setTotalAudio(_audioListStorage.size());

        if (loadAudioEachTime()) {
            _recycleViewAdapter.notifyDataSetChanged();
        }
    }

    private void setUpEverything() {

        setupToolbar();
        setAlbumDetails();
        setUpAlbumSongs();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_song_sort_by, menu);
    }

    /**
     * Each sort option stores an ordering string through StorageUtil and then calls reloadAdapter
     * to read the tracks again. Any other item goes to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                new StorageUtil(_context).storeAlbumAudioSortOrder("title_key");

                reloadAdapter();
                break;
            case R.id.menu_sort_by_za:
                new StorageUtil(_context).storeAlbumAudioSortOrder("title_key DESC");

                reloadAdapter();
                break;
            case R.id.menu_sort_by_year:
                new StorageUtil(_context).storeAlbumAudioSortOrder("year DESC");

                reloadAdapter();
                break;
            case R.id.menu_sort_by_track_number:
                new StorageUtil(_context).storeAlbumAudioSortOrder("track, title_key");

                reloadAdapter();
                break;
            case R.id.menu_sort_by_duration:
                new StorageUtil(_context).storeAlbumAudioSortOrder("duration DESC");

                reloadAdapter();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the fragment with its arguments. The transition name is stored only when transition
     * is true.
     */
    public static AlbumDetailFragment newInstance(int albumID, boolean transition, String transition_name) {
        Bundle args = new Bundle();
        args.putInt("album_id", albumID);
        args.putBoolean("transition", transition);
        if (transition)
            args.putString("transition_name", transition_name);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reads the album's tracks again in the background, then resets paging so the first chunk of
     * the new list is shown.
     */
    private void reloadAdapter() {
        AsyncTask<Void,Void,Void> _asyncTask = new AsyncTask<Void, Void, Void>() {
            // Read off the UI thread and swapped in on it, so the shown list and the storage handed
            // to the player are never changed under them.
            ArrayList<Audio> _loadedAudios;

            @Override
            protected Void doInBackground(Void... voids) {
                _loadedAudios = AlbumAudioLoader.getAudioForAlbum(getActivity(), _albumID);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The shown list is emptied so that loadAudioEachTime starts again from index 0 of
                // the reloaded list.
                _audioList.clear();
                // The freshly read list replaces the old reference. Any list already handed to
                // GlobalVariable keeps the old contents.
                _audioListStorage = _loadedAudios;
                _recycleViewAdapter.setTotalAudio(_audioListStorage.size());

                // The return value is ignored. notifyDataSetChanged is needed either way, because
                // _audioList was just cleared.
                loadAudioEachTime();
                _recycleViewAdapter.notifyDataSetChanged();
            }
        };

        _asyncTask.execute();
    }
    /**
     * Appends up to twenty tracks from _audioListStorage, starting at the current size of
     * _audioList. It returns true when at least one could be added. Example with 45 stored tracks:
     * successive calls leave 20, 40 and then 45 shown, and the fourth call returns false.
     */
    private boolean loadAudioEachTime(){
        boolean result = false;

            if (_audioList.size() < _audioListStorage.size()) {
                int indexStart = _audioList.size();
                int deltasCount = 0;
                int totalAudioLoadMore = 20;
                // The loop stops after twenty items or at the end of storage, whichever comes
                // first.
                for (int index = indexStart; (totalAudioLoadMore > deltasCount && index < _audioListStorage.size()); ++index, ++deltasCount) {
                    _audioList.add(_audioListStorage.get(index));
                }
                result = true;
            }

        return result;
    }
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... loadedBitmap) {
            Drawable drawable = null;
            try {
                // If blurring throws, drawable stays null and onPostExecute leaves the background
                // unchanged.
                drawable = Utilities.createBlurredImageFromBitmap(loadedBitmap[0], getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null) {
                // When a background is already present, the new one cross-fades in over 200 ms.
                // Otherwise it is set directly.
                if (_imageViewBackground.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{_imageViewBackground.getDrawable(), drawable});
                    _imageViewBackground.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    _imageViewBackground.setImageDrawable(drawable);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

    }

}
