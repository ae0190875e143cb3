/*
 * Thin wrappers that write a message to Android's log at debug, info, error or warning level, each
 * under the single tag "AppLog".
 */
package quasabex.yixu.com.yizugong.utility;

import android.util.Log;

public class LogUtil {

    public static void LogD(String content){
        Log.d("AppLog",content);
    }

    public static void LogI(String content){
        Log.i("AppLog",content);
    }

    public static void LogE(String content){
        Log.e("AppLog",content);
    }

    public static void LogW(String content){
        Log.w("AppLog",content);
    }

}
