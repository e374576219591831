/*
 * Static helpers for an Android SDK layer: they collect device, app, connectivity, memory and log
 * details as JSONObject or plain strings, and read and write one shared private preferences file.
 * External commands go through runCommand, which reads every standard-output line of the process
 * into a list and hands it to joinLines or joinLinesUpTo; getMemoryInfo and getLogcat only build
 * the argument arrays. Every preference helper opens the same file by name, so a key written by a
 * put method is read back by the matching get method. Most failures are swallowed, often with a
 * logDebug message, and the caller gets a fallback such as "", "unknown", null or the supplied
 * default.
 */
package com.pelleren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class holds common utility methods
 */

public class SdkUtils {
        /**
         * Appends each element followed by the platform line separator, so a non-empty result
         * always ends with a separator: ["a","b"] gives "a\nb\n" where the separator is "\n". A
         * null or empty list gives "".
         */
        static String joinLines(ArrayList<String> lines) {

                if (lines != null && lines.size() > 0) {
                        Iterator<String> it = lines.iterator();
                        StringBuilder result = new StringBuilder();
                        String newLineChar = System.getProperty("line.separator");

                        while (it.hasNext()) {
                                String line= it.next();
                                result.append(line);
                                result.append(newLineChar);
                        }

                        return result.toString();
                }

                return "";
        }

        static String joinLinesUpTo(ArrayList<String> lines, int count) {

                if (lines != null && lines.size() > 0 && count > 0) {
                        Iterator<String> it = lines.iterator();
                        StringBuilder result = new StringBuilder();
                        String newLineChar = System.getProperty("line.separator");

                        int counter = 0;
                        while (it.hasNext()) {
                                if (counter == count) {
                                        break;
                                }
                                result.append(it.next());
                                result.append(newLineChar);
                                counter++;
                        }

                        return result.toString();
                }

                return "";
        }

        /**
         * Turns each byte into two lowercase hex digits, high nibble first, so {0x0A, (byte) 0xF3}
         * becomes "0af3" and the output has twice as many chars as buf has bytes. The byte is
         * sign-extended before >>> 4, and the & 0x0F mask keeps only the high nibble. A null buf
         * throws.
         */
        static String toHexString(byte[] buf) {

                StringBuffer result = new StringBuffer();
                for (int indx = 0; indx < buf.length; indx++) {
                        //Top half byte
                        int halfByte = (buf[indx] >>> 4) & 0x0F;
                        int cntr = 0;
                        // Runs exactly twice: cntr++ < 1 is true after the first pass (0 < 1) and
                        // false after the second (1 < 1). The second pass prints the low nibble
                        // that was assigned at the end of the first pass.
                        do {
                                // Values 0 to 9 map to '0' + n, and values 10 to 15 map to 'a' +
                                // (n - 10), so 12 becomes 'c'.
                                if ((0 <= halfByte) && (halfByte <= 9))
                                        result.append((char) ('0' + halfByte));
                                else
                                        result.append((char) ('a' + (halfByte - 10)));
                                //Half byte
                                halfByte = buf[indx] & 0x0F;
                        } while (cntr++ < 1);
                }
                return result.toString();
        }

        /**
         * Runs command as an argument array with no shell, reads only standard output line by line
         * until end of stream, then joins the lines. A null or empty command gives "", and an
         * IOException from exec or from reading also gives "". The reader is closed in finally,
         * and any error while closing is ignored.
         */
        public static String runCommand(String[] command, boolean trimToBufferSize) {

                if (command != null && command.length > 0) {
                        BufferedReader bf = null;
                        String result = "";

                        try {
                                Process p = Runtime.getRuntime().exec(command);
                                bf = new BufferedReader(new InputStreamReader(p.getInputStream()));
                                String s;
                                ArrayList<String> lines = new ArrayList<>();

                                while ((s = bf.readLine()) != null) {
                                        lines.add(s);
                                }

                                if (trimToBufferSize) {
                                        result = joinLinesUpTo(lines, 100);
                                } else {
                                        result = joinLines(lines);
                                }
                        } catch (IOException e) {
                                result = "";
                        } finally {
                                if (bf != null) {
                                        try {
                                                bf.close();
                                        } catch (IOException e) {
                                        }
                                }
                        }
                        return result;
                }

                return "";
        }

        /**
         * Fills Build fields plus the caller-supplied width and height. The "sdk" key holds the
         * release string, not the numeric API level. The object exists before any put, so a
         * JSONException returns the entries added up to that point.
         */
        public static JSONObject getDeviceInfo(int width, int height) {
                JSONObject info = null;

                try {
                        info = new JSONObject();
                        info.put("manufacturer", Build.MANUFACTURER);
                        info.put("model", Build.MODEL);
                        info.put("brand", Build.BRAND);
                        info.put("product", Build.PRODUCT);
                        info.put("sdk", Build.VERSION.RELEASE);
                        info.put("build", Build.ID);
                        info.put("width", width);
                        info.put("height", height);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return info;
        }
        /**
         * Returns "unknown" when context is null or the package lookup throws
         * NameNotFoundException; otherwise it returns PackageInfo.versionName as it is.
         */
        public static String getAppVersionName(Context context) {

                String versionName = "unknown";

                if (context != null) {
                        try {
                                PackageManager pm = context.getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                                versionName = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                                SdkUtils.logDebug("VersionNotFoundException");
                        }
                }

                return versionName;
        }

        /**
         * All preference helpers share the private "pelleren-sdk" file. commit() writes
         * synchronously on the calling thread.
         */
        public static void removePreference(Context context, String prefName) {
                // A null context, or a null or empty key, makes this a no-op.
                if ((context == null) || TextUtils.isEmpty(prefName))
                        return;

                SharedPreferences settings = context.getSharedPreferences("pelleren-sdk",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(prefName);
                editor.commit();
        }
        /**
         * Puts the carrier name and phone type from TelephonyManager, then availability, roaming
         * and connection state from the active NetworkInfo. A failure before the JSONObject is
         * created, such as a null context, returns null; a later failure returns the entries added
         * so far. A JSONException is dropped silently, while any other exception logs the
         * permission hint.
         */
        public static JSONObject getConnectivityInfo(Context context) {
                JSONObject connectivityInfo = null;

                try {
                        TelephonyManager telManager = (TelephonyManager) context
                                        .getSystemService(Context.TELEPHONY_SERVICE);
                        String carrier = telManager.getNetworkOperatorName();
                        // getPhoneType gives a phone-type constant, and getNetworkTypeName maps
                        // exactly those constants.
                        String phoneType = getNetworkTypeName(telManager.getPhoneType());

                        connectivityInfo = new JSONObject();
                        connectivityInfo.put("service_provider", carrier);
                        connectivityInfo.put("phone_type", phoneType);

                        ConnectivityManager cm = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info != null ) {

                                if (info.isAvailable()) {
                                        connectivityInfo.put("availability", true);
                                } else {
                                        connectivityInfo.put("availability", false);
                                }

                                if (info.isRoaming()) {
                                        connectivityInfo.put("on_roaming", true);
                                } else {
                                        connectivityInfo.put("on_roaming", false);
                                }

                                if (info != null) {
                                        if (info.isConnected()) {
                                                connectivityInfo.put("is_connected", true);
                                                // connection_type is added only while connected and
                                                // holds NetworkInfo.getTypeName(), for example
                                                // "WIFI" or "MOBILE".
                                                connectivityInfo.put("connection_type", info.getTypeName());
                                        } else {
                                                connectivityInfo.put("is_connected", false);
                                        }
                                }

                        } else {
                                // With no active network, all three flags are false and
                                // connection_type is never added.
                                connectivityInfo.put("availability", false);
                                connectivityInfo.put("is_connected", false);
                                connectivityInfo.put("on_roaming", false);
                                logDebug("unable to find network connection");
                        }

                } catch (JSONException e) {
                } catch (Exception e) {
                        logDebug("Add android.permission.ACCESS_NETWORK_STATE in manifest for detailed network information.");
                }

                return connectivityInfo;
        }
        /**
         * Maps the TelephonyManager phone-type constants NONE, GSM and CDMA to names; any other
         * value, such as PHONE_TYPE_SIP, gives "UNKNOWN".
         */
        static String getNetworkTypeName(int type) {

                String typeName = "UNKNOWN";

                switch (type) {
                    case TelephonyManager.PHONE_TYPE_NONE:
                        typeName = "NONE";
                        break;

                    case TelephonyManager.PHONE_TYPE_GSM:
                        typeName = "GSM";
                        break;

                    case TelephonyManager.PHONE_TYPE_CDMA:
                        typeName = "CDMA";
                        break;
                }

                return typeName;
        }

        /**
         * Asks PackageManager whether this app's own package holds the permission. A null context
         * short-circuits to false before getPackageManager is called.
         */
        public static boolean hasPermission(Context context, String permission) {

                return context != null && context.getPackageManager().checkPermission(permission, context.getPackageName())
                                == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Every SDK message uses one fixed tag, so a single logcat tag filter shows them all.
         */
        public static void logDebug(String msg) {
                Log.d("PellerenAndroidSDK", msg);
        }

        /**
         * Opens the trimmed URL with an ACTION_VIEW intent and returns true once startActivity
         * returns. Only ActivityNotFoundException is caught, so activity and updateUrl must be
         * non-null.
         */
        public static boolean openUpdateLink(Activity activity, String updateUrl) {
                boolean isLinkOpened = false;
                try {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                        linkIntent.setData(Uri.parse(updateUrl.trim()));
                        activity.startActivity(linkIntent);
                        isLinkOpened = true;

                } catch (ActivityNotFoundException e) {
                        SdkUtils.logDebug("Failed to update to new version");
                }

                return isLinkOpened;
        }
        /**
         * Returns the int versionCode as a decimal string, so 42 becomes "42". A null context or
         * any exception during the lookup gives null.
         */
        public static String getVersionCode(Context context) {
                String versionCode = null;

                if (context != null) {
                        try {
                                versionCode = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                                SdkUtils.logDebug("VersionNotFoundException");
                        } catch (Exception e) {
                                SdkUtils.logDebug("VersionNotFoundException");
                        }
                }

                return versionCode;
        }

        /**
         * Returns "" for a missing key, and null for a null context or when the stored value is
         * not a String. In the second case the ClassCastException is swallowed and prefValue stays
         * null, so a caller can tell a missing key ("") from a wrong type (null).
         */
        public static String getStringPreference(Context context, String prefName) {
                String prefValue = null;

                if (context != null) {
                        SharedPreferences settings = context.getSharedPreferences("pelleren-sdk",
                                        Context.MODE_PRIVATE);
                        try {
                                prefValue = settings.getString(prefName, "");
                        } catch (ClassCastException e) {
                        }
                }

                return prefValue;
        }
        /**
         * A null value is ignored and does not delete the key, so removePreference is the way to
         * clear one. A null or empty key is ignored too.
         */
        public static void putStringPreference(Context context, String prefName, String prefValue) {
                if ((context != null) && !TextUtils.isEmpty(prefName) && (prefValue != null)) {
                        SharedPreferences settings = context.getSharedPreferences("pelleren-sdk",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(prefName, prefValue);
                        editor.commit();
                }
        }
        /**
         * Writes synchronously through commit(); a null context or an empty key skips the write.
         */
        public static void putBooleanPreference(Context context, String prefName, boolean prefValue) {
                if ((context != null) && !TextUtils.isEmpty(prefName)) {
                        SharedPreferences settings = context.getSharedPreferences("pelleren-sdk",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(prefName, prefValue);
                        editor.commit();
                }
        }
        /**
         * Loads the application label through PackageManager. A null context or a missing package
         * gives "".
         */
        public static String getAppName(Context context) {
                String appName = "";

                if (context != null){
                        try {
                                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                                if (pInfo != null) {
                                        appName = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                                }
                        } catch (PackageManager.NameNotFoundException e) {
                                SdkUtils.logDebug("NameNotFoundException");
                        }
                }
                return appName;
        }
        /**
         * Runs "dumpsys meminfo <pid>" for the current process and returns the full, untrimmed
         * output, or "" when the command fails.
         */
        public static String getMemoryInfo() {

                ArrayList<String> commandLine = new ArrayList<String>();

                commandLine.add("dumpsys");
                commandLine.add("meminfo");
                commandLine.add(Integer.toString(android.os.Process.myPid()));

                return runCommand(commandLine.toArray(new String[commandLine.size()]), false);
        }

        /**
         * Returns "" unless hasPermission reports READ_LOGS as granted for this package.
         */
        public static String getLogcat(Context context, String keyword) {

                String logcatLog = "";

                if (hasPermission(context, "android.permission.READ_LOGS")) {
                        if (TextUtils.isEmpty(keyword)) {
                                // Below API 8 the whole buffer is dumped with -d and then cut to
                                // 100 lines by runCommand. From API 8 on, logcat itself limits
                                // output to the last 200 lines with -t 200, so no trimming is
                                // asked for. Both use the "-v time" format.
                                if (Build.VERSION.SDK_INT < 8) {
                                        logcatLog = runCommand(new String[]{"logcat", "-v", "time", "-d"}, true);
                                } else {
                                        logcatLog = runCommand(new String[]{"logcat", "-t", "200", "-v", "time"}, false);
                                }
                        } else {
                                String[] command = new String[]{"logcat", "-d", "AndroidRuntime:E " + keyword + ":V *:S"};
                        }

                } else {
                        logcatLog = "";
                }

                return logcatLog;
        }


        /**
         * prefValue is the default; it is returned for a null context, a missing key, or a stored
         * value that is not a boolean.
         */
        public  static boolean getBooleanPreference(Context context, String prefName, boolean prefValue) {
                boolean getPrefValue = prefValue;

                if (context != null) {
                        SharedPreferences settings = context.getSharedPreferences("pelleren-sdk",
                                        Context.MODE_PRIVATE);
                        try {
                                getPrefValue = settings.getBoolean(prefName, prefValue);
                        } catch (ClassCastException e) {
                        }
                }

                return getPrefValue;
        }
        /**
         * Hashes the UTF-8 bytes of s with MD5 and returns the 16-byte digest as 32 lowercase hex
         * chars through toHexString. It returns null if the MD5 algorithm or the UTF-8 charset is
         * unavailable, and a null s throws.
         */
        static String md5(final String s) {
                try {
                        // Create MD5 Hash
                        MessageDigest digest = java.security.MessageDigest
                                        .getInstance("MD5");
                        byte[] data = s.getBytes("UTF-8");
                        if (data != null) {
                                digest.update(data, 0, data.length);
                        }
                        byte messageDigest[] = digest.digest();
                        return toHexString(messageDigest);

                } catch (NoSuchAlgorithmException e) {
                        return null;
                } catch (UnsupportedEncodingException e) {
                        return null;
                }
        }
}
