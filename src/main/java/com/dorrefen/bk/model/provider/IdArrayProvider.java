/*
 * Caches a model value that a Loader derives from an id array. setIds stores the ids in the loader
 * and invalidates the cache, so the next get resolves again even if the data version is unchanged.
 */
package com.dorrefen.bk.model.provider;

import com.dorrefen.bk.model.Database;

/**
 * Provides a model value resolved from an array of ids.
 */
public class IdArrayProvider<T> extends ModelProvider {
    private final Loader<T> resolver;

    public IdArrayProvider(Loader<T> resolver) {
        super(resolver);
        this.resolver = resolver;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) super.get();
    }

    public void setId(Database model, int id) {
        setIds(model, new int[]{id});
    }

    /**
     * Example: with cached key 5, setIds resets the key to -1, so the next get at version 5
     * resolves anew. The array is stored by reference, not copied.
     */
    public void setIds(Database model, int[] ids) {
        setModel(model);
        Loader.applyIds(resolver, ids);
        invalidate();
    }

    public abstract static class Loader<T> implements Resolver {
        private int[] ids;

        public abstract T resolveIds(Database model, int[] ids);

        static void applyIds(Loader instance, int[] ids) {
            instance.storeIds(ids);
        }

        private void storeIds(int[] ids) {
            this.ids = ids;
        }

        @Override
        public Object resolve(Database model) {
            return resolveIds(model, ids);
        }
    }
}
