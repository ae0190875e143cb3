package quasabex.yixu.com.yizugong.base;

import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Parent of the screens: a FragmentActivity, so that screens can hold support fragments.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Lets the content draw under a translucent status bar (4.4 and up), or takes that back.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
