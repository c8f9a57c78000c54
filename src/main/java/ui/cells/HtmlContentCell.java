/*
 * Builds a vertical column of title, web content and links once in createView. The setters fill
 * those three views, and reset empties them so the cell can be reused. Every other method
 * dereferences the fields that createView assigns, so createView must run first.
 */
package ui.cells;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;

/**
 * Shows a title, HTML content and a list of links below it, one link a line.
 */
public class HtmlContentCell implements ICell {

    private TextView titleView;
    private WebView contentView;
    private LinearLayout linksView;

    @Override
    public void reset() {
        // Clears and hides the title, so a reused cell shows none until setTitle gets a non-empty
        // one.
        titleView.setText(null);
        titleView.setVisibility(View.GONE);
        // Loads an empty HTML document, so the previous content does not stay visible in a reused
        // cell.
        contentView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        linksView.removeAllViews();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(TITLE_TEXT_COLOR);
        titleView.setVisibility(View.GONE);
        contentView = new WebView(inflater.getContext());
        linksView = new LinearLayout(inflater.getContext());
        linksView.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(linksView);
        return root;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the view, so it takes no space in the column.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        // Null content is loaded as an empty document.
        contentView.loadDataWithBaseURL(null, content != null ? content : "", "text/html", "UTF-8", null);
    }

    public void setLinks(List<String> links) {
        // Removing the earlier links first makes a second call replace the list instead of
        // appending to it. A null list throws in the loop.
        linksView.removeAllViews();
        for (String link : links) {
            TextView linkView = new TextView(linksView.getContext());
            linkView.setText(link);
            // Any web URL in the text becomes clickable; text without one stays plain.
            Linkify.addLinks(linkView, Linkify.WEB_URLS);
            linksView.addView(linkView);
        }
    }
}
