/*
 * The circle is rebuilt from the view's current size on every draw, so a resized view needs no
 * extra step.
 */
package musicapp.tubemusic.com.musicapp.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its image cut to the largest centred circle.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path _clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _clipPath.reset();
        // The radius is half the shorter side, so a 200x120 view gets a circle of radius 60
        // centred at (100, 60), not an oval.
        _clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before clipping and restoring afterwards keeps the clip from affecting whatever
        // is drawn on this canvas later.
        canvas.save();
        canvas.clipPath(_clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
