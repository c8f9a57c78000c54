package com.dorrefen.bk.model.provider;

import com.dorrefen.bk.model.Database;

/**
 * Caches one resolved value. The model's count for the resolver type is the cache key, so going
 * from count 5 to 6 triggers a new resolve.
 */
public abstract class ModelProvider {

    private final Resolver resolver;
    private int cachedKey = -1;
    private Object cachedValue;

    private Database model;

    public ModelProvider(Resolver resolver) {
        this.resolver = resolver;
    }

    // The network thread (a response's notifications) and the main thread read the same providers; unsynchronized,
    // one could see the new key with the old value while the other resolves.
    public synchronized Object get() {
        // -2 marks that no model is set.
        int key = model != null ? model.getDataVersion(resolver.getType()) : -2;

        // first resolution without a usable model count resolves against no model
        if (cachedValue == null && (key == -2 || key == -1)) {
            cachedValue = resolver.resolve(null);
        } else if (cachedKey != key && key != -1) {
            cachedKey = key;
            cachedValue = resolver.resolve(model);
        }
        return cachedValue;
    }

    protected void setModel(Database model) {
        // When the new model equals the current one, the existing reference is kept.
        if ((this.model == null && model != null) || (this.model != null && !this.model.equals(model))) {
            this.model = model;
        }
    }


    /**
     * Ensure we recalculate at next invocation.
     */
    synchronized void invalidate() {
        cachedKey = -1;
    }

    protected interface Resolver {
        Class getType();

        Object resolve(Database model);

    }

}
