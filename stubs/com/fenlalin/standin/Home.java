// Stand-in support: one home network behind a paired router, as the cloud API stand-in (ApiServer)
// keeps it. It starts as a copy of the "home" of stubs/home.json and then changes only by what the
// app sends.
package com.fenlalin.standin;

import static com.fenlalin.standin.ApiServer.fail;
import static com.fenlalin.standin.ApiServer.map;
import static com.fenlalin.standin.ApiServer.ok;
import static com.fenlalin.standin.ApiServer.str;
import static com.fenlalin.standin.ApiServer.truthy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Home {
    /** The things (IoT): the types the app files as "iot", which it sends with no user. */
    static final List<String> IOT_TYPES = Arrays.asList("Thermostat", "Webcam", "Doorbell", "Doorlock", "Assistant",
            "Light", "Security", "Solar", "Sprinkler", "Smart Hub", "Camera", "Refrigerator", "Smart switch", "Printer",
            "NAS", "Drive", "VoIP Phone", "E-reader", "Media player", "Wearable", "Watch", "Router", "Speaker", "Others");
    static final List<String> MEDIA_TYPES = Arrays.asList("TV", "Console");
    /** The push (its type and title) the cloud sends for each kind of router event. */
    static final Map<String, String[]> PUSHES = new LinkedHashMap<>();
    static {
        PUSHES.put("pending_client_requests", new String[]{"new_client_request", "New device connected"});
        PUSHES.put("pending_site_acces_requests", new String[]{"site_access_request", "Site access request"});
        PUSHES.put("intrusion_detection_notification", new String[]{"intrusion_detection_notification", "Intrusion detected"});
        PUSHES.put("bedtime_extension_request", new String[]{"bedtime_extension_request", "Bedtime extension request"});
        PUSHES.put("homework_url_add_request", new String[]{"homework_url_add_request", "Homework website request"});
        PUSHES.put("homework_time_end_request", new String[]{"homework_time_end_request", "Homework end time request"});
        PUSHES.put("unpause_request", new String[]{"unpause_request", "Unpause request"});
        PUSHES.put("unsecured_port_detection", new String[]{"unsecured_port_detection", "Un-secured port detected"});
        PUSHES.put("fw_update_confirmation_notification", new String[]{"fw_update_confirmation_notification", "Software update available"});
        PUSHES.put("fw_update_completed_notification", new String[]{"fw_update_completed_notification", "Software updated"});
        PUSHES.put("malware_detection_notification", new String[]{"malware_detection_notification", "Malware detected"});
    }
    static final String[] DAYS = {"Su", "M", "Tu", "W", "Th", "F", "Sa"};
    /** The router downloads a new firmware for 20 s and installs it for 40 s more; a speed test takes 3 s. */
    static final long FW_DOWNLOAD_MS = 20000, FW_TOTAL_MS = 60000, SPEED_TEST_MS = 3000;

    final String id;
    final Map<String, Object> catalog;
    final Map<String, Object> h;
    final List<Map<String, Object>> users, devices, nodes, notes;
    /** The last answer the app sent to each kind of pending event (its parameters), by the event's key. */
    final Map<String, Map<String, Object>> answers = new LinkedHashMap<>();
    String owner = "", adminMac = "", fwTarget = "", fwScheduled = "";
    long fwStartedAt;
    int nextId = 1;
    /** False while the router is unplugged: the API answers its calls with "device not reachable". */
    boolean reachable = true;
    /** False while the router's internet link is down. */
    boolean online = true;

    /** catalog is the whole seed file; the home is a fresh copy of its "home". */
    @SuppressWarnings("unchecked")
    Home(String id, Map<String, Object> catalog) {
        this.id = id;
        this.catalog = catalog;
        h = (Map<String, Object>) Json.copy(catalog.get("home"));
        users = list(h, "users");
        devices = list(h, "devices");
        nodes = list(h, "mesh_nodes");
        List<Map<String, Object>> seeded = list(h, "notifications");
        notes = new ArrayList<>();
        for (Map<String, Object> d : devices) {
            d.put("managed", !"Unmanaged".equals(d.remove("category")));
            def(d, "internet_status", "active");
            def(d, "last_seen", "Online");
            def(d, "intrusion_monitoring", IOT_TYPES.contains(str(d.get("device_type"))) ? "Actively Monitored" : "Not Monitored");
            def(d, "static_ip", "");
            def(d, "isStaticIP", false);
            def(d, "port_forwarding", false);
            def(d, "port_forwarding_range_rules", new ArrayList<Object>());
            def(d, "ports", new ArrayList<Object>());
        }
        for (Map<String, Object> n : seeded) {
            String key = str(n.remove("key"));
            note(key, n);
        }
    }

    //region helpers

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Map<String, Object>>();
            m.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    static void def(Map<String, Object> m, String key, Object value) {
        if (!m.containsKey(key)) m.put(key, value);
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        for (Map<String, Object> m : l) if (str(m.get(key)).equals(value)) return m;
        return null;
    }

    Map<String, Object> user(String userId) {
        return find(users, "user_id", userId);
    }

    Map<String, Object> device(String deviceId) {
        return find(devices, "device_id", deviceId);
    }

    static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** Adds a pending event the app lists on its notifications tab, with its ids and times; returns it. */
    Map<String, Object> note(String key, Map<String, Object> fields) {
        Map<String, Object> n = new LinkedHashMap<>();
        String requestId = id + "-req-" + (nextId++);
        n.put("key", key);
        n.put("_id", requestId);
        n.put("request_id", requestId);
        n.put("device_id", id);
        n.putAll(fields);
        String at = now("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        n.put("createdAt", at);
        n.put("updatedAt", at);
        n.put("ts_req_rcvd", String.valueOf(System.currentTimeMillis() / 1000));
        n.put("__v", "0");
        notes.add(n);
        return n;
    }

    /** A new router event: it joins the pending list and the cloud pushes it to the phones. */
    void event(String key, Map<String, Object> fields) {
        Map<String, Object> n = note(key, fields);
        String[] push = PUSHES.get(key);
        ApiServer.push(this, push[0], push[1], Json.copy(n));
    }

    String category(Map<String, Object> d) {
        String type = str(d.get("device_type"));
        if (!truthy(d.get("managed"))) return "Unmanaged";
        if (IOT_TYPES.contains(type)) return "Iot";
        if (MEDIA_TYPES.contains(type)) return "Entertainment";
        return "Managed";
    }

    /** The network part of the LAN address, e.g. "192.168.50.0", which the static IP screen fills in. */
    @SuppressWarnings("unchecked")
    String mask() {
        String ip = str(((Map<String, Object>) h.get("lan_subnet_settings")).get("subnet_ip"));
        int dot = ip.lastIndexOf('.');
        return dot < 0 ? ip : ip.substring(0, dot) + ".0";
    }

    Map<String, Object> deviceDetails(Map<String, Object> d) {
        Map<String, Object> r = new LinkedHashMap<>(d);
        r.remove("managed");
        r.remove("node");
        r.put("category", category(d));
        Map<String, Object> u = user(str(d.get("user_id")));
        r.put("user_name", u == null ? "" : u.get("user_name"));
        r.put("mask", mask());
        return r;
    }

    List<Object> deviceList(String category) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> d : devices)
            if (category == null || category(d).equalsIgnoreCase(category)) l.add(deviceDetails(d));
        return l;
    }

    /** The short device entries of the users lists. */
    List<Object> userDevices(String userId) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> d : devices) {
            String owner = str(d.get("user_id"));
            if (owner.length() > 0 && (userId == null || owner.equals(userId)))
                l.add(map("device_id", d.get("device_id"), "device_name", d.get("device_name"), "device_type", d.get("device_type"),
                        "internet_status", d.get("internet_status"), "user_id", owner));
        }
        return l;
    }

    Map<String, Object> userInfo(Map<String, Object> u, boolean withDevices) {
        Map<String, Object> r = new LinkedHashMap<>(u);
        r.remove("browser_history");
        List<Object> own = userDevices(str(u.get("user_id")));
        r.put("number_of_devices", String.valueOf(own.size()));
        if (withDevices) r.put("devices", own);
        return r;
    }

    Map<String, Object> usersReply() {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> u : users) l.add(userInfo(u, false));
        return ok("data", map("users", l, "devices", userDevices(null)));
    }

    /** True while now falls in a bed time or homework window ("9:00 PM" to "7:00 AM") on one of its days. */
    @SuppressWarnings("unchecked")
    static boolean inEffect(Object window) {
        if (!(window instanceof Map)) return false;
        Map<String, Object> w = (Map<String, Object>) window;
        if (!truthy(w.get("enable")) || !(w.get("enabled_days") instanceof List)) return false;
        Calendar c = Calendar.getInstance();
        int start = minutes(str(w.get("start_time"))), end = minutes(str(w.get("end_time")));
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        if (start < 0 || end < 0) return false;
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        List<Object> days = (List<Object>) w.get("enabled_days");
        if (start <= end) return days.contains(DAYS[day]) && now >= start && now < end;
        // A window over midnight belongs to the day it starts on.
        return (now >= start && days.contains(DAYS[day])) || (now < end && days.contains(DAYS[(day + 6) % 7]));
    }

    static int minutes(String time) {
        try {
            String[] p = time.trim().toUpperCase(Locale.US).split("[: ]+");
            int hour = Integer.parseInt(p[0]) % 12, minute = Integer.parseInt(p[1]);
            return (p.length > 2 && p[2].equals("PM") ? hour + 12 : hour) * 60 + minute;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Runs the firmware update that was started, and finishes it once its time is over. */
    void fwTick() {
        if (fwStartedAt > 0 && System.currentTimeMillis() - fwStartedAt >= FW_TOTAL_MS) {
            fwStartedAt = 0;
            h.put("firmware_version", fwTarget);
            Map<String, Object> release = release(fwTarget);
            event("fw_update_completed_notification", map("release_version", fwTarget,
                    "release_checksum", release == null ? "" : release.get("release_checksum")));
        }
    }

    Map<String, Object> release(String version) {
        return find(list(catalog, "releases"), "release_version", version);
    }

    Map<String, Object> startFwUpdate() {
        List<Map<String, Object>> releases = list(catalog, "releases");
        String latest = str(releases.get(releases.size() - 1).get("release_version"));
        if (fwStartedAt > 0) return fail("Firmware update already in progress");
        if (latest.equals(str(h.get("firmware_version")))) return fail("Firmware is already up to date");
        fwTarget = latest;
        fwScheduled = "";
        fwStartedAt = System.currentTimeMillis();
        // the router finishes on its own time, whether or not the app calls meanwhile
        ApiServer.later(FW_TOTAL_MS, this::fwTick);
        for (Iterator<Map<String, Object>> it = notes.iterator(); it.hasNext(); ) {
            Map<String, Object> n = it.next();
            if (n.get("key").equals("fw_update_confirmation_notification") && latest.equals(n.get("release_version"))) it.remove();
        }
        return ok("message", "Firmware update started");
    }

    //endregion

    //region dashboard and network

    Object dashboard(ApiServer.Call c) {
        int managed = 0, unmanaged = 0, things = 0, media = 0;
        for (Map<String, Object> d : devices) {
            String cat = category(d);
            if (cat.equals("Managed")) managed++;
            else if (cat.equals("Unmanaged")) unmanaged++;
            else if (cat.equals("Iot")) things++;
            else media++;
        }
        return ok("version", h.get("firmware_version"), "data", map("total_devices", String.valueOf(devices.size()),
                "managed_devices", String.valueOf(managed), "unmanged_devices", String.valueOf(unmanaged),
                "connected_things", String.valueOf(things), "media_devices", String.valueOf(media),
                "internet_status", h.get("internet_status")));
    }

    Object infoPanel(ApiServer.Call c) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> u : users) {
            boolean devicePause = false;
            for (Map<String, Object> d : devices)
                devicePause |= u.get("user_id").equals(d.get("user_id")) && "paused".equals(d.get("internet_status"));
            l.add(map("user_id", u.get("user_id"), "user_name", u.get("user_name"),
                    "internet_pause", "paused".equals(u.get("internet_status")), "device_pause", devicePause,
                    "bed_time", inEffect(u.get("bed_time")), "work_time", inEffect(u.get("work_time"))));
        }
        return ok("data", map("users", l));
    }

    Object pause(ApiServer.Call c) {
        String action = c.p("action"), scope = c.p("scope");
        if (!action.equals("pause") && !action.equals("un-pause")) return fail("post data invalid");
        Map<String, Object> target = scope.equals("all") ? h
                : scope.equals("user_id") ? user(c.p("user_id"))
                : scope.equals("client_device_id") ? device(c.p("client_id")) : null;
        if (target == null) return fail("post data invalid");
        target.put("internet_status", action.equals("pause") ? "paused" : "active");
        return ok();
    }

    Object allDevices(ApiServer.Call c) {
        return ok("data", map("devices", deviceList(null)));
    }

    Object deviceListByType(ApiServer.Call c) {
        return ok("data", map("device-list", deviceList(c.p("device_type"))));
    }

    List<Object> hierarchy() {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> n : nodes) {
            List<Object> on = new ArrayList<>();
            for (Map<String, Object> d : devices)
                if (str(d.get("node")).equals(n.get("mac_id")))
                    on.add(map("device_type", d.get("device_type"), "signal_strength", d.get("signal_strength"),
                            "device_name", d.get("device_name"), "device_id", d.get("device_id"), "band", d.get("band")));
            Map<String, Object> r = new LinkedHashMap<>(n);
            r.put("device_count", String.valueOf(on.size()));
            r.put("devices", on);
            l.add(r);
        }
        return l;
    }

    Object networkData(ApiServer.Call c) {
        boolean safe = true;
        for (Map<String, Object> n : notes) {
            String key = str(n.get("key"));
            safe &= !key.contains("intrusion") && !key.contains("unsecured_port") && !key.contains("malware");
        }
        return ok("data", map("speed_test_data", h.get("speed_test_data"), "internet_status", online, "is_safety", safe,
                "network_hierarchy", hierarchy(), "priority_device", h.get("priority_device")));
    }

    Object meshData(ApiServer.Call c) {
        return ok("data", map("mesh_view", hierarchy()));
    }

    /**
     * Measures the line, which takes SPEED_TEST_MS, and pushes the result; with the whole network
     * paused or the internet down nothing gets through and the test reads 0.
     */
    @SuppressWarnings("unchecked")
    Object speedTest(ApiServer.Call c) {
        ApiServer.later(SPEED_TEST_MS, () -> {
            Map<String, Object> line = (Map<String, Object>) h.get("line_speed");
            boolean none = "paused".equals(h.get("internet_status")) || !online;
            h.put("speed_test_data", map("download_speed", none ? "0" : line.get("download_speed"),
                    "upload_speed", none ? "0" : line.get("upload_speed"), "ts", now("MMM d, h:mm a")));
            ApiServer.push(this, "network_data_update", "Speed test done", map("speed_test_data", Json.copy(h.get("speed_test_data"))));
        });
        return ok("message", "Speed test started");
    }

    @SuppressWarnings("unchecked")
    Object serviceQuality(ApiServer.Call c) {
        Map<String, Object> priority = (Map<String, Object>) h.get("priority_device");
        if (c.method.equals("PUT")) {
            if (truthy(c.p("enabled"))) {
                Map<String, Object> d = device(c.p("client_device_id"));
                if (d == null) return fail("Device not found");
                String name = c.p("name").length() > 0 ? c.p("name") : str(d.get("device_name"));
                h.put("priority_device", map("device_id", d.get("device_id"), "name", name, "enabled", true));
            } else {
                h.put("priority_device", map("device_id", "", "name", "", "enabled", false));
            }
            priority = (Map<String, Object>) h.get("priority_device");
        }
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> d : devices)
            if (truthy(d.get("managed")))
                l.add(map("device_id", d.get("device_id"), "device_name", d.get("device_name"),
                        "is_prioritized", truthy(priority.get("enabled")) && d.get("device_id").equals(priority.get("device_id"))));
        return ok("data", map("devices", l));
    }

    /** The devices with open ports found by the router's scan: only the IoT ones, or all. */
    Object ports(ApiServer.Call c) {
        boolean iotOnly = c.command.equals("get_iot_devices");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> d : devices)
            if (iotOnly ? category(d).equals("Iot") : !((List<?>) d.get("ports")).isEmpty())
                l.add(map("device_id", d.get("device_id"), "device_name", d.get("device_name"), "device_type", d.get("device_type"),
                        "ip_address", d.get("ip_address"), "ports", d.get("ports")));
        return ok("data", map("devices", l));
    }

    Object version(ApiServer.Call c) {
        return ok("data", map("version", h.get("firmware_version")));
    }

    Object fwUpdate(ApiServer.Call c) {
        if (c.method.equals("PUT")) return startFwUpdate();
        long running = fwStartedAt > 0 ? System.currentTimeMillis() - fwStartedAt : -1;
        return ok("data", map("upgrade_is_progress", running >= FW_DOWNLOAD_MS, "fw_download_in_progress",
                running >= 0 && running < FW_DOWNLOAD_MS));
    }

    /** A new mesh unit joins this home under the router id the app gives in the URL. */
    Object repeater(ApiServer.Call c) {
        String mac = c.arg(0);
        if (mac.length() == 0 || !truthy(c.p("is_repeater"))) return fail("post data invalid");
        Map<String, Object> n = find(nodes, "mac_id", mac);
        if (n == null) {
            String tail = mac.replace(":", "");
            n = map("mac_id", mac, "host_name", "fenlalin-node-" + tail.substring(Math.max(0, tail.length() - 4)), "signal_strength", "-55");
            nodes.add(n);
        }
        n.put("location", c.p("location"));
        return ok();
    }

    //endregion

    //region users and devices

    Object usersList(ApiServer.Call c) {
        return usersReply();
    }

    Object userInfo(ApiServer.Call c) {
        Map<String, Object> u = user(c.p("user_id"));
        return u == null ? fail("User not found") : ok("data", userInfo(u, true));
    }

    static final String[] USER_FIELDS = {"age_profile", "filter_mode", "profile_picture", "bed_time", "work_time",
            "safe_search", "youtube_safe_search", "enable_browsing_history", "is_vpn_allowed", "apps"};

    @SuppressWarnings("unchecked")
    Object saveUser(ApiServer.Call c) {
        boolean add = c.command.equals("add_new_user");
        String name = c.p("name").trim();
        Map<String, Object> u = add ? null : user(c.p("user_id"));
        if (!add && u == null) return fail("User not found");
        if (name.length() == 0) return fail("post data invalid");
        Map<String, Object> same = find(users, "user_name", name);
        if (same != null && same != u) return fail("A user with this name already exists");
        if (add) {
            int next = 0;
            for (Map<String, Object> o : users) next = Math.max(next, Integer.parseInt(str(o.get("user_id")).replace("user_", "")) + 1);
            u = map("user_id", "user_" + next, "internet_status", "active", "active_hours", "0 hrs", "last_seen", "",
                    "apps", new ArrayList<Object>(), "browser_history", new ArrayList<Object>());
            users.add(u);
        }
        u.put("user_name", name);
        for (String f : USER_FIELDS) {
            if (!c.has(f)) continue;
            Object v = Json.lenient(c.p(f));
            if (f.equals("apps")) {
                if (!(v instanceof List)) v = new ArrayList<Object>();
                for (Object app : (List<Object>) v) {
                    Map<String, Object> known = app instanceof Map ? find(list(catalog, "apps"), "name", str(((Map<String, Object>) app).get("name"))) : null;
                    if (known != null) ((Map<String, Object>) app).put("icon_url", known.get("icon_url"));
                }
            }
            u.put(f, v);
        }
        return usersReply();
    }

    Object deleteUser(ApiServer.Call c) {
        String userId = c.p("user_id");
        Map<String, Object> u = user(userId);
        if (u == null) return fail("User not found");
        if (userId.equals("user_0") || userId.equals("user_1")) return fail("The Guest and Family users can't be deleted");
        users.remove(u);
        for (Map<String, Object> d : devices)
            if (userId.equals(d.get("user_id"))) {
                d.put("user_id", "");
                d.put("managed", IOT_TYPES.contains(str(d.get("device_type"))));
            }
        return usersReply();
    }

    @SuppressWarnings("unchecked")
    Object history(ApiServer.Call c) {
        Map<String, Object> u = user(c.p("user_id"));
        if (u == null) return fail("post data invalid");
        List<Map<String, Object>> l = list(u, "browser_history");
        if (c.method.equals("DELETE")) {
            l.clear();
            return ok();
        }
        return ok("sites", map("browser-history", Json.copy(l), "user_id", u.get("user_id")));
    }

    /** Blocks, unblocks or deletes a site in the history of one user, or of all users ("all"). */
    Object historyUpdate(ApiServer.Call c) {
        String userId = c.p("user_id"), url = c.p("url"), action = c.p("action");
        if (url.length() == 0 || !Arrays.asList("block", "unblock", "delete").contains(action)) return fail("post data invalid");
        for (Map<String, Object> u : users) {
            if (!userId.equals("all") && !userId.equals(u.get("user_id"))) continue;
            for (Iterator<Map<String, Object>> it = list(u, "browser_history").iterator(); it.hasNext(); ) {
                Map<String, Object> site = it.next();
                if (!url.equals(site.get("url"))) continue;
                if (action.equals("delete")) it.remove();
                else site.put("is_blocked", action.equals("block"));
            }
        }
        return ok();
    }

    Object deviceDetails(ApiServer.Call c) {
        Map<String, Object> d = device(c.arg(1).length() > 0 ? c.arg(1) : c.p("client_device_id"));
        return d == null ? fail("Device not found") : ok("data", deviceDetails(d));
    }

    Object editDevice(ApiServer.Call c) {
        Map<String, Object> d = device(c.p("client_device_id"));
        if (d == null) return fail("Device not found");
        if (c.p("name").trim().length() > 0) d.put("device_name", c.p("name").trim());
        if (c.p("device_type").length() > 0) d.put("device_type", c.p("device_type"));
        if (c.p("intrusion_monitoring").length() > 0) d.put("intrusion_monitoring", c.p("intrusion_monitoring"));
        if (c.has("user_id")) {
            if (c.p("user_id").length() > 0 && user(c.p("user_id")) == null) return fail("User not found");
            d.put("user_id", c.p("user_id"));
        }
        if (c.has("manufacturer")) d.put("manufacturer", c.p("manufacturer"));
        if (c.has("port_forwarding")) d.put("port_forwarding", truthy(c.p("port_forwarding")));
        if (c.has("port_forwarding_range_rules")) {
            Object rules = Json.lenient(c.p("port_forwarding_range_rules"));
            d.put("port_forwarding_range_rules", rules instanceof List ? rules : new ArrayList<Object>());
        }
        d.put("managed", true);
        // A device that is now managed no longer asks to join.
        for (Iterator<Map<String, Object>> it = notes.iterator(); it.hasNext(); ) {
            Map<String, Object> n = it.next();
            if (n.get("key").equals("pending_client_requests") && d.get("device_id").equals(n.get("client_id"))) it.remove();
        }
        return ok("data", deviceDetails(d));
    }

    /** A managed device is no longer managed; an unmanaged one is forgotten. */
    @SuppressWarnings("unchecked")
    Object deleteDevice(ApiServer.Call c) {
        Map<String, Object> d = device(c.p("client_device_id"));
        if (d == null) return fail("Device not found");
        if (truthy(d.get("managed"))) {
            d.put("managed", false);
            d.put("user_id", "");
            if (d.get("device_id").equals(((Map<String, Object>) h.get("priority_device")).get("device_id")))
                h.put("priority_device", map("device_id", "", "name", "", "enabled", false));
        } else {
            devices.remove(d);
        }
        return dashboard(c);
    }

    Object staticIp(ApiServer.Call c) {
        Map<String, Object> d = device(c.arg(1));
        if (d == null) return fail("Device not found");
        if (c.method.equals("PUT")) {
            boolean enabled = truthy(c.p("is_enabled"));
            String ip = c.p("static_ip").trim();
            if (enabled) {
                String net = mask();
                if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || !ip.startsWith(net.substring(0, net.length() - 1)))
                    return fail("Please enter a valid IP address within your network.");
                for (Map<String, Object> o : devices)
                    if (o != d && ip.equals(o.get("ip_address"))) return fail("This IP address is already in use");
                d.put("ip_address", ip);
            }
            d.put("static_ip", enabled ? ip : "");
            d.put("isStaticIP", enabled);
        }
        return ok("static_ip", d.get("static_ip"), "is_enabled", d.get("isStaticIP"));
    }

    //endregion

    //region notifications

    Object pending(ApiServer.Call c) {
        Map<String, List<Object>> byKey = new LinkedHashMap<>();
        for (Map<String, Object> n : notes) {
            Map<String, Object> item = new LinkedHashMap<>(n);
            String key = str(item.remove("key"));
            if (!byKey.containsKey(key)) byKey.put(key, new ArrayList<Object>());
            byKey.get(key).add(item);
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byKey.entrySet()) data.add(map("key", e.getKey(), "value", e.getValue()));
        return ok("data", data);
    }

    /** The pending-event key each answering command settles. */
    static final Map<String, String> ANSWERS = new LinkedHashMap<>();

    static {
        ANSWERS.put("new_client_requests", "pending_client_requests");
        ANSWERS.put("site_access_requests", "pending_site_acces_requests");
        ANSWERS.put("intrusion_detection_notifications", "intrusion_detection_notification");
        ANSWERS.put("bedtime_extension_request", "bedtime_extension_request");
        ANSWERS.put("home_work_url_add_request", "homework_url_add_request");
        ANSWERS.put("home_work_time_end_request", "homework_time_end_request");
        ANSWERS.put("unpause_request", "unpause_request");
        ANSWERS.put("unsecured_port_detection", "unsecured_port_detection");
        ANSWERS.put("fw_update_conformation", "fw_update_confirmation_notification");
        ANSWERS.put("fw_update_completed_notifications", "fw_update_completed_notification");
    }

    /** Answering a pending event removes it and does what the answer asks. */
    Object answer(ApiServer.Call c) {
        Map<String, Object> n = null;
        for (Map<String, Object> o : notes)
            if (o.get("key").equals(ANSWERS.get(c.command)) && o.get("request_id").equals(c.p("request_id"))) n = o;
        if (n == null) return fail("This request has already been answered");
        String key = str(n.get("key")), approval = c.p("approval_response");
        if (key.equals("pending_client_requests") && approval.equals("1")) {
            if (c.p("user_id").length() > 0 && user(c.p("user_id")) == null) return fail("User not found");
            Map<String, Object> d = device(str(n.get("client_id")));
            if (d == null) {
                d = map("device_id", n.get("client_id"), "ip_address", "", "node", "base", "band", "2.4GHz", "signal_strength", "-70",
                        "internet_status", "active", "last_seen", "Online", "intrusion_monitoring", "Not Monitored", "static_ip", "",
                        "isStaticIP", false, "port_forwarding", false, "port_forwarding_range_rules", new ArrayList<Object>(),
                        "ports", new ArrayList<Object>());
                devices.add(d);
            }
            d.put("device_name", c.p("name").length() > 0 ? c.p("name") : n.get("client_name"));
            d.put("user_id", c.p("user_id"));
            d.put("device_type", c.p("device_type").length() > 0 ? c.p("device_type") : n.get("device_type"));
            d.put("manufacturer", c.p("manufacturer"));
            d.put("managed", true);
        } else if (key.equals("unpause_request") && approval.equals("1")) {
            String scope = c.p("scope");
            Map<String, Object> target = scope.equals("all") ? h : scope.equals("device") ? device(str(n.get("client_device_id")))
                    : user(str(n.get("user_id")));
            if (target != null) target.put("internet_status", "active");
        } else if (key.equals("intrusion_detection_notification") && c.p("action").equals("quarantine")) {
            Map<String, Object> d = device(c.p("client_device_id").length() > 0 ? c.p("client_device_id") : str(n.get("client_device_id")));
            if (d != null) d.put("intrusion_monitoring", "Quarantined");
        } else if (key.equals("fw_update_confirmation_notification")) {
            if (approval.equals("5")) {
                Map<String, Object> started = startFwUpdate();
                if (!started.get("status").equals("ok")) return started;
            } else if (approval.equals("1")) {
                fwScheduled = "tonight";
            }
        }
        answers.put(key, new LinkedHashMap<>(c.params));
        notes.remove(n);
        return ok();
    }

    Object releaseNotes(ApiServer.Call c) {
        Map<String, Object> r = release(c.arg(0));
        return r == null ? fail("Release not found")
                : ok("releaseDeatils", map("release_changes", r.get("release_changes"), "release_version", r.get("release_version")));
    }

    //endregion

    //region settings

    /** The parts of the router's settings each settings command reads and writes. */
    static final Map<String, String[]> SETTINGS = new LinkedHashMap<>();

    static {
        SETTINGS.put("wifi_settings", new String[]{"wifi_settings"});
        SETTINGS.put("led", new String[]{"night_time_led_settings"});
        SETTINGS.put("dns", new String[]{"dns_settings"});
        SETTINGS.put("lan_settings", new String[]{"lan_subnet_settings", "dns_settings", "dns_rebind"});
    }

    /**
     * GET answers the settings; PUT stores the ones sent (JSON text) and answers the same way. A
     * router older than the seed's min_firmware for the feature is refused with custom_error_code 106.
     */
    @SuppressWarnings("unchecked")
    Object settings(ApiServer.Call c) {
        String[] keys = SETTINGS.get(c.command);
        String min = str(((Map<String, Object>) catalog.get("min_firmware")).get(c.command));
        if (min.length() > 0 && ApiServer.older(str(h.get("firmware_version")), min))
            return ApiServer.refused("This feature needs Fenlalin software " + min + " or newer. Please update your Fenlalin.", "106");
        if (c.method.equals("PUT")) {
            Map<String, Object> sent = new LinkedHashMap<>();
            for (String k : keys) {
                if (!c.has(k)) continue;
                Object v = Json.lenient(c.p(k));
                if (!(v instanceof Map)) return fail("post data invalid");
                sent.put(k, v);
            }
            if (sent.isEmpty()) return fail("post data invalid");
            h.putAll(sent);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : keys) data.put(k, Json.copy(h.get(k)));
        if (c.command.equals("lan_settings")) data.put("wan_ip", h.get("wan_ip"));
        Map<String, Object> r = ok("data", data);
        // The app reads the Wi-Fi settings both under "data" and at the top level.
        if (c.command.equals("wifi_settings")) r.put("wifi_settings", Json.copy(h.get("wifi_settings")));
        return r;
    }

    Object setAdmin(ApiServer.Call c) {
        if (c.p("mac").length() == 0) return fail("post data invalid");
        adminMac = c.p("mac");
        return ok();
    }

    Object deviceLog(ApiServer.Call c) {
        h.put("last_log_upload", now("yyyy-MM-dd HH:mm:ss"));
        return ok("message", "Device logs uploaded");
    }

    //endregion
}
