/*
 * Builds the encrypted payload for the endpoint named by LOGIN_REG_PATH. The two constructors pick
 * between two overloaded builders. One sends a bind type, bind data and account fields, and the
 * other sends only a type and account fields. Both add the account's name and password only when
 * each is non-empty.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import android.text.TextUtils;

import com.pelvelor.gm.sdk.user.UserAccount;

import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.LOGIN_REG_PATH,
        builder = UrlProvider.class
)
public class LoginRegParams extends BaseParams {


    /**
     * The three-argument form routes to the builder that also sends "bdata".
     */
    public LoginRegParams(String loginBtype, String loginBdata, UserAccount userAccountBean) {
        buildGInfo(loginBtype, loginBdata, userAccountBean);
    }

    private void buildGInfo(String loginBtype, UserAccount userAccountBean) {
        try {
            gTJson.put("btype", loginBtype);
            // A null account or an empty user name leaves the uname key out rather than sending it
            // empty; the password check below works the same way.
            if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getUserName())) {
                gTJson.put("uname", userAccountBean.getUserName());
            }
            if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getPassword())) {
                gTJson.put("upwd", userAccountBean.getPassword());
            }
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This form sends no "bdata" key at all, only "btype" and any non-empty account fields.
     */
    public LoginRegParams(String type, UserAccount userAccountBean) {
        buildGInfo(type, userAccountBean);
    }


    /**
     * The keys are the same as in the two-argument builder plus "bdata", which is put even when
     * null or empty.
     */
    private void buildGInfo(String btype, String bdata, UserAccount userAccountBean) {
        try {
            gTJson.put("bdata", bdata);
            gTJson.put("btype", btype);
            if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getUserName())) {
                gTJson.put("uname", userAccountBean.getUserName());
            }
            if (userAccountBean != null && !TextUtils.isEmpty(userAccountBean.getPassword())) {
                gTJson.put("upwd", userAccountBean.getPassword());
            }
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
