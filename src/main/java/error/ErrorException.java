/*
 * Thrown by ApiResponseParser for state 2 replies; keeps the server msg and data, and uses the
 * reply's JSON form as the exception message.
 */
package error;

import api.ApiResponse;

public class ErrorException extends Exception {
    private String serverMsg;
    private String serverData;

    public ErrorException(ApiResponse response) {
        super(response.toString());
        this.serverMsg = response.msg;
        this.serverData = response.data;
    }

    public String getServerData() {
        return serverData;
    }

    public String getServerMsg() {
        return serverMsg;
    }
}
