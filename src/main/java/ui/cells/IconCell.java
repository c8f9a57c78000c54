/*
 * The image view exists only after createView. setIcon and reset check it for null, so calling
 * them earlier does nothing.
 */
package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * A list cell of one centred icon, built through CellFactory.
 */
public class IconCell implements ICell {
    private ImageView icon;

    public void setIcon(int drawableRes) {
        if (icon != null) {
            icon.setImageResource(drawableRes);
        }
    }

    @Override
    public void reset() {
        if (icon != null) {
            // Clearing the drawable keeps a reused cell from showing its previous icon.
            icon.setImageDrawable(null);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        icon = new ImageView(inflater.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        return icon;
    }
}
