/*
 * Declares two ways to update an item given an integer update flag.
 */
package app.scheduling;

public interface ItemUpdater {
    void updateWithFlag(h2.MessageListPresenter item, int updateFlag, boolean skipInvalid);
    void updateItem(h2.MessageListPresenter item, int updateFlag);
}
