// Stand-in for the Zendesk support SDK's upload provider (the SDK is not served): keeps a copy of each uploaded file under its token.
package com.zendesk.sdk.network.impl;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.request.Attachment;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class ZendeskUploadProvider implements UploadProvider {

    private final File uploadsDir;

    ZendeskUploadProvider(File uploadsDir) {
        this.uploadsDir = uploadsDir;
    }

    @Override
    public void uploadAttachment(final String fileName, final File file, String mimeType, ZendeskCallback<UploadResponse> callback) {
        // Unlike the Zendesk SDK, which sends the file to the Zendesk server, this stub copies it
        // into a new folder named by a random token under uploadsDir and answers with that copy's
        // file URI as the attachment's URL.
        ProviderStore.enqueue(new ProviderStore.Call<UploadResponse>() {
            @Override
            public UploadResponse run() throws Exception {
                if (file == null || !file.isFile()) {
                    throw new ProviderStore.Failure(400, "Bad Request: no file to upload at " + file);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                File dir = new File(uploadsDir, token);
                if (!dir.mkdirs()) {
                    throw new ProviderStore.Failure(500, "Internal Server Error: cannot create " + dir);
                }
                File copy = new File(dir, fileName);
                copy(file, copy);
                Logger.d("ZendeskUploadProvider", "Uploaded " + file + " as " + copy);
                return new UploadResponse(token, new Attachment(copy.toURI().toString()));
            }
        }, callback);
    }

    @Override
    public void deleteAttachment(final String token, ZendeskCallback<Void> callback) {
        // Deleting here removes the local token folder and its files instead of asking the server.
        ProviderStore.enqueue(new ProviderStore.Call<Void>() {
            @Override
            public Void run() throws Exception {
                File dir = new File(uploadsDir, token);
                File[] files = dir.listFiles();
                if (files == null) {
                    throw new ProviderStore.Failure(404, "Not Found: no upload with token " + token);
                }
                for (File f : files) {
                    f.delete();
                }
                dir.delete();
                return null;
            }
        }, callback);
    }

    static void copy(File from, File to) throws Exception {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
