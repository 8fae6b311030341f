/*
 * Sends one blocking HTTP request with OkHttp, set up through setters and started by execute or
 * executeWithErrorCode, which pick an action method from the lowercase method string. GET sends
 * the parameters as a query string. POST, PUT and DELETE send them as a JSON object, except the
 * error-code PUT, which sends a multipart form and puts the status code in front of the body. Each
 * action builds a fresh client with the stored timeouts, adds every header, logs the URL path
 * after rest/ and returns the body text. On a 400 reply, customErrorCodeHandling reads a custom
 * error code from the JSON body and may open a dialog activity, show an alert, or clear the local
 * database and preferences on a background thread.
 */
package com.fenlalin.utils.apihelp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.fenlalin.Constants.FragmentConstants;
import com.fenlalin.activities.AlertDialogCustomErrorCodeActivity;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.SplashActivity;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Each instance carries the settings for one request; the setters only store values, and nothing
 * is read until execute or executeWithErrorCode runs.
 */
public class OkHttpHelper {

    /**
     * Both lists are kept by reference, so changing a list after passing it to a setter changes
     * what the next call sends. Each entry in lstParams becomes a query pair or JSON property.
     * Each entry in lstHeaders is added with addHeader, so a repeated key gives repeated headers.
     */
    ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
    ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
    Context thisContext;
    Activity thisActivity;
    /**
     * Compared case-sensitively with get, post, put and delete; any other value, such as GET,
     * sends nothing and returns an empty string.
     */
    String method = "get";
    String api_url = "";
    /**
     * Controls the request and response logs written through logEwithoutLogStore and the
     * request-path logI; the response-code logI lines are written whatever this holds.
     */
    boolean log = true;
    /**
     * Read only by the POST, PUT and DELETE paths, which pass it to MultipartBody.Builder.setType;
     * GET never reads it.
     */
    MediaType mediaType;
    /**
     * All three timeouts are in seconds and are read each time a request builds its OkHttpClient.
     */
    int connection_timeout = 15;
    int write_timeout = 15;
    int read_timeout = 15;
    /**
     * Assigned only inside DeletePrefAndDb, from the HomeActivity that created this helper.
     */
    DatabaseConnection dbConnect;

    /**
     * The activity is kept for preferences, runOnUiThread and starting activities during error
     * handling.
     */
    public OkHttpHelper(Activity context) {
        this.thisContext = context.getApplicationContext();
        this.thisActivity = context;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setApiUrl(String api_url) {
        this.api_url = api_url;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setParameters(ArrayList<FormDataModel> lstParams) {
        this.lstParams = lstParams;
    }

    public void setHeaders(ArrayList<FormDataModel> lstHeaders) {
        this.lstHeaders = lstHeaders;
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
     * Returns the raw response body. It returns "" when the method is not recognised or anything
     * fails. Failures while building a request (a bad URL, a null MediaType) are thrown by the
     * action methods and end up here as "".
     */
    public String execute() {
        // Any failure, including an Error caught by the outer Throwable handler, leaves this at
        // its empty start value, so execute never throws.
        String strResponse = "";
        try {
            try {
                if (method.equals("get")) {
                    strResponse = actionGet();
                } else if (method.equals("post")) {
                    strResponse = actionPost();
                } else if (method.equals("put")) {
                    strResponse = actionPut();
                } else if (method.equals("delete")) {
                    strResponse = actionDelete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return strResponse;
    }

    /**
     * Uses the same dispatch as execute, except that put goes to actionPutWithErrorCode, whose
     * result has the form code-body: a 404 with body {} gives 404-{}. If the request cannot be
     * built, the exception is caught here and the result is an empty string, not 500-Error.
     */
    public String executeWithErrorCode() {
        String strResponse = "";
        try {
            try {
                if (method.equals("get")) {
                    strResponse = actionGet();
                } else if (method.equals("post")) {
                    strResponse = actionPost();
                } else if (method.equals("put")) {
                    strResponse = actionPutWithErrorCode();
                } else if (method.equals("delete")) {
                    strResponse = actionDelete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return strResponse;
    }

    /**
     * Builds a GET URL from the parameters and returns the body text. A bad URL throws to the
     * caller, while a failure during the call is logged and gives an empty string.
     */
    private String actionGet() throws Exception {
        String strResponse = "";
        String requestBody = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        // Keys and values are added exactly as given, each after an ampersand: the params
        // (a,1),(b,2) give &a=1&b=2.
        for (FormDataModel data : lstParams) {
            requestBody = requestBody + "&" + data.key + "=" + data.value;
        }

        // Removes the leading ampersand, so &a=1&b=2 becomes a=1&b=2. With no parameters the
        // string stays empty and the URL ends in a bare question mark.
        requestBody = requestBody.replaceFirst("&", "");

        String complete_url = api_url + "?" + requestBody;

        Request.Builder builder = new Request.Builder();
        builder.get();
        
        //if header exists
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        // new URL throws for a malformed address before any network work, and that exception
        // leaves actionGet uncaught.
        builder.url(new URL(complete_url));
                
        String utlData = "";
        try {
            // Keeps the text after the first rest/, up to any second rest/, for the usage logs. If
            // the URL has no rest/, index 1 is out of bounds, the catch swallows it and utlData
            // stays empty.
            utlData = (api_url.split("rest/"))[1];
            // Replaces the stored device ID with the literal word deviceID, so the logged path
            // does not show the real ID.
            utlData = utlData.replace(ApplicationPreferences.getDeviceID(thisActivity),"deviceID");
        } catch (Exception e) {
        }

        try {

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + complete_url);
                Utilities.logEwithoutLogStore("Request method: " + method);
                //show log only api usage
                try {
                    Utilities.logI("Request url GET : "+utlData);                    

                } catch (Exception e) {
                }
            }

            Request request = builder.build();
            // Blocks the calling thread until the response arrives or a timeout fires; a timeout
            // or connection error goes to the catch below.
            Response response = client.newCall(request).execute();
            // Reads the whole body once into a string. The body cannot be read again, so every
            // later use goes through strResponse.
            strResponse = response.body().string();

            //show log only api usage
            try {
                // Written whatever log holds: a 200 logs only the code, and any other status also
                // logs the body.
                if(response.code() == 200) {
                    Utilities.logI("Response from app for GET "+utlData+" API : " + "responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for GET "+utlData+" API : " + "responseCode : "+response.code()+"   " +
                            "strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            //custom error code
            customErrorCodeHandling(response.code(), strResponse);

            //show log
            if (log) {
                // A status other than 200 still returns its body, so the caller gets the text with
                // no status code attached.
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for GET "+utlData+" API : " +e.getLocalizedMessage());
        }

        return strResponse;
    }

    /**
     * Sends the parameters as a JSON object in a POST body and returns the response text. URL and
     * builder errors throw to the caller; call errors are logged and give an empty string.
     */
    private String actionPost() throws Exception {
        String strResponse = "";
        String rb = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        // setType accepts only a multipart media type such as MultipartBody.FORM; any other type
        // makes this line throw before a request is made.
        multipart_builder.setType(mediaType);

        JSONObject jsonObject= new JSONObject();

        for (FormDataModel data : lstParams) {
            multipart_builder.addFormDataPart(data.key, data.value);
            rb = rb + "&" + data.key + "=" + data.value;
            // JSONObject.put replaces an existing key, so with duplicate keys the last value wins:
            // (a,1),(a,2) sends {"a":"2"}. Every value is sent as a JSON string.
            jsonObject.put(data.key, data.value);
        }

        rb.replaceFirst("&", "");

        // MultipartBody.Builder.build throws IllegalStateException when no part was added, which
        // is why the list is checked for emptiness first.
        if (!lstParams.isEmpty()) {
            multipart_builder.build();
        }
        String complete_url = api_url;

        Request.Builder builder1 = new Request.Builder();
        //if header exists
        for (FormDataModel data : lstHeaders) {
            builder1.addHeader(data.key, data.value);
        }

        // The body always goes out as UTF-8 JSON, whatever mediaType holds.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody bodyJson = RequestBody.create(JSON, jsonObject.toString());
        builder1.post(bodyJson);

        builder1.url(new URL(complete_url));

        Request request = builder1.build();

        String utlData = "";
        try {
            // Extracts the rest/ path in the same way as actionGet.
            utlData = (complete_url.split("rest/"))[1];
            utlData = utlData.replace(ApplicationPreferences.getDeviceID(thisActivity),"deviceID");
        } catch (Exception e) {
        }

        try {

            //show log
            if (log) {
                // The JSON is appended after a question mark only in the log; the URL actually
                // sent has no query string.
                Utilities.logEwithoutLogStore("Request url: " + complete_url+"?"+jsonObject.toString());
                Utilities.logEwithoutLogStore("Request method: " + method);

                //show log only api usage
                try {
                    Utilities.logI("Request url POST : "+utlData);
                } catch (Exception e) {
                }
            }

            // A 400 reply then goes to customErrorCodeHandling, which may start activities or post
            // UI work from this thread.
            Response response = client.newCall(request).execute();
            strResponse = response.body().string();

            //show log only api usage
            try {
                if(response.code() == 200) {
                    Utilities.logI("Response from app for POST "+utlData+" API : " + "responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for POST "+utlData+" API : " + "responseCode : "+response.code()+"   " +
                            "strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            //custom error code
            customErrorCodeHandling(response.code(), strResponse);

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for POST "+utlData+" API : " +e.getLocalizedMessage());
        }

        // Empty when the call failed; otherwise the body of whatever status came back.
        return strResponse;
    }

    /**
     * Follows the same flow as actionPost but sends the JSON object with PUT.
     */
    private String actionPut() throws Exception {
        String strResponse = "";
        String rb = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(mediaType);

        JSONObject jsonObject= new JSONObject();

        for (FormDataModel data : lstParams) {
            multipart_builder.addFormDataPart(data.key, data.value);
            rb = rb + "&" + data.key + "=" + data.value;
            jsonObject.put(data.key, data.value);
        }

        rb.replaceFirst("&", "");

        if (!lstParams.isEmpty()) {
            multipart_builder.build();
        }
        String complete_url = api_url;

        Request.Builder builder1 = new Request.Builder();

        //if header exists
        for (FormDataModel data : lstHeaders) {
            builder1.addHeader(data.key, data.value);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody bodyJson = RequestBody.create(JSON, jsonObject.toString());
        builder1.put(bodyJson);

        builder1.url(new URL(complete_url));

        String utlData = "";
        try {
            utlData = (complete_url.split("rest/"))[1];
            utlData = utlData.replace(ApplicationPreferences.getDeviceID(thisActivity),"deviceID");
        } catch (Exception e) {
        }

        try {

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + complete_url+"?"+jsonObject.toString());
                Utilities.logEwithoutLogStore("Request method: " + method);

                //show log only api usage
                try {
                    Utilities.logI("Request url PUT : "+utlData);

                } catch (Exception e) {
                }
            }

            Request request1 = builder1.build();
            // A failure here is caught below and logged with the API PUT wording, leaving the
            // result empty.
            Response response = client.newCall(request1).execute();
            strResponse = response.body().string();

            //show log only api usage
            try {
                if(response.code() == 200) {
                    Utilities.logI("Response from app for PUT "+utlData+" API : " + "responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for PUT "+utlData+" API : " + "responseCode : "+response.code()+"   " +
                            "strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            //custom error code
            customErrorCodeHandling(response.code(), strResponse);

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for API PUT "+utlData+" : " +e.getLocalizedMessage());
        }

        return strResponse;
    }

    /**
     * PUT variant that sends the parameters as a multipart form and returns the status code joined
     * to the body by a dash. It never calls customErrorCodeHandling, so a 400 here opens no dialog
     * or alert.
     */
    private String actionPutWithErrorCode() throws Exception {
        // Start value returned when the call or the body read fails after the request has been
        // built.
        String strResponse = "500-Error";
        String rb = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        // mediaType sets the multipart subtype; a non-multipart type makes setType throw, and
        // executeWithErrorCode then returns an empty string.
        multipart_builder.setType(mediaType);

        for (FormDataModel data : lstParams) {
            multipart_builder.addFormDataPart(data.key, data.value);
            rb = rb + "&" + data.key + "=" + data.value;
        }

        // The trimmed string is used only in the request log below: the params (a,1),(b,2) log as
        // url?a=1&b=2.
        rb = rb.replaceFirst("&", "");

        // build throws when no part was added, so an empty lstParams makes this method throw to
        // executeWithErrorCode, which returns an empty string.
        RequestBody requestBody = multipart_builder.build();
        String complete_url = api_url;

        Request.Builder builder1 = new Request.Builder();

        //if header exists
        for (FormDataModel data : lstHeaders) {
            builder1.addHeader(data.key, data.value);
        }

        builder1.put(requestBody);
        builder1.url(new URL(complete_url));


        String utlData = "";
        try {
            utlData = (complete_url.split("rest/"))[1];
            utlData = utlData.replace(ApplicationPreferences.getDeviceID(thisActivity),"deviceID");
        } catch (Exception e) {
        }

        try {

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + complete_url + "?" + rb);
                Utilities.logEwithoutLogStore("Request method: " + method);

                //show log only api usage
                try {
                    Utilities.logI("Request url PUT : "+utlData);

                } catch (Exception e) {
                }
            }

            Request request1 = builder1.build();
            Response response = client.newCall(request1).execute();
            // The status comes first, then the body: a 200 with body ok gives 200-ok. The code has
            // no dash, so splitting on the first dash gets it back even when the body contains
            // dashes.
            strResponse = response.code() + "-" + response.body().string();

            //show log only api usage
            try {
                if(response.code() == 200) {
                    Utilities.logI("Response from app for putWithErrorCodeAPI : " + "responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for putWithErrorCodeAPI : " + "responseCode : "+response.code()+"   " +
                            "strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }

        } catch (Exception e) {
            // Any failure during the call or the body read leaves strResponse at 500-Error.
            e.printStackTrace();
            Utilities.logI("Response from app for API : " +e.getLocalizedMessage());
        }

        return strResponse;
    }

    /**
     * Follows the same flow as actionPost but sends the JSON object as the body of a DELETE
     * request.
     */
    private String actionDelete() throws Exception {
        String strResponse = "";
        String rb = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();


        MultipartBody.Builder multipart_builder = new MultipartBody.Builder();
        multipart_builder.setType(mediaType);

        JSONObject jsonObject= new JSONObject();

        for (FormDataModel data : lstParams) {
            multipart_builder.addFormDataPart(data.key, data.value);
            rb = rb + "&" + data.key + "=" + data.value;
            jsonObject.put(data.key, data.value);
        }

        rb.replaceFirst("&", "");

        if (!lstParams.isEmpty()) {
            multipart_builder.build();
        }
        String complete_url = api_url;

        Request.Builder builder1 = new Request.Builder();

        //if header exists
        for (FormDataModel data : lstHeaders) {
            builder1.addHeader(data.key, data.value);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody bodyJson = RequestBody.create(JSON, jsonObject.toString());
        // OkHttp's delete(RequestBody) attaches the JSON body to the DELETE request.
        builder1.delete(bodyJson);

        builder1.url(new URL(complete_url));

        String utlData = "";
        try {
            utlData = (complete_url.split("rest/"))[1];
            utlData = utlData.replace(ApplicationPreferences.getDeviceID(thisActivity),"deviceID");
        } catch (Exception e) {
        }

        try {

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Request url: " + complete_url+"?"+jsonObject.toString());
                Utilities.logEwithoutLogStore("Request method: " + method);

                //show log only api usage
                try {
                    Utilities.logI("Request url DELETE : "+utlData);

                } catch (Exception e) {
                }
            }

            Request request1 = builder1.build();
            Response response = client.newCall(request1).execute();
            strResponse = response.body().string();

            //show log only api usage
            try {
                if(response.code() == 200) {
                    Utilities.logI("Response from app for DELETE "+utlData+"  API : " + "responseCode : "+response.code());
                }else{
                    Utilities.logI("Response from app for DELETE "+utlData+"  API : " + "responseCode : "+response.code()+"   " +
                            "strResponse :  "+strResponse);
                }
            } catch (Exception e) {
            }

            //custom error code
            customErrorCodeHandling(response.code(), strResponse);

            //show log
            if (log) {
                Utilities.logEwithoutLogStore("Response code: " + response.code());
                Utilities.logEwithoutLogStore("Response: " + strResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logI("Response from app for DELETE "+utlData+" API : " +e.getLocalizedMessage());
        }

        return strResponse;
    }

    /**
     * Acts only on status 400 with a JSON body whose status is not ok. A body that is not JSON, or
     * has no status, throws inside the try and is ignored; a body without custom_error_code does
     * nothing. Codes 100 and 105 open AlertDialogCustomErrorCodeActivity, 104 logs the user out
     * and shows an alert, and any other code goes to showAlert.
     */
    void customErrorCodeHandling(int responseCode, String strResponse){
        String status = "";
        String message = "";
        int custom_error_code = 0;
        JSONObject jsonObj = null;

        if(responseCode == 400){
            try{
                jsonObj = new JSONObject(strResponse);
                status = jsonObj.getString("status");        
                if(status.equals("ok")){
                    return;
                }
                if(jsonObj.has("message")){
                    message = jsonObj.getString("message");
                }
                if(jsonObj.has("custom_error_code")){
                    // getString also returns numbers as text, so both 104 and "104" in the JSON
                    // parse to 104; a non-numeric value throws and the outer catch swallows it.
                    custom_error_code = Integer.parseInt(jsonObj.getString("custom_error_code"));

                    if(custom_error_code == 100 || custom_error_code == 105){
                        try{                            
                            // The dialog activity receives the notification fragment id, the
                            // server message and the code as a string.
                            Bundle b = new Bundle();
                            b.putInt("open_fragment",FragmentConstants.NOTIFICATION_FRAGMENT);
                            b.putString("message",message);
                            b.putString("custom_error_code",custom_error_code+"");
                            Intent intent = new Intent(thisActivity, AlertDialogCustomErrorCodeActivity.class);
                            intent.putExtras(b);
                            // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has
                            // the activities above it cleared and receives this intent, so no
                            // second copy opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            thisActivity.startActivity(intent);                        
                        }catch(Exception e){
                            e.printStackTrace();
                            Utilities.logErrors("customErrorCodeHandling code : 100" +" : " +e.getLocalizedMessage());
                        }
                    }else{
                        if(custom_error_code == 104){
                            // forceLogout only submits the cleanup and returns at once, so the
                            // alert below is posted while the database and preferences may still
                            // be being cleared.
                            forceLogout();                    
                            showAlert(message, custom_error_code);
                        }else{
                             showAlert(message, custom_error_code);                            
                        }                       
                    }
                }                
            }catch(Exception e){

            }
        }
    }

    /**
     * An empty message shows nothing. Work goes through runOnUiThread so the UI changes run on the
     * main thread, whichever thread made the request.
     */
    void showAlert(final String message, final int custom_error_code){
        if(message.length() > 0){

            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if(custom_error_code == 104){
                       //prevent multiple popup alerts
                       if(ApplicationPreferences.getcustom_error_code(thisActivity).length() == 0){
                            if(custom_error_code == 104){                            
                                // The flag, the switch to SplashActivity and the toast happen only
                                // when a HomeActivity created this helper; from any other activity
                                // a 104 shows nothing.
                                if(thisActivity instanceof HomeActivity){
                                    ApplicationPreferences.setcustom_error_code(thisActivity, message);
                                    Utilities.showActivity(thisActivity,SplashActivity.class);
                                    Utilities.showToast(thisActivity ,message);
                                }                                
                            }
                        }
                    }else if(custom_error_code == 106){
                        // Code 106 uses the firmware-update alert; every other code uses the plain
                        // alert.
                        Utilities.showFirmwareUpdateAlert(thisActivity ,message);
                    }else{
                        Utilities.showAlert(thisActivity ,message);
                    }
                }
            });
        }
    }

    /**
     * A single-thread executor runs DeletePrefAndDb off the calling thread. shutdown lets the
     * submitted task finish but accepts no more tasks, and the method returns without waiting.
     */
    void forceLogout(){
        try{
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(new DeletePrefAndDb());
            exe.shutdown();
        }catch (Exception e){

        }
    }

    /**
     * Deletes the rows of every table named in sqlite_master, cancels all notifications when it
     * reaches the last name, then clears the preferences file and resets a few values. Each stage
     * has its own try, so a failure in the database stage still lets the preference stage run.
     */
    class DeletePrefAndDb implements Runnable{
        public void run() {
            //delete DB tables
            try {
                // The cast fails for any activity other than HomeActivity, and that exception
                // skips the whole database stage.
                dbConnect = ((HomeActivity)thisActivity).dbConnect;

                // sqlite_master also lists indexes, views and triggers; a delete against one of
                // those names throws and the inner catch skips it.
                Cursor c = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                // moveToNext puts the cursor on the first row, then the loop runs getCount times
                // and moves forward at the end of each pass. An empty result skips the loop, so
                // notifications are not cancelled.
                if (c != null && c.moveToNext()) {
                    for (int i = 0; i < c.getCount(); i++) {
                        try {
                            dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));
                        } catch (Exception e) {
                        }
                        // Notifications are cancelled only on the last name, for example at i == 4
                        // of 5, and the cancel is posted to the UI thread.
                        if (i == c.getCount() - 1) {
                            Utilities.logV("delete finished");
                            //cancel notifications
                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    NotificationManager notificationManager = (NotificationManager)
                                            thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                }
                            });
                        }
                        c.moveToNext();
                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //delete preferences
            try {
                //delete shared preferences
                SharedPreferences prefs = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                // commit writes synchronously, so the clear is stored before the calls below set
                // values again.
                editor.commit();
                // After the clear, logging is switched back on and the current time in
                // milliseconds is stored as the last unpair time.
                ApplicationPreferences.setLog(thisActivity, true);
                ApplicationPreferences.setLasUnpairTime(thisActivity,String.valueOf(System.currentTimeMillis()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            //assign blank to device id since preferences and database are already removed above
            try{ ApplicationPreferences.setDeviceID(thisActivity, "");}catch (Exception e){}


        }
    }
}
