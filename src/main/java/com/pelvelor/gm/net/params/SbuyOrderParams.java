/*
 * Builds the encrypted order payload for the endpoint named by ORDER_SBUY_PATH from the pay
 * details, the user account and a pay channel. Compared with the Mbuy payload, it adds "moid",
 * "pway" and the user's token. It leaves out the role name and the duplicate "money" key.
 */
package com.pelvelor.gm.net.params;

import api.ApiEndpoints;
import app.route.ApiRequest;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.user.UserAccount;

import org.json.JSONException;
import url.UrlProvider;

@ApiRequest(
        path = ApiEndpoints.ORDER_SBUY_PATH,
        builder = UrlProvider.class
)
public class SbuyOrderParams extends BaseParams {

    public SbuyOrderParams(ThreeGMPayBean threeGMPayBean, UserAccount userAccountBean, String payChannel) {
        buildGInfo(threeGMPayBean, userAccountBean, payChannel);
    }

    private void buildGInfo(ThreeGMPayBean threeGMPayBean, UserAccount userAccountBean, String payChannel) {

        try {
            gTJson.put("doid", threeGMPayBean.getPayOrderId());
            gTJson.put("dsid", threeGMPayBean.getPayServerId());
            gTJson.put("dsname", threeGMPayBean.getPayServerName());
            gTJson.put("dext", threeGMPayBean.getPayExt());
            gTJson.put("drid", threeGMPayBean.getPayRoleId());
            gTJson.put("drlevel", threeGMPayBean.getPayRoleLevel());
            // The amount comes from getPayMMoney, not the getPayMoney used in the Mbuy payload.
            gTJson.put("dmoney", String.valueOf(threeGMPayBean.getPayMMoney()));
            gTJson.put("moid", threeGMPayBean.getPayMoid());
            // The channel string is sent under "pway" exactly as given.
            gTJson.put("pway", payChannel);
            // The account must be non-null, because its token, id and name are read directly.
            gTJson.put("token", userAccountBean.getToken());
            gTJson.put("uid", userAccountBean.getUserId());
            gTJson.put("uname", userAccountBean.getUserName());
            gTJson.put("payid", threeGMPayBean.getPayGoodsId());
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
