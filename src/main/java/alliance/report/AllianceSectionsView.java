/*
 * View lifecycle contract that receives a raw item list with a position.
 */
package alliance.report;

import app.view.lifecycle.ViewLifecycle;

import java.util.List;

public interface AllianceSectionsView extends ViewLifecycle {
    void setItems(List items, int position);
}
