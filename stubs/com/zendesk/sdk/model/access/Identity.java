// Stand-in for the Zendesk support SDK's Identity (the SDK is not served): who files the support requests.
package com.zendesk.sdk.model.access;

public interface Identity {
}
