/*
 * Maps device type strings to drawable resource IDs in two icon sets, and decides whether a type
 * counts as IoT. getDeviceImage and getDeveloperDeviceImage switch on the same exact,
 * case-sensitive type strings and both fall back to R.drawable.device_multiple.
 * getDevDeviceImagesList builds the dev_ icons as a list of DeviceImagesBean, each carrying a
 * category that is either "iot" or empty. isIotDevice reads only that list, so a type's IoT status
 * is set solely by its category there. No state is held between calls; each call builds its result
 * afresh.
 */
package com.fenlalin.utils.devicelists;

import com.fenlalin.R;
import com.fenlalin.datamodels.users.DeviceImagesBean;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;

public class DeviceUtils {

    /**
     * Returns the standard icon for a device type. The type must match a case label exactly:
     * "Router" gives R.drawable.routerdev, while "router" or "Laptop" falls through to
     * device_multiple. A null argument throws NullPointerException, because a switch on a String
     * calls hashCode on it.
     */
    public static int getDeviceImage(String device_type) {
        // The fallback is assigned before the switch, which has no default label, so any type that
        // matches no case still returns device_multiple.
        int device_image = R.drawable.device_multiple;
        switch (device_type) {
            case "Computer":
                device_image = R.drawable.laptop;
                break;
            case "Console":
                device_image = R.drawable.xbox;
                break;
            case "Phone":
                device_image = R.drawable.android;
                break;
            case "Tablet":
                device_image = R.drawable.tablet;
                break;
            case "Printer":
                device_image = R.drawable.printer;
                break;
            case "TV":
                device_image = R.drawable.tvlist;
                break;
            case "Thermostat":
                device_image = R.drawable.thermo_static_onicon;
                break;
            case "Webcam":
                device_image = R.drawable.webcam;
                break;
            case "Doorbell":
                device_image = R.drawable.door_bell;
                break;
            case "Doorlock":
                device_image = R.drawable.door_lock;
                break;
            case "Assistant":
                device_image = R.drawable.voice_assistant;
                break;
            case "Light":
                device_image = R.drawable.light;
                break;
            case "Security":
                device_image = R.drawable.home_security;
                break;
            case "Solar":
                device_image = R.drawable.solar_monitoring;
                break;
            case "Sprinkler":
                device_image = R.drawable.sprinkler_controller;
                break;
            case "Smart Hub":
                device_image = R.drawable.smart_hub;
                break;
            case "Drive":
                device_image = R.drawable.drive;
                break;
            case "Camera":
                device_image = R.drawable.camera;
                break;
            case "E-reader":
                device_image = R.drawable.ereader;
                break;
            case "Media player":
                device_image = R.drawable.mediaplayer;
                break;
            case "NAS":
                device_image = R.drawable.nas;
                break;
            case "Wearable":
                device_image = R.drawable.wearable;
                break;
            case "Watch":
                device_image = R.drawable.watch;
                break;
            case "Refrigerator":
                device_image = R.drawable.refrigerator;
                break;
            case "Router":
                device_image = R.drawable.routerdev;
                break;
            case "Smart switch":
                device_image = R.drawable.smart_switch;
                break;
            case "Speaker":
                device_image = R.drawable.speaker;
                break;
            case "VoIP Phone":
                device_image = R.drawable.voipphone;
                break;
            // "unknown" and "Others" break without assigning, so they return the same
            // device_multiple as any unlisted type; removing these two labels would not change the
            // result.
            case "unknown":
            case "Others":
                break;
        }
        return device_image;
    }

    /**
     * Uses the same labels and fallback as getDeviceImage but picks from the dev_ icon set. Every
     * mapping here equals the device_image that getDevDeviceImagesList stores for the same type;
     * for example, "Thermostat" gives R.drawable.dev_nest in both. A change to one should be
     * mirrored in the other, or the list and this lookup will disagree.
     */
    public static int getDeveloperDeviceImage(String device_type) {
        int device_image = R.drawable.device_multiple;
        switch (device_type) {
            case "Computer":
                device_image = R.drawable.dev_computer;
                break;
            case "Console":
                device_image = R.drawable.dev_game;
                break;
            case "Phone":
                device_image = R.drawable.dev_phone;
                break;
            case "Tablet":
                device_image = R.drawable.dev_tablet;
                break;
            case "Printer":
                device_image = R.drawable.dev_printer;
                break;
            case "TV":
                device_image = R.drawable.dev_tv;
                break;
            case "Thermostat":
                device_image = R.drawable.dev_nest;
                break;
            case "Webcam":
                device_image = R.drawable.dev_webcam;
                break;
            case "Doorbell":
                device_image = R.drawable.dev_door;
                break;
            case "Doorlock":
                device_image = R.drawable.dev_door_lock;
                break;
            case "Assistant":
                device_image = R.drawable.dev_voice;
                break;
            case "Light":
                device_image = R.drawable.dev_light;
                break;
            case "Security":
                device_image = R.drawable.dev_home;
                break;
            case "Solar":
                device_image = R.drawable.dev_solar;
                break;
            case "Sprinkler":
                device_image = R.drawable.dev_sprinkler;
                break;
            case "Smart Hub":
                device_image = R.drawable.dev_smart;
                break;
            case "Drive":
                device_image = R.drawable.dev_drive;
                break;
            case "Camera":
                device_image = R.drawable.dev_camera;
                break;
            case "E-reader":
                device_image = R.drawable.dev_ereader;
                break;
            case "Media player":
                device_image = R.drawable.dev_mediaplayer;
                break;
            case "NAS":
                device_image = R.drawable.dev_nas;
                break;
            case "Wearable":
                device_image = R.drawable.dev_wearable;
                break;
            case "Watch":
                device_image = R.drawable.dev_watch;
                break;
            case "Refrigerator":
                device_image = R.drawable.dev_refrigerator;
                break;
            case "Router":
                device_image = R.drawable.dev_router;
                break;
            case "Smart switch":
                device_image = R.drawable.dev_smartswitch;
                break;
            case "Speaker":
                device_image = R.drawable.dev_speaker;
                break;
            case "VoIP Phone":
                device_image = R.drawable.dev_voipphone;
                break;
            // As in getDeviceImage, these labels leave the device_multiple fallback in place,
            // which matches the image stored for the "Others" list entry.
            case "unknown":
            case "Others":
                break;
        }
        return device_image;
    }

    /**
     * Builds a new list of 29 beans in the fixed order shown: one per dev_ icon plus a closing
     * "Others" entry. Each call allocates fresh beans, so a caller may change the returned list or
     * its beans without affecting later calls. The device_category is empty for Computer, Console,
     * Phone, Tablet and TV, and "iot" for every other entry.
     */
    public static ArrayList<DeviceImagesBean> getDevDeviceImagesList() {
        ArrayList<DeviceImagesBean> lstDeviceImagesBeen = new ArrayList<>();
        // The variable is reused, but a new bean is created before each fill. Setting fields on
        // one shared instance instead would make every list element the same object holding the
        // last values written.
        DeviceImagesBean data;
        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_computer;
        data.device_type = "Computer";
        // An empty category marks a non-IoT type. isIotDevice compares only against "iot", so any
        // other value here would have the same effect.
        data.device_category = "";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_game;
        data.device_type = "Console";
        data.device_category = "";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_phone;
        data.device_type = "Phone";
        data.device_category = "";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_tablet;
        data.device_type = "Tablet";
        data.device_category = "";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_printer;
        data.device_type = "Printer";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_tv;
        data.device_type = "TV";
        data.device_category = "";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_nest;
        data.device_type = "Thermostat";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_webcam;
        data.device_type = "Webcam";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_door;
        data.device_type = "Doorbell";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_door_lock;
        data.device_type = "Doorlock";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_voice;
        data.device_type = "Assistant";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_light;
        data.device_type = "Light";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_home;
        data.device_type = "Security";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_solar;
        data.device_type = "Solar";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_sprinkler;
        data.device_type = "Sprinkler";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_smart;
        data.device_type = "Smart Hub";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_drive;
        data.device_type = "Drive";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_camera;
        data.device_type = "Camera";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_ereader;
        data.device_type = "E-reader";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_mediaplayer;
        data.device_type = "Media player";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_nas;
        data.device_type = "NAS";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_wearable;
        data.device_type = "Wearable";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_watch;
        data.device_type = "Watch";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_refrigerator;
        data.device_type = "Refrigerator";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);
        data = new DeviceImagesBean();

        // These assignments fill the bean created just before the blank line, following the same
        // create, fill, add pattern as the other entries.
        data.device_image = R.drawable.dev_router;
        data.device_type = "Router";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_smartswitch;
        data.device_type = "Smart switch";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_speaker;
        data.device_type = "Speaker";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        data = new DeviceImagesBean();
        data.device_image = R.drawable.dev_voipphone;
        data.device_type = "VoIP Phone";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);

        // "Others" uses the generic device_multiple icon, the same fallback both switch methods
        // return. It is marked "iot", so isIotDevice("Others") returns true, while "unknown",
        // which has no entry, returns false.
        data = new DeviceImagesBean();
        data.device_image = R.drawable.device_multiple;
        data.device_type = "Others";
        data.device_category = "iot";
        lstDeviceImagesBeen.add(data);


        return lstDeviceImagesBeen;
    }
    /**
     * Answers by scanning the list from getDevDeviceImagesList, which is rebuilt on every call.
     * "Printer" matches an entry with category "iot" and gives true; "Phone" matches an entry with
     * an empty category and gives false. A type absent from the list, or differing only in case,
     * also gives false. A null argument gives false, because String.equals(null) is false.
     */
    public static boolean isIotDevice(String device_type)
    {
        boolean flag = false;
        ArrayList<DeviceImagesBean> lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();
        // The loop has no break and checks all entries. The type names in the list are all
        // distinct, so at most one entry can set the flag.
        for (DeviceImagesBean data:lstDeviceImagesBeen) {
            if(data.device_type.equals(device_type)){
                if(data.device_category.equals("iot")){
                    flag = true;
                }
            }
        }
        // Every call passes the result text to Utilities.logE before returning.
        Utilities.logE("flag: "+String.valueOf(flag));
        return flag;
    }
}
