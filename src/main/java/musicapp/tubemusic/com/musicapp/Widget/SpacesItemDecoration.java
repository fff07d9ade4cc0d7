/*
 * Adds a fixed padding around every RecyclerView cell.
 */
package musicapp.tubemusic.com.musicapp.Widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space on every side of each grid cell.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int _space;

    public SpacesItemDecoration(int space) {
        _space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring cells each add the space, so the gap between two cells is twice the value
        // while the list's outer edges get it once.
        outRect.set(_space, _space, _space, _space);
    }
}
