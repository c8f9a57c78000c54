/*
 * Declares a two-argument function combining an input and a result.
 */
package app.iterate;

public interface BinaryFunction {
   Object combine(Object input, Object result);
}
