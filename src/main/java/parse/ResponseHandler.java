package parse;

/**
 * Marks a session as the handler of server responses; it declares no members of its own.
 */
public interface ResponseHandler {
}
