package com.galretec.ttskompas.tts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's pager. The board on its first page scrolls sideways, so a swipe never pages here and
 * the touches go on to the board; the tabs change the page through setCurrentItem.
 */
public class GameViewPager extends ViewPager {

    public GameViewPager(Context context) {
        super(context);
    }

    public GameViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never taking the gesture lets the board's scroll views receive every swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming no touch means the pager cannot be dragged. Only setCurrentItem changes the
        // page.
        return false;
    }
}
