/*
 * Final, presizable sorted list that inserts elements in ascending order.
 */
package app.model.collections;

public final class SortedQueueList extends SortedUpgradeableList {
    public SortedQueueList(int size) {
        super(size);
    }
}
