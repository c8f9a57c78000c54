package app.callback2;

public interface FormattedText<A, B>
{
    /**
     * Receives two values, in an order the caller defines.
     */
    void accept(A first, B second);
}
