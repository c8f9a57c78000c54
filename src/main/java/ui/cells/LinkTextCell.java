/*
 * Shows linkified text, with an edit field that reset keeps hidden. bindLinkText sets the text
 * and, when expandable, lets taps on the cell switch between one ellipsized line and the full
 * text, tracked through the expanded flag.
 */
package ui.cells;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.view.BkEditText;
import com.dorrefen.bk.view.BkLinkClickableTextView;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

/** Link text cell */
public class LinkTextCell extends BaseCell {

    private BkLinkClickableTextView linkText;
    private BkEditText editText;

    private boolean expanded;

    /**
     * Stores the argument in expanded and applies it: true gives a single line ending in an
     * ellipsis, false shows the full text.
     */
    private void setCollapsed(boolean collapsed) {
        expanded = collapsed;
        linkText.setSingleLine(collapsed);
        linkText.setEllipsize(collapsed ? TextUtils.TruncateAt.END : null);
    }

    @Override
    public void reset() {
        super.reset();
        linkText.setContentWithoutParsing("");
        editText.setText("");
        linkText.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        // Leaves the flag false, so the next expandable bind starts with one line.
        setCollapsed(false);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        final View contentView = super.createView(inflater, parent);
        // Looks up in the base class field contentView, not the local returned view.
        linkText = (BkLinkClickableTextView) ViewUtils.findChildView(this.contentView, MenuIds.link_text);
        editText = (BkEditText) ViewUtils.findChildView(this.contentView, MenuIds.link_edit_text);
        return contentView;
    }

    /**
     * Removing the movement method and key listener stops the text view from handling link taps
     * and key input itself.
     */
    public void clearMovement() {
        linkText.setMovementMethod(null);
        linkText.setKeyListener(null);
    }

    public void bindLinkText(String groupName, String groupAcronym, String text, boolean expandable) {
        if (text != null) {
            linkText.setLinkifiedText(text);
            if (expandable) {
                linkText.setEllipsize(TextUtils.TruncateAt.END);
                // After reset the flag is false, so this applies one line. Each tap then calls
                // toggleExpanded, which alternates between full and one-line text. A null text
                // sets nothing, not even the listener.
                setCollapsed(!expanded);
                setOnClickListener(this::toggleExpanded);
            }
        }
    }

    private void toggleExpanded(View view) {
        setCollapsed(!expanded);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cell_link_text;
    }

    @Override
    protected int getContentId() {
        return MenuIds.cell_content;
    }

    @Override
    protected void applyPadding(View contentView) {
        // nothing to apply for this cell
    }

    /**
     * Unlike the bind methods, this never sets a click listener; null is ignored.
     */
    public void setContent(CharSequence text) {
        if (text != null) {
            linkText.setLinkifiedText(text);
        }
    }

    public void bindSimpleText(String groupName, String groupAcronym, String text) {
        bindLinkText(groupName, groupAcronym, text, false);
    }

    public void bindExpandable(String text, boolean expandable) {
        bindLinkText(null, null, text, expandable);
    }

    public void setOnTextClickListener(View.OnClickListener value) {
        linkText.setOnClickListener(value);
    }

    public void enableTextSelection() {
        linkText.setTextIsSelectable(true);
    }
}
