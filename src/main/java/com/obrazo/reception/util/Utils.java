package com.obrazo.reception.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The device's current locale as a culture tag, e.g. "sv-SE", or the bare language ("sv")
     * when the locale has no country.
     */
    public static String getCurrentLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * One line describing the device and the app: maker, model, Android release and API level,
     * package, app version.
     */
    public static String getDeviceInfo(Context context) {
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // the version stays empty
        }
        return String.format(Locale.US, "device:%s %s, android:%s (API %d), app:%s %s",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                context.getPackageName(), appVersion);
    }

    /**
     * The active network's type and state, for the logs.
     */
    public static String getNetworkStatusDescription(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "no connectivity service";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "no active network";
        }
        return "type:" + info.getTypeName() + ", subtype:" + info.getSubtypeName()
                + ", state:" + info.getState() + ", detailedState:" + info.getDetailedState()
                + ", connected:" + info.isConnected() + ", roaming:" + info.isRoaming();
    }

    /**
     * Geocodes an address to its first match, or null when there is none or the geocoder fails.
     * A SecurityException from the geocoder reaches the caller.
     */
    public static LatLng getLocationFromAddress(Context context, String address) {
        if (context == null || address == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address found = addresses.get(0);
            return new LatLng(found.getLatitude(), found.getLongitude());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A byte count in the largest unit that keeps the number at least 1, e.g. "1.5 MB".
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + " B";
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String getAvailableInternalMemorySize() {
        return availableSize(Environment.getDataDirectory());
    }

    public static String getTotalInternalMemorySize() {
        return totalSize(Environment.getDataDirectory());
    }

    public static String getAvailableExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return "not available";
        }
        return availableSize(Environment.getExternalStorageDirectory());
    }

    public static String getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return "not available";
        }
        return totalSize(Environment.getExternalStorageDirectory());
    }

    private static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String availableSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            return formatSize(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
        } catch (Exception e) {
            return "unknown";
        }
    }

    private static String totalSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            return formatSize(stat.getBlockCountLong() * stat.getBlockSizeLong());
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Masks a value (a phone number) for the error report: every character but the last two
     * becomes '*', e.g. "+46701234567" gives "**********67".
     */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        int keep = Math.min(2, value.length());
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(value.substring(value.length() - keep));
        return sb.toString();
    }

    /**
     * Packs a command into a dialog tag: the prefix followed by the command as JSON. The tag comes
     * back from the dialog and decodeCommandFromString reads the command out of it.
     */
    public static String encodeCommandToString(String prefix, com.obrazo.reception.model.response.Command command) {
        return prefix + new com.google.gson.Gson().toJson(command);
    }

    public static com.obrazo.reception.model.response.Command decodeCommandFromString(String tag, String prefix) {
        return new com.google.gson.Gson().fromJson(tag.substring(prefix.length()), com.obrazo.reception.model.response.Command.class);
    }

    /**
     * True for the intents the system sends for a discovered NFC tag.
     */
    public static boolean isNFCIntent(android.content.Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }

    /**
     * The id of the tag in an NFC intent as upper-case hex, e.g. "04A2B3C4", or null when the intent
     * holds no tag id.
     */
    public static String getTagIdFromNfcIntent(android.content.Intent intent) {
        byte[] id = null;
        android.nfc.Tag tag = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            id = tag.getId();
        }
        if (id == null) {
            id = intent.getByteArrayExtra(android.nfc.NfcAdapter.EXTRA_ID);
        }
        if (id == null || id.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }

    /**
     * A bundle's keys and values for the log, e.g. "Bundle{ a => 1; b => x; }".
     */
    public static String bundle2string(android.os.Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Bundle{");
        for (String key : bundle.keySet()) {
            sb.append(' ').append(key).append(" => ").append(bundle.get(key)).append(';');
        }
        return sb.append(" }").toString();
    }

    /**
     * True when the screen shows a navigation bar (soft keys) next to the app's window.
     */
    public static boolean hasSoftKeys(android.app.Activity activity) {
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics realMetrics = new android.util.DisplayMetrics();
        display.getRealMetrics(realMetrics);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        display.getMetrics(metrics);
        return realMetrics.widthPixels > metrics.widthPixels || realMetrics.heightPixels > metrics.heightPixels;
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void openAppInGooglePlay(Context context, String packageName) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e2) {
                // nothing can show the store page
            }
        }
    }

    /**
     * The package of the current home screen (launcher), or null when none is set as default.
     */
    public static String readCurrentLauncher(Context context) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN);
        intent.addCategory(android.content.Intent.CATEGORY_HOME);
        android.content.pm.ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Tints the text view's compound drawables with a colour resource.
     */
    public static void setTextViewDrawableColor(Context context, android.widget.TextView textView, int colorRes) {
        int color = androidx.core.content.ContextCompat.getColor(context, colorRes);
        for (android.graphics.drawable.Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(color,
                        android.graphics.PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
