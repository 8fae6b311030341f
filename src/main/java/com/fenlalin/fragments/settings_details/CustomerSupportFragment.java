/*
 * Shows a support form and files a Zendesk ticket from the user's subject and text plus device
 * details gathered at submit time. Tapping submit builds the description, then, based on the
 * subject tag, either uploads a log file and creates the ticket with its token, or creates the
 * ticket directly. A "Bad" ticket error with an attachment deletes and re-uploads the log, then
 * resends. The callbacks share the fields attachmentsUploaded, uploadRetry, strSubject,
 * strDescription and createRequest. init, run from onCreateView, must come before any submit
 * because it sets the SDK identity and creates createRequest.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.DeviceInfo;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.FileUtils;
import com.zendesk.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class CustomerSupportFragment extends Fragment{

    /**
     * These four ids are the keys under which getCustomFields attaches app version, OS version,
     * device model and free space. The same list goes to the SDK configuration and to each
     * request.
     */
    private static final long TICKET_FIELD_APP_VERSION = 24328555;
    private static final long TICKET_FIELD_OS_VERSION = 24273979;
    private static final long TICKET_FIELD_DEVICE_MODEL = 24273989;
    private static final long TICKET_FIELD_DEVICE_FREE_SPACE = 24274009;

    Unbinder unbinder;
    /**
     * The inflated root is kept in a field, so a later onCreateView on the same instance reuses it
     * instead of inflating again.
     */
    View v;
    Activity thisActivity;

    @BindView(R.id.frmBackArrow)FrameLayout frmBackArrow;
    @BindView(R.id.frmTitle)FrameLayout frmTitle;
    @BindView(R.id.rlCustomerSupprt)ScrollView rlCustomerSupprt;
    @BindView(R.id.lblSubject)TextView lblSubject;
    @BindView(R.id.lblDescription)TextView lblDescription;
    @BindView(R.id.txtSubject)EditText txtSubject;
    @BindView(R.id.txtDescription)EditText txtDescription;
    @BindView(R.id.txtPhoneNumber)EditText txtPhoneNumber;
    @BindView(R.id.txtTime)EditText txtTime;
    @BindView(R.id.lblSubmit)TextView lblSubmit;
    @BindView(R.id.llSupportForm)LinearLayout llSupportForm;
    @BindView(R.id.lblStatusMsg)TextView lblStatusMsg;
    @BindView(R.id.lblStatusOK)TextView lblStatusOK;
    @BindView(R.id.llStatus)RelativeLayout llStatus;
    Resources res;

    private static final String DEFAULT_MIMETYPE = "application/octet-stream";
    /**
     * Holds the token from the last successful log upload, and empty means no attachment.
     * sendRequestToSupport uses it to decide whether to attach and which success text to show, and
     * deleteAttachment deletes by it.
     */
    private String attachmentsUploaded = "";
    /**
     * Only ever incremented, so the limit of two re-uploads covers all submits made through one
     * fragment instance.
     */
    int uploadRetry = 0;
    /**
     * Set by the submit handler and read by sendRequestToSupport, which may run again from retry
     * callbacks with the same values.
     */
    String strSubject = "";
    String strDescription = "";
    UploadProvider uploadProvider;
    /**
     * Created once in init and reused for every send. Each send overwrites its subject,
     * description, email and custom fields.
     */
    CreateRequest createRequest;
    /**
     * Text from the "message" argument, appended after a blank line at the end of every
     * description.
     */
    String description_from_args = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // Cached so the click handler can read strings without going back through the activity.
        res = thisActivity.getResources();
        if(v == null) {
            v = inflater.inflate(R.layout.fragment_customer_support, container, false);
        }
        // Binding runs on every onCreateView, including when the cached root is reused.
        unbinder = ButterKnife.bind(CustomerSupportFragment.this, v);

        // Adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the status and navigation bar
        // colours set below take effect.
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden while this screen is resumed, and onPause shows it again, so
        // the two must stay paired.
        if(thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {
        // Each view gets its own OnClick instance, but routing is by view id. One handler class
        // therefore serves submit, close and keyboard-dismiss taps.
        lblSubmit.setOnClickListener(new OnClick());
        lblStatusOK.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        frmTitle.setOnClickListener(new OnClick());
        rlCustomerSupprt.setOnClickListener(new OnClick());
        lblSubject.setOnClickListener(new OnClick());
        lblDescription.setOnClickListener(new OnClick());
        llSupportForm.setOnClickListener(new OnClick());
        // The root must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back button override for the fragment: behaves like the back arrow.
                boolean handled = false;
                // Only ACTION_DOWN is acted on, so one press closes the screen once instead of on
                // both down and up.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        txtDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    lblSubmit.performClick();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the submit click.
                return false;
            }
        });

        if(getArguments() != null) {
            if (getArguments().containsKey("type")) {
                String subject = getArguments().getString("type");
                if(subject.length() > 0) {
                    // The tag is set along with the text because the submit handler routes on the
                    // tag. Editing the subject field therefore does not change whether the log is
                    // attached.
                    txtSubject.setText(getArguments().getString("type"));
                    txtSubject.setTag(getArguments().getString("type"));
                }
            }
            try {
                // The lookup sits in a try, so any failure reading the argument leaves
                // description_from_args empty.
                if (getArguments().containsKey("message")) {
                    description_from_args = getArguments().getString("message");
                }
            } catch (Exception e) { }
        }
        Logger.setLoggable(true);
        // Runs before any send so the SDK identity and custom fields are set first.
        initialiseSdk();

        createRequest = new CreateRequest();
        // Turns the description into a multi-line field showing at most seven lines.
        txtDescription.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        txtDescription.setSingleLine(false);
        txtDescription.setMaxLines(7);
        txtDescription.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

    }

    /**
     * Sends createRequest with the current subject, description, stored email and fresh custom
     * fields. It also runs again after each log re-upload.
     */
    void sendRequestToSupport() {

        if(attachmentsUploaded.length() > 0) {
            Utilities.logI("CustomerSupportFragment attachwithRequest Token: " + attachmentsUploaded);
            // Arrays.asList wraps the single token in a one-element list.
            createRequest.setAttachments(Arrays.asList(attachmentsUploaded));
        }

        createRequest.setSubject(strSubject);
        createRequest.setDescription(strDescription);
        createRequest.setEmail(ApplicationPreferences.getUserEmail(thisActivity));
        // Custom fields are rebuilt at send time, so free space reflects the moment of sending.
        createRequest.setCustomFields(getCustomFields());

        RequestProvider requestProvider = ZendeskConfig.INSTANCE.provider().requestProvider();
        requestProvider.createRequest(createRequest, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest createRequest) {
                MessageProgress.endLoading(thisActivity);
                // On success the form is swapped for the status panel, whose OK button pops the
                // screen.
                llSupportForm.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);
                // A non-empty token picks the log-upload message, and any other success shows the
                // generic request message.
                if(attachmentsUploaded.length() > 0) {
                    lblStatusMsg.setText("Application log is successfully uploaded.");
                } else {
                    lblStatusMsg.setText("Your support request is sent. Customer support will contact you to resolve your request.");
                }
                Utilities.logI("CustomerSupportFragment sendRequestToSupport successResponse : Request created...");
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // On a "Bad" response with an attachment, delete it and upload the log again (up to two retries)
                if(errorResponse.getReason().contains("Bad")) {
                    if(attachmentsUploaded.length() > 0) {
                        // Trace: uploadRetry starts at 0. The first "Bad" error makes it 1 and
                        // re-uploads, the second makes it 2 and re-uploads, and the third shows
                        // the alert. That allows at most two retries.
                        if (uploadRetry < 2) {
                            uploadRetry ++;
                            // The loading indicator stays on, because deleteAttachment chains into
                            // attachLogToSupport, which calls sendRequestToSupport again.
                            deleteAttachment();
                        } else {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.logI("Zendesk error response ticket 1 : " + errorResponse.getReason());
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                        }
                    } else {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.logI("Zendesk error response ticket 2 : " + errorResponse.getReason());
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                    }
                } else {
                    // All three failing branches end loading and show the same alert, and they
                    // differ only in the log text.
                    MessageProgress.endLoading(thisActivity);
                    Utilities.logI("Zendesk error response ticket 3 : " + errorResponse.getReason() + "   " + errorResponse.getStatus());
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                }
                // Full error details are logged for every error, including ones that go on to
                // retry.
                Utilities.logI("CustomerSupportFragment sendRequestToSupport getReason: " + errorResponse.getReason() + "  status : " + errorResponse.getStatus() + "  getResponseBody " + errorResponse.getResponseBody());
            }
        });

    }

    /**
     * Deletes the attachment under the current token, then re-uploads the log.
     */
    void deleteAttachment() {
        uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();
        uploadProvider.deleteAttachment(attachmentsUploaded, new ZendeskCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Success and failure of the delete both continue with the re-upload, so a failed
                // delete does not stop the retry.
                attachLogToSupport();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                attachLogToSupport();
            }
        });
    }

    /**
     * Uploads logs.txt from the app's log folder under external storage as an octet-stream. On
     * success it creates the ticket.
     */
    void attachLogToSupport() {
        uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();
        File fileDir = new File(Environment.getExternalStorageDirectory(), "/data/data/Fenlalin/Logs");
        File gpxfile = new File(fileDir, "logs.txt");
        uploadProvider.uploadAttachment("logs.txt", gpxfile, DEFAULT_MIMETYPE, new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                // The token is read only when both the response and its attachment are non-null,
                // and it is trimmed before storing.
                if (uploadResponse != null && uploadResponse.getAttachment() != null) {
                    attachmentsUploaded = uploadResponse.getToken().trim();
                    Utilities.logI("CustomerSupportFragment attachLogToSupport : response : " + String.format("onSuccess: File successfully uploaded: %s", uploadResponse.getAttachment().getContentUrl() + "    " + uploadResponse.getToken()));
                }
                // The ticket is sent on every upload success, even when no token was read.
                sendRequestToSupport();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // Loading ends here because no send follows a failed upload.
                MessageProgress.endLoading(thisActivity);
                // Both branches show the same alert and differ only in the log line.
                if(errorResponse.getReason().contains("Bad")) {
                    Utilities.logI("Zendesk error response attachment 1 : " + errorResponse.getReason());
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                } else {
                    Utilities.logI("Zendesk error response attachment 2 : " + errorResponse.getReason());
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.zendesk_error_message));
                }
                Utilities.logI("CustomerSupportFragment attachLogToSupport getReason: " + errorResponse.getReason() + "  status : " + errorResponse.getStatus() + "  getResponseBody " + errorResponse.getResponseBody());
            }
        });
    }

    void initialiseSdk() {
        // An identity is set only when a non-empty email is stored. Otherwise the SDK's identity
        // is left unchanged.
        if(StringUtils.hasLength(ApplicationPreferences.getUserEmail(thisActivity))) {
            Utilities.logI("InitialiseZenDesk Sdk : " + ApplicationPreferences.getUserEmail(thisActivity));
            Identity anonymousIdentity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(ApplicationPreferences.getUserName(thisActivity))
                    .withEmailIdentifier(ApplicationPreferences.getUserEmail(thisActivity)).build();
            ZendeskConfig.INSTANCE.setIdentity(anonymousIdentity);
        }
        // Custom fields are set on the SDK config whether or not an identity was set.
        ZendeskConfig.INSTANCE.setCustomFields(getCustomFields());
    }

    /**
     * Builds four custom fields from the SDK's DeviceInfo map and from free space on the internal
     * data partition.
     */
    private List<CustomField> getCustomFields()
    {
        DeviceInfo deviceInfo = new DeviceInfo(thisActivity);
        Map<String,String> deviceInfoAsMap = deviceInfo.getDeviceInfoAsMapForMetaData();
        // The app version here is a fixed literal with a version_ prefix. The package's
        // versionName is added to the description instead.
        String appVersion = String.format(Locale.US, "version_%s", "01.0015.06");
        // A missing key in the device map is formatted as the text "null".
        String osVersion = String.format(Locale.US, "Android %s, Version %s", deviceInfoAsMap.get("device_os"), deviceInfoAsMap.get("device_api"));
        String deviceModel = String.format(Locale.US, "%s, %s, %s", deviceInfoAsMap.get("device_model"), deviceInfoAsMap.get("device_name"), deviceInfoAsMap.get("device_manufacturer"));
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both values are cast to long before multiplying so the product cannot overflow int. For
        // example, 4096-byte blocks times 1,000,000 available blocks is about 4.1 billion, past
        // the int maximum.
        long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
        String freeSpace = FileUtils.humanReadableFileSize(bytesAvailable);

        List<CustomField> customFields = new ArrayList<>();
        customFields.add(new CustomField(TICKET_FIELD_APP_VERSION, appVersion));
        customFields.add(new CustomField(TICKET_FIELD_OS_VERSION, osVersion));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_MODEL, deviceModel));
        customFields.add(new CustomField(TICKET_FIELD_DEVICE_FREE_SPACE, freeSpace));
        return customFields;
    }

    /**
     * Returns a one- or two-line device label, or "" if reading the build fields throws.
     */
    public String getDeviceName() {
        String deviceName = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The startsWith check is case-sensitive. Manufacturer "Maker" with model "Maker X1"
            // gives "Mobile Model : Maker X1", while model "X1" gives the manufacturer and model
            // on separate lines.
            if (model.startsWith(manufacturer)) {
                deviceName = "Mobile Model : " + model;
            } else {
                deviceName = "Mobile Manufacturer : " + manufacturer + "\nModel : " + model;
            }
        } catch (Exception e) {
            Utilities.logErrors("Support getDeviceName() : " + e.getLocalizedMessage());
        }
        return deviceName;
    }

    /**
     * Posts the device id to the app's own server from a worker thread and only logs the outcome.
     */
    class SendDeviceLog implements Runnable {
        String strResponse = "", status = "", message = "", token = "", device_id = "", version = "", mobile_device_token = "";

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The URL is the server base plus the upload path plus "/" plus the device id, and
                // the same id is also sent as the deviceId form field.
                String api_command =  thisActivity.getResources().getString(R.string.upload_device_log) + "/"+ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("deviceId",ApplicationPreferences.getDeviceID(thisActivity)));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent unchanged as the Authorization header value.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connection, write and read timeouts are all set to 15.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url+api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // execute blocks until the response arrives, which is why this runs on an executor
                // thread rather than the UI thread.
                strResponse = okHttpHelper.execute();
                // A body that is not a JSON object throws here and ends in the catch below.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    // Only the exact value "ok" counts as success. The failure logs are written
                    // from the worker thread, while the success log is posted to the UI thread.
                    if(status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.logI("Device logs uploaded successfully");
                            }
                        });
                    }
                    else if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                        Utilities.logI("Device logs uploaded failed message : " + message);
                    } else {
                        Utilities.logI("Device logs uploaded failed message not found");
                    }
                } else {
                    Utilities.logI("Device logs uploaded failed status not found");
                }
            } catch (Exception e) {
                // Any exception, including timeouts and parse errors, is caught, logged and
                // dropped.
                e.printStackTrace();
                Utilities.logI("Device logs uploaded failed timeout : " + e.getLocalizedMessage());
            }
        }

    }

    /**
     * Routes taps by view id: close the screen, only hide the keyboard, or submit.
     */
    class OnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                case R.id.lblStatusOK:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The back arrow, the status OK button and the back key all pop this fragment
                    // off the back stack.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.frmTitle:
                case R.id.rlCustomerSupprt:
                case R.id.llSupportForm:
                case R.id.lblSubject:
                case R.id.lblDescription:
                    // Tapping labels or empty areas only dismisses the keyboard.
                    Utilities.hideSoftKeyboard(thisActivity);
                    break;

                case R.id.lblSubmit:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // When offline, nothing is built or sent.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    } else {
                        strSubject = txtSubject.getText().toString();

                        //Device ID Information
                        String deviceId = ApplicationPreferences.getDeviceID(thisActivity);
                        try {
                            // An empty stored device id falls back to the QR code text before the
                            // first ";". For example, "ABC123;xyz" gives "ABC123".
                            if(deviceId.length() == 0) {
                                deviceId = ApplicationPreferences.getQrCode(thisActivity).split(";")[0];
                            }
                        } catch (Exception e) { }
                        // The description becomes the user text, a blank line, then one line each
                        // for device id, firmware, app version, device name, OS version, phone and
                        // best time, then a blank line and the argument message.
                        strDescription = txtDescription.getText().toString() + "\n\nDeviceId : " + deviceId;

                        // Firmware Version
                        try {
                            String firmWareV = ApplicationPreferences.getSoftwareVersion(thisActivity);
                            strDescription = strDescription + "\nFirmware Version : " + firmWareV;
                        } catch (Exception e) { }

                        // App Version
                        try {
                            // A failed package lookup skips the app version line without stopping
                            // the build.
                            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                            String appV = pInfo.versionName;
                            strDescription = strDescription + "\nApp Version : " + appV;
                        } catch (Exception e) { }

                        // Mobile Device Information
                        try {
                            String mobileOS = "";
                            try {
                                String versionRelease = android.os.Build.VERSION.RELEASE;
                                mobileOS = "Mobile Version : " + versionRelease;
                            } catch (Exception e) {
                                Utilities.logErrors("Support mobileOS : " + e.getLocalizedMessage());
                            }
                            // getDeviceName may itself span two lines, so the device block can
                            // take three lines.
                            strDescription = strDescription + "\n" + getDeviceName() + "\n" + mobileOS;
                        } catch (Exception e) { }

                        //Adding User supplied information : Phone number and best time to call
                        strDescription = strDescription + "\nPhone number : " + txtPhoneNumber.getText().toString();
                        strDescription = strDescription + "\nBest Time to Call : " + txtTime.getText().toString();

                        strDescription = strDescription + "\n\n" + description_from_args;
                        // The check runs after the description is built and compares with ""
                        // exactly, so a subject of only spaces passes.
                        if(strSubject.equals("")) {
                            Utilities.showAlert(thisActivity, "Please enter subject");
                        } else {
                            // onClick runs on the UI thread, so runOnUiThread runs this block at
                            // once and loading starts before the request begins.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.logI("CustomerSupportFragment sendingRequestToSupport");
                                    MessageProgress.startLoading(thisActivity, "Please wait...");
                                }
                            });

                            String req_type = "";
                            try {
                                // A null tag throws here and is swallowed, leaving req_type empty,
                                // which sends a plain ticket.
                                req_type = txtSubject.getTag().toString().trim();
                            } catch (Exception e) { }
                            // "Fenlalin app log" also posts the device log to the app's own server,
                            // alongside the Zendesk attachment. "Fenlalin main setup" only attaches
                            // the log. Any other tag sends the ticket without an attachment.
                            // Matching is exact and case-sensitive after trim.
                            if(req_type.equals("Fenlalin app log")) {
                                // A single-thread executor runs the server upload. Calling
                                // shutdown after submit still lets that task finish, and nothing
                                // waits on it, so it runs independently of the ticket flow.
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                exe.submit(new SendDeviceLog());
                                exe.shutdown();
                            }

                            // Both log tags upload the file before the ticket is created, and any
                            // other tag creates the ticket at once.
                            if(req_type.equals("Fenlalin app log") || req_type.equals("Fenlalin main setup")) {
                                attachLogToSupport();
                            } else {
                                sendRequestToSupport();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
