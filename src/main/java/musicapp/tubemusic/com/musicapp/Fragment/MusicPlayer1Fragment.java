/*
 * Shows a paged list of audio tracks in a RecyclerView and lets the user start one through the
 * hosting player. audioListStorage holds every track and audioList holds the prefix shown so far.
 * Each load-more request appends a null placeholder row, waits one second, removes it, copies up
 * to 20 more tracks from storage and republishes the visible list to GlobalVariable. Taps and
 * play, pause and resume notifications refresh or play rows by their index in audioList.
 * newInstance must supply the player and lists before the view is built, and every notification
 * callback is dropped when the view is destroyed.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.CustomTouchListener;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.NotificationManager;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.Connectivity;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;

public class MusicPlayer1Fragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView_Adapter adapter;

    /**
     * Used as the Context for the layout manager, the touch listener and toasts, so it must be set
     * before onCreateView runs.
     */
    MusicPlayerActivity player;

    /**
     * audioList is always a prefix of audioListStorage plus at most one trailing null placeholder;
     * the indices of audioList are the ones passed to playAudio and compared in the notification
     * callbacks.
     */
    ArrayList<Audio> audioListStorage = new ArrayList<>();
    ArrayList<Audio> audioList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_player_1_fragment, container, false);

        FrameLayout progressLoadingListMusic = (FrameLayout) view.findViewById(R.id.layout_progressbar_loading_listmusic);
        progressLoadingListMusic.setVisibility(View.GONE);

        FrameLayout layoutNetWorkError = (FrameLayout) view.findViewById(R.id.layout_network_error);
        layoutNetWorkError.setVisibility(View.GONE);

        FrameLayout layoutTextListEmpty = (FrameLayout) view.findViewById(R.id.layout_list_empty);
        layoutTextListEmpty.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // player is the Context here; null would fail as soon as the list is laid out.
        recyclerView.setLayoutManager(new LinearLayoutManager(player));

        adapter = new RecyclerView_Adapter(audioList, player, recyclerView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MUSICPLAYER);
        recyclerView.setAdapter(adapter);
        // The adapter gets the size of the full storage, not of the visible prefix.
        adapter.setTotalAudio(audioListStorage.size());

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // add null , so the adapter will check view_type and show progress bar at bottom
                audioList.add(null);
                // The placeholder is the last element, so its index is the new size minus one.
                adapter.notifyItemInserted(audioList.size() - 1);

                final Handler handler = new Handler();

                // The placeholder stays on screen for 1000 ms before the real rows are appended on
                // the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The tail is checked before removal so a non-null track is never dropped;
                        // after removal audioList.size() equals the placeholder's old index, for
                        // example 21 rows become 20 and row 20 is reported removed.
                        if ((audioList.size() > 0) && (audioList.get(audioList.size() - 1) == null)) {
                            audioList.remove(audioList.size() - 1);
                            adapter.notifyItemRemoved(audioList.size());
                        }
                        // The global list and a full refresh happen only when at least one track
                        // was appended.
                        if (loadAudioEachTime()) {
                            // update data for global variable
                            GlobalVariable.getInstance().setListAudioPassing(audioList, player);
                            adapter.notifyDataSetChanged();
                        }

                        // Called whether or not data was added, so another load-more request can
                        // follow.
                        adapter.setLoaded();
                    }
                }, 1000);
            }
        });

        recyclerView.addOnItemTouchListener(new CustomTouchListener(player, new onItemClickListener() {
            @Override
            public void onClick(View view, int index) {
                // Taps on the null placeholder row do nothing.
                if (audioList.get(index) != null) {
                    if (Connectivity.isConnected(player)) {
                        if (player.mLogFireBase != null) {
                            player.mLogFireBase.logEventChoosePlayMusic("lv_media_player");
                        }

                        // Online, any track can be played, whether streamed or local.
                        player.playAudio(index, true);
                    } else {
                        // Not connected to Internet but can play local media
                        Audio audio = audioList.get(index);
                        // Offline, only tracks flagged as local play; any other tap shows the
                        // network error toast.
                        if ((audio != null) && (audio.getMusicLocal())) {
                            if (player.mLogFireBase != null) {
                                player.mLogFireBase.logEventChoosePlayMusic("lv_media_player");
                            }

                            player.playAudio(index, true);
                        } else {
                            Toast.makeText(player, R.string.network_error, Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        }));

        // 1: play music event
        NotificationManager.getInstance().registerNotification(this, 1, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int type, Bundle data) {
                // Both indices come from the event Bundle; a missing key reads as 0.
                int previousIndex = data.getInt("prevIndex");
                int index = data.getInt("index");

                Log.d("NovaTunes", "EVENT_PLAY_MUSIC" + " Previous Index:" + previousIndex);
                Log.d("NovaTunes", "EVENT_PLAY_MUSIC" + " Index:" + index);

                // Bounds and null checks skip indices outside the loaded prefix and the
                // placeholder row, so only visible track rows are redrawn.
                if ((previousIndex >= 0) && (previousIndex < audioList.size()) && (audioList.get(previousIndex) != null)) {
                    adapter.notifyItemChanged(previousIndex);
                }

                if ((index >= 0) && (index < audioList.size()) && (audioList.get(index) != null)) {
                    adapter.notifyItemChanged(index);
                }
            }
        });

        // 2: pause music event
        NotificationManager.getInstance().registerNotification(this, 2, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int type, Bundle data) {
                int index = data.getInt("index");
                Log.d("NovaTunes", "EVENT_PAUSE_MUSIC" + " Index:" + index);

                if ((index >= 0) && (index < audioList.size()) && (audioList.get(index) != null)) {
                    adapter.notifyItemChanged(index);
                }
            }
        });


        // 3: resume music event
        NotificationManager.getInstance().registerNotification(this, 3, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int type, Bundle data) {
                int index = data.getInt("index");
                Log.d("NovaTunes", "EVENT_RESUME_MUSIC" + " Index:" + index);

                if ((index >= 0) && (index < audioList.size()) && (audioList.get(index) != null)) {
                    adapter.notifyItemChanged(index);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every callback registered under this fragment, so no event reaches an adapter
        // whose view is gone.
        NotificationManager.getInstance().unregisterNotification(this);
    }

    /**
     * Copies tracks starting at index audioList.size(), at most 20 per call. For example, with 45
     * stored and 40 shown it adds 5 and returns true; the next call sees 45 of 45 and returns
     * false. It assumes no placeholder is in the list.
     */
    private boolean loadAudioEachTime() {
        int numberOfLoadingEachTime = 20;
        boolean isMoreDataAvailable = true;
        if (audioList.size() < audioListStorage.size()) {
            int i = audioList.size();
            int count = 0;
            while ((count < numberOfLoadingEachTime) && (i < audioListStorage.size())) {
                audioList.add(audioListStorage.get(i));
                i++;
                count++;
            }
        } else {
            isMoreDataAvailable = false;
        }

        return isMoreDataAvailable;
    }

    public void setPlayer(MusicPlayerActivity player) {
        this.player = player;
    }

    /**
     * Copies the given elements into this fragment's own list; later changes to the caller's list
     * object are not seen here.
     */
    public void setAudioListStorage(ArrayList<Audio> audioListStorage) {
        this.audioListStorage.clear();
        this.audioListStorage.addAll(audioListStorage);
    }

    public void setAudioList(ArrayList<Audio> audioList) {
        this.audioList.clear();
        this.audioList.addAll(audioList);
    }

    /**
     * Sets the player and both lists on a new fragment; the lists are copied, not shared.
     */
    public static MusicPlayer1Fragment newInstance(MusicPlayerActivity player, ArrayList<Audio> audioListStorage, ArrayList<Audio> audioList) {
        MusicPlayer1Fragment musicPlayer1Fragment = new MusicPlayer1Fragment();
        musicPlayer1Fragment.setPlayer(player);
        musicPlayer1Fragment.setAudioListStorage(audioListStorage);
        musicPlayer1Fragment.setAudioList(audioList);

        return musicPlayer1Fragment;
    }
}
