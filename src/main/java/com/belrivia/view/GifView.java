package com.belrivia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder view for an animated picture on the urine check screen.
 */
public class GifView extends View {
    /**
     * Draws nothing of its own; the three constructors let layouts inflate it.
     */
    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
