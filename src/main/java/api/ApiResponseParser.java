/*
 * Decrypts each response body with the session cipher key and IV, copies state, data and msg into
 * an ApiResponse, and throws for state 2 or state 0. Any other state value returns the filled
 * response to the caller.
 */
package api;

import android.text.TextUtils;

import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.x.http.app.BodyParser;
import com.pelvelor.gm.x.http.request.RequestEntity;

import crypto.Encryptor;

import error.ErrorException;
import error.FailureException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ApiResponseParser implements BodyParser {

    @Override
    public void onRequest(RequestEntity request) throws Throwable {

    }

    @Override
    public Object parse(Type type, Class<?> resultClass, String body) throws Throwable {
        ApiResponse response = new ApiResponse();
        // The response body arrives encrypted and is decrypted before parsing.
        JSONObject object = new JSONObject(Encryptor.decryptCbc(SessionStore.getCipherKey(), SessionStore.getCipherIv(), body));
        if (object.has("state")) {
            response.state = object.getInt("state");
        }
        if (object.has("data")) {
            final String data = object.getString("data");
            if (!TextUtils.isEmpty(data)) {
                // An empty JSON array or an empty quoted string leaves data at its empty default,
                // so callers see one empty form.
                if (!data.equals("[]") && !data.equals("\"\"")) {
                    response.data = data;
                }
            }
        }
        if (object.has("msg")) {
            response.msg = object.getString("msg");
        }
        // Example: a body decrypting to state 1 returns the response; state 2 throws
        // ErrorException; a missing state key keeps the default 0 and throws FailureException.
        if (response.state == 2) {
            throw new ErrorException(response);
        }
        if (response.state == 0) {
            throw new FailureException(response);
        }
        return response;
    }
}
