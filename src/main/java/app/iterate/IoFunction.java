/*
 * Declares a one-argument function that may throw IOException.
 */
package app.iterate;

import java.io.IOException;

public interface IoFunction {
   Object apply(Object input) throws IOException;
}
