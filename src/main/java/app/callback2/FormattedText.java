package app.callback2;

public interface FormattedText
{
    /**
     * Receives two untyped values, in an order the caller defines.
     */
    void accept(Object first, Object second);
}
