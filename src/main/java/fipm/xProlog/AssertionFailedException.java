package fipm.xProlog;

/**
 * This exception is thrown if a premise cannot be asserted in the prolog
 * knowledge base.
 */
public class AssertionFailedException extends Exception {

    public AssertionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
