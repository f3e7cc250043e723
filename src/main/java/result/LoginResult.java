/*
 * Reports a login outcome either as success carrying user info or as failure carrying a code and
 * message, created only through the two static factories.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private String userInfo;
    /**
     * ret tells which kind a result is: a success keeps loginCode 0 and a null loginMsg, while a
     * failure keeps userInfo null.
     */
    private int loginCode = 0;
    private String loginMsg;

    private int ret = SUCCESS;

    private LoginResult(String userInfo) {
        this.ret = SUCCESS;
        this.userInfo = userInfo;
    }

    private LoginResult(int loginCode, String loginMsg) {
        this.ret = FAILURE;
        this.loginCode = loginCode;
        this.loginMsg = loginMsg;
    }

    public static LoginResult success(String userInfo) {
        return new LoginResult(userInfo);
    }

    public static LoginResult failure(int loginCode, String loginMsg) {
        return new LoginResult(loginCode, loginMsg);
    }

    public int getLoginCode() {
        return loginCode;
    }

    public String getLoginMsg() {
        return loginMsg;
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
            object.put("loginCode", loginCode);
            object.put("loginMsg", loginMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
