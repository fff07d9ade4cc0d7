/*
 * Turns taps on a RecyclerView's rows into onClick calls by watching touches before the list
 * handles them, without ever claiming the touch stream.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;

/**
 * Reports a single tap on a RecyclerView row to the listener, with the row's adapter position.
 * Scrolls and other gestures pass through untouched.
 */
public class CustomTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector _gestureDetector;
    private final onItemClickListener _clickListener;

    public CustomTouchListener(Context context, onItemClickListener clickListener) {
        _clickListener = clickListener;
        // Only a completed single tap makes the detector report a handled event, so presses that
        // turn into scrolls or flings never reach the listener.
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The row is looked up first, so a tap on empty space below the last row is ignored.
        if (child != null && _gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row being removed or not yet laid out has no adapter position and is skipped.
            if (position != RecyclerView.NO_POSITION) {
                _clickListener.onClick(child, position);
            }
        }
        // Returning false leaves the gesture to the RecyclerView, so scrolling and the row views
        // keep their own touch handling and onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
