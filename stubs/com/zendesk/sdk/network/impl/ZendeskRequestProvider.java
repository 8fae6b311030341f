// Stand-in for the Zendesk support SDK's request provider (the SDK is not served): files each request as request.json, with its attachments, in a numbered folder.
package com.zendesk.sdk.network.impl;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ZendeskRequestProvider implements RequestProvider {

    private final File requestsDir;
    private final File uploadsDir;

    ZendeskRequestProvider(File requestsDir, File uploadsDir) {
        this.requestsDir = requestsDir;
        this.uploadsDir = uploadsDir;
    }

    @Override
    public void createRequest(final CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        final Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        final List<CustomField> configFields = ZendeskConfig.INSTANCE.getCustomFields();
        ProviderStore.enqueue(new ProviderStore.Call<CreateRequest>() {
            @Override
            public CreateRequest run() throws Exception {
                String name = "";
                String email = request.getEmail();
                if (identity instanceof AnonymousIdentity) {
                    name = ((AnonymousIdentity) identity).getName();
                    if (!StringUtils.hasLength(email)) {
                        email = ((AnonymousIdentity) identity).getEmail();
                    }
                }
                if (!StringUtils.hasLength(email)) {
                    throw new ProviderStore.Failure(422, "Unprocessable Entity: the requester has no email");
                }
                if (!StringUtils.hasLength(request.getDescription())) {
                    throw new ProviderStore.Failure(422, "Unprocessable Entity: the description is empty");
                }
                List<File> uploads = new ArrayList<>();
                if (request.getAttachments() != null) {
                    for (String token : request.getAttachments()) {
                        File[] files = new File(uploadsDir, token).listFiles();
                        if (files == null || files.length == 0) {
                            throw new ProviderStore.Failure(400, "Bad Request: no upload with token " + token);
                        }
                        uploads.add(files[0]);
                    }
                }

                requestsDir.mkdirs();
                int number = 1;
                // The number is the lowest unused folder name counting from 1, so with folders 1
                // and 2 present the request becomes 3; in the SDK the id comes from the server
                // instead.
                while (new File(requestsDir, String.valueOf(number)).exists()) {
                    number++;
                }
                File dir = new File(requestsDir, String.valueOf(number));
                if (!dir.mkdirs()) {
                    throw new ProviderStore.Failure(500, "Internal Server Error: cannot create " + dir);
                }

                JSONObject json = new JSONObject();
                json.put("id", number);
                json.put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
                json.put("requester_name", name);
                json.put("requester_email", email);
                json.put("subject", request.getSubject());
                json.put("description", request.getDescription());
                JSONArray fields = new JSONArray();
                List<CustomField> customFields = request.getCustomFields() != null ? request.getCustomFields() : configFields;
                if (customFields != null) {
                    for (CustomField field : customFields) {
                        fields.put(new JSONObject().put("id", field.getId()).put("value", field.getValue()));
                    }
                }
                json.put("custom_fields", fields);
                JSONArray attachments = new JSONArray();
                for (File upload : uploads) {
                    File attached = new File(dir, upload.getName());
                    ZendeskUploadProvider.copy(upload, attached);
                    upload.delete();
                    upload.getParentFile().delete();
                    attachments.put(attached.getName());
                }
                json.put("attachments", attachments);

                File file = new File(dir, "request.json");
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(json.toString(2).getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                Logger.d("ZendeskRequestProvider", "Request filed in " + file);
                return request;
            }
        }, callback);
    }
}
