/*
 * Shows a picture through an image matrix under a centred square frame whose side is 80% of the
 * view's shorter edge, and shades everything outside the frame. The picture is first fitted to
 * cover the frame; after that, touch moves change only the matrix, measured from the last finger
 * positions in lastA and lastB. clip() draws the bitmap through the same matrix, offset by the
 * frame's corner, into a new square bitmap. place() runs from layout, touch, drawing and clip, so
 * the fit happens as soon as both a picture and a frame size exist.
 */
package com.belrivia.headimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture under a square crop frame. One finger moves the picture, two fingers zoom and
 * turn it; clip() returns what lies inside the frame.
 */
public class ClipImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();
    private final Vector2D lastA = new Vector2D();
    private final Vector2D lastB = new Vector2D();
    /**
     * False until the picture has been fitted. A new bitmap or a new size resets it, so the next
     * place() fits again.
     */
    private boolean placed;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        shade.setColor(0x99000000);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        placed = false;
        super.setImageBitmap(bm);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1000 x 1500 view gives side 800 and a frame from 100,350 to 900,1150.
        float side = Math.min(w, h) * 0.8f;
        frameRect.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        placed = false;
        place();
    }

    /** Fits the picture so that it covers the frame, centred on it. */
    private void place() {
        Drawable d = getDrawable();
        if (placed || d == null || frameRect.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the picture cover the frame in both directions. A 1000 x 500
        // picture in an 800 frame gets max(0.8, 1.6) = 1.6 and becomes 1600 x 800.
        float scale = Math.max(frameRect.width() / d.getIntrinsicWidth(), frameRect.height() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frameRect.centerX() - d.getIntrinsicWidth() * scale / 2f,
                frameRect.centerY() - d.getIntrinsicHeight() * scale / 2f);
        setImageMatrix(matrix);
        placed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        place();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger going up passes its own index, so only the fingers that remain become
                // the new start. Downs pass -1 and keep all fingers.
                remember(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    Vector2D a = new Vector2D(event.getX(0), event.getY(0));
                    Vector2D b = new Vector2D(event.getX(1), event.getY(1));
                    float before = Vector2D.getDistance(lastA, lastB);
                    // Skipped when the two fingers were at the same point, which would divide by
                    // zero.
                    if (before > 0) {
                        float scale = Vector2D.getDistance(a, b) / before;
                        float angle = (float) Math.toDegrees(Vector2D.getSignedAngleBetween(
                                Vector2D.subtract(lastB, lastA), Vector2D.subtract(b, a)));
                        float cx = (a.getX() + b.getX()) / 2f;
                        float cy = (a.getY() + b.getY()) / 2f;
                        // The midpoint shift is applied first so that scaling and turning pivot on
                        // where the fingers are now. Scale is the change in finger distance; angle
                        // is the turn of the line between the fingers.
                        matrix.postTranslate(cx - (lastA.getX() + lastB.getX()) / 2f, cy - (lastA.getY() + lastB.getY()) / 2f);
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate(angle, cx, cy);
                    }
                    lastA.set(a);
                    lastB.set(b);
                } else {
                    matrix.postTranslate(event.getX() - lastA.getX(), event.getY() - lastA.getY());
                    lastA.set(event.getX(), event.getY());
                }
                setImageMatrix(matrix);
                return true;
            default:
                return true;
        }
    }

    /** Takes the finger positions as the start of the next move, leaving out a finger going up. */
    private void remember(MotionEvent event, int leaving) {
        // With three fingers and finger 0 leaving, first is 1 and second is 2. With two fingers
        // and finger 1 leaving, first is 0 and there is no second, so lastB keeps its old value.
        int first = leaving == 0 ? 1 : 0;
        lastA.set(event.getX(first), event.getY(first));
        int second = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != first && i != leaving) {
                second = i;
                break;
            }
        }
        if (second >= 0) {
            lastB.set(event.getX(second), event.getY(second));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        super.onDraw(canvas);
        // Four bands above, below, left and right of the frame cover the whole outside without
        // overlapping; the white outline is drawn on top.
        canvas.drawRect(0, 0, getWidth(), frameRect.top, shade);
        canvas.drawRect(0, frameRect.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, shade);
        canvas.drawRect(frameRect.right, frameRect.top, getWidth(), frameRect.bottom, shade);
        canvas.drawRect(frameRect, frame);
    }

    /** The part of the picture inside the frame, at the frame's size. */
    public Bitmap clip() {
        place();
        Drawable d = getDrawable();
        // At least 1 pixel, because createBitmap rejects a zero size.
        int side = Math.max(1, Math.round(frameRect.width()));
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // Only a bitmap drawable is drawn; any other picture, or none, leaves the bitmap
        // transparent.
        if (d instanceof BitmapDrawable) {
            Canvas canvas = new Canvas(out);
            // Translating by the frame's corner before applying the view matrix maps the frame's
            // top-left to the output's origin.
            canvas.translate(-frameRect.left, -frameRect.top);
            canvas.concat(matrix);
            canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }
}
