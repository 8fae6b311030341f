package com.fenlalin.fragments.users_detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.fenlalin.R;
import com.fenlalin.tasks.DevicesDetailsDbInsertFromStringTask;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.ui.alertloadings.MessageProgress;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.devicelists.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DeviceSettingsFragment with a header and a pencil, opened from DeviceDetailsFragment's user and
 * type rows. The "type" argument, "Select User" or "Select type", is the header and picks the
 * starting tab. Save caches the edit's reply where DeviceDetailsFragment reads it, reloads the
 * users and returns to that screen.
 */
public class DeviceEditFragment extends DeviceSettingsFragment {

    @BindView(R.id.lblDeviceEditHeader)
    TextView lblDeviceEditHeader;

    @BindView(R.id.imgEdit)
    ImageView imgEdit;

    String type = "";

    public DeviceEditFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This layout adds the header and the pencil; DeviceSettingsFragment keeps the view it finds.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_edit, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void init(View v) {
        super.init(v);
        lblDeviceEditHeader.setText(type);
        // "Select type" opens on the device type tab, and "Select User" on the users tab.
        switchUserDeviceLayouts(type.equals("Select type") ? "devices" : "users");
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is locked until the pencil is tapped; the pencil keeps its space.
                lblDeviceName.setEnabled(true);
                lblDeviceName.requestFocus();
                lblDeviceName.setSelection(lblDeviceName.length());
                Utilities.openSoftKeyboard(thisActivity);
                imgEdit.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    void getArgs() {
        super.getArgs();
        if (getArguments() != null && getArguments().containsKey("type")) {
            type = getArguments().getString("type");
        }
    }

    /**
     * The checks of DeviceSettingsFragment; after the request, an accepted edit is cached for
     * DeviceDetailsFragment and the users are reloaded, and the screen pops back to the details.
     */
    @Override
    void actionEditDeviceUsers() {
        StrDeviceName = lblDeviceName.getText().toString().trim();
        if (StrDeviceName.equals("")) {
            Utilities.showAlert(thisActivity, "Please enter a valid Device Name");
        } else if (strDeviceType.equals("")) {
            Utilities.showAlert(thisActivity, "Please select device type");
        } else if (!DeviceUtils.isIotDevice(strDeviceType) && strUserId.equals("")) {
            Utilities.showAlert(thisActivity, "Please select a valid User");
        } else if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        } else {
            MessageProgress.startLoading(thisActivity, "Loading");
            final EditDeviceTask edit = new EditDeviceTask();
            ExecutorService exe = Executors.newSingleThreadExecutor();
            exe.submit(edit);
            exe.submit(new Runnable() {
                @Override
                public void run() {
                    if (edit.status.equals("ok")) {
                        // The reply has the device-details shape.
                        new DevicesDetailsDbInsertFromStringTask(thisActivity, dbConnect, strDeviceId, edit.strResponse).run();
                        new UserListDbInsertTask(thisActivity, dbConnect).run();
                    }
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            if (edit.status.equals("ok")) {
                                FenlalinApplication.isDeviceUpdated = true;
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        }
                    });
                }
            });
            exe.shutdown();
        }
    }
}
