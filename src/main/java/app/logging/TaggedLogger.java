/*
 * Wraps LoggerProvider with a fixed tag and an on/off switch. Every method checks that logging is
 * enabled and that the tag is not empty. It then looks up the tagged logger again on each call and
 * forwards the message, so nothing is cached between calls.
 */
package app.logging;

import android.text.TextUtils;

import com.pelvelor.gm.log.logger.LoggerProvider;

public class TaggedLogger {
    /**
     * Set only by the constructor; a null or empty tag silences every method, just as enabled set
     * to false does.
     */
    private String tag = null;
    private boolean enabled = false;

    public TaggedLogger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void verbose(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).verbose(msg);
        }
    }

    public void warning(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).warning(msg);
        }
    }

    /**
     * Calls the provider's trace with an empty argument array, so msg is passed with no format
     * arguments.
     */
    public void trace(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).trace(msg, new Object[0]);
        }
    }

    public void info(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).info(msg);
        }
    }

    /**
     * This sends to trace, exactly as trace() does, and never to the provider's debug.
     */
    public void debugFormatted(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).trace(msg, new Object[0]);
        }
    }

    /**
     * Uses the same varargs form with no arguments as trace does.
     */
    public void fatal(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).fatal(msg, new Object[0]);
        }
    }

    public void error(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).error(msg);
        }
    }

    public void debug(String msg) {
        if (enabled && !TextUtils.isEmpty(tag)) {
            LoggerProvider.withTag(tag).debug(msg);
        }
    }
}
