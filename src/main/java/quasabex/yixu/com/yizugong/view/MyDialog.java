/*
 * Progress dialog whose bar and two count labels are exposed as public fields for the caller to
 * update.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;

/**
 * 显示进度的dialog
 */
public class MyDialog extends Dialog {
    /**
     * Null until setCustomDialog inflates R.layout.layout_updata, so it must be called before
     * these fields are used or the dialog is shown.
     */
    public ProgressBar progressBar;
    public TextView total_num, complete_num;

    public MyDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    /**
     * 初始化布局
     */
    public void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_updata, null);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        total_num = (TextView) mView.findViewById(R.id.total_num);
        complete_num = (TextView) mView.findViewById(R.id.complete_num);
        super.setContentView(mView);
    }
}
