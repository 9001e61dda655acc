/*
 * Static helpers that query the default display and the device build to answer screen and device
 * questions. Tablet detection first requires a large or x-large configuration size bucket, then
 * computes the physical diagonal from the real pixel sizes returned by getScreenWidth and
 * getScreenHeight, divided by the display's dpi. That diagonal is rounded to one decimal and
 * compared with 6.1 inches. Screen width and height choose their source by API level: real
 * metrics, raw size by reflection, or plain display size. There are no fields, so each call reads
 * the system services afresh.
 */
package com.freshchat.consumer.sdk.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.freshchat.consumer.sdk.Freshchat;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {
    
    /**
     * Returns false without measuring unless the size bucket is large or x-large. Both bucket
     * checks return false for a null context, so a null context also ends here.
     */
    public static boolean isTablet(Context context,
                                   WindowManager windowManager) {
        // Tablet devices should have a screen size greater than or equal to 6.1 inches
        final double tabletScreenThreshold = 6.1;
        
        // check if screen size is either large, x-large screen size
        if (!isLargeScreen(context) && !isXLargeScreen(context)) {
            return false;
        }
        
        // The dpi comes from the passed windowManager, while the pixel sizes come from the
        // context's own window service; both read the default display.
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        
        // width. Includes navigation bar width
        double x = Math.pow(getScreenWidth(context) / dm.xdpi, 2);
        // height. Includes navigation bar height
        double y = Math.pow(getScreenHeight(context) / dm.ydpi, 2);
        
        // size in inches
        double screenInches = Math.sqrt(x + y);
        // Example: 1080x1920 px at 400 dpi on both axes gives 2.7 and 4.8 inches, so the diagonal
        // is sqrt(7.29 + 23.04) = 5.507, which rounds to 5.5 and is not a tablet. With HALF_UP, a
        // diagonal of 6.05 rounds to 6.1 and qualifies.
        BigDecimal screenInchesRounded = BigDecimal.valueOf(screenInches)
                                                   .setScale(1,
                                                             RoundingMode.HALF_UP);
        
        return screenInchesRounded.compareTo(
                BigDecimal.valueOf(tabletScreenThreshold)) >= 0;
    }
    
    /**
     * Returns true if the layout direction of the UI is right-to-left
     */
    public static boolean isRtlLayout(Context context) {
        // Defaults to LTR, so below API 17 the result is always false. From API 17 on, only the
        // locale's script direction decides the result.
        int layoutDirection = View.LAYOUT_DIRECTION_LTR;
        if (AndroidVersion.isAtLeastJellyBeanMr1()) {
            layoutDirection = TextUtils.getLayoutDirectionFromLocale(
                    LocaleUtils.getLocale(context));
        }
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }
    
    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int realWidth;
        
        if (AndroidVersion.isAtLeastJellyBeanMr1()) {
            //new pleasant way to get real metrics
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            
        } else if (AndroidVersion.isAtLeastIceCreamSandwich()) {
            //reflection for this weird in-between time
            try {
                // getRawWidth is looked up by name at runtime. Any failure, such as a missing
                // method, an invocation error or a null result on unboxing, falls back to
                // getWidth.
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
            } catch (Exception ignored) {
                //this may not be 100% accurate, but it's all we've got
                realWidth = display.getWidth();
            }
        } else {
            //This should be close, as lower API devices should not have window navigation bars
            realWidth = display.getWidth();
        }
        
        return realWidth;
    }
    
    public static int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int realHeight;
        
        if (AndroidVersion.isAtLeastJellyBeanMr1()) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realHeight = realMetrics.heightPixels;
            
        } else if (AndroidVersion.isAtLeastIceCreamSandwich()) {
            try {
                // Uses the same per-API-level choice as getScreenWidth, applied to height.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {
                realHeight = display.getHeight();
            }
        } else {
            realHeight = display.getHeight();
        }
        
        return realHeight;
    }
    
    private static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits of screenLayout, so other layout flags don't affect the
        // result. The match is exact, so an x-large screen is not large here, and callers must
        // check both buckets.
        return context != null && ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    
    private static boolean isXLargeScreen(Context context) {
        return context != null && ((context.getResources()
                                           .getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
    
    /**
     * Values are added in order inside one try block. If a later lookup such as the app version
     * throws, the entries already added remain and the rest are absent. The map is still returned
     * and is never null.
     */
    public static Map<String, String> getDeviceInfo(Context activity) {
        Map<String, String> deviceInfo = new HashMap<>();
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            int sdkVersion = Build.VERSION.SDK_INT;
            deviceInfo.put("manufacturer", manufacturer);
            deviceInfo.put("model", model);
            deviceInfo.put("os", "Android");
            deviceInfo.put("os_version", osVersion);
            deviceInfo.put("os_version_code", String.valueOf(sdkVersion));
            deviceInfo.put("app_version",
                           AppInfo.getAppVersionName(activity));
            deviceInfo.put("app_version_code",
                           String.valueOf(AppInfo.getAppVersionCode(activity)));
            deviceInfo.put("sdk_version_code",
                           String.valueOf(Freshchat.getSDKVersionCode()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return deviceInfo;
    }
    
    public static int getScreenArea(Context context) {
        // Always uses getRealMetrics, with no API-level branch. Example: 1080x1920 gives
        // 2,073,600.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(
                metrics);
        return metrics.heightPixels * metrics.widthPixels;
    }
    
    public static int getScreenRotation(Context context) {
        // Returns 0 for a null context, 1 for 0 or 180 degrees, and 2 for 90 or 270 degrees or any
        // other value.
        int screenRotation = 0;
        if (context != null) {
            
            int rotation = ((WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            
            switch (rotation) {
                case Surface.ROTATION_90:
                    screenRotation = 2;
                    break;
                case Surface.ROTATION_0:
                    screenRotation = 1; //portrait
                    break;
                case Surface.ROTATION_270:
                    screenRotation = 2;
                    break;
                case Surface.ROTATION_180:
                    screenRotation = 1; //portrait
                    break;
                default:
                    screenRotation = 2;
                    break;
            }
        }
        return screenRotation;
    }
    
    @SuppressWarnings("WeakerAccess")
    public static boolean isXiaomiDevice() {
        String manufacturer = Build.MANUFACTURER;
        // Uppercasing with Locale.ROOT keeps the match independent of the device locale's case
        // rules, such as Turkish dotted and dotless i. The manufacturer string only needs to
        // contain XIAOMI, not equal it.
        return manufacturer.toUpperCase(Locale.ROOT).contains("XIAOMI");
    }
    
}
