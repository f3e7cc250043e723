/*
 * Bundles the request code, result code, returned Intent and receiving Activity of one activity
 * result into a read-only value so they travel together between callers.
 */
package result;

import android.app.Activity;
import android.content.Intent;

public class ActivityResult {

    private int requestCode;
    private int resultCode;
    /**
     * Stored as given, so it may be null.
     */
    private Intent data;
    private Activity activity;

    public ActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Intent getData() {
        return data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
