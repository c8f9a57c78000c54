/*
 * Declares items that report expiry against a given time and supply an int key.
 */
package app.habitat.map;

public interface Expirable {
   boolean isExpired(long time);

   int getKey();
}
