package app.runtime;

/**
 * Unchecked, so callers need not declare or catch it. Its cause-only constructor builds the
 * message from cause.toString() and accepts null. BaseIOException(Throwable) uses getMessage() and
 * needs a non-null cause.
 */
public class AppRuntimeException extends RuntimeException {
    /**
     * Constructs an AppRuntimeException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     * 
     * @param s the String that contains a detailed message
     */
    public AppRuntimeException(String s) {
        super(s);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * <p> Note that the detail message associated with <code>cause</code> is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param  message
     *         The detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method).
     *
     * @param  cause
     *         The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A null value is permitted,
     *         and indicates that the cause is nonexistent or unknown.)
     */
    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of <tt>cause</tt>).
     *
     * @param  cause
     *         The cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A null value is permitted,
     *         and indicates that the cause is nonexistent or unknown.)
     */
    public AppRuntimeException(Throwable cause) {
        // With a null cause the message is null too.
        super(cause);
    }

    /**
     * Constructs a new exception with null as its detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     */
    public AppRuntimeException() {
    }
}
