/*
 * Starts a retried tracking submission for the given uid.
 */
package com.pelvelor.gm.sdk.track;

/**
 * 数据上传分析管理类
 */

public class Tracker {
    /**
     * 提交上报数据，失败时自动重试
     *
     * @param uid
     */
    public static void track(String uid) {
        TrackSubmitter.submit(uid);
    }
}
