package functions;

/**
 * A function of one value.
 */
public interface Func {

    Object apply(Object item);
}
