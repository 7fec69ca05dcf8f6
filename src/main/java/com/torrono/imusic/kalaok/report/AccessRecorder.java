/*
 * Keeps a list of timed access records. entry opens a record for an owner, stamping the start time
 * and a formatted date; exit, called with the same owner object, fills in the elapsed milliseconds
 * and appends the record. Only one record is open at a time, so a second entry replaces the open
 * one before it is stored. The stored list is turned into a JSONArray or a bracketed text form,
 * and clear empties it after a report. Each of these list steps locks on the list itself, while
 * the open-record fields are set without a lock.
 */
package com.torrono.imusic.kalaok.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 功能：用于管理缓存接入层的上报数据
public class AccessRecorder {
    /**
     * These are the key names written into each record by both serialisers.
     */
    static final String FEE_TYPE = "order_type";
    static final String MODULE_NAME = "source";
    static final String TAG_NAME = "func";
    static final String FROM_NAME = "access_datetime";
    static final String PERIOD_NAME = "duration";
    /**
     * One formatter serves every entry call, and its pattern gives a date and time to the second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<AccessUnit> units;

    private Object owner;
    /**
     * This is the record opened by the last entry; it stays set after exit, so a second exit with
     * the same owner appends the same object again.
     */
    private AccessUnit currentUnit;
    private long entryTime;


    public AccessRecorder() {

        units = new ArrayList<AccessUnit>();
        owner = null;
        currentUnit = null;
    }

    public void entry(Object owner, String tag, String fee_type) {

        // A null owner is ignored and leaves any open record and start time untouched.
        if (owner != null) {

            this.entryTime = System.currentTimeMillis();

            this.owner = owner;

            this.currentUnit = new AccessUnit();

            this.currentUnit.m_order_type = fee_type;
            // The source value is the owner's toString, so it depends on that class's override.
            currentUnit.m_source = owner.toString();
            currentUnit.m_func = tag;
            currentUnit.m_access_datetime = dateFormat.format(new Date());
        }

    }

    public void entry(Object owner, String tag) {

        // The fee type defaults to the literal free.
        this.entry(owner, tag, "free");
    }

    public void entry(Object owner) {
        // Passes a null tag, which leaves the func key out of both serialised forms.
        this.entry(owner, null);
    }

    public void exit(Object owner) {
        // The owner must be the very object passed to entry; an equal but distinct object closes
        // nothing.
        if (this.owner != null && owner == this.owner
                && currentUnit != null && units != null) {

            // The duration is in milliseconds. For example, an entry at 1000 and an exit at 4500
            // gives 3500.
            this.currentUnit.m_duration = System.currentTimeMillis() - this.entryTime;

            synchronized (this.units) {

                this.units.add(this.currentUnit);
            }
        }
    }

    public JSONArray toJsonArray() {

        JSONArray arr = null;

        if (this.units != null) {

            arr = new JSONArray();

            synchronized (this.units) {

                for (int i = 0; i < this.units.size(); i++) {

                    AccessUnit unit = this.units.get(i);

                    JSONObject obj = new JSONObject();

                    try {
                        obj.put(AccessRecorder.FEE_TYPE, unit.m_order_type);
                        obj.put(AccessRecorder.MODULE_NAME, unit.m_source);
                        if (unit.m_func != null) {
                            obj.put(AccessRecorder.TAG_NAME, unit.m_func);
                        }
                        obj.put(AccessRecorder.FROM_NAME, unit.m_access_datetime);
                        // The duration is narrowed to int, which holds up to about 24 days of
                        // milliseconds.
                        obj.put(AccessRecorder.PERIOD_NAME, unit.m_duration.intValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arr.put(obj);
                }
            }
        }

        // The result is null only when the list is null, which the constructor never leaves; an
        // empty list gives an empty array.
        return arr;
    }

    public void clear() {

        if (this.units != null) {

            synchronized (this.units) {

                this.units.clear();
            }
        }
    }

    /**
     * Builds JSON-like text with = between keys and values, for example
     * [{"order_type"="free","source"="x","access_datetime"="...","duration"=3500}]. The duration
     * value is the only one left unquoted.
     */
    public String toJson() {

        if (this.units == null) {

            return null;
        }

        StringBuilder sb = new StringBuilder();

        synchronized (this.units) {

            for (int i = 0; i < this.units.size(); i++) {

                AccessUnit unit = this.units.get(i);

                // A comma goes before every record but the first, tested by builder length since
                // nothing precedes the loop.
                if (sb.length() > 0) {

                    sb.append(',');
                }

                sb.append("{\"");
                sb.append(AccessRecorder.FEE_TYPE);
                sb.append("\"=\"");
                sb.append(unit.m_order_type);

                sb.append("\",\"");
                sb.append(AccessRecorder.MODULE_NAME);
                sb.append("\"=\"");
                sb.append(unit.m_source);

                if (unit.m_func != null) {
                    sb.append("\",\"");
                    sb.append(AccessRecorder.TAG_NAME);
                    sb.append("\"=\"");
                    sb.append(unit.m_func);
                }

                sb.append("\",\"");
                sb.append(AccessRecorder.FROM_NAME);
                sb.append("\"=\"");
                sb.append(unit.m_access_datetime);


                sb.append("\",\"");
                sb.append(AccessRecorder.PERIOD_NAME);
                sb.append("\"=");
                sb.append(unit.m_duration);

                sb.append('}');
            }
        }

        // The brackets are added last, so an empty list yields [].
        sb.insert(0, '[');
        sb.append(']');

        return sb.toString();
    }
}
