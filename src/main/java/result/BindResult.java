/*
 * Reports a bind outcome either as success carrying info text or as failure carrying a code and
 * message, created only through the two static factories.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public class BindResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private String bindInfo;
    /**
     * ret tells which kind a result is: a success keeps bindCode 0 and a null bindMsg, while a
     * failure keeps bindInfo null.
     */
    private int bindCode = 0;
    private String bindMsg;

    private int ret = SUCCESS;

    private BindResult(String bindInfo) {
        this.ret = SUCCESS;
        this.bindInfo = bindInfo;
    }

    private BindResult(int bindCode, String bindMsg) {
        this.ret = FAILURE;
        this.bindCode = bindCode;
        this.bindMsg = bindMsg;
    }

    public static BindResult success(String bindInfo) {
        return new BindResult(bindInfo);
    }

    public static BindResult failure(int bindCode, String bindMsg) {
        return new BindResult(bindCode, bindMsg);
    }

    public String getBindInfo() {
        return bindInfo;
    }

    public int getBindCode() {
        return bindCode;
    }

    public String getBindMsg() {
        return bindMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("bindInfo", bindInfo);
            object.put("bindCode", bindCode);
            object.put("bindMsg", bindMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
