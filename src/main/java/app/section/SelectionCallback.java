/*
 * Callback that receives the position of an item once it is selected.
 */
package app.section;

public interface SelectionCallback {
  void onSelected(int position);
}
