// Stand-in for the Zendesk support SDK's ZendeskConfig (the SDK is not served): holds the requester and the ticket fields, and gives the providers that file requests in the app's files.
package com.zendesk.sdk.network.impl;

import android.app.Application;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.List;

public enum ZendeskConfig {
    INSTANCE;

    private Identity identity;
    private List<CustomField> customFields;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /** Ticket fields added to each request that sets none of its own. */
    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public ProviderStore provider() {
        return new ProviderStore(application());
    }

    Identity getIdentity() {
        return identity;
    }

    List<CustomField> getCustomFields() {
        return customFields;
    }

    /**
     * The app never calls the SDK's init(context, ...), so the running application is asked for
     * the context the providers keep their files in.
     */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("ZendeskConfig: no running application", e);
        }
    }
}
