// Stand-in for the Zendesk support SDK's ErrorResponse (the SDK is not served): why a call failed.
package com.zendesk.service;

public class ErrorResponse {

    private final int status;
    private final String reason;
    private final String responseBody;

    public ErrorResponse(int status, String reason, String responseBody) {
        this.status = status;
        this.reason = reason;
        this.responseBody = responseBody;
    }

    /** The HTTP-style status of the failure. */
    public int getStatus() {
        return status;
    }

    /** The status text, e.g. "Bad Request", followed by what went wrong. */
    public String getReason() {
        return reason;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
