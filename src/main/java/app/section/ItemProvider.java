/*
 * Gives position-based access to items along with their total count.
 */
package app.section;

public interface ItemProvider<T> {

  T get(int position);

  int size();
}
