/*
 * Static helpers for native code that rely on the activity in _activity, which must be set before
 * showMarket or getAppVersion can do anything.
 */
package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

/**
 * Static assist helper functions invocable from JNI.
 **/
public class JniHelper {
  public static Activity _activity;

  /**
   * Posts to the UI thread a request to open the store page for this app's own package; with no
   * activity set it does nothing.
   */
  public static void showMarket() {
    if (_activity != null) {
      _activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
              // If no app handles the market: scheme, nothing is opened.
              Uri uri = Uri.parse("market://details?id=" + _activity.getPackageName());
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              try {
                _activity.startActivity(intent);
              } catch (ActivityNotFoundException e) {
              }
          }
          
      });
    }
  }
  public static long getSystemUptime() {
    // Whole seconds since boot, sleep included; integer division drops the remainder, so 12999 ms
    // gives 12.
    return SystemClock.elapsedRealtime() / 1000;
  }

  public static String getAppVersion() {
    String version = "";
    
    // Returns null without an activity, but an empty string when the package is not found.
    if (_activity == null) {
      return null;
    }

    PackageManager pm = _activity.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo(_activity.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    
    return version;
  }
  public static String getNativeAndDalvikFreeMemory(){
    
    // Reports memory in use, not free: native heap allocated, and Java heap total minus free, each
    // rounded to whole megabytes, so 3.6 MB prints as 4MB. Older releases get an empty string.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        StringBuffer buf = new StringBuffer();
        buf.append("NativeHeap:"+(Math.round((Debug.getNativeHeapAllocatedSize()/1024.0/1024.0))+"MB"));
        buf.append("\nDalvikHeap:"+(Math.round(((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024.0/1024.0))+"MB"));
        return buf.toString();
    }else{
      return "";
    }
}
  public static native void appOnStop();
  public static native boolean isNativeProcessExists();
}
