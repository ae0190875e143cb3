/*
 * Shows a titled dialog from R.layout.dialog_change_price with a text field and two buttons,
 * styled with myDialogTheme. setCustomDialog must run first, because it looks up the field and
 * buttons and installs the view, and the listener setters and getContent all read fields it
 * assigns.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;

public class EditDialog extends Dialog {
    EditText ed_change_price;
    private Button btn_left, btn_right;

    public EditDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    /**
     * 编辑价格
     */
    public void setCustomDialog(String titleStr, String right, String left) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_price, null);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(titleStr);
        // Kept in a field so getContent can read the typed text later.
        ed_change_price = (EditText) mView.findViewById(R.id.ed_change_price);
        btn_left = (Button) mView.findViewById(R.id.btn_left);
        btn_left.setText(left);
        btn_right = (Button) mView.findViewById(R.id.btn_right);
        btn_right.setText(right);
        super.setContentView(mView);
    }

    /**
     * All three setContentView overloads are empty, so only the super call in setCustomDialog sets
     * the content.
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

    /**
     * Strips leading and trailing whitespace, so "  12.5 " becomes "12.5" and blank input becomes
     * an empty string.
     */
    public String getContent() {
        return ed_change_price.getText().toString().trim();
    }
}
