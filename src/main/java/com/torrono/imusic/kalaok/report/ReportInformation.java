/*
 * Builds report bodies as JSON and inserts each one, with its target URL, as a row in the content
 * provider at ReportBaseColumns.CONTENT_URI. Access timings and VodUnit records build up in lazily
 * created AccessRecorder and VodRecorder instances. Each recorder is cleared only after its report
 * row has been inserted. The traffic, device-info, entry and exit reports build their bodies from
 * the arguments alone. start sends a broadcast to ReportBootReceiver, which starts the report
 * service.
 */
package com.torrono.imusic.kalaok.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportInformation {
    final String TAG = "ReportInformation";

    private AccessRecorder accessRecorder;
    private VodRecorder vodRecorder;


    public ReportInformation() {

    }

    /**
     * This is an explicit broadcast to ReportBootReceiver; a null context sends nothing.
     */
    public void start(Context context) {

        if (context != null) {
            Intent intent = new Intent(context, ReportBootReceiver.class);
            context.sendBroadcast(intent);
        }
    }


    /**
     * Returns true once insert has returned, meaning the row was handed to the provider; the
     * returned uri is not examined. A null context or resolver gives false.
     */
    private static boolean report(Context context, String url, String body) {

        boolean b = false;

        if (context != null) {

            ContentResolver cr = context.getContentResolver();

            if (cr != null) {

                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("body", body);
                cr.insert(ReportBaseColumns.CONTENT_URI,
                        values);

                b = true;
            }
        }

        return b;
    }

    public void access_entry(Object owner, String tag, String fee_type) {

        // The recorder is created on the first entry, so access_exit and access_report before any
        // entry do nothing and the report returns false.
        if (this.accessRecorder == null) {

            this.accessRecorder = new AccessRecorder();
        }

        this.accessRecorder.entry(owner, tag, fee_type);
    }

    public void access_entry(Object owner, String tag) {

        if (this.accessRecorder == null) {

            this.accessRecorder = new AccessRecorder();
        }

        this.accessRecorder.entry(owner, tag);
    }

    public void access_entry(Object owner) {

        if (this.accessRecorder == null) {

            this.accessRecorder = new AccessRecorder();
        }
        this.accessRecorder.entry(owner);
    }

    public void access_exit(Object owner) {

        if (this.accessRecorder != null) {

            this.accessRecorder.exit(owner);
        }
    }

    /**
     * The header must be non-null, since its fields are read without a check. The recorder's array
     * is sent as access_track, and if the insert fails the records are kept so a later call sends
     * them again along with newer ones.
     */
    public boolean access_report(Context context, String url, ReportHeader header) {

        boolean b = false;

        if (this.accessRecorder != null) {

            JSONArray arr = this.accessRecorder.toJsonArray();

            JSONObject obj = new JSONObject();

            try {

                // store_code is not part of this body; among these reports only entry_report
                // writes it.
                obj.put("dev_id", header.m_dev_id);
                obj.put("user_id", header.m_user_id);
                obj.put("region", header.m_region);
                obj.put("platform", header.m_platform);
                obj.put("session_id", header.m_session_id);

                obj.put("access_track", arr);

                b = true;

            } catch (JSONException e) {

                e.printStackTrace();
            }

            // The body is always built, but it is passed on only while b is still true.
            String body = obj.toString();

            if (b) {

                b = this.report(context, url, body);

                if (b) {

                    // The records are cleared only after a successful insert.
                    this.accessRecorder.clear();
                }
            }
        }

        return b;
    }


    /**
     * The recorder is created lazily in the same way as in access_entry.
     */
    public void record(VodUnit unit) {
        if (vodRecorder == null) {

            vodRecorder = new VodRecorder();
        }

        vodRecorder.record(unit);
    }

    public boolean vod_report(Context context, String url, ReportHeader header) {

        boolean b = false;

        if (this.vodRecorder != null) {

            // The array goes in as vod_list, with the same header fields as the access report and
            // the same clear-on-success rule.
            JSONArray arr = this.vodRecorder.toJSONArray();

            JSONObject obj = new JSONObject();

            try {

                obj.put("dev_id", header.m_dev_id);
                obj.put("user_id", header.m_user_id);
                obj.put("region", header.m_region);
                obj.put("platform", header.m_platform);
                obj.put("session_id", header.m_session_id);

                obj.put("vod_list", arr);

                b = true;

            } catch (JSONException e) {

                e.printStackTrace();
            }

            String body = obj.toString();

            if (b) {

                b = this.report(context, url, body);

                if (b) {

                    this.vodRecorder.clear();
                }
            }
        }


        return b;
    }

    /**
     * No recorder or header is used; region and platform are fixed literals, and traffic_count
     * goes in as a JSON number.
     */
    public boolean term_traffic_report(Context context,
                                       String url, String user_id, String dev_id,
                                       String traffic_type, int traffic_count,
                                       String location_province, String bind_phone) {

        boolean b = false;

        JSONObject obj = new JSONObject();

        try {

            obj.put("user_id", user_id);

            obj.put("dev_id", dev_id);

            obj.put("region", "imusic");

            obj.put("platform", "mobile-android");

            obj.put("traffic_type", traffic_type);

            obj.put("traffic_count", traffic_count);

            obj.put("location_province", location_province);

            obj.put("bind_phone", bind_phone);

            b = true;

        } catch (JSONException e) {

            e.printStackTrace();
        }

        String body = obj.toString();

        if (b) {

            b = report(context, url, body);
        }

        return b;
    }

    /**
     * The merged MachineInfo map is nested as term_info_list, while dev_id comes from the caller's
     * argument rather than the map's ANDROID_ID.
     */
    public boolean term_info_report(Context context,
                                    String url, String ADROID_ID, String user_id) {

        JSONObject info = MachineInfo.toJSONObject(
                MachineInfo.getAllInfomation(context));

        boolean b = false;
        JSONObject obj = new JSONObject();

        try {
            obj.put("dev_id", ADROID_ID);
            obj.put("user_id", user_id);

            obj.put("term_info_list", info);

            b = true;

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String body = obj.toString();
        if (b) {
            b = report(context, url, body);
        }

        return b;
    }


    /**
     * Sends only the header fields and no list; this is the one report that includes store_code.
     */
    public boolean entry_report(Context context,
                                String ENTRY_URL, ReportHeader header) {

        JSONObject obj = new JSONObject();
        boolean b = false;
        try {

            obj.put("dev_id", header.m_dev_id);
            obj.put("user_id", header.m_user_id);
            obj.put("region", header.m_region);
            obj.put("platform", header.m_platform);
            obj.put("session_id", header.m_session_id);
            obj.put("store_code", header.m_store_code);

            b = true;

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String body = obj.toString();
        if (b) {
            b = report(context, ENTRY_URL, body);
        }

        return b;
    }

    /**
     * The body holds nothing but session_id.
     */
    public boolean exit_report(Context context, String EXIT_URL, String session_id) {

        JSONObject obj = new JSONObject();
        boolean b = false;
        try {

            obj.put("session_id", session_id);

            b = true;

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String body = obj.toString();
        if (b) {
            b = report(context, EXIT_URL, body);
        }

        return b;
    }

}
