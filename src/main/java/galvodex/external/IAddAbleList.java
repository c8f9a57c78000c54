package galvodex.external;

/**
 *
 * Interface for extractor that have a list and need to add items to this list.
 */
public interface IAddAbleList<T> {
    /**
     * Implementers own the list, so null and duplicate handling is theirs.
     */
    public void add(T item);
}
