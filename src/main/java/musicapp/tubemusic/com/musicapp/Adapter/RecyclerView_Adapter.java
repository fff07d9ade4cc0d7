/*
 * Displays audio tracks in one of two row styles, chosen at construction by TYPE, plus a loading
 * row shown for every null entry in the list. Artwork for local tracks is loaded through Universal
 * Image Loader, and other artwork through Picasso. In the music player style, each track's state
 * drives an equalizer view in its row. A scroll listener on the supplied RecyclerView requests
 * more rows through OnLoadMoreListener, gated by isLoading, setLoaded and setTotalAudio in the
 * same way as the album list.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selects which row layout non-null entries use. It is fixed for the adapter's life.
     */
    public enum TYPE {

        RECYCLER_ADAPTER_MAINVIEW, RECYCLER_ADAPTER_MUSICPLAYER,
    }

    /**
     * These three values link getItemViewType to onCreateViewHolder; both must agree on them.
     */
    private final int VIEW_TYPE_ITEM_MAIN = 0;
    private final int VIEW_TYPE_ITEM_MUSICPLAYER = 1;
    private final int VIEW_TYPE_LOADING = 2;

    private ArrayList<Audio> list;
    private Context context;

    //load more
    private OnLoadMoreListener onLoadMoreListener = null;
    private RecyclerView recyclerView = null;
    private boolean isLoading = false;
    /**
     * The threshold of 1 triggers loading when the last visible row is one short of the item
     * count. The other two are refreshed on every scroll event.
     */
    private int visibleThreshold = 1, totalAudioCount, lastVisibleItem;

    private TYPE type;

    private int totalAudio = 0;

    public RecyclerView_Adapter(ArrayList<Audio> list, Context context, RecyclerView recyclerView, TYPE type) {
        this.list = list;
        this.context = context;
        this.recyclerView = recyclerView;
        this.type = type;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                totalAudioCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.d("MusicApp", "totalAudioCount: " + totalAudioCount);
                Log.d("MusicApp", "lastVisibleItem: " + lastVisibleItem);

                // Example: with 10 rows and last visible index 9, 10 <= 9 + 1 passes. With a total
                // of 30, load-more then fires because 10 < 30.
                if (!isLoading && totalAudioCount <= (lastVisibleItem + visibleThreshold))
                {
                    // Loads while rows are still left in totalAudio; totalAudio is 0 until
                    // setTotalAudio is called, which keeps load-more off.
                    if(totalAudioCount < totalAudio)
                    {
                        // Raised before the callback so that repeated scroll events wait for
                        // setLoaded.
                        isLoading = true;
                        if(onLoadMoreListener != null)
                            onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {

        int result = VIEW_TYPE_ITEM_MAIN;
        // A null entry is always the loading row, whatever TYPE is set.
        if (list.get(position) == null)
            result = VIEW_TYPE_LOADING;
        else {
            switch (type)
            {

                case RECYCLER_ADAPTER_MAINVIEW:
                    break;

                case RECYCLER_ADAPTER_MUSICPLAYER:
                    result = VIEW_TYPE_ITEM_MUSICPLAYER;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns the three known view types, so one of these branches always
        // matches.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM_MAIN) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_layout, parent, false);
            holder = new AudioViewHolder(v);
        } else if (viewType == VIEW_TYPE_ITEM_MUSICPLAYER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_layout_media_player, parent, false);
            holder = new AudioViewHolderMusicPlayer(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_music, parent, false);
            holder = new LoadingViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AudioViewHolder) {
            AudioViewHolder vh = (AudioViewHolder) holder;

            vh.title.setText(list.get(position).getTitle());
            vh.author.setText(list.get(position).getAuthor().getUserName());
            // A zero duration hides the time label. INVISIBLE keeps its space so row layouts stay
            // aligned.
            if(list.get(position).getDuration() == 0)
                vh.time.setVisibility(View.INVISIBLE);
            else
            {
                // The duration in milliseconds is formatted by Utilities.milliSecondsToTimer and
                // shown after a fixed label prefix.
                vh.time.setText(" | Thời gian: " + Utilities.milliSecondsToTimer(list.get(position).getDuration()));
                vh.time.setVisibility(View.VISIBLE);
            }

            // An empty artwork URL starts no image load at all.
            if(!"".equals(list.get(position).getArtworkURL()))
            {
                // Local tracks go through ImageLoader with a fallback icon on failure; remote
                // artwork goes through Picasso without a fallback.
                if(list.get(position).getMusicLocal())
                {
                    ImageLoader.getInstance().displayImage(list.get(position).getArtworkURL(), vh.avatar, new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.icon_music_default)
                            .resetViewBeforeLoading(true)
                            .build());
                }
                else
                {
                    Picasso.with(context).load(list.get(position).getArtworkURL()).into(vh.avatar);
                }
            }
        } else if (holder instanceof AudioViewHolderMusicPlayer) {

            AudioViewHolderMusicPlayer vh = (AudioViewHolderMusicPlayer) holder;

            vh.title.setText(list.get(position).getTitle());
            vh.author.setText(list.get(position).getAuthor().getUserName());

            if(list.get(position).getDuration() == 0)
                vh.time.setVisibility(View.INVISIBLE);
            else
            {
                vh.time.setText(" | Thời gian: " + Utilities.milliSecondsToTimer(list.get(position).getDuration()));
                vh.time.setVisibility(View.VISIBLE);
            }

            if(!"".equals(list.get(position).getArtworkURL()))
            {
                if(list.get(position).getMusicLocal())
                    ImageLoader.getInstance().displayImage(list.get(position).getArtworkURL(), vh.avatar, new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.icon_music_default)
                            .resetViewBeforeLoading(true)
                            .build());
                else
                    Picasso.with(context).load(list.get(position).getArtworkURL()).into(vh.avatar);
            }

            // Playing shows and animates the bars, paused shows them stopped, and any other state
            // stops and hides them.
            if(list.get(position).getState() == Audio.State.kStateIsChoosePlaying)
            {
                vh.equalizerView.setVisibility(View.VISIBLE);

                vh.equalizerView.animateBars();
            }
            else if(list.get(position).getState() == Audio.State.kStateIsChoosePause)
            {
                vh.equalizerView.setVisibility(View.VISIBLE);
                // stopBars is called only while the bars are animating.
                if(vh.equalizerView.isAnimating())
                    vh.equalizerView.stopBars();
            }
            else
            {
                if(vh.equalizerView.isAnimating())
                    vh.equalizerView.stopBars();
                vh.equalizerView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder vh = (LoadingViewHolder) holder;
            // The loading row has no data to bind; it only makes its progress bar indeterminate.
            vh.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike the album adapter, this count requires a non-null list.
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Re-arms load-more after the new rows, and the removal of any null loading entry, have been
     * applied to the list.
     */
    public void setLoaded()
    {
        isLoading = false;
    }

    public void setTotalAudio(int totalAudio)
    {
        this.totalAudio = totalAudio;
    }
}
