/*
 * A BaseIOException that takes only a message and has no cause attached.
 */
package app.error;

public class MessageIOException extends BaseIOException {

    private static final long serialVersionUID = 1L;

    public MessageIOException(String msg) {
        super(msg);
    }

}
