/*
 * An error that carries a numeric code and message, with a provider string set after the base
 * constructor has run.
 */
package app.error;

public class CodedIOException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public CodedIOException(int code, String msg, String provider) {
        super(code, msg);
        setProvider(provider);
    }

}
