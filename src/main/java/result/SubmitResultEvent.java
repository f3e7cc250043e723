package result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Either a success, which carries a fixed submitInfo, or a failure carrying a code and message.
 * ret tells which, and the unused fields stay null or 0.
 */
public class SubmitResultEvent {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private static final String SUBMIT_SUCCESS_MSG = "submit success.";

    private String submitInfo;
    private int submitCode = 0;
    private String submitMsg;

    private int ret = SUCCESS;

    private SubmitResultEvent() {
        this.ret = SUCCESS;
        this.submitInfo = SUBMIT_SUCCESS_MSG;
    }

    private SubmitResultEvent(int submitCode, String submitMsg) {
        this.ret = FAILURE;
        this.submitCode = submitCode;
        this.submitMsg = submitMsg;
    }

    public static SubmitResultEvent success() {
        return new SubmitResultEvent();
    }

    public static SubmitResultEvent failure(int submitCode, String submitMsg) {
        return new SubmitResultEvent(submitCode, submitMsg);
    }

    public String getSubmitInfo() {
        return submitInfo;
    }

    public int getSubmitCode() {
        return submitCode;
    }

    public String getSubmitMsg() {
        return submitMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // Null values drop their key, so a success omits submitMsg and a failure omits
        // submitInfo. submitCode always appears.
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("submitInfo", submitInfo);
            object.put("submitCode", submitCode);
            object.put("submitMsg", submitMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
