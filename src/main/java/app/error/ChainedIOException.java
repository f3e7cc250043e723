/*
 * Adds no behavior: each constructor passes its arguments straight to the matching BaseIOException
 * constructor.
 */
package app.error;

public class ChainedIOException extends BaseIOException {

    private static final long serialVersionUID = 1L;

    public ChainedIOException() {
        super();
    }

    public ChainedIOException(String s) {
        super(s);
    }

    public ChainedIOException(String s, Throwable cause) {
        super(s, cause);
    }

    /**
     * The base constructor reads cause.getMessage(), so a null cause throws NullPointerException
     * here.
     */
    public ChainedIOException(Throwable cause) {
        super(cause);
    }

}
