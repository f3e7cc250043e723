/*
 * Reports an account-switch outcome either as success carrying user info or as failure carrying a
 * code and message, created only through the two static factories.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private String userInfo;
    /**
     * ret tells which kind a result is: a success keeps switchCode 0 and a null switchMsg, while a
     * failure keeps userInfo null.
     */
    private int switchCode = 0;
    private String switchMsg;

    private int ret = SUCCESS;

    private SwitchResult(String userInfo) {
        this.ret = SUCCESS;
        this.userInfo = userInfo;
    }

    private SwitchResult(int switchCode, String switchMsg) {
        this.ret = FAILURE;
        this.switchCode = switchCode;
        this.switchMsg = switchMsg;
    }

    public static SwitchResult success(String userInfo) {
        return new SwitchResult(userInfo);
    }

    public static SwitchResult failure(int switchCode, String switchMsg) {
        return new SwitchResult(switchCode, switchMsg);
    }

    public int getSwitchCode() {
        return switchCode;
    }

    public String getSwitchMsg() {
        return switchMsg;
    }

    public int getRet() {
        return ret;
    }

    public String getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("userInfo", userInfo);
            object.put("switchCode", switchCode);
            object.put("switchMsg", switchMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
