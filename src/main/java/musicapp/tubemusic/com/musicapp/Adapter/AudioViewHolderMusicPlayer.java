/*
 * Caches the views of one row in the player's track list, the same four as a main-list row plus
 * the equalizer bars, so binding a recycled row searches its layout only once.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;
import musicapp.tubemusic.com.musicapp.R;

/**
 * A track row of the player's list, with the bars that mark the playing track.
 */
public class AudioViewHolderMusicPlayer extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView author;
    public TextView time;
    public ImageView avatar;
    public EqualizerView equalizerView;

    public AudioViewHolderMusicPlayer(View v) {
        super(v);
        title = (TextView) v.findViewById(R.id.title);
        author = (TextView) v.findViewById(R.id.author);
        time = (TextView) v.findViewById(R.id.time);
        avatar = (ImageView) v.findViewById(R.id.avatar);
        // The row layout must hold equalizer_view as an EqualizerView, or this cast fails when the
        // row is created.
        equalizerView = (EqualizerView) v.findViewById(R.id.equalizer_view);
    }
}
