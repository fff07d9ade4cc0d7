package musicapp.tubemusic.com.musicapp.Widget;

import android.content.Context;

/**
 * The support library's divider between list rows.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
