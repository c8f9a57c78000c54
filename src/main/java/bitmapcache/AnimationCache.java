package bitmapcache;

import android.util.LruCache;

/**
 * Least-recently-used cache of loaded animations (or bitmaps) by name. An entry pushed out to keep
 * the size is handed to the eviction listener, which releases its bitmaps.
 */
public class AnimationCache<T> extends LruCache<String, T> {

    /**
     * Told of each entry the cache drops to stay within its size.
     */
    public interface EvictionListener<T> {
        void onEvicted(T value);
    }

    private final EvictionListener<T> evictionListener;

    /**
     * maxSize counts entries; the listener may be null.
     */
    public AnimationCache(int maxSize, EvictionListener<T> evictionListener) {
        super(maxSize);
        this.evictionListener = evictionListener;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
        if (evicted && evictionListener != null) {
            evictionListener.onEvicted(oldValue);
        }
    }
}
