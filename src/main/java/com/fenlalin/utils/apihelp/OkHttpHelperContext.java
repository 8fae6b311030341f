/*
 * Sends one blocking HTTP request built from settings held in fields and returns the response body
 * as text. Callers set the URL, method, parameters, headers, media type and timeouts, then call
 * execute or executeWithErrorCode, which pick a per-verb action from the method string. Each
 * action builds a new OkHttpClient with the current timeouts, adds the headers and waits for the
 * response. GET carries the parameters in the query string; POST, PUT and DELETE send them as a
 * JSON object, while the error-code PUT sends them as multipart form data. Failures are printed
 * and turned into a fallback string rather than thrown.
 */
package com.fenlalin.utils.apihelp;

import android.content.Context;

import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHelperContext {
    DatabaseConnection dbConnect;
    /**
     * Each entry supplies a key and value; for GET they become query pairs, for the other verbs
     * JSON fields or form parts.
     */
    ArrayList<FormDataModel> lstParams;
    ArrayList<FormDataModel> lstHeaders;
    /**
     * Must be a multipart type such as MultipartBody.FORM before any POST, PUT or DELETE, because
     * those actions pass it to MultipartBody.Builder.setType, which rejects null and non-multipart
     * types; GET never reads it.
     */
    MediaType mediaType;
    /**
     * Compared case-sensitively with "get", "post", "put" and "delete"; any other value, including
     * "GET", sends nothing and the caller gets the fallback string.
     */
    String method;
    String api_url;
    Context thisContext;
    /**
     * When true, request URL, method, response code and body go to logEwithoutLogStore; the POST
     * response-code lines written through logI ignore this flag.
     */
    boolean log = true;
    /**
     * Timeouts are in seconds and are applied to each newly built client; all three default to 15.
     */
    int connection_timeout;
    int write_timeout;
    int read_timeout;

    public OkHttpHelperContext(Context context) {
        lstParams = new ArrayList<>();
        lstHeaders = new ArrayList<>();
        method = "get";
        api_url = "";
        connection_timeout = 15;
        write_timeout = 15;
        read_timeout = 15;

        // Keeping the application context means the helper holds no short-lived Activity; it is
        // read only to look up the device ID masked in POST logs.
        thisContext = context.getApplicationContext();
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setApiUrl(String url) {
        this.api_url = url;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The caller's list itself is stored, not copied, so changes made to it before execute show up
     * in the request; the same holds for setHeaders.
     */
    public void setParameters(ArrayList<FormDataModel> params) {
        this.lstParams = params;
    }

    public void setHeaders(ArrayList<FormDataModel> headers) {
        this.lstHeaders = headers;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setConnectionTimeout(int connection_timeout) {
        this.connection_timeout = connection_timeout;
    }

    public void setWriteTimeout(int write_timeout) {
        this.write_timeout = write_timeout;
    }

    public void setReadTimeout(int read_timeout) {
        this.read_timeout = read_timeout;
    }

    /**
     * Returns the body for the chosen verb, or an empty string when the method is unknown, when
     * building the request throws (for example a malformed URL or a null media type), or when the
     * call fails.
     */
    public String execute() {
        String response = "";

        if (method.equals("get")) {
            try {
                response = actionGet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method.equals("post")) {
            try {
                response = actionPost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method.equals("put")) {
            try {
                response = actionPut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method.equals("delete")) {
            try {
                response = actionDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Same dispatch as execute except that "put" goes to actionPutWithErrorCode, so only PUT
     * results carry a leading status code; a PUT that fails during the call yields "500-Error",
     * while one that throws while building yields "".
     */
    public String executeWithErrorCode() {
        String response = "";

        if (method.equals("get")) {
            try {
                response = actionGet();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method.equals("post")) {
            try {
                response = actionPost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method.equals("put")) {
            try {
                response = actionPutWithErrorCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (method.equals("delete")) {
            try {
                response = actionDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    private String actionGet() throws Exception {
        String response = "";

        //Init of OkHttpClient
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        //Creating url path for params
        String requestBody = "";
        // Example: params (a,1),(b,2) give "&a=1&b=2", and removing the first "&" leaves
        // "a=1&b=2"; keys and values are inserted as given, so they must already be URL-safe.
        for (FormDataModel data : lstParams) {
            requestBody += "&" + data.key + "=" + data.value;
        }
        requestBody = requestBody.replaceFirst("&", "");
        String complete_url = api_url + "?" + requestBody;

        Request.Builder builder = new Request.Builder();
        builder.get();

        //Adding headers
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }

        //Setting url
        builder.url(new URL(complete_url));

        //Execute request
        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + complete_url);
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            Request request = builder.build();
            // Blocks until the server answers or a timeout expires; an exception here is printed
            // and the empty response is returned.
            Response http_response = client.newCall(request).execute();
            // A body is returned for any status, 4xx and 5xx included; the code itself is only
            // logged.
            response = http_response.body().string();

            if (log) {
                Utilities.logEwithoutLogStore("response code: " + http_response.code());
                Utilities.logEwithoutLogStore("response: " + response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    private String actionPost() throws Exception {
        String response = "";

        String rb = "";
        //Init of OkHttpClient
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        //Creating multipart body for form-data params
        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(mediaType);

        JSONObject jsonObject = new JSONObject();

        // The JSON object is what gets sent, and a repeated key overwrites the earlier one, so
        // ("id",1) then ("id",2) sends only the second id.
        for (FormDataModel data : lstParams) {

            multipart_builder.addFormDataPart(data.key, data.value);

            rb += "&" + data.key + "=" + data.value;
            jsonObject.put(data.key, data.value);
        }
        rb.replaceFirst("&", "");
        if (!lstParams.isEmpty()) {
            multipart_builder.build();
        }

        String complete_url = api_url;

        //Starting Request Builder
        Request.Builder builder = new Request.Builder();

        //Adding headers
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }

        //Params are sent as a JSON body
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody bodyJson = RequestBody.create(JSON, jsonObject.toString());
        builder.post(bodyJson);

        //Setting url
        builder.url(new URL(complete_url));

        //Building request
        Request request = builder.build();
        //Url part after "rest/" with the device id masked, for logging
        String utlData = "";
        try {
            // Keeps the text after the first "rest/" and swaps the device ID for the word
            // "deviceID", so ".../rest/user/ABC/info" with device ID ABC logs
            // "user/deviceID/info"; a URL without "rest/" throws on index 1 and leaves utlData
            // empty.
            utlData = complete_url.split("rest/")[1];
            utlData = utlData.replace(ApplicationPreferences.getDeviceID(thisContext), "deviceID");
        } catch (Exception ex) {

        }
        //Execute request
        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + complete_url + "?" + jsonObject.toString());
                Utilities.logEwithoutLogStore("request method: " + method);
                try {
                    Utilities.logI("Request url POST : " + utlData);
                } catch (Exception ex) {

                }
            }

            Response http_response = client.newCall(request).execute();


            response = http_response.body().string();

            try {
                // Runs whether or not log is set; a 200 logs only the code, any other status also
                // logs the body text.
                if (http_response.code() == 200) {
                    Utilities.logI("Response from app for POST " + utlData + " API : responseCode : " + http_response.code());
                } else {
                    Utilities.logI("Response from app for POST " + utlData + " API : responseCode : " + http_response.code() + "   strResponse :  " + response);
                }
            } catch (Exception ex) {

            }
            if (log) {
                Utilities.logEwithoutLogStore("response code: " + http_response.code());
                Utilities.logEwithoutLogStore("response: " + response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return response;
    }

    /**
     * PUT counterpart of actionPost: same JSON body and log flag handling, but without the
     * masked-URL logI lines.
     */
    private String actionPut() throws Exception {
        String response = "";
        String rb = "";
        //Init of OkHttpClient
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        //Creating multipart body for form-data params
        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(mediaType);

        JSONObject jsonObject = new JSONObject();

        for (FormDataModel data : lstParams) {

            multipart_builder.addFormDataPart(data.key, data.value);
            rb += "&" + data.key + "=" + data.value;
            jsonObject.put(data.key, data.value);
        }
        rb.replaceFirst("&", "");
        if (!lstParams.isEmpty()) {
            multipart_builder.build();
        }

        String complete_url = api_url;

        //Starting Request Builder
        Request.Builder builder = new Request.Builder();

        //Adding headers
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }

        //Params are sent as a JSON body
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody bodyJson = RequestBody.create(JSON, jsonObject.toString());
        builder.put(bodyJson);
        //Setting url
        builder.url(new URL(complete_url));

        //Execute request
        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + complete_url + "?" + jsonObject.toString());
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            Request request = builder.build();
            Response http_response = client.newCall(request).execute();
            response = http_response.body().string();

            if (log) {
                Utilities.logEwithoutLogStore("response code: " + http_response.code());
                Utilities.logEwithoutLogStore("response: " + response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Unlike actionPut, sends the parameters as a multipart form and returns "<status>-<body>", so
     * a 404 with body {} gives "404-{}" and callers split on the first "-".
     */
    private String actionPutWithErrorCode() throws Exception {
        // Returned unchanged when the call itself throws, letting callers tell a network failure
        // from a real server response.
        String response = "500-Error";
        String rb = "";
        //Init of OkHttpClient
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        //Creating multipart body for form-data params
        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(mediaType);
        for (FormDataModel data : lstParams) {
            multipart_builder.addFormDataPart(data.key, data.value);
            rb += "&" + data.key + "=" + data.value;
        }
        rb = rb.replaceFirst("&", "");
        //Creating Request Body
        MultipartBody requestBody = multipart_builder.build();

        String complete_url = api_url;

        //Starting Request Builder
        Request.Builder builder = new Request.Builder();

        //Adding headers
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }


        builder.put(requestBody);
        //Setting url
        builder.url(new URL(complete_url));

        //Execute request
        try {

            if (log) {
                // Logs the form-encoded pairs, such as "?a=1&b=2", since no JSON object is built
                // in this method.
                Utilities.logEwithoutLogStore("request url: " + complete_url + "?" + rb);
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            Request request = builder.build();
            Response http_response = client.newCall(request).execute();
            //Result is "<code>-<body>"
            response = http_response.code() + "-" + http_response.body().string();

            if (log) {
                Utilities.logEwithoutLogStore("response code: " + http_response.code());
                Utilities.logEwithoutLogStore("response: " + response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Sends DELETE with the parameters as a JSON body, while its log line shows them form-encoded
     * from rb.
     */
    private String actionDelete() throws Exception {
        String response = "";

        String rb = "";
        //Init of OkHttpClient
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        //Creating multipart body for form-data params
        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(mediaType);

        JSONObject jsonObject = new JSONObject();

        for (FormDataModel data : lstParams) {

            multipart_builder.addFormDataPart(data.key, data.value);
            rb += "&" + data.key + "=" + data.value;
            jsonObject.put(data.key, data.value);
        }
        rb = rb.replaceFirst("&", "");
        if (!lstParams.isEmpty()) {
            multipart_builder.build();
        }

        String complete_url = api_url;

        //Starting Request Builder
        Request.Builder builder = new Request.Builder();

        //Adding headers
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }


        //Params are sent as a JSON body
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody bodyJson = RequestBody.create(JSON, jsonObject.toString());
        // OkHttp's delete(body) attaches the JSON payload to the DELETE request, so the server
        // receives the same body shape as POST and PUT.
        builder.delete(bodyJson);
        //Setting url
        builder.url(new URL(complete_url));

        //Execute request
        try {

            if (log) {
                Utilities.logEwithoutLogStore("request url: " + complete_url + "?" + rb);
                Utilities.logEwithoutLogStore("request method: " + method);
            }

            Request request = builder.build();
            Response http_response = client.newCall(request).execute();
            response = http_response.body().string();

            if (log) {
                Utilities.logEwithoutLogStore("response code: " + http_response.code());
                Utilities.logEwithoutLogStore("response: " + response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }
}
