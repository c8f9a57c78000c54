package app.section;

import java.util.Set;

public interface SectionView {
  void refresh();

  void addSelection(Object object);

  void removeSelection(Object object);

  Set getSelection();

  void clearSelection();
}
