package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.utility.MyUtils;

/**
 * 分享下载地址的对话框：显示应用的下载链接MyConfig.SHARE_URL，点击外部关闭。
 */
public class QRcodeDialog extends Dialog {

    public QRcodeDialog(Context context) {
        super(context, R.style.myDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = MyUtils.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("打开链接下载");
        title.setTextSize(17);
        TextView url = new TextView(context);
        url.setText(MyConfig.SHARE_URL);
        url.setTextIsSelectable(true);
        url.setPadding(0, padding, 0, 0);
        layout.addView(title);
        layout.addView(url);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }
}
