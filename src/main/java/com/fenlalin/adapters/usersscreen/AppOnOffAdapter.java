/*
 * Binds a list of app on/off entries into a RecyclerView, one card per entry showing an icon, the
 * app name and a readable block/allow status. Elements that are AppOnOffBean get the DEFAULT card
 * layout, and any other element gets a plain platform list row that is never filled in. The icon
 * URL comes from the bean's own url, or else from the JSON app list stored in
 * ApplicationPreferences, or else is built from the app name, and Picasso loads it. Tapping a card
 * replaces frmRoot with AppOnOffDetailsFragment, passing the bean, user type and age profile, and
 * pushes that change on the back stack.
 */
package com.fenlalin.adapters.usersscreen;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.datamodels.users.AppOnOffBean;
import com.fenlalin.fragments.users_detail.AppOnOffDetailsFragment;
import com.fenlalin.utils.ApplicationPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppOnOffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity thisActivity;
    Context thisContext;
    Resources res;
    /**
     * Elements may be of any type: getItemViewType decides per element which holder is used, and
     * configureViewHolder1 casts only elements that passed that check.
     */
    ArrayList<?> lstAppOnOffBean;

    /**
     * View type for AppOnOffBean rows; every other element gets -1, which falls to the default
     * branch of onCreateViewHolder.
     */
    public static final int DEFAULT = 1;
    Handler mHandler;
    /**
     * Both values are only forwarded to the details fragment on tap; the row's own status text
     * reads ageProfile from the bean instead.
     */
    String userType = "", ageProfile = "";

    public AppOnOffAdapter(Activity thisActivity, ArrayList<?> lstAppOnOffBean, Handler mHandler, String userType, String ageProfile) {
        this.thisActivity = thisActivity;
        this.mHandler = mHandler;
        this.thisContext = this.thisActivity.getApplicationContext();
        this.res = this.thisActivity.getResources();
        this.lstAppOnOffBean = lstAppOnOffBean;
        this.userType = userType;
        this.ageProfile = ageProfile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case DEFAULT:
                View v1 = inflater.inflate(R.layout.inflate_app_on_off, viewGroup, false);
                viewHolder = new ViewHolder1(v1);
                break;
            default:
                // Fallback row for non-bean elements; onBindViewHolder has no case for this type,
                // so the row stays empty.
                View v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                viewHolder = new ViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception while binding is printed and swallowed, so a bad entry leaves its row
        // partly filled instead of crashing the list.
        try {
            switch (viewHolder.getItemViewType()) {
                case DEFAULT:
                    ViewHolder1 vh1 = (ViewHolder1) viewHolder;
                    configureViewHolder1(vh1, position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list holding a bean and then a String gives the view types 1 and -1.
        return (lstAppOnOffBean.get(position) instanceof AppOnOffBean) ? DEFAULT : -1;
    }

    @Override
    public int getItemCount() {
        return lstAppOnOffBean.size();
    }

    /**
     * Only swaps the reference; RecyclerView redraws only after the adapter is notified of the
     * change.
     */
    public void setNewList(ArrayList<?> lstAppOnOffBean) {
        this.lstAppOnOffBean = lstAppOnOffBean;
    }

    /**
     * A new listener is attached on each bind, and it reads the bean from the clicked view's tag
     * rather than from a position, so it stays correct after the row is recycled and rebound.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBg:
                    if (v.getTag() instanceof AppOnOffBean) {
                        AppOnOffBean data = (AppOnOffBean) v.getTag();

                        Bundle b = new Bundle();
                        // These three keys are the arguments the details fragment receives.
                        b.putSerializable("data", data);
                        b.putSerializable("userType", userType);
                        b.putSerializable("ageProfile", ageProfile);

                        FragmentTransaction transaction = thisActivity.getFragmentManager().beginTransaction();
                        AppOnOffDetailsFragment appOnOffDetailsFragment = new AppOnOffDetailsFragment();
                        appOnOffDetailsFragment.setArguments(b);
                        // The first pair animates the push, and the second pair animates the pop
                        // when Back is pressed.
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, appOnOffDetailsFragment, "AppOnOffFragment");
                        // With this back stack entry, Back returns to the list instead of leaving
                        // the activity.
                        transaction.addToBackStack("AppOnOffFragment");
                        transaction.commit();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void configureViewHolder1(ViewHolder1 vh1, int position) {
        AppOnOffBean data = (AppOnOffBean) lstAppOnOffBean.get(position);

        String appURL = "";
        // An empty bean url starts the lookup. The name is lowercased with the root locale and its
        // spaces become hyphens, so "My App" becomes "my-app".
        if (data.url.length() == 0) {
            String app_name = data.app_name.toLowerCase(Locale.ROOT).replace(" ", "-");

            try {
                // The stored list is parsed as a JSON array, and each element is read as a string
                // and parsed again as an object. Names match exactly and case-sensitively, and the
                // loop does not stop at a match, so a later entry with the same name overwrites
                // appURL.
                JSONArray jsonArrayApps = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
                for (int i = 0; i < jsonArrayApps.length(); i++) {
                    JSONObject jsonObjectApps = new JSONObject(jsonArrayApps.getString(i));
                    if (data.app_name.equals(jsonObjectApps.getString("name"))) {
                        if (jsonObjectApps.has("icon_url")) {
                            appURL = jsonObjectApps.getString("icon_url");
                        } else {
                            // One app name is respelled before it goes into the built URL.
                            if (app_name.equals("tumbler")) {
                                app_name = "tumblr";
                            }
                            appURL = "https://app-icons.example/" + app_name + ".png";
                        }
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure skips the stored list and builds the URL from the
                // name.
                if (app_name.equals("tumbler")) {
                    app_name = "tumblr";
                }
                appURL = "https://app-icons.example/" + app_name + ".png";
            }
        } else {
            appURL = data.url;
        }
        // Fall back to an icon URL built from the app name
        if (appURL.length() == 0) {
            // Reached when no stored entry matched the name, or when a matching entry's icon_url
            // was empty; a non-empty bean url never gets here.
            String app_name = data.app_name.toLowerCase(Locale.ROOT).replace(" ", "-");
            if (app_name.equals("tumbler")) {
                app_name = "tumblr";
            }
            appURL = "https://app-icons.example/" + app_name + ".png";
        }

        ((ParentActivity) thisActivity).picasso.with(thisActivity.getApplicationContext()).load(appURL).placeholder(R.drawable.image_loading_fenlalin).error(R.drawable.image_not_available_fenlalin).into(vh1.imgApp);

        vh1.lblAppName.setText(data.app_name);

        // The flags arrive as strings, and "true"/"false" are mapped to "1"/"0" so both spellings
        // compare alike. Any other value stays as it is, matches no branch below and leaves the
        // status text empty.
        String str_homework = data.homework;
        String str_normal = data.normal;
        String status = "";

        if (str_homework.equals("true")) {
            str_homework = "1";
        } else if (str_homework.equals("false")) {
            str_homework = "0";
        }

        if (str_normal.equals("true")) {
            str_normal = "1";
        } else if (str_normal.equals("false")) {
            str_normal = "0";
        }

        // For example, normal "true" and homework "false" become "1" and "0", which gives "Allowed
        // During Normal Time". The homework-only case is turned into "Always Block" when the
        // bean's ageProfile is "T".
        if (str_normal.equals("0") && str_homework.equals("0")) {
            status = "Always Block";
        } else if (str_normal.equals("1") && str_homework.equals("1")) {
            status = "Always Allow";
        } else if (str_normal.equals("1") && str_homework.equals("0")) {
            status = "Allowed During Normal Time";
        } else if (str_normal.equals("0") && str_homework.equals("1")) {
            status = "Allowed During Homework Time";
            if (data.ageProfile.equals("T")) {
                status = "Always Block";
            }
        }

        vh1.lblAppStatus.setText(status);

        // The tag carries the bean to OnClick, which reads it back on tap.
        vh1.frmBg.setTag(lstAppOnOffBean.get(position));
        vh1.frmBg.setOnClickListener(new OnClick());

    }

    /**
     * Holder for DEFAULT rows; the child views are looked up once here so that binding does not
     * search the layout again.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        FrameLayout frmBg;
        ImageView imgApp;
        TextView lblAppName, lblAppStatus;

        public ViewHolder1(View view) {
            super(view);
            frmBg = (FrameLayout) view.findViewById(R.id.frmBg);
            imgApp = (ImageView) view.findViewById(R.id.imgApp);
            lblAppName = (TextView) view.findViewById(R.id.lblAppName);
            lblAppStatus = (TextView) view.findViewById(R.id.lblAppStatus);
        }
    }

    /**
     * Holder for the plain fallback row; it looks up no child views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frmBg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
