/*
 * Presizable sorted list that inserts elements in ascending order.
 */
package app.model.collections;

public class SortedUpgradeList extends SortedUpgradeableList {
    public SortedUpgradeList(int size) {
        super(size);
    }
}
