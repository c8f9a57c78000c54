/*
 * Single-method callback through which a caller hands over a string message.
 */
package app.map;

public interface BuildingSelectionListener {
    void onMessage(String s);
}
