package com.galretec.ttskompas.tts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The sideways twin of NonFocusingScrollView: no scrolling by itself to a focused child, because
 * GameActivity.scrollBoard moves the board to the focused tile. smoothScrollTo still works.
 */
public class NonFocusingHorizontalScrollView extends HorizontalScrollView {

    public NonFocusingHorizontalScrollView(Context context) {
        super(context);
    }

    public NonFocusingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 means no scroll when focus changes or a child asks to be shown.
        // smoothScrollTo does not use this, so it still moves.
        return 0;
    }
}
