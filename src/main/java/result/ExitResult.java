package result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Either a success, which carries a fixed exitInfo, or a failure carrying a code and message. ret
 * tells which, and the unused fields stay null or 0.
 */
public class ExitResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private static final String EXIT_SUCCESS_MSG = "exit success.";

    private String exitInfo;
    private int exitCode = 0;
    private String exitMsg;

    private int ret = SUCCESS;

    private ExitResult() {
        this.ret = SUCCESS;
        this.exitInfo = EXIT_SUCCESS_MSG;
    }

    private ExitResult(int exitCode, String exitMsg) {
        this.ret = FAILURE;
        this.exitCode = exitCode;
        this.exitMsg = exitMsg;
    }

    public static ExitResult success() {
        return new ExitResult();
    }

    public static ExitResult failure(int exitCode, String exitMsg) {
        return new ExitResult(exitCode, exitMsg);
    }

    public String getExitInfo() {
        return exitInfo;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExitMsg() {
        return exitMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // Null values drop their key, so a success omits exitMsg and a failure omits exitInfo.
        // exitCode always appears.
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("exitInfo", exitInfo);
            object.put("exitCode", exitCode);
            object.put("exitMsg", exitMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
