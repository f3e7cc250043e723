package app.error;

/**
 * An error with a numeric code, e.g. an HTTP status answered by the server.
 */
public class ErrorCodeException extends BaseIOException {

    private static final long serialVersionUID = 1L;

    private final int code;
    private String provider;

    public ErrorCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
