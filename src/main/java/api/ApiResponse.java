/*
 * Carries the state, data and msg of one server reply; the ResponseParser annotation routes bodies
 * through ApiResponseParser to fill it.
 */
package api;

import app.route.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

@ResponseParser(parser = ApiResponseParser.class)
public class ApiResponse {
    /**
     * The defaults describe a failed reply, and the parser keeps them when the body lacks a key.
     */
    public int state = 0;
    public String data = "";
    public String msg = "fail";

    @Override
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("state", state);
            obj.put("data", data);
            obj.put("msg", msg);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
