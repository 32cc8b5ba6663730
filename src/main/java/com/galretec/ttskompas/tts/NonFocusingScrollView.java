package com.galretec.ttskompas.tts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that does not scroll by itself to a child that takes focus or asks to be shown,
 * because GameActivity.scrollBoard moves the board to the focused tile. smoothScrollTo still works.
 */
public class NonFocusingScrollView extends ScrollView {

    public NonFocusingScrollView(Context context) {
        super(context);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // With 0, focus changes and requests to show a child never scroll. Scrolling by
        // smoothScrollTo is unaffected.
        return 0;
    }
}
