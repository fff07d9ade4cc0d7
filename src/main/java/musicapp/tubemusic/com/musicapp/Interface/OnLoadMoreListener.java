package musicapp.tubemusic.com.musicapp.Interface;

/**
 * Asked by a list adapter for the next page once its last row is in sight.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
