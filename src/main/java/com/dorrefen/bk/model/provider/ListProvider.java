/*
 * Applies the same cache pattern as IdArrayProvider to string values: setValues stores them in the
 * resolver and invalidates the cache, so the next get recomputes.
 */
package com.dorrefen.bk.model.provider;

import com.dorrefen.bk.model.Database;

public class ListProvider extends ModelProvider {
    private final StringArrayResolver resolver;


    public ListProvider(StringArrayResolver resolver) {
        super(resolver);
        this.resolver = resolver;
    }

    public void setValues(Database model, String[] values) {
        setModel(model);

        StringArrayResolver.applyValues(resolver, values);
        invalidate();
    }

    /**
     * Leaves getType to subclasses, and ModelProvider.get uses that type to pick the data version
     * that keys the cache. values stays null until setValues is called.
     */
    public abstract static class StringArrayResolver implements Resolver {
        private String[] values;

        public abstract Object resolveValues(Database model, String[] values);

        static void applyValues(StringArrayResolver instance, String[] values) {
            instance.storeValues(values);
        }

        private void storeValues(String[] values) {
            this.values = values;
        }

        @Override
        public Object resolve(Database model) {
            return resolveValues(model, values);
        }
    }
}
