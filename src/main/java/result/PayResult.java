/*
 * Reports a payment outcome either as success carrying info text or as failure carrying a code and
 * message, created only through the two static factories.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private String payInfo;
    /**
     * ret tells which kind a result is: a success keeps payCode 0 and a null payMsg, while a
     * failure keeps payInfo null.
     */
    private int payCode = 0;
    private String payMsg;

    private int ret = SUCCESS;

    private PayResult(String payInfo) {
        this.ret = SUCCESS;
        this.payInfo = payInfo;
    }

    private PayResult(int payCode, String payMsg) {
        this.ret = FAILURE;
        this.payCode = payCode;
        this.payMsg = payMsg;
    }

    public static PayResult success(String payInfo) {
        return new PayResult(payInfo);
    }

    public static PayResult failure(int payCode, String payMsg) {
        return new PayResult(payCode, payMsg);
    }

    public int getPayCode() {
        return payCode;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getPayMsg() {
        return payMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("payInfo", payInfo);
            object.put("payCode", payCode);
            object.put("payMsg", payMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
