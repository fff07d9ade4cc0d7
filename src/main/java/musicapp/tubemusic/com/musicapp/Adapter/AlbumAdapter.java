/*
 * Displays albums in a RecyclerView as either grid cells or list rows; the style is read once from
 * StorageUtil in the constructor and fixed for the adapter's life. Binding fills in the name and
 * artist and loads the art through Universal Image Loader. In grid mode, loaded art is passed to
 * Palette to colour the footer and text, and a failed load resets them. A scroll listener
 * installed on the given RecyclerView calls the load-more listener when the end is near. The
 * caller must call setTotalAudio to enable it and setLoaded after each batch to re-arm it.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //load more
    private OnLoadMoreListener _onLoadMoreListener = null;
    private RecyclerView _recyclerView = null;
    /**
     * True from the moment the load-more callback fires until setLoaded is called, so further
     * scroll events cannot fire the callback again in the meantime.
     */
    private boolean _isLoading = false;
    /**
     * With a threshold of 1, loading starts once the last visible position is one short of the
     * item count. The other two fields are refreshed on every scroll event.
     */
    private int _visibleThreshold = 1, _totalAudioCount, _lastVisibleItem;
    /**
     * Stays 0 until setTotalAudio is called. The check then compares the item count against -1,
     * which never passes, so load-more stays off.
     */
    private int _totalAudio = 0;

    private ArrayList<Album> _arrayList;
    private Context _context;
    /**
     * Also decides whether the Palette tinting and the failure reset run during binding.
     */
    private boolean _isGrid;

    public AlbumAdapter(Context context, ArrayList<Album> arrayList, RecyclerView recyclerView)
    {
        _context = context;
        _arrayList = arrayList;
        _recyclerView = recyclerView;
        _isGrid = (new StorageUtil(context)).loadAlbumsInGrid();

        // Captured once, so the scroll listener keeps reading this manager. The cast requires the
        // RecyclerView to already have a LinearLayoutManager or a subclass of it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                _totalAudioCount = linearLayoutManager.getItemCount();
                _lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: with 20 items and last visible index 19, 20 <= 19 + 1 passes. At index
                // 18, 20 <= 19 fails.
                if (!_isLoading && _totalAudioCount <= _lastVisibleItem + _visibleThreshold)
                {
                    // With a total of 50, loading is requested only while fewer than 49 items are
                    // shown.
                    if(_totalAudioCount < _totalAudio -1)
                    {
                        // Set before the callback runs, so a scroll event raised during or after
                        // it cannot request the same batch twice.
                        _isLoading = true;
                        if(_onLoadMoreListener != null)
                            _onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Both layouts use the same holder class. The footer lookup can return null if a layout
        // lacks that id, which is why footer is null-checked before use.
        if(_isGrid)
        {
            View view_main = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_album_grid_layout, null);
            viewHolder = new AlbumHolder(view_main);
        }
        else
        {
            View view_main = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_album_list_layout, null);
            viewHolder = new AlbumHolder(view_main);
        }

        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof AlbumHolder) {
            Album album = _arrayList.get(position);

            final AlbumHolder albumHolder = (AlbumHolder) viewHolder;

            albumHolder.title.setText(album.getName());
            albumHolder.artist.setText(album.getNameArtist());

            // The art URI is built from the album ID by Utilities, not taken from the Album
            // object.
            Uri albumArtUri = Utilities.getAlbumArtUri(album.getID());
            // Views are reset before loading so a recycled holder does not show the previous
            // album's art during the 400 ms fade-in. The default music icon replaces art that
            // fails to load.
            ImageLoader.getInstance().displayImage(albumArtUri.toString(), albumHolder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .showImageOnFail(R.drawable.icon_music_default)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(_isGrid) {
                        // Palette generation is asynchronous, so the colours are applied later in
                        // onGenerated, not during binding.
                        new Palette.Builder(loadedImage).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {

                                // The vibrant swatch is preferred and the muted swatch is the
                                // fallback. If neither exists, the footer and text keep whatever
                                // colours they already had.
                                Palette.Swatch currentSwatch = palette.getVibrantSwatch();

                                if (currentSwatch != null) {
                                    int back_color = currentSwatch.getRgb();
                                    if(albumHolder.footer != null)
                                        albumHolder.footer.setBackgroundColor(back_color);

                                    // The swatch's title text colour is reduced to black or white
                                    // by Utilities.getBlackWhiteColor before being applied to both
                                    // labels.
                                    int text_color = Utilities.getBlackWhiteColor(currentSwatch.getTitleTextColor());
                                    albumHolder.title.setTextColor(text_color);
                                    albumHolder.artist.setTextColor(text_color);
                                } else {
                                    currentSwatch = palette.getMutedSwatch();
                                    if (currentSwatch != null) {
                                        int back_color = currentSwatch.getRgb();
                                        if(albumHolder.footer != null)
                                            albumHolder.footer.setBackgroundColor(back_color);

                                        int text_color = Utilities.getBlackWhiteColor(currentSwatch.getTitleTextColor());
                                        albumHolder.title.setTextColor(text_color);
                                        albumHolder.artist.setTextColor(text_color);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Clears the footer tint and sets the text to white, so a recycled grid cell
                    // whose art failed does not keep a previous album's palette.
                    if(_isGrid)
                    {
                        if(albumHolder.footer != null)
                            albumHolder.footer.setBackgroundColor(Color.TRANSPARENT);

                        if(_context != null)
                        {
                            // From API 23 the theme-aware getColor overload is used; older
                            // versions fall back to the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                albumHolder.title.setTextColor(_context.getResources().getColor(R.color.color_white, _context.getTheme()));
                                albumHolder.artist.setTextColor(_context.getResources().getColor(R.color.color_white, _context.getTheme()));
                            }
                            else
                            {
                                albumHolder.title.setTextColor(_context.getResources().getColor(R.color.color_white));
                                albumHolder.artist.setTextColor(_context.getResources().getColor(R.color.color_white));
                            }
                        }
                    }
                }
            });

            // The name includes the position so it matches the shared-element pair built in
            // onClick.
            if (Utilities.isLollipop()) {
                albumHolder.albumArt.setTransitionName("transition_album_art" + position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of failing.
        int count = 0;
        if(_arrayList != null)
        {
            count = _arrayList.size();
        }
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Registers itself as the click listener on the whole item view.
     */
    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView title;
        public TextView artist;
        public ImageView albumArt;
        public View footer;

        public AlbumHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.album_title);
            artist = (TextView) v.findViewById(R.id.album_artist);
            albumArt = (ImageView) v.findViewById(R.id.album_art);
            footer = v.findViewById(R.id.footer);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The album is looked up by the holder's current adapter position at click time, not
            // by the position it was bound with.
            Album album = _arrayList.get(getAdapterPosition());
            // Passes the album art view with the same position-based transition name set during
            // binding, so the next screen can animate from it.
            NavigationUtil.navigateToAlbum(_context, album.getID(), new Pair<View, String>(albumArt, "transition_album_art" + getAdapterPosition()));
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this._onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Call after new albums have been appended, otherwise no further load-more callbacks fire.
     */
    public void setLoaded()
    {
        this._isLoading = false;
    }

    public void setTotalAudio(int total)
    {
        _totalAudio = total;
    }
}
