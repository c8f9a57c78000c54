/*
 * Base Store whose toString shows the name, e.g. "Store {name: X}".
 */
package appstore;

public abstract class AbstractStore implements Store {
    @Override
    public String toString() {
        return "Store {name: " + getName() + "}";
    }
    
}
