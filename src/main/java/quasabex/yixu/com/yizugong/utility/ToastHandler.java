package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts through one Toast, so that a new text replaces the one still showing.
 */
public class ToastHandler {

    private static Toast toast;

    public static void shortShowToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void longShowToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text == null ? "" : text, duration);
        toast.show();
    }
}
