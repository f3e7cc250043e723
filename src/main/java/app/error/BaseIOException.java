package app.error;

import java.io.IOException;

public class BaseIOException extends IOException {
	
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a BaseIOException instance
     * with a null message and no error cause.
     */
    public BaseIOException() {
    }

    /**
     * Constructs a BaseIOException instance
     * with the specified message and no error cause.
     */
    public BaseIOException(String s) {
        super(s);
    }

    /**
     * Constructs a BaseIOException instance
     * with the specified message and error cause.
     */
    public BaseIOException(String s, Throwable cause) {
        // initCause may be called only once; a second call throws IllegalStateException.
        super(s);
        this.initCause(cause);
    }

    /**
     * Constructs a BaseIOException instance
     * with the error cause and message taken from
     * the cause.
     */
    public BaseIOException(Throwable cause) {
        // Needs a non-null cause. The message is the cause's getMessage(), not toString(), so it
        // can be null.
        super(cause.getMessage());
        this.initCause(cause);
    }
}
