/*
 * Builds TaggedLogger instances: the one-argument form always turns logging on, and the
 * two-argument form lets callers turn it off.
 */
package app.logging;

public class LoggerFactory {
    public static TaggedLogger create(String tag) {
        return new TaggedLogger(tag, true);
    }

    public static TaggedLogger create(String tag, boolean enabled) {
        return new TaggedLogger(tag, enabled);
    }
}
