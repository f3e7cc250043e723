/*
 * Caps submission retries with one static limit, default 3, shared by every caller.
 */
package com.pelvelor.gm.sdk.track;

/**
 * 上报失败后的重试次数限制
 */
class RetryPolicy {
    private static int retryLimit = 3;

    static boolean shouldRetry(int retryCount) {
        return retryCount < retryLimit;
    }

    static void setRetryLimit(int retryLimit) {
        RetryPolicy.retryLimit = retryLimit;
    }
}
