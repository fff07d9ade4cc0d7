package musicapp.tubemusic.com.musicapp.Interface;

import android.view.View;

/**
 * A tap on a RecyclerView row, with the row's adapter position.
 */
public interface onItemClickListener {
    void onClick(View view, int index);
}
