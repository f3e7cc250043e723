/*
 * Reports an initialization outcome in one of three forms built by static factories: plain
 * success, success carrying ads info, or failure with a code and message. Both success forms share
 * ret SUCCESS, so callers tell them apart by whether initInfo or adsInfo is set.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private static final String INIT_SUCCESS_MSG = "init success.";

    private String initInfo;
    private int initCode = 0;
    private String initMsg;

    private int ret = SUCCESS;

    private String adsInfo;

    /**
     * The ads form leaves initInfo null, unlike the plain success form.
     */
    private InitResult(String adsInfo) {
        this.ret = SUCCESS;
        this.adsInfo = adsInfo;
    }

    /**
     * The plain form fills initInfo with the fixed message and leaves adsInfo null.
     */
    private InitResult() {
        this.ret = SUCCESS;
        this.initInfo = INIT_SUCCESS_MSG;
    }

    private InitResult(int initCode, String initMsg) {
        this.ret = FAILURE;
        this.initCode = initCode;
        this.initMsg = initMsg;
    }

    public static InitResult withAds(String adsInfo) {
        return new InitResult(adsInfo);
    }

    public static InitResult success() {
        return new InitResult();
    }

    public static InitResult failure(int initCode, String initMsg) {
        return new InitResult(initCode, initMsg);
    }

    public int getInitCode() {
        return initCode;
    }

    public String getInitInfo() {
        return initInfo;
    }

    public String getInitMsg() {
        return initMsg;
    }

    public int getRet() {
        return ret;
    }

    public String getAdsInfo() {
        return adsInfo;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("initInfo", initInfo);
            object.put("initCode", initCode);
            object.put("initMsg", initMsg);
            object.put("adsInfo", adsInfo);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
