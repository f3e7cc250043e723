// Stand-in for Google Play Billing: com.android.billingclient.api.Purchase, read from its JSON
// ("purchaseToken" or "token", "obfuscatedAccountId") like the real one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    /**
     * Null when the purchase carries no obfuscated account id.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return json.has("obfuscatedAccountId") ? new AccountIdentifiers(json.optString("obfuscatedAccountId")) : null;
    }
}
