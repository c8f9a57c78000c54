package massaction2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * The header row of a mass action screen: a vertical container into which a subclass inflates its
 * own header views.
 */
public abstract class BaseHeaderSection implements ICell {

    protected LinearLayout container;

    /**
     * Adds the subclass's header views to {@link #container}.
     */
    protected abstract void inflateHeader(LayoutInflater inflater);

    @Override
    public void reset() {
        // the header shows no bound data
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        container = new LinearLayout(inflater.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflateHeader(inflater);
        return container;
    }
}
