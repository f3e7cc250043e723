/*
 * Builds the encrypted order payload for the endpoint named by ORDER_MBUY_PATH from the game's pay
 * details and the user account. Both arguments must be non-null, because their getters are called
 * without checks.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.user.UserAccount;

import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.ORDER_MBUY_PATH,
        builder = UrlProvider.class
)
public class MbuyOrderParams extends BaseParams {

    public MbuyOrderParams(ThreeGMPayBean threeGMPayBean, UserAccount userAccountBean) {
        buildGInfo(threeGMPayBean, userAccountBean);
    }

    private void buildGInfo(ThreeGMPayBean threeGMPayBean, UserAccount userAccountBean) {

        try {
            gTJson.put("doid", threeGMPayBean.getPayOrderId());
            gTJson.put("dsid", threeGMPayBean.getPayServerId());
            gTJson.put("dsname", threeGMPayBean.getPayServerName());
            gTJson.put("dext", threeGMPayBean.getPayExt());
            gTJson.put("drid", threeGMPayBean.getPayRoleId());
            gTJson.put("drname", threeGMPayBean.getPayRoleName());
            // Role level is put as the bean returns it, while the money fields below are converted
            // with String.valueOf.
            gTJson.put("drlevel", threeGMPayBean.getPayRoleLevel());
            // The same amount text goes under both "dmoney" and "money".
            gTJson.put("dmoney", String.valueOf(threeGMPayBean.getPayMoney()));
            gTJson.put("money", String.valueOf(threeGMPayBean.getPayMoney()));
            gTJson.put("payid", threeGMPayBean.getPayGoodsId());
            // uid and uname come from the account argument, not from the session store.
            gTJson.put("uid", userAccountBean.getUserId());
            gTJson.put("uname", userAccountBean.getUserName());
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
