/*
 * A one-row section that shows HTML text in an expandable link-text cell under a title header,
 * optionally with a header menu. The static factories return null for null or empty HTML, so
 * callers get a section only when there is text. When an action is given, it is run from the
 * header menu item.
 */
package app.section;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import app.callback2.Action;

import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import game.text.StringUtils;

import ui.cells.LinkTextCell;

public final class DescriptionSection extends SimpleSection {

  private final int titleResId;
  private final String text;
  private final Action action;

  private DescriptionSection(final int titleResId, final String text, final Action action) {
    // -1 selects the default description title. A value of 0 is kept, and because headerResId then
    // returns 0, Section.hasHeader treats the section as headerless.
    this.titleResId = (titleResId == -1) ? StringIds.DESCRIPTION_TITLE : titleResId;
    this.text = text;
    this.action = action;
  }

  @Override
  public void bindCell(final ICell cell, final int position, final Context context) {
    final LinkTextCell linkTextCell = (LinkTextCell) cell;

    linkTextCell.clearMovement();
    linkTextCell.bindExpandable(text, true);
  }

  public static DescriptionSection createWithTitle(final int titleResId, final String html) {
    return !TextUtils.isEmpty(html) ? new DescriptionSection(titleResId, html, null) : null;
  }

  public static DescriptionSection create(final String html) {
    return createWithAction(html, null);
  }

  public static DescriptionSection createWithAction(final String html, final Action action) {
    return TextUtils.isEmpty(html) ? null : new DescriptionSection(-1, html, action);
  }

  /**
   * Reachable only through the menu built in headerCell, which exists only when action is
   * non-null. Returning true marks the menu click as handled.
   */
  private boolean onMenuItemClick(final MenuItem item) {
    action.call();
    return true;
  }

  @Override
  public Object item() {
    return StringUtils.formatPath2(titleResId, text);
  }

  @Override
  public Class cellClassOf() {
    return LinkTextCell.class;
  }

  @Override
  public int headerResId() {
    return titleResId;
  }


  @Override
  public String sectionName() {
    return "DescriptionSection";
  }

  @Override
  protected MenuConfig headerCell() {
    MenuConfig menuConfig = null;
    if (action != null) {
      menuConfig = new MenuConfig(MenuResources.DESCRIPTION_MENU, this::onMenuItemClick);
    }
    return menuConfig;
  }
}
