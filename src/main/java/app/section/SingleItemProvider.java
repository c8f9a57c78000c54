/*
 * Presents one object as a list of size one, returning that same object for every index.
 */
package app.section;

public class SingleItemProvider implements ItemProvider {
  private final Object item;

  public SingleItemProvider(final Object item) {
    this.item = item;
  }

  @Override
  public Object get(final int index) {
    return item;
  }

  @Override
  public int size() {
    return 1;
  }
}
