// Stand-in for the Zendesk support SDK's Attachment (the SDK is not served): an uploaded file and where it can be read.
package com.zendesk.sdk.model.request;

public class Attachment {

    private final String contentUrl;

    public Attachment(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
