/*
 * Builds a 12-cell numeric keypad dialog that keeps no input and passes each press straight to a
 * `KeyboardInterface`. `setCustomDialog` must be called before `show`, since it sets the content
 * view.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.KeyBoardAdapter;
import quasabex.yixu.com.yizugong.interfaces.KeyboardInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付密码数字键盘，不保存密码：每按一个键回调keyboardListen(3, position, "")，
 * position 0-8是1-9，10是0，11是删除，9不用；imgBack回调1（关闭）。
 */
public class KeyBoardDialog2 extends Dialog {

    public KeyBoardDialog2(Context context) {
        super(context, R.style.myDialogTheme);
    }

    /**
     * 初始化布局
     */
    public void setCustomDialog(final KeyboardInterface keyboardInterface) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_keyboard_dialog2, null);
        ArrayList<Map<String, String>> valueList = new ArrayList<>();
        // Labels by index: 0–8 become "1"–"9", 10 becomes "0", and 9 and 11 are blank; for
        // example, i = 4 gives "5".
        for (int i = 0; i < 12; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", i < 9 ? String.valueOf(i + 1) : i == 10 ? "0" : "");
            valueList.add(map);
        }
        GridView gridView = (GridView) mView.findViewById(R.id.gv_keybord);
        gridView.setAdapter(new KeyBoardAdapter(getContext(), valueList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw grid position is passed on, blank cells included, so the callee maps
                // positions to digits or delete.
                keyboardInterface.keyboardListen(3, position, "");
            }
        });
        mView.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 with position 0 is the only event the back image sends.
                keyboardInterface.keyboardListen(1, 0, "");
            }
        });
        setContentView(mView);
    }
}
