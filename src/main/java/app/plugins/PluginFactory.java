/*
 * Pairs a target class with a way to create item handlers for items.
 */
package app.plugins;

import app.log.ItemAdapter;
import app.log.ItemHandler;

public interface PluginFactory {
	Class getTargetClass();
	ItemHandler createHandler(ItemAdapter item);
}
