package com.pelvelor.gm.log.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends log messages to every added LogAdapter; with none added nothing is written.
 * withTag(tag) gives a logger whose messages carry that tag.
 */
public class LoggerProvider {
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private final String tag;

    private LoggerProvider(String tag) {
        this.tag = tag;
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static LoggerProvider withTag(String tag) {
        return new LoggerProvider(tag);
    }

    private void write(int priority, String message) {
        for (LogAdapter adapter : adapters) {
            adapter.log(priority, tag, message);
        }
    }

    /**
     * msg formatted with args by String.format; msg as it is when there are no args.
     */
    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        return String.format(msg, args);
    }

    public void verbose(Object msg) {
        write(Log.VERBOSE, String.valueOf(msg));
    }

    public void trace(String msg, Object... args) {
        write(Log.DEBUG, format(msg, args));
    }

    public void debug(String msg) {
        write(Log.DEBUG, msg);
    }

    public void info(String msg) {
        write(Log.INFO, msg);
    }

    public void warning(String msg) {
        write(Log.WARN, msg);
    }

    public void error(String msg) {
        write(Log.ERROR, msg);
    }

    public void fatal(String msg, Object... args) {
        write(Log.ASSERT, format(msg, args));
    }
}
