/*
 * Collects a six-digit code on an on-screen number pad inside a dialog and reports events to a
 * KeyboardInterface. setCustomDialog stores the callback, builds the twelve-key grid and the six
 * indicator images, and installs the view, so it must run before the dialog is shown. Each tap
 * goes to dealWith, which edits password and shows or hides indicators. Entering the sixth digit
 * sends code 3 with the full string, while the back image and the tv_pay_password text send codes
 * 1 and 2. clearData resets the state for another attempt.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.KeyBoardAdapter;
import quasabex.yixu.com.yizugong.interfaces.KeyboardInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyBoardDialog extends Dialog implements View.OnClickListener {

    private GridView gridView;
    private ArrayList<Map<String, String>> valueList;
    KeyboardInterface keyboardInterface;
    /**
     * Indicator images in display order; index i is shown once the password holds more than i
     * digits.
     */
    List<ImageView> viewList = new ArrayList<ImageView>();
    /**
     * Holds only digits, at most six; its length matches the number of indicators dealWith has
     * shown.
     */
    String password = "";
    Context context;

    public KeyBoardDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context =context;
    }

    /**
     * 初始化布局
     */
    public void setCustomDialog(KeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_keyboard_dialog,
                null);
        setView(mView);
        super.setContentView(mView);
    }


    private void setView(View mView) {
        valueList = new ArrayList<>();
        // Twelve cells: positions 0-8 are labelled 1-9, position 10 is labelled 0, and positions 9
        // and 11 have empty labels.
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }
            valueList.add(map);
        }
        gridView = (GridView) mView.findViewById(R.id.gv_keybord);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dealWith(position);
            }
        });

        KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(context, valueList);
        gridView.setAdapter(keyBoardAdapter);

        ImageView iv_passeord_1 = (ImageView) mView.findViewById(R.id.iv_passeord_1);
        ImageView iv_passeord_2 = (ImageView) mView.findViewById(R.id.iv_passeord_2);
        ImageView iv_passeord_3 = (ImageView) mView.findViewById(R.id.iv_passeord_3);
        ImageView iv_passeord_4 = (ImageView) mView.findViewById(R.id.iv_passeord_4);
        ImageView iv_passeord_5 = (ImageView) mView.findViewById(R.id.iv_passeord_5);
        ImageView iv_passeord_6 = (ImageView) mView.findViewById(R.id.iv_passeord_6);

        viewList.add(iv_passeord_1);
        viewList.add(iv_passeord_2);
        viewList.add(iv_passeord_3);
        viewList.add(iv_passeord_4);
        viewList.add(iv_passeord_5);
        viewList.add(iv_passeord_6);

        TextView tv_pay_password = (TextView) mView.findViewById(R.id.tv_pay_password);
        tv_pay_password.setOnClickListener(this);
        ImageView imgBack = (ImageView) mView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
    }

    private void dealWith(int position) {
        int len = password.length();
        // Position 10 is the 0 key and position 11 deletes; position 9 does nothing.
        if (position < 9 || position == 10) {
            if (len < 6) {
                if (position < 9) {
                    password = password + (position + 1);
                } else {
                    password = password + 0;
                }
                // len is the count before this digit, so it indexes the next indicator; after
                // "123" the image at index 3 appears.
                viewList.get(len).setVisibility(View.VISIBLE);
                // len 5 means this tap added the sixth digit, so "12345" plus the 0 key gives
                // "123450", which is reported with code 3. Further digit taps are ignored until a
                // digit is deleted or the data is cleared.
                if (len == 5) {
                    keyboardInterface.keyboardListen(3, 0, password);
                }
            }
        } else if (position == 11) {
            // Both branches hide the last shown indicator and drop the last digit; on an empty
            // password, delete does nothing.
            if (len > 1) {
                viewList.get(len - 1).setVisibility(View.GONE);
                password = password.substring(0, len - 1);
            } else if (len == 1) {
                viewList.get(len - 1).setVisibility(View.GONE);
                password = "";
            }
        }
    }

    /**
     * Relies on setView having filled viewList with the six images.
     */
    public void clearData() {
        for (int i = 0; i < 6; i++) {
            viewList.get(i).setVisibility(View.GONE);
        }
        password = "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                keyboardInterface.keyboardListen(1, 0, "");
                break;
            case R.id.tv_pay_password:
                keyboardInterface.keyboardListen(2, 0, "");
                break;
        }
    }
}
