/*
 * Wrapping layout: `onMeasure` and `onLayout` walk the children with the same line-breaking rule,
 * so they must stay in step. Gone children are skipped in both. Per-child gaps come from
 * `FlowLayout.LayoutParams`; any other params count as zero gaps.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行。
 * 子View用FlowLayout.LayoutParams(水平间距, 垂直间距)，大小按内容。
 */
public class FlowLayout extends ViewGroup {

    /**
     * Always `WRAP_CONTENT`, so each child is measured at its content size.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int horizontalSpacing;
        int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, so everything stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Measured against the parent's specs minus padding, so a child may be as wide as the
            // available width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // `x > 0` places the first child of a line even when it is wider than `maxWidth`, so
            // an oversized child gets a line to itself. For example, with `maxWidth` 300, widths
            // of 120 and a gap of 10, children start at 0 and 130; the third (260 + 120 = 380)
            // wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // Taken before the gap is added, so a trailing horizontal gap never widens the layout.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + hSpacing(child);
            // The vertical gap is part of the line height, so the last line's gap also adds to the
            // measured height.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + vSpacing(child));
        }
        // `EXACTLY` keeps the given width; otherwise the widest line plus padding is used, then
        // `resolveSize` clamps it to an `AT_MOST` limit.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the real bounds, which may differ from the width assumed while measuring.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The same wrap rule as in `onMeasure`, so children land on the lines that were
            // measured.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + hSpacing(child);
            lineHeight = Math.max(lineHeight, h + vSpacing(child));
        }
    }

    private int hSpacing(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).horizontalSpacing : 0;
    }

    private int vSpacing(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).verticalSpacing : 0;
    }

    /**
     * Children added without params get zero gaps.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }
}
