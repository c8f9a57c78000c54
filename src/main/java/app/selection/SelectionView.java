/*
 * Actions the selection screen sends to its presenter: toggling a single item or all items.
 */
package app.selection;

import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

public interface SelectionView extends ViewLifecycle, ActionCallbackBase {
    void setItemSelected(Object item, boolean selected);

    void setAllSelected(boolean isSelected);
}
