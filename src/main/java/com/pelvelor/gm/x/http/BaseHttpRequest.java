package com.pelvelor.gm.x.http;

import java.util.concurrent.Executor;

/**
 * One request for {@link com.pelvelor.gm.x.HttpClient}. Params classes extend it with no url:
 * their url comes from their @ApiRequest builder, and their own instance fields are the form
 * fields sent.
 */
public class BaseHttpRequest {
    private String url;
    private String saveFilePath;
    private boolean autoResume;
    private boolean autoRename;
    private Executor executor;

    protected BaseHttpRequest() {
    }

    public BaseHttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    /**
     * A download: the body is written to this file and the callback gets the File.
     */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /**
     * Go on from a partly downloaded file instead of starting over.
     */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    /**
     * Name the saved file as the server's Content-Disposition says, in the same folder.
     */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /**
     * Nothing here cancels a running request, so there is no connection to drop early: this
     * changes nothing.
     */
    public void setCancelFast(boolean cancelFast) {
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Runs this request on the given executor instead of the client's pool.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
