/*
 * Caches the title, author, time and avatar views of one track row, so an adapter binding a
 * recycled row sets them directly instead of searching the row again.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import musicapp.tubemusic.com.musicapp.R;

/**
 * A track row of the main lists.
 */
public class AudioViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView author;
    public TextView time;
    public ImageView avatar;

    public AudioViewHolder(View v) {
        super(v);
        // An id missing from the inflated layout leaves its field null.
        title = (TextView) v.findViewById(R.id.title);
        author = (TextView) v.findViewById(R.id.author);
        time = (TextView) v.findViewById(R.id.time);
        avatar = (ImageView) v.findViewById(R.id.avatar);
    }
}
