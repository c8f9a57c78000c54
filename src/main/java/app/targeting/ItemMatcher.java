/*
 * Decides whether an item matches, given its section size, state and index.
 */
package app.targeting;

import app.log.ItemInfo;
import app.log.ItemState;

public interface ItemMatcher {
  boolean matches(ItemInfo item, int sectionSize, ItemState itemState, int index);
}
