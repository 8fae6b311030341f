// Stand-in for the Zendesk support SDK's UploadResponse (the SDK is not served): the token of an upload and its attachment.
package com.zendesk.sdk.model.request;

public class UploadResponse {

    private final String token;
    private final Attachment attachment;

    public UploadResponse(String token, Attachment attachment) {
        this.token = token;
        this.attachment = attachment;
    }

    /** The token a request names the attachment by. */
    public String getToken() {
        return token;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
