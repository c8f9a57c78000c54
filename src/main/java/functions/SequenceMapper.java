package functions;

/**
 * Checks the text of an input field: gives an error message, or null when the text is accepted.
 */
public interface SequenceMapper {
    CharSequence apply(CharSequence input);
}
