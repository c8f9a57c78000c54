/*
 * Shows a label between two icons inside the base cell's content view. createView looks up the
 * three views, which must happen before reset. reset clears the text and both images so a reused
 * cell starts blank.
 */
package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.ui.viewholder.cells.BaseCell;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

/** Cell with a label and two icons. */
public class ImageTextCell extends BaseCell {

    private TextView label;
    private ImageView leftIcon;
    private ImageView rightIcon;

    @Override
    public void reset() {
        super.reset();
        label.setText(null);
        leftIcon.setImageDrawable(null);
        rightIcon.setImageDrawable(null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The label and icons are searched for within the view that the base class returns, so
        // they must be part of the cell_image_text layout.
        final View contentView = super.createView(inflater, parent);
        label = (TextView) ViewUtils.findChildView(contentView, MenuIds.image_text_label);
        leftIcon = (ImageView) ViewUtils.findChildView(contentView, MenuIds.image_text_left_icon);
        rightIcon = (ImageView) ViewUtils.findChildView(contentView, MenuIds.image_text_right_icon);
        return contentView;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cell_image_text;
    }

    @Override
    protected int getContentId() {
        return MenuIds.cell_content;
    }

    @Override
    protected void applyPadding(View contentView) {
        // nothing to apply for this cell
    }
}
