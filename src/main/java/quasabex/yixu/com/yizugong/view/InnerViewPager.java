/*
 * Extends ViewPager so that horizontal drags stay with the pager while purely vertical drags can
 * be taken by the parent.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 这个类的作用：自定义ViewPager
 */
public class InnerViewPager extends ViewPager {
    /**
     * Touch-down coordinates; each move is compared against these, not against the previous move.
     */
    private float mDx, mDy;

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerViewPager(Context context) {
        this(context, null);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDx = ev.getX();
                mDy = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = ev.getX();
                float my = ev.getY();

                // Example: down at (100, 200) and a move to (100, 230) give dx 0 and dy 30, so the
                // parent may intercept. A move with no change on either axis returns false without
                // reaching the pager.
                if (mx - mDx != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (my - mDy != 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    return result;
                }
                break;
        }
        result = super.onTouchEvent(ev);
        return result;
    }


}
