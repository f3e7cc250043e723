/*
 * Thrown by ApiResponseParser for state 0 replies, including bodies without a state key; keeps
 * server msg and data, with the reply JSON as message.
 */
package error;

import api.ApiResponse;

public class FailureException extends Exception {
    private String serverMsg;
    private String serverData;

    public FailureException(ApiResponse response) {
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
