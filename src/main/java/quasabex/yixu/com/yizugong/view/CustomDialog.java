/*
 * Builds a two-button prompt dialog from R.layout.layout_dialog with the myDialogTheme style.
 * setCustomDialog must run before a listener is attached or the dialog is shown, because the
 * buttons are only found there and content can only be installed through it.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;

public class CustomDialog extends Dialog {
    /**
     * Assigned only in setCustomDialog, so both are null until it has run.
     */
    private Button btn_left, btn_right;

    public CustomDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    /**
     * 初始化布局
     */
    public void setCustomDialog(String titleStr, String right, String left) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog, null);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(titleStr);
        btn_left = (Button) mView.findViewById(R.id.btn_left);
        btn_left.setText(left);
        btn_right = (Button) mView.findViewById(R.id.btn_right);
        btn_right.setText(right);
        super.setContentView(mView);
    }

    /**
     * This and the other two setContentView overloads are empty, so outside calls have no effect;
     * setCustomDialog calls super directly to bypass them.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void setContentView(View view) {
    }

    /**
     * 设置左边按钮
     */
    public void setOnLifeListener(View.OnClickListener listener) {
        btn_left.setOnClickListener(listener);
    }


    /**
     * 设置右边按钮
     */
    public void setOnRightListener(View.OnClickListener listener) {
        btn_right.setOnClickListener(listener);
    }
}
