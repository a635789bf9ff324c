/*
 * WebView that decides, gesture by gesture, whether its grandparent may intercept touches, so it
 * can sit inside a scrolling container. A one-finger touch down claims the gesture. Moves keep the
 * claim until onOverScrolled records in isScrollX that the page is clamped at a horizontal edge,
 * and then the grandparent may take over. A multi-touch event always claims the gesture.
 */
package com.veldelio.rubikcubehelper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollConflictWebView extends WebView {

    private boolean isScrollX = false;

    public ScrollConflictWebView(Context context) {
        super(context);
    }

    public ScrollConflictWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getPointerCount() == 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isScrollX = false;
                    // The grandparent, not the parent, is asked, so the view needs at least two
                    // ancestors.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    getParent().getParent().requestDisallowInterceptTouchEvent(!isScrollX);
                    break;
                // Up, cancel and any other single-pointer action release the claim.
                default:
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        isScrollX = clampedX;
    }
}
