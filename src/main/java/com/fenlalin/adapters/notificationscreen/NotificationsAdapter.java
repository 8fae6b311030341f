/*
 * Binds a mixed list of notification beans to RecyclerView rows and opens a detail fragment when a
 * row is tapped. getItemViewType maps each bean's class to one of twelve integer codes.
 * onCreateViewHolder inflates a layout and a holder for that code, and onBindViewHolder passes the
 * holder to the matching configureViewHolderN, which fills the views, stores the bean as the row's
 * tag and attaches an OnClick listener. OnClick reads the tag back and replaces the frmRoot
 * container with a fragment that receives the bean as a serialized argument. Rows for user
 * requests also look up a profile picture in the local database and load it with Glide, and each
 * shown timestamp passes through doDateFormatConversion.
 */
package com.fenlalin.adapters.notificationscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.datamodels.notificationlist.EmptySpaceBean;
import com.fenlalin.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.fenlalin.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
import com.fenlalin.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.fenlalin.datamodels.notificationlist.PendingClientRequestsBean;
import com.fenlalin.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.fenlalin.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.fenlalin.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.fenlalin.datamodels.notificationlist.PendingMalwareNotificationBean;
import com.fenlalin.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.fenlalin.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.fenlalin.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.fenlalin.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.fenlalin.fragments.notification_details.BedtimeExtensionFragment;
import com.fenlalin.fragments.notification_details.HomeWorkUrlAddRequestFragment;
import com.fenlalin.fragments.notification_details.HomeworkDoneFragment;
import com.fenlalin.fragments.notification_details.IntrusionAlertFragment;
import com.fenlalin.fragments.notification_details.MalwareAlertFragment;
import com.fenlalin.fragments.notification_details.NewDeviceConnetedFragment;
import com.fenlalin.fragments.notification_details.SiteAccessRequestFragment;
import com.fenlalin.fragments.notification_details.SoftwareUpdatedFragment;
import com.fenlalin.fragments.notification_details.SotwareUpdateAvailableFragment;
import com.fenlalin.fragments.notification_details.UnPauseFragment;
import com.fenlalin.tasks.NotificationListDbInsertTask;
import com.fenlalin.tasks.UnsecuredPortNotificationDeleteTask;
import com.fenlalin.ui.ColorCircleView;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Notification recycling adapter.
 */

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Constants

    public static final int PENDING_CLIENT_REQUESTS_BEAN = 1;
    public static final int PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN = 2;
    public static final int PENDING_HOMEWORK_URL_ADDREQUESTBEAN = 3;
    public static final int PENDING_BEDTIME_EXTENSION_REQUEST = 4;
    public static final int PENDING_HOMEWORK_TIME_END_REQUEST = 5;
    public static final int PENDING_UNPAUSE_REQUEST = 6;
    public static final int PENDING_SITE_ACCESS_REQUESTS = 7;
    /**
     * Tapping a row of this type does more than open a fragment: OnClick also queues background
     * tasks for the bean's request_id before the detail view opens.
     */
    public static final int UNSECURED_PORT_DETECTIO_NOTIFICATION = 8;
    public static final int FW_UPDATE_CONFIRMATION_NOTIFICATION = 9;
    public static final int FW_UPDATE_COMPLETED_NOTIFICATION = 10;
    public static final int PENDING_MALWARE_NOTIFICATION_BEAN = 11;
    /**
     * Marks a spacer row, which inflates inflate_empty_space and binds nothing. The codes 1 to 12
     * must stay distinct and must match the cases in getItemViewType, onCreateViewHolder and
     * onBindViewHolder. A bean that fits none of them gets -1 and the plain fallback row.
     */
    public static final int EMPTY_SPACE_BEAN = 12;

    //Local variables.
    Activity thisActivity;
    Context thisContext;
    Resources res;
    Handler mHandler;
    /**
     * Mixed list of beans of the classes tested in getItemViewType. Because of the wildcard type,
     * every read returns Object and each configure method casts it. Positions index straight into
     * this list, so it must not change between view-type lookup and binding unless the adapter is
     * notified.
     */
    ArrayList<?> lstNotificationBean;
    /**
     * Set to the bean of the row being bound in onBindViewHolder; the configure methods read their
     * own local copy from the list instead.
     */
    Object data;


    /**
     * Keeps the activity itself, because it is needed for string resources, the fragment manager,
     * Glide requests and the HomeActivity cast that reaches the database. The caller's list is
     * stored by reference, so later changes to that list object show up in this adapter.
     */
    public NotificationsAdapter(Activity activity, ArrayList<?> lstNotificationBean, Handler mHandle) {
        this.thisActivity = activity;
        this.mHandler = mHandle;
        this.thisContext = activity.getApplicationContext();
        this.res = activity.getResources();
        this.lstNotificationBean = lstNotificationBean;
    }

    //ViewHolders

    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        /**
         * Holder for new-client rows. It is the only holder that also looks up lblMacAddress2, a
         * third text line that configureViewHolder1 fills with the MAC id or hides.
         */
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblMacAddress2, lblNotificationTime;
        public ViewHolder1(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblMacAddress2=itemView.findViewById(R.id.lblMacAddress2);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);

        }
    }

    /**
     * Holder for intrusion alerts over the shared pending-request layout. Holders 2, 4, 5, 6, 8,
     * 9, 10 and 11 look up the same six views but remain separate classes, so each view type casts
     * to its own holder and RecyclerView reuses a holder only for rows of that same type.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder2(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for homework URL requests over the homework_url_add_request layout, with the rank
     * circle, URL, user type and rank text.
     */
    public static class ViewHolder3 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ColorCircleView cimgFenlalinRankCircle;
        ImageView imgNotificationListImage;
        TextView lblUrl, lblNotificationTime, lblUserType, lblFenlalinRank;
        public ViewHolder3(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            cimgFenlalinRankCircle=itemView.findViewById(R.id.cimgFenlalinRankCircle);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            lblUserType=itemView.findViewById(R.id.lblUserType);
            lblUrl=itemView.findViewById(R.id.lblUrl);
            lblFenlalinRank=itemView.findViewById(R.id.lblFenlalinRank);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for bedtime-extension rows over the shared pending-request layout.
     */
    public static class ViewHolder4 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder4(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for homework-done rows over the shared pending-request layout.
     */
    public static class ViewHolder5 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder5(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for unpause rows over the shared pending-request layout.
     */
    public static class ViewHolder6 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder6(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holds the same views as ViewHolder3 plus ll_fenlalinRank, the rank container that
     * configureViewHolder7 hides. It uses the same homework_url_add_request layout.
     */
    public static class ViewHolder7 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ColorCircleView cimgFenlalinRankCircle;
        ImageView imgNotificationListImage;
        TextView lblUrl, lblNotificationTime, lblUserType, lblFenlalinRank;
        LinearLayout ll_fenlalinRank;
        public ViewHolder7(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            cimgFenlalinRankCircle=itemView.findViewById(R.id.cimgFenlalinRankCircle);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            lblUserType=itemView.findViewById(R.id.lblUserType);
            lblUrl=itemView.findViewById(R.id.lblUrl);
            lblFenlalinRank=itemView.findViewById(R.id.lblFenlalinRank);
            ll_fenlalinRank=itemView.findViewById(R.id.ll_fenlalinRank);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for unsecured-port warnings over the shared pending-request layout.
     */
    public static class ViewHolder8 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder8(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for firmware-update requests over the shared pending-request layout.
     */
    public static class ViewHolder9 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder9(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for firmware-update-completed rows over the shared pending-request layout.
     */
    public static class ViewHolder10 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder10(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for malware alerts over the shared pending-request layout.
     */
    public static class ViewHolder11 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgNotificationListImage, imgQuestion;
        TextView lblClientName, lblMacAddress, lblNotificationTime;
        public ViewHolder11(View itemView) {
            super(itemView);
            frmBg=itemView.findViewById(R.id.frmBg);
            imgNotificationListImage=itemView.findViewById(R.id.imgNotificationListImage);
            imgQuestion=itemView.findViewById(R.id.imgQuestion);
            lblClientName=itemView.findViewById(R.id.lblClientName);
            lblMacAddress=itemView.findViewById(R.id.lblMacAddress);
            lblNotificationTime=itemView.findViewById(R.id.lblNotificationTime);
        }
    }

    /**
     * Holder for spacer rows. ll_empty_space is looked up, but configureViewHolder12 leaves it
     * untouched.
     */
    public static class ViewHolder12 extends RecyclerView.ViewHolder {
        LinearLayout ll_empty_space;

        public ViewHolder12(View itemView) {
            super(itemView);
            ll_empty_space=itemView.findViewById(R.id.ll_empty_space);
        }
    }

    /**
     * Fallback holder for view type -1, built on the platform's simple_list_item_1. Its
     * constructor assigns no views, and onBindViewHolder has no case for this type, so the row
     * stays exactly as inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Inflates the layout for the view-type code and wraps it in the matching holder class. Nine
     * types (1, 2, 4, 5, 6, 8, 9, 10 and 11) share inflate_notifications_pending_requests. The
     * homework-URL and site-access types share inflate_notifications_homework_url_add_request.
     * Passing attachToRoot as false lets RecyclerView add the view itself while the view still
     * gets the parent's layout params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Taking the inflater from the parent's context makes the rows use the RecyclerView's
        // theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case PENDING_CLIENT_REQUESTS_BEAN:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder1(v);
                break;
            case PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder2(v);
                break;
            case PENDING_HOMEWORK_URL_ADDREQUESTBEAN:
                v = inflater.inflate(R.layout.inflate_notifications_homework_url_add_request, parent, false);
                viewHolder = new ViewHolder3(v);
                break;
            case PENDING_BEDTIME_EXTENSION_REQUEST:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder4(v);
                break;
            case PENDING_HOMEWORK_TIME_END_REQUEST:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder5(v);
                break;
            case PENDING_UNPAUSE_REQUEST:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder6(v);
                break;
            case PENDING_SITE_ACCESS_REQUESTS:
                v = inflater.inflate(R.layout.inflate_notifications_homework_url_add_request, parent, false);
                viewHolder = new ViewHolder7(v);
                break;
            case UNSECURED_PORT_DETECTIO_NOTIFICATION:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder8(v);
                break;
            case FW_UPDATE_CONFIRMATION_NOTIFICATION:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder9(v);
                break;
            case FW_UPDATE_COMPLETED_NOTIFICATION:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder10(v);
                break;
            case PENDING_MALWARE_NOTIFICATION_BEAN:
                v = inflater.inflate(R.layout.inflate_notifications_pending_requests, parent, false);
                viewHolder = new ViewHolder11(v);
                break;
            case EMPTY_SPACE_BEAN:
                v = inflater.inflate(R.layout.inflate_empty_space, parent, false);
                viewHolder = new ViewHolder12(v);
                break;

            // Reached only for the -1 code, that is, a list element of none of the twelve bean
            // classes, including a null element.
            default:
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder's view type to the configure method, and that method casts the list
     * element itself. Any exception during binding is caught and printed, for example a null bean
     * field or the HomeActivity cast in userImage. The row then keeps whatever state binding had
     * reached, and scrolling continues.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // An out-of-range position throws here and ends in the catch below, before any view is
            // touched.
            data = lstNotificationBean.get(position);
            // Switching on the holder's own type, not on a new instanceof test, keeps each cast
            // below consistent with the holder class that onCreateViewHolder built for that code.
            // A -1 holder matches no case and is left unbound.
            switch (viewHolder.getItemViewType()) {
                case PENDING_CLIENT_REQUESTS_BEAN:
                    ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    configureViewHolder1(vh1, position);
                    break;
                case PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN:
                    ViewHolder2 vh2 = (ViewHolder2) viewHolder;
                    configureViewHolder2(vh2, position);
                    break;
                case PENDING_HOMEWORK_URL_ADDREQUESTBEAN:
                    ViewHolder3 vh3 = (ViewHolder3) viewHolder;
                    configureViewHolder3(vh3, position);
                    break;
                case PENDING_BEDTIME_EXTENSION_REQUEST:
                    ViewHolder4 vh4 = (ViewHolder4) viewHolder;
                    configureViewHolder4(vh4, position);
                    break;
                case PENDING_HOMEWORK_TIME_END_REQUEST:
                    ViewHolder5 vh5 = (ViewHolder5) viewHolder;
                    configureViewHolder5(vh5, position);
                    break;
                case PENDING_UNPAUSE_REQUEST:
                    ViewHolder6 vh6 = (ViewHolder6) viewHolder;
                    configureViewHolder6(vh6, position);
                    break;
                case PENDING_SITE_ACCESS_REQUESTS:
                    ViewHolder7 vh7 = (ViewHolder7) viewHolder;
                    configureViewHolder7(vh7, position);
                    break;
                case UNSECURED_PORT_DETECTIO_NOTIFICATION:
                    ViewHolder8 vh8 = (ViewHolder8) viewHolder;
                    configureViewHolder8(vh8, position);
                    break;
                case FW_UPDATE_CONFIRMATION_NOTIFICATION:
                    ViewHolder9 vh9 = (ViewHolder9) viewHolder;
                    configureViewHolder9(vh9, position);
                    break;
                case FW_UPDATE_COMPLETED_NOTIFICATION:
                    ViewHolder10 vh10 = (ViewHolder10) viewHolder;
                    configureViewHolder10(vh10, position);
                    break;
                case PENDING_MALWARE_NOTIFICATION_BEAN:
                    ViewHolder11 vh11 = (ViewHolder11) viewHolder;
                    configureViewHolder11(vh11, position);
                    break;
                case EMPTY_SPACE_BEAN:
                    ViewHolder12 vh12 = (ViewHolder12) viewHolder;
                    configureViewHolder12(vh12, position);
                    break;
            }
        }catch (Exception e){
            // Errors are only printed. The list is not changed, and no other row is affected.
            e.printStackTrace();
        }

    }

    /**
     * Tests the element against each bean class in turn and returns the code of the first match,
     * or -1. For example, a PendingUnpauseRequestBean fails the first five tests and yields 6.
     * onCreateViewHolder then builds a ViewHolder6, and onBindViewHolder calls
     * configureViewHolder6. A null element matches no instanceof test and also yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        return lstNotificationBean.get(position) instanceof PendingClientRequestsBean ? PENDING_CLIENT_REQUESTS_BEAN
                : lstNotificationBean.get(position) instanceof PendingIntrusionDetectionNotificationBean ? PENDING_INTRUSION_DETECTION_NOTIFICATION_BEAN
                : lstNotificationBean.get(position) instanceof PendingHomeworkUrlAddRequestBean ? PENDING_HOMEWORK_URL_ADDREQUESTBEAN
                : lstNotificationBean.get(position) instanceof PendingBedtimeExtensionRequestBean ? PENDING_BEDTIME_EXTENSION_REQUEST
                : lstNotificationBean.get(position) instanceof PendingHomeworkTimeEndRequestBean ? PENDING_HOMEWORK_TIME_END_REQUEST
                : lstNotificationBean.get(position) instanceof PendingUnpauseRequestBean ? PENDING_UNPAUSE_REQUEST
                : lstNotificationBean.get(position) instanceof PendingSiteAccessRequestsBean ? PENDING_SITE_ACCESS_REQUESTS
                : lstNotificationBean.get(position) instanceof UnsecuredPortDetectionNotificationBean ? UNSECURED_PORT_DETECTIO_NOTIFICATION
                : lstNotificationBean.get(position) instanceof FwUpdateConfirmationNotificationBean ? FW_UPDATE_CONFIRMATION_NOTIFICATION
                : lstNotificationBean.get(position) instanceof FwUpdateCompletedNotificationBean ? FW_UPDATE_COMPLETED_NOTIFICATION
                : lstNotificationBean.get(position) instanceof PendingMalwareNotificationBean ? PENDING_MALWARE_NOTIFICATION_BEAN
                : lstNotificationBean.get(position) instanceof EmptySpaceBean ? EMPTY_SPACE_BEAN
                : -1;
    }

    /**
     * One row per list element, spacer beans included. An empty list gives an empty RecyclerView.
     */
    @Override
    public int getItemCount() {
        return lstNotificationBean.size();
    }

    /**
     * Swaps only the list reference and sends no change notification. The caller must notify the
     * adapter, for example with notifyDataSetChanged, before RecyclerView reads positions from the
     * new list. Otherwise the old item count and view types can be applied to the new contents.
     */
    public void setNewList(ArrayList<?> lstNotificationBean) {
        this.lstNotificationBean = lstNotificationBean;
    }

    //configurations

    void configureViewHolder1(ViewHolder1 viewHolder, int position) {

        // Binds a new-client row: device icon, client name, vendor, optional MAC id and time. Each
        // conditional sets both outcomes of a view's state, because a holder reused for another
        // row of this type would otherwise keep the previous row's background or visibility.
        PendingClientRequestsBean data = (PendingClientRequestsBean) lstNotificationBean.get(position);

        // DeviceUtils picks the icon from device_type. A null device_type throws on the equals
        // call below, and the exception is caught in onBindViewHolder.
        viewHolder.imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
        // An empty or "unknown" type gets the grey circle behind the icon. The else branch clears
        // the background, because a recycled holder may still carry the grey circle from an
        // earlier row.
        if (data.device_type.equals("unknown") || data.device_type.equals("")) {
            viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        } else {
            viewHolder.imgNotificationListImage.setBackgroundResource(android.R.color.transparent);
        }
        // The question badge is always hidden on this row type.
        viewHolder.imgQuestion.setVisibility(View.GONE);
        // An empty name falls back to the localized unknown_device string, and other names are
        // shown as given.
        if (data.client_name.equals("")) {
            viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.unknown_device));
        }else {
            viewHolder.lblClientName.setText(data.client_name);
        }


        // An empty vendor reads as the manufacturer label, a colon and the fixed word Unknown.
        // Only the label comes from resources.
        if(data.vendor.length() == 0){
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.manufacturer) + ": " + "Unknown");
        }else{
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.manufacturer) + ": " + data.vendor);
        }
        // An empty client_id hides the third line completely. Otherwise the line shows "MAC ID: "
        // plus the id and is made visible again, since a reused holder may have hidden it.
        if(data.client_id.length() == 0){
            viewHolder.lblMacAddress2.setVisibility(View.GONE);
        }else{
            viewHolder.lblMacAddress2.setText("MAC ID: " + data.client_id);
            viewHolder.lblMacAddress2.setVisibility(View.VISIBLE);
        }
        // updatedAt is shown in local time. An unparseable value leaves the time label empty.
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        // The bean itself becomes the tag that OnClick reads to choose and fill the detail
        // fragment. A new listener object is attached on every bind.
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder2(ViewHolder2 viewHolder, int position) {

        // Binds an intrusion alert. The first line shows a fixed alert icon and the
        // intrusion_alert title, and the second line shows the device name, or unknown_device when
        // the name is empty. imgQuestion is made INVISIBLE rather than GONE, so it still takes up
        // its space in the row.
        PendingIntrusionDetectionNotificationBean data = (PendingIntrusionDetectionNotificationBean) lstNotificationBean.get(position);

        String device_type = data.device_type;
        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        viewHolder.imgQuestion.setVisibility(View.INVISIBLE);
        if (data.client_name.equals("")) {
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_device));
        } else {
            viewHolder.lblMacAddress.setText(data.client_name);
        }
        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.intrusion_alert));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder3(ViewHolder3 viewHolder, int position) {

        // Binds a homework URL request: user avatar, user name, requested URL, rank text, grey
        // rank circle and time.
        PendingHomeworkUrlAddRequestBean data = (PendingHomeworkUrlAddRequestBean) lstNotificationBean.get(position);

        // The avatar starts as the guest image and switches to the family image only when
        // user_name is exactly "Family", case-sensitive. userImage may then replace it with a
        // profile picture that Glide loads later.
        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        if (data.user_name.equals("Family")) {
            viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        }
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        // userImage is called after the placeholder is set, because it saves the current drawable
        // before clearing any earlier Glide load on this view and then puts that drawable back.
        userImage(data.user_id, viewHolder.imgNotificationListImage);

        // An empty user name shows the unknown_user string.
        if (data.user_name.equals("")) {
            viewHolder.lblUserType.setText(thisActivity.getResources().getString(R.string.unknown_user));
        }else {
            viewHolder.lblUserType.setText(data.user_name);
        }

        viewHolder.lblUrl.setText(data.url);
        // fenlalin_rank is passed to setText as it is, and the circle colour is the same grey
        // whatever the rank.
        viewHolder.lblFenlalinRank.setText(data.fenlalin_rank);
        viewHolder.cimgFenlalinRankCircle.setColor(Utilities.getColor(thisActivity, R.color.fenlalin_rank_circle_grey));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder4(ViewHolder4 viewHolder, int position) {

        // Binds a bedtime-extension request. The avatar follows the same guest, family and
        // profile-picture steps as configureViewHolder3. The second line shows the user name or
        // unknown_user, and the first line shows the fixed bedtime_extension_request title.
        PendingBedtimeExtensionRequestBean data = (PendingBedtimeExtensionRequestBean) lstNotificationBean.get(position);
        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        if (data.user_name.equals("Family")) {
            viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        }
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        userImage(data.user_id, viewHolder.imgNotificationListImage);

        // imgQuestion gets the android_round image, and its visibility is left as the layout set
        // it.
        viewHolder.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        if (data.user_name.equals("")) {
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        }else {
            viewHolder.lblMacAddress.setText(data.user_name);
        }

        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.bedtime_extension_request));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder5(ViewHolder5 viewHolder, int position) {

        // Follows the same avatar, question image and user-name steps as configureViewHolder4,
        // under the homework_done title.
        PendingHomeworkTimeEndRequestBean data = (PendingHomeworkTimeEndRequestBean) lstNotificationBean.get(position);

        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        if (data.user_name.equals("Family")) {
            viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        }
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        userImage(data.user_id, viewHolder.imgNotificationListImage);

        viewHolder.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        if (data.user_name.equals("")) {
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        }else {
            viewHolder.lblMacAddress.setText(data.user_name);
        }
        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.homework_done));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder6(ViewHolder6 viewHolder, int position) {

        // Follows the same steps as configureViewHolder4, under the unpause_request title.
        PendingUnpauseRequestBean data = (PendingUnpauseRequestBean) lstNotificationBean.get(position);

        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        if (data.user_name.equals("Family")) {
            viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        }
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        userImage(data.user_id, viewHolder.imgNotificationListImage);

        viewHolder.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        if (data.user_name.equals("")) {
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_user));
        }else {
            viewHolder.lblMacAddress.setText(data.user_name);
        }

        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.unpause_request));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder7(ViewHolder7 viewHolder, int position) {

        // Binds a site-access request over the homework-URL layout with the label roles swapped.
        // lblUrl shows the user name or unknown_user, and lblUserType shows the
        // site_access_request_notifi title.
        PendingSiteAccessRequestsBean data = (PendingSiteAccessRequestsBean) lstNotificationBean.get(position);

        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        if (data.user_name.equals("Family")) {
            viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.family));
        }
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        userImage(data.user_id, viewHolder.imgNotificationListImage);

        if (data.user_name.equals("")) {
            viewHolder.lblUrl.setText(thisActivity.getResources().getString(R.string.unknown_user));
        }else {
            viewHolder.lblUrl.setText(data.user_name);
        }
        viewHolder.lblUserType.setText(thisActivity.getResources().getString(R.string.site_access_request_notifi));
        // The rank row is hidden. The rank text and circle colour below are still set on the
        // hidden views.
        viewHolder.ll_fenlalinRank.setVisibility(View.GONE);
        viewHolder.lblFenlalinRank.setText(data.fenlalin_rank);
        viewHolder.cimgFenlalinRankCircle.setColor(Utilities.getColor(thisActivity, R.color.fenlalin_rank_circle_grey));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder8(ViewHolder8 viewHolder, int position) {

        // Binds an unsecured-port warning with fixed English text that does not come from
        // resources. Apart from updatedAt, nothing from the bean is shown, but the bean is still
        // stored as the tag because OnClick needs its request_id.
        UnsecuredPortDetectionNotificationBean data = (UnsecuredPortDetectionNotificationBean) lstNotificationBean.get(position);

        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        viewHolder.imgQuestion.setVisibility(View.INVISIBLE);
        viewHolder.lblClientName.setText("Security Warning");
        viewHolder.lblMacAddress.setText("Security warnings found");
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder9(ViewHolder9 viewHolder, int position) {

        // Binds a firmware-update request: router icon, firmware_update_request title and the
        // time. The second line is set INVISIBLE, so the row keeps its height. The android_round
        // image is set on imgQuestion, but that view is GONE.
        FwUpdateConfirmationNotificationBean data = (FwUpdateConfirmationNotificationBean) lstNotificationBean.get(position);

        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.fenlalin_router_with_red_circle));
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);

        viewHolder.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        viewHolder.imgQuestion.setVisibility(View.GONE);
        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.firmware_update_request));
        viewHolder.lblMacAddress.setVisibility(View.INVISIBLE);
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder10(ViewHolder10 viewHolder, int position) {

        // Follows the same steps as configureViewHolder9, under the firmware_completed_request
        // title.
        FwUpdateCompletedNotificationBean data = (FwUpdateCompletedNotificationBean) lstNotificationBean.get(position);

        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.fenlalin_router_with_red_circle));
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);

        viewHolder.imgQuestion.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.android_round));
        viewHolder.imgQuestion.setVisibility(View.GONE);
        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.firmware_completed_request));
        viewHolder.lblMacAddress.setVisibility(View.INVISIBLE);
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    void configureViewHolder11(ViewHolder11 viewHolder, int position) {

        // Binds a malware alert laid out like configureViewHolder2. The second line comes from
        // client_device_name, or unknown_device when empty, and the title is malware_detected.
        PendingMalwareNotificationBean data = (PendingMalwareNotificationBean) lstNotificationBean.get(position);

        String device_type = data.device_type;
        viewHolder.imgNotificationListImage.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.intrusion_alert_2));
        viewHolder.imgNotificationListImage.setBackgroundResource(R.drawable.border_fenlalin_grey_white_solid_circle_bg);
        viewHolder.imgQuestion.setVisibility(View.INVISIBLE);
        if (data.client_device_name.equals("")) {
            viewHolder.lblMacAddress.setText(thisActivity.getResources().getString(R.string.unknown_device));
        } else {
            viewHolder.lblMacAddress.setText(data.client_device_name);
        }
        viewHolder.lblClientName.setText(thisActivity.getResources().getString(R.string.malware_detected));
        viewHolder.lblNotificationTime.setText(doDateFormatConversion(data.updatedAt));
        viewHolder.frmBg.setTag(lstNotificationBean.get(position));
        viewHolder.frmBg.setOnClickListener(new OnClick());
    }

    /**
     * Spacer rows carry no data, so binding does nothing and no tag or listener is set.
     */
    void configureViewHolder12(ViewHolder12 viewHolder, int position) {

    }

    /**
     * Click handler shared by the bound rows. It reads the bean stored in the view's tag and opens
     * the matching detail fragment in the frmRoot container. Each fragment receives the bean under
     * the key "data" through putSerializable. Each transaction is added to the back stack under
     * the same name as its fragment tag, so Back returns to the notification list.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Only frmBg is handled. The configure methods attach this listener to no other view,
            // and any other id falls through the switch without effect.
            switch (v.getId()) {

                case R.id.frmBg:
                    // The instanceof chain covers the same eleven data bean classes as
                    // getItemViewType. A tag of any other class, such as EmptySpaceBean, which
                    // never gets a listener, leads to no action.
                    if (v.getTag() instanceof PendingClientRequestsBean) {
                        PendingClientRequestsBean data = (PendingClientRequestsBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        NewDeviceConnetedFragment newDeviceConnetedFragment = new NewDeviceConnetedFragment();
                        newDeviceConnetedFragment.setArguments(b);
                        // setCustomAnimations must come before replace, because it applies only to
                        // operations added after it. The four animators are for enter, exit,
                        // pop-enter and pop-exit, so Back plays the reverse scale and fade.
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        // replace removes whatever fragment sits in frmRoot and adds this one
                        // under a tag that findFragmentByTag can later look up.
                        transaction.replace(R.id.frmRoot, newDeviceConnetedFragment, "NewDeviceConnetedFragment");
                        transaction.addToBackStack("NewDeviceConnetedFragment");
                        // commit is scheduled rather than run at once, and it throws
                        // IllegalStateException if called after the activity has saved its state.
                        transaction.commit();

                    }else if (v.getTag() instanceof PendingIntrusionDetectionNotificationBean) {
                        PendingIntrusionDetectionNotificationBean data = (PendingIntrusionDetectionNotificationBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        IntrusionAlertFragment intrusionAlertFragment = new IntrusionAlertFragment();
                        intrusionAlertFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, intrusionAlertFragment, "IntrusionAlertFragment");
                        transaction.addToBackStack("IntrusionAlertFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof PendingHomeworkUrlAddRequestBean) {
                        PendingHomeworkUrlAddRequestBean data = (PendingHomeworkUrlAddRequestBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        HomeWorkUrlAddRequestFragment homeWorkUrlAddRequestFragment = new HomeWorkUrlAddRequestFragment();
                        homeWorkUrlAddRequestFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, homeWorkUrlAddRequestFragment, "HomeWorkUrlAddRequestFragment");
                        transaction.addToBackStack("HomeWorkUrlAddRequestFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof PendingBedtimeExtensionRequestBean) {
                        PendingBedtimeExtensionRequestBean data = (PendingBedtimeExtensionRequestBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        BedtimeExtensionFragment bedtimeExtensionFragment = new BedtimeExtensionFragment();
                        bedtimeExtensionFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, bedtimeExtensionFragment, "BedtimeExtensionFragment");
                        transaction.addToBackStack("BedtimeExtensionFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof PendingHomeworkTimeEndRequestBean) {
                        PendingHomeworkTimeEndRequestBean data = (PendingHomeworkTimeEndRequestBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        HomeworkDoneFragment homeworkDoneFragment = new HomeworkDoneFragment();
                        homeworkDoneFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, homeworkDoneFragment, "HomeworkDoneFragment");
                        transaction.addToBackStack("HomeworkDoneFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof PendingUnpauseRequestBean) {
                        PendingUnpauseRequestBean data = (PendingUnpauseRequestBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        UnPauseFragment unPauseFragment = new UnPauseFragment();
                        unPauseFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, unPauseFragment, "UnPauseFragment");
                        transaction.addToBackStack("UnPauseFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof PendingSiteAccessRequestsBean) {
                        PendingSiteAccessRequestsBean data = (PendingSiteAccessRequestsBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        SiteAccessRequestFragment siteAccessRequestFragment = new SiteAccessRequestFragment();
                        siteAccessRequestFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, siteAccessRequestFragment, "SiteAccessRequestFragment");
                        transaction.addToBackStack("SiteAccessRequestFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof UnsecuredPortDetectionNotificationBean) {
                        // Before this branch opens its detail view, it queues
                        // UnsecuredPortNotificationDeleteTask for the bean's request_id and then
                        // NotificationListDbInsertTask.
                        UnsecuredPortDetectionNotificationBean data = (UnsecuredPortDetectionNotificationBean) v.getTag();

                        // A single-thread executor runs the submitted tasks one at a time in
                        // submission order. The insert task therefore starts only after the delete
                        // task's run has returned.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new UnsecuredPortNotificationDeleteTask(thisActivity, data.request_id));

                        try {
                            // This cast requires the host to be a HomeActivity. If the cast or the
                            // submit throws, the exception is swallowed, and only the delete task
                            // runs.
                            DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
                            exe.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                        }catch(Exception e){

                        }

                        // shutdown lets the queued tasks finish on the worker thread but accepts
                        // no new ones, so the thread ends after them. The fragment opens without
                        // waiting for either task.
                        exe.shutdown();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        IotPortSafetyFragment openPortsFragment = new IotPortSafetyFragment();
                        openPortsFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        // The fragment class is IotPortSafetyFragment, but its tag and back-stack
                        // name are "OpenPortsFragment". Any lookup or popBackStack call must use
                        // that name.
                        transaction.replace(R.id.frmRoot, openPortsFragment, "OpenPortsFragment");
                        transaction.addToBackStack("OpenPortsFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof FwUpdateConfirmationNotificationBean) {
                        FwUpdateConfirmationNotificationBean data = (FwUpdateConfirmationNotificationBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        SotwareUpdateAvailableFragment sotwareUpdateAvailableFragment = new SotwareUpdateAvailableFragment();
                        sotwareUpdateAvailableFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, sotwareUpdateAvailableFragment, "SotwareUpdateAvailableFragment");
                        transaction.addToBackStack("SotwareUpdateAvailableFragment");
                        transaction.commit();

                    } else if (v.getTag() instanceof FwUpdateCompletedNotificationBean) {
                        FwUpdateCompletedNotificationBean data = (FwUpdateCompletedNotificationBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        SoftwareUpdatedFragment softwareUpdatedFragment = new SoftwareUpdatedFragment();
                        softwareUpdatedFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, softwareUpdatedFragment, "SoftwareUpdatedFragment");
                        transaction.addToBackStack("SoftwareUpdatedFragment");
                        transaction.commit();
                    }else if (v.getTag() instanceof PendingMalwareNotificationBean) {
                        PendingMalwareNotificationBean data = (PendingMalwareNotificationBean) v.getTag();
                        Bundle b = new Bundle();
                        b.putSerializable("data", data);
                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        MalwareAlertFragment malwareAlertFragment = new MalwareAlertFragment();
                        malwareAlertFragment.setArguments(b);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, malwareAlertFragment, "MalwareAlertFragment");
                        transaction.addToBackStack("MalwareAlertFragment");
                        transaction.commit();
                    }
                    break;
            }
        }
    }


    /**
     * Looks up user_id in tbl_UserList and, when the row has a non-empty profile_picture, loads
     * that picture into imgUserImage with Glide as a circle crop. Otherwise the image the caller
     * already set stays. The host activity must be a HomeActivity. The cast runs before the try,
     * so a failing cast propagates to onBindViewHolder's catch.
     */
    void userImage(final String userID, final ImageView imgUserImage){
        DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
        Cursor c = null;
        try{
            // Clearing cancels any load still running from a previous row bound to this recycled
            // holder, which could otherwise finish late and show the wrong user's picture. Because
            // clearing can also reset the view's image, the caller's placeholder is saved first
            // and restored afterwards.
            Drawable shown = imgUserImage.getDrawable();
            Glide.with(thisActivity).clear(imgUserImage);
            imgUserImage.setImageDrawable(shown);

            // The query runs inside a transaction on the writable database, which is marked
            // successful and ended before the cursor is read.
            dbConnect.getWritableDatabase().beginTransaction();
            // The id is passed as a bound argument rather than joined into the SQL text.
            // String.valueOf turns a null userID into the text "null" instead of throwing.
            c = dbConnect.getWritableDatabase()
                    .rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(userID)});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            // Only the first matching row is used. moveToNext moves from the initial position,
            // before the first row, onto that first row.
            if(c.getCount() > 0) {
                c.moveToNext();
                // A NULL picture column comes back as null, and its length() call below then
                // throws. The catch leaves the placeholder in place.
                String profile_picture = c.getString(c.getColumnIndex("profile_picture"));

                Utilities.logEwithoutLogStore("profile_picture : " + profile_picture);
                if (profile_picture.length() > 0) {
                    // onLoadFailed shows the guest image and returns true, which tells Glide the
                    // failure is handled, so Glide sets no error drawable of its own.
                    // onResourceReady returns false, so Glide puts the loaded picture into the
                    // view as usual.
                    Glide.with(thisActivity)
                            .load(profile_picture)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    imgUserImage.setImageResource(R.drawable.guest);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop())
                            .into(imgUserImage);
                }

            }
        }catch (Exception e){
            // Any failure in the lookup or in setting up the load leaves the caller's placeholder,
            // since it was restored before the query.
            e.printStackTrace();
        }finally {
            // The cursor is closed whether or not anything above threw. Glide keeps loading the
            // picture after this method returns.
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Converts a UTC timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into "d MMM yyyy,
     * HH:mm" in the device's default time zone. For example, 14:30 UTC shows as 20:00 on a device
     * set to UTC+5:30. It returns an empty string if both attempts fail.
     */
    String doDateFormatConversion(String str_date) {
        String l_refinedDate = "";
        try {

            // The Z is a quoted literal, so the pattern reads no zone from the text. The
            // setTimeZone call to UTC is what makes the parsed value mean UTC.
            SimpleDateFormat l_inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            l_inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse throws on null or on text that does not fit the pattern, such as a value
            // without milliseconds. Control then passes to the fallback.
            Date l_parsedDate = l_inFormat.parse(str_date);

            TimeZone tz = TimeZone.getDefault();
            // The output pattern uses the default locale for the month abbreviation and a 24-hour
            // clock.
            SimpleDateFormat l_outputFormat = new SimpleDateFormat("d MMM yyyy, HH:mm");
            l_outputFormat.setTimeZone(tz);
            l_refinedDate = l_outputFormat.format(l_parsedDate);

        } catch (Exception e) {

            Utilities.logErrors("Error in converting time with current timezone : " +
                    e.getLocalizedMessage());
            Utilities.logErrors("Error in converting time with current timezone. And doing it with only changing the timeformat");

            // The fallback parses the same pattern with an English locale and the default time
            // zone, then formats it in that same zone. The clock time is therefore shown as
            // written, with no UTC shift: 14:30 in the text reads 14:30 on any device.
            try {
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat("d MMM yyyy, HH:mm");
                Date date = originalFormat.parse(str_date);
                l_refinedDate = targetFormat.format(date);
            }catch (Exception ee){
                // When the fallback also fails, l_refinedDate keeps its initial empty string, and
                // the caller shows a blank time label.
                Utilities.logErrors("NotificationAdapter while converting the dater : " + ee.getLocalizedMessage());
            }

        }
        return l_refinedDate;

    }


}
