/*
 * Bundles a menu resource id with an item-click listener and a callback that receives the created
 * Menu. withListeners returns a new config with the same id. Its listener asks this config's
 * listener first and asks the added listener only if the first returns false. Its menu callback
 * runs the added callback and then this config's own. The two-argument constructor uses a callback
 * that does nothing.
 */
package app.ui.base;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.callback2.ResultCallback;

public class MenuConfig {
  private final Toolbar.OnMenuItemClickListener listener;
  private final int menuId;
  private final ResultCallback<Menu> menuCallback;

  public MenuConfig(int menuId, Toolbar.OnMenuItemClickListener listener) {
    this(menuId, listener, MenuConfig::onMenuCreated);
  }

  public MenuConfig(
      int menuId, Toolbar.OnMenuItemClickListener listener, ResultCallback<Menu> menuCallback) {
    this.menuId = menuId;
    this.listener = listener;
    this.menuCallback = menuCallback;
  }

  private boolean dispatchItemClick(Toolbar.OnMenuItemClickListener listener, MenuItem item) {
    // The || short-circuits: when this config's listener returns true, the added listener is never
    // called.
    return this.listener.onMenuItemClick(item) || listener.onMenuItemClick(item);
  }

  private void dispatchMenu(ResultCallback<Menu> listener, Menu menu) {
    // Order matters: the added callback sees the menu before this config's stored callback does.
    listener.accept(menu);
    this.menuCallback.accept(menu);
  }

  public MenuConfig withListeners(
      Toolbar.OnMenuItemClickListener itemClick, ResultCallback<Menu> menuCallback) {
    return new MenuConfig(
        this.menuId,
        item -> this.dispatchItemClick(itemClick, item),
        menu -> this.dispatchMenu(menuCallback, menu));
  }

  private static void onMenuCreated(final Menu menu) {
    // Nothing to do here
  }

  public int getMenuId() {
    return this.menuId;
  }

  public Toolbar.OnMenuItemClickListener getListener() {
    return this.listener;
  }

  public ResultCallback<Menu> getMenuCallback() {
    return this.menuCallback;
  }
}
