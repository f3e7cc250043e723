/*
 * Reports an ads outcome either as success carrying info text or as failure carrying a code and
 * message, created only through the two static factories.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private String adsInfo;
    /**
     * ret tells which kind a result is: a success keeps adsCode 0 and a null adsMsg, while a
     * failure keeps adsInfo null.
     */
    private int adsCode = 0;
    private String adsMsg;

    private int ret = SUCCESS;

    private AdsResult(String adsInfo) {
        this.ret = SUCCESS;
        this.adsInfo = adsInfo;
    }

    private AdsResult(int adsCode, String adsMsg) {
        this.ret = FAILURE;
        this.adsCode = adsCode;
        this.adsMsg = adsMsg;
    }

    public static AdsResult success(String adsInfo) {
        return new AdsResult(adsInfo);
    }

    public static AdsResult failure(int adsCode, String adsMsg) {
        return new AdsResult(adsCode, adsMsg);
    }

    public int getAdsCode() {
        return adsCode;
    }

    public int getRet() {
        return ret;
    }

    public String getAdsInfo() {
        return adsInfo;
    }

    public String getAdsMsg() {
        return adsMsg;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("adsInfo", adsInfo);
            object.put("adsCode", adsCode);
            object.put("adsMsg", adsMsg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
