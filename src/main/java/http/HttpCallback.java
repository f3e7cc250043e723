package http;

/**
 * Callbacks of {@link com.pelvelor.gm.x.HttpClient}. Every method is called on the main looper.
 */
public interface HttpCallback {

    /**
     * One request: onStart, then onSuccess or onError, then onFinished.
     */
    interface RequestCallback<T> extends HttpCallback {
        void onSuccess(T result);

        /**
         * @param isOnCallback true when the error was thrown by onSuccess itself
         */
        void onError(Throwable error, boolean isOnCallback);

        default void onStart() {
        }

        default void onFinished() {
        }

        /**
         * Hands over the running request.
         */
        default void onProgress(ProgressCallback progress) {
        }
    }

    /**
     * The running request.
     */
    interface ProgressCallback {
    }

    /**
     * Progress of a download to a file.
     */
    interface FileCallback<T> extends HttpCallback {
        void onWaiting();

        void onProgress(long total, long current, boolean isDownloading);
    }
}
