/*
 * createView builds a full-size web view whose client asks closeOn about each navigation.
 * setCloseWindowTrigger supplies the substring and the action that closeOn tests, and reset
 * forgets both, so a reused cell no longer closes. loadUrl needs createView to have run first.
 */
package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows a web page. When the page navigates to a URL that contains the close trigger, the close
 * action runs instead of loading it.
 */
public class WebViewCell implements ICell {

    private WebView webView;
    private String closeWindowTrigger;
    private Function0<Unit> closeWindowAction;

    @Override
    public void reset() {
        closeWindowTrigger = null;
        closeWindowAction = null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the web view from loading the URL; false lets it load
                // normally.
                return closeOn(request.getUrl().toString());
            }
        });
        return webView;
    }

    private boolean closeOn(String url) {
        // Trigger, action and URL must all be non-null. The match is a substring test, so a
        // trigger "done" also matches "/done?x=1".
        if (closeWindowTrigger != null && closeWindowAction != null && url != null && url.contains(closeWindowTrigger)) {
            closeWindowAction.invoke();
            return true;
        }
        return false;
    }

    public void setCloseWindowTrigger(String trigger, Function0<Unit> action) {
        this.closeWindowTrigger = trigger;
        this.closeWindowAction = action;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
