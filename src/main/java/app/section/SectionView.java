/*
 * Selection operations a list view offers, keyed by item object rather than by position.
 */
package app.section;

import java.util.Set;

public interface SectionView {
  void selectItem(Object item);

  void deselectItem(Object item);

  void selectAll();

  void deselectAll();

  void clearSelection();
}
