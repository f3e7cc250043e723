package com.pelvelor.gm.log.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * Writes log messages to android.util.Log in its LogFormat: tag "format-tag" or
 * "format-tag-tag", then the thread name and the calling methods when the format asks for them.
 */
public class LogAdapter {
    private final LogFormat format;

    public LogAdapter(LogFormat format) {
        this.format = format;
    }

    public void log(int priority, String tag, String message) {
        String fullTag = TextUtils.isEmpty(tag) ? format.getTag() : format.getTag() + "-" + tag;
        StringBuilder sb = new StringBuilder();
        if (format.isShowThreadInfo()) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        appendCallers(sb);
        sb.append(message);
        Log.println(priority, fullTag, sb.toString());
    }

    /**
     * Lists up to methodCount frames of the code that called the logger, innermost first.
     */
    private void appendCallers(StringBuilder sb) {
        int count = format.getMethodCount();
        if (count <= 0) {
            return;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String pkg = LogAdapter.class.getPackage().getName();
        int start = -1;
        for (int i = 0; i < trace.length; i++) {
            String cls = trace[i].getClassName();
            if (cls.startsWith(pkg)) {
                start = i + 1;
            } else if (start >= 0) {
                break;
            }
        }
        if (start < 0) {
            return;
        }
        for (int i = start; i < trace.length && i < start + count; i++) {
            StackTraceElement e = trace[i];
            sb.append("  at ").append(e.getClassName()).append('.').append(e.getMethodName())
                    .append(" (").append(e.getFileName()).append(':').append(e.getLineNumber())
                    .append(")\n");
        }
    }
}
