/*
 * A `CheckBox` that adds only its two constructors; checking, toggling and listeners are all
 * inherited.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 两种状态的开关，点击切换，通过setOnCheckedChangeListener通知。
 */
public class MySwitch extends CheckBox {

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
