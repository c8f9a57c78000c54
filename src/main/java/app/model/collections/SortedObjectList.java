/*
 * Sorted list with public constructors that inserts elements in ascending order.
 */
package app.model.collections;

public class SortedObjectList extends SortedUpgradeableList {
    public SortedObjectList() {
    }

    public SortedObjectList(int size) {
        super(size);
    }
}
