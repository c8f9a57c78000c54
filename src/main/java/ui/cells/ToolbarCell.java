/*
 * Toolbar row for a RecyclerView. createView inflates the toolbar, finds its title and fixes its
 * height and bottom margin. bindMenu and the title setters fill it, and reset clears the menu, the
 * title and the click listener.
 */
package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.support.DimenIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.base.MenuConfig;
import app.ui.util.ViewUtils;
import dialog.DialogArgs;

/** Cell showing a toolbar with a title and a menu. */
public class ToolbarCell implements ICell {

    /**
     * Both dimensions are read once when the class loads, so ResourceManager must be ready by then
     * and later dimension changes are not picked up.
     */
    private static final int bottomMargin = ResourceManager.getInstance().getDimensionPixelSize2(
            DimenIds.toolbar_bottom_margin);
    private static final int toolbarHeight = ResourceManager.getInstance().getDimensionPixelSize2(
            DimenIds.toolbar_height);

    private Toolbar toolbar;
    private TextView titleView;

    private void applyLayoutParams() {
        // The cast needs the params that the RecyclerView parent generated during inflate; they
        // are changed in place before the view is attached.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) toolbar.getLayoutParams();
        params.height = toolbarHeight;
        params.bottomMargin = bottomMargin;
    }

    @Override
    public void reset() {
        // The menu must be cleared because inflateMenu adds to the existing items.
        toolbar.getMenu().clear();
        titleView.setText("");
        toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        toolbar = (Toolbar) inflater.inflate(LayoutIds.cell_toolbar, parent, false);
        titleView = (TextView) ViewUtils.findChildView(toolbar, MenuIds.toolbar_title);
        applyLayoutParams();
        return toolbar;
    }

    public void bindMenu(MenuConfig menuConfig) {
        // A menu id of 0 binds nothing. Otherwise the callback gets the inflated menu so it can
        // adjust the items.
        if (menuConfig.getMenuId() != 0) {
            toolbar.inflateMenu(menuConfig.getMenuId());
            toolbar.setOnMenuItemClickListener(menuConfig.getListener());
            menuConfig.getMenuCallback().onResult(toolbar.getMenu());
        }
    }

    public void setTitleRes(int strRes) {
        titleView.setText(ResourceManager.getInstance().getStringFromContext(titleView.getContext(), strRes));
    }

    public void bindTitle(DialogArgs dialogArgs) {
        // The title text comes from the dialog arguments, resolved with the title view's context.
        String range = dialogArgs.getText(titleView.getContext());
        titleView.setText(range);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
