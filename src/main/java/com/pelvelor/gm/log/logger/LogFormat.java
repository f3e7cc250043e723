package com.pelvelor.gm.log.logger;

/**
 * How a LogAdapter writes its lines: the tag in front of every line, whether the thread name is
 * shown, and how many calling methods are listed under each message.
 */
public class LogFormat {
    private final boolean showThreadInfo;
    private final int methodCount;
    private final String tag;

    private LogFormat(Builder builder) {
        this.showThreadInfo = builder.showThreadInfo;
        this.methodCount = builder.methodCount;
        this.tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private String tag = "LOGGER";

        private Builder() {
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogFormat build() {
            return new LogFormat(this);
        }
    }
}
