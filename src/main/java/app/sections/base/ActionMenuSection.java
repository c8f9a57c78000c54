/*
 * Section whose header supplies the action menu. Choosing the menu's action item runs the action
 * given at construction.
 */
package app.sections.base;

import android.view.MenuItem;

import app.callback2.Action;

import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.ui.base.MenuConfig;

/**
 * Section whose header menu item runs the given action
 */
public abstract class ActionMenuSection extends Section {

  private final Action onDone;

  public ActionMenuSection(Action onDone) {
    this.onDone = onDone;
  }

  private boolean onMenuItemSelected(MenuItem item) {
    if (item.getItemId() == MenuIds.actionItem) {
      // A null action makes the action item do nothing.
      if (onDone != null) onDone.call();
    }
    // Returns true for every item, so each selection counts as handled, even for other ids.
    return true;
  }

  @Override
  protected MenuConfig headerCell() {
    return new MenuConfig(MenuResources.actionMenu, this::onMenuItemSelected);
  }
}
