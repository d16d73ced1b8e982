/*
 * Clips the drawn picture to the largest circle centred in the view and strokes an optional border
 * just inside that edge. Turning uses an ObjectAnimator on the view's rotation, which is created
 * on the first start and afterwards paused and resumed.
 */
package com.belrivia.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round picture with an optional border; turns while the music plays.
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int borderWidth;
    private ObjectAnimator rotation;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Starts turning, or goes on from where it paused. */
    public void roatateStart() {
        if (rotation == null) {
            // One turn every 20 seconds, repeated without end at a steady speed. Later calls only
            // resume it.
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(20000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        } else if (rotation.isPaused()) {
            rotation.resume();
        }
    }

    public void roatatePause() {
        // Does nothing before the first start.
        if (rotation != null && rotation.isRunning()) {
            rotation.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // The circle is drawn half the stroke inside the radius so the stroke ends at the
            // edge. Example: a 200 x 100 view with border 4 has radius 50 and a circle of 48, so
            // the stroke spans 46 to 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }
}
