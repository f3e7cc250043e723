/*
 * Builds each request URL from the current base address, a slash, and the request's path
 * transformed with ApiEndpoints.ENCRYPT_KEY.
 */
package url;

import api.ApiEndpoints;

import app.route.ApiRequest;

import com.pelvelor.gm.x.http.BaseHttpRequest;
import com.pelvelor.gm.x.http.app.DefaultRequestBuilder;
import com.pelvelor.gm.x.utils.KeyProvider;

import java.net.URLEncoder;

public class UrlProvider extends DefaultRequestBuilder {
    /**
     * Copied from ApiEndpoints once at class initialization; setBaseUrl replaces it for every URL
     * built afterwards.
     */
    private static String baseUrl = ApiEndpoints.baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    public String buildUrl(BaseHttpRequest baseHttpRequest, ApiRequest apiRequest) throws Throwable {
        // The request path is signed with the key and URL-escaped before being appended.
        return baseUrl + "/" + URLEncoder.encode(KeyProvider.sign(apiRequest.path(), ApiEndpoints.ENCRYPT_KEY), "UTF-8");
    }
}
