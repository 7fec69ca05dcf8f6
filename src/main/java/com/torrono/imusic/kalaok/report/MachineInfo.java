/*
 * Gathers device facts into string-keyed maps: build fields, version fields, an IPv4 address,
 * telephony data, package details and the secure Android ID. getAllInfomation merges all of them
 * into one map. The address comes from wlan0, and eth0 is tried only when wlan0 gave no IP. Two
 * converters turn such a map into an org.json object or into a bracketed text form with = between
 * key and value. Every method is static and keeps no state between calls.
 */
package com.torrono.imusic.kalaok.report;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineInfo {

    /**
     * Copies the Build constants as they are; TIME is a long and the others are strings.
     */
    public static Map<String, Object> getBuild() {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("ID", Build.ID);
        map.put("DISPLAY", Build.DISPLAY);
        map.put("PRODUCT", Build.PRODUCT);
        map.put("DEVICE", Build.DEVICE);
        map.put("BOARD", Build.BOARD);
        map.put("CPU_ABI", Build.CPU_ABI);
        map.put("CPU_ABI2", Build.CPU_ABI2);
        map.put("MANUFACTURER", Build.MANUFACTURER);
        map.put("BRAND", Build.BRAND);
        map.put("MODEL", Build.MODEL);
        map.put("BOOTLOADER", Build.BOOTLOADER);
        map.put("RADIO", Build.RADIO);
        map.put("HARDWARE", Build.HARDWARE);
        map.put("TYPE", Build.TYPE);
        map.put("TAGS", Build.TAGS);
        map.put("FINGERPRINT", Build.FINGERPRINT);
        map.put("TIME", Build.TIME);
        map.put("USER", Build.USER);
        map.put("HOST", Build.HOST);

        return map;
    }

    /**
     * SDK is the older string form of the API level and SDK_INT the int form, so both appear.
     */
    public static Map<String, Object> getVersion() {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
        map.put("RELEASE", Build.VERSION.RELEASE);
        map.put("SDK", Build.VERSION.SDK);
        map.put("SDK_INT", Build.VERSION.SDK_INT);
        map.put("CODENAME", Build.VERSION.CODENAME);
        return map;
    }

    /**
     * Returns an IPv4 address from the interface whose display name is wlan0, matched
     * case-insensitively. Any exception, including a null enumeration, returns the map as
     * filled so far, which may be empty.
     */
    public static Map<String, Object> getWlan0() {

        Map<String, Object> map = new HashMap<String, Object>();

        try {

            Enumeration<NetworkInterface> eni = NetworkInterface
                    .getNetworkInterfaces();

            String sdk = Build.VERSION.SDK;

            while (eni.hasMoreElements()) {

                NetworkInterface ni = eni.nextElement();

                if (!"wlan0".equalsIgnoreCase(ni.getDisplayName())
                        || "lo".equalsIgnoreCase(ni.getDisplayName())) {
                    continue;
                }

                Enumeration<InetAddress> ipAddrs = ni.getInetAddresses();

                while (ipAddrs != null && ipAddrs.hasMoreElements()) {

                    InetAddress ipAddr = ipAddrs.nextElement();

                    if (ipAddr != null && ipAddr instanceof Inet4Address) {
                        // Each put replaces the previous IP, so when the interface has several
                        // IPv4 addresses the last one enumerated is kept.
                        map.put("IP", ipAddr.getHostAddress());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Same scan as getWlan0, but it reads only the interface named eth0.
     */
    public static Map<String, Object> getEth0() {

        Map<String, Object> map = new HashMap<String, Object>();

        try {

            Enumeration<NetworkInterface> eni = NetworkInterface
                    .getNetworkInterfaces();

            while (eni.hasMoreElements()) {

                NetworkInterface ni = eni.nextElement();

                if (!"eth0".equalsIgnoreCase(ni.getDisplayName())) {
                    continue;
                }

                Enumeration<InetAddress> ipAddrs = ni.getInetAddresses();

                while (ipAddrs != null && ipAddrs.hasMoreElements()) {

                    InetAddress ipAddr = ipAddrs.nextElement();

                    // The instanceof test skips IPv6 addresses, and as in getWlan0 a later IPv4
                    // address overwrites an earlier one.
                    if (ipAddr != null && ipAddr instanceof Inet4Address) {
                        map.put("IP", ipAddr.getHostAddress());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    public static Map<String, Object> getTelephony(Context context) {

        Map<String, Object> phoneInfo = new HashMap<String, Object>();

        TelephonyManager mTm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Fields are read only when a SIM card is present. Without a card or without the service
        // the map comes back empty and adds nothing in getAllInfomation. Android guards several of
        // these getters with the phone-state permission and throws SecurityException when it is
        // not held.
        if (mTm != null && mTm.hasIccCard()) {
            phoneInfo.put("DeviceId", mTm.getDeviceId()); // ImeiSN
            phoneInfo.put("DeviceSoftwareVersion", mTm.getDeviceSoftwareVersion()); //设备软件版本号，例如 Imei soft edition
            phoneInfo.put("Line1Number", mTm.getLine1Number()); //设备的 MSISDN

            phoneInfo.put("NetworkCountryIso", mTm.getNetworkCountryIso()); //注册的地区
            phoneInfo.put("NetworkOperator", mTm.getNetworkOperator()); // 运营商
            phoneInfo.put("NetworkOperatorName", mTm.getNetworkOperatorName()); // 运营商
            phoneInfo.put("NetworkType", mTm.getNetworkType()); //Current Network Type:NETWORK_TYPE_UNKNOWN,NETWORK_TYPE_GPRS,NETWORK_TYPE_EDGE,NETWORK_TYPE_UMTS,NETWORK_TYPE_HSDPA,NETWORK_TYPE_HSUPA,NETWORK_TYPE_HSPA,NETWORK_TYPE_CDMA,NETWORK_TYPE_EVDO_0,NETWORK_TYPE_EVDO_A,NETWORK_TYPE_1xRTT,NETWORK_TYPE_EHRPD,NETWORK_TYPE_HSPAP,NETWORK_TYPE_IDEN,NETWORK_TYPE_LTE,NETWORK_TYPE_EVDO_B
            phoneInfo.put("PhoneType", mTm.getPhoneType()); //Current Phone Type:PHONE_TYPE_NONE,PHONE_TYPE_CDMA,PHONE_TYPE_GSM

            phoneInfo.put("SimCountryIso", mTm.getSimCountryIso()); //SIM 卡所在的地区
            phoneInfo.put("SimOperator", mTm.getSimOperator()); // 运营商
            phoneInfo.put("SimOperatorName", mTm.getSimOperatorName()); // 运营商
            phoneInfo.put("SimSerialNumber", mTm.getSimSerialNumber()); // SIM 卡序列号
            phoneInfo.put("SubscriberId", mTm.getSubscriberId()); // 唯一的用户ID，例如 IMSI
            // This value is always true here, since the block runs only after hasIccCard returned
            // true.
            phoneInfo.put("IccCard", mTm.hasIccCard()); // 是否有 iccCard
        }

        return phoneInfo;
    }

    public static Map<String, Object> getPackageInfo(Context context) {

        Map<String, Object> map = new HashMap<String, Object>();

        PackageManager pm = context.getPackageManager();

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Flag 0 requests the basic package data; a NameNotFoundException leaves the map
            // empty.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            map.put("PackageName", pi.packageName);
            map.put("VersionName", pi.versionName);
            // versionCode is an int, so toJSON writes it unquoted.
            map.put("VersionCode", pi.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getAdroid_ID(ContentResolver cr) {
        // Reads the secure setting by its literal key; Settings returns null when the setting is
        // absent.
        return Settings.Secure.getString(cr, "android_id");
    }

    /**
     * Each source uses its own key names, so the putAll order loses nothing. The raw Map type lets
     * values of any type in: strings, ints, longs and a boolean.
     */
    public static Map getAllInfomation(Context context) {

        Map map = new HashMap();

        map.putAll(getBuild());
        map.putAll(getVersion());

        Map map_ip = getWlan0();

        // eth0 is scanned only when wlan0 produced no IP; if both fail, the IP key is simply
        // absent from the result.
        if (!map_ip.containsKey("IP")) {

            map_ip = getEth0();
        }

        map.putAll(map_ip);
        map.putAll(getTelephony(context));
        map.putAll(getPackageInfo(context));

        map.put("ANDROID_ID", getAdroid_ID(context.getContentResolver()));

        return map;
    }

    public static JSONObject toJSONObject(Map map) {

        // A null or empty map yields null rather than an empty JSON object.
        if (map == null || map.size() == 0) {
            return null;
        }

        JSONObject sb = new JSONObject();

        for (Object i : map.entrySet()) {

            Map.Entry entry = (Map.Entry) i;

            // Entries with a null key are skipped. A null value goes to put as is, and Android's
            // JSONObject then removes that name, so the key is absent from the output.
            if (entry.getKey() == null) {
                continue;
            }

            try {
                sb.put(entry.getKey().toString(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sb;
    }

    /**
     * Writes each entry as its own braced item, for example {"SDK_INT"=21}, joined by commas and
     * wrapped in brackets. Integer, Long and null values go unquoted; anything else is quoted
     * through toString, so the boolean IccCard true becomes "true".
     */
    public static String toJSON(Map map) {

        if (map == null || map.size() == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // A HashMap has no fixed iteration order, so the items come out in no particular sequence.
        for (Object i : map.entrySet()) {

            Map.Entry entry = (Map.Entry) i;

            if (entry.getKey() == null) {
                continue;
            }

            // The comma test uses builder length, so a skipped null key at the start adds no
            // leading comma.
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append("{\"");
            sb.append(entry.getKey().toString());

            sb.append("\"=");

            if (entry.getValue() == null) {

                sb.append("null");
            } else if (entry.getValue() instanceof Integer) {

                sb.append(entry.getValue().toString());
            } else if (entry.getValue() instanceof Long) {

                sb.append(entry.getValue().toString());
            } else {
                sb.append('"');
                sb.append(entry.getValue().toString());
                sb.append('"');
            }
            sb.append('}');
        }

        sb.insert(0, '[');
        sb.append(']');

        return sb.toString();
    }
}
