/*
 * Fixes the range at 0 to 31 and passes the standard seek bar events on to a listener that
 * receives this MySeekBar. onProgressRefresh ignores its arguments and only asks for a redraw.
 */
package com.belrivia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The music screen's volume bar, 0 to 31, reporting to an OnSeekBarChangeListener2.
 */
public class MySeekBar extends SeekBar {
    public interface OnSeekBarChangeListener2 {
        void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(MySeekBar seekBar);

        void onStopTrackingTouch(MySeekBar seekBar);
    }

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress runs from 0 to 31, which is 32 steps.
        setMax(31);
    }

    /**
     * This overload takes the own listener type, wraps it and installs the wrapper through the
     * standard setter, so it replaces any listener set before.
     */
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener2 listener) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(MySeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(MySeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(MySeekBar.this);
            }
        });
    }

    /** Redraws the bar after its progress was set from outside (volume keys). */
    public void onProgressRefresh(float scale, boolean fromUser) {
        invalidate();
    }
}
