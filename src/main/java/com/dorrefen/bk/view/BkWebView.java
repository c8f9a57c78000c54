package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class BkWebView extends WebView {

    public BkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renewed on each event, because a parent ViewGroup clears the request at the start of every
     * new gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        this.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

}
