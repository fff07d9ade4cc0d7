/*
 * Keeps the progress bar of the footer row that a paging list shows while its next page is
 * fetched.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import musicapp.tubemusic.com.musicapp.R;

/**
 * The row shown while the next page loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public LoadingViewHolder(View v) {
        super(v);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }
}
