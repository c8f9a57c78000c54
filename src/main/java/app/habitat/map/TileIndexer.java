/*
 * Declares the mapping from a coordinate pair to an int key.
 */
package app.habitat.map;

public interface TileIndexer {
   int index(int x, int y);
}
