/*
 * Reserves a gap of one divider height below every row through getItemOffsets. onDrawOver then
 * paints the divider into that gap for each attached child except the last.
 */
package com.galretec.ttskompas.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galretec.ttskompas.R;
import com.radyalabs.irfan.util.AppUtility;

/**
 * Draws a thin grey line below every row of a vertical RecyclerView but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private final int height;

    public SimpleDividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.abumuda_kompas));
        // One dip converted to pixels, but never below 1, so a low-density screen still gets a
        // visible line.
        height = Math.max(1, AppUtility.getDip(1, context));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Stops one short of the child count, so the last attached child gets no line, though its
        // gap is still reserved.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's bottom plus its bottom margin, which is the top of
            // the gap set in getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
