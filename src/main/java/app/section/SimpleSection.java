/*
 * A section with exactly one data row. Subclasses give that row's object and cell class, and
 * refresh reports data position 0 to the click listener.
 */
package app.section;

public abstract class SimpleSection extends Section {
  public abstract Object item();
  public abstract Class cellClassOf();

  protected void refresh() {
    super.notifyItemClicked(0);
  }

  /**
   * Returns the data object for this position.
   */
  @Override public Object getItem(int position) {
    return item();
  }

  @Override public final int itemCount2() {
    return 1;
  }

  @Override public final Class cellClass(int position) {
    return cellClassOf();
  }
}
