/*
 * Builds and shows the app's popup windows: a date picker, single-choice lists taken from
 * MyConfig.strs or from a passed list, and a list of housing entries. Each method inflates a
 * layout, wraps it in a focusable PopupWindow, fills it, and wires a listener that hands the
 * user's choice to the caller's callback and then dismisses the popup. DateWindow relies on getInt
 * to turn the incoming date text into the yyyyMMdd number it splits. switchWindown dims the
 * calling Activity through setBackgroundAlpha while it is open and restores it on dismiss. Choice
 * ids are the option indexes, so callbacks receive 0-based positions.
 */
package quasabex.yixu.com.yizugong.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.interfaces.DateInterface;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;

import java.util.List;

public class PopupWindowUtil {
    /**
     * 弹出日期选择窗口，date 为当前日期（yyyy-MM-dd）
     */
    public static void DateWindow(String date, Context context, View ll_user_information,
                                  final DateInterface dateInterface){
        // Inflating with a null parent means the root's own layout width and height are not
        // applied; the PopupWindow's sizes below decide the size instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
        // The last argument makes the popup focusable, so it receives key events and the editable
        // fields inside it can take typing.
        final PopupWindow popupWindow=new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,true);
        //滑轮设置时间
        final DatePicker picker=(DatePicker) contentView.findViewById(R.id.date_picker);
        final EditText td_date=(EditText) contentView.findViewById(R.id.td_date);
        // "2020-05-07" and the unpadded "2020-5-7" both give 20200507, split into year 2020,
        // month index 4 and day 7. An unparsable date (0) leaves the picker at its default.
        int dateNumber = getInt(date);
        // Any value below seven digits is treated as no date, such as 0 from a failed parse or
        // 990101 from "99-1-1".
        if(dateNumber>1000000){
            int day=dateNumber%100;
            // For 20200507: 20200507 % 10000 is 507, and 507 / 100 is 5; 1 is then subtracted
            // because DatePicker months are 0-based.
            int month=dateNumber%10000/100-1;
            int year=dateNumber/10000;
            System.out.println("day:"+day);
            System.out.println("month:"+month);
            System.out.println("year:"+year);
            // No change listener is passed, so scrolling the picker reports nothing; only the
            // confirm button returns a date.
            picker.init(year, month, day, null);
        }
        //确定按钮
        Button bt_determine=(Button) contentView.findViewById(R.id.bt_determine);
        bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to td_date before the picker's values are read, which takes it off
                // any picker field being edited.
                td_date.requestFocus();
                int year=picker.getYear();
                // getMonth is 0-based, so 1 is added back: May reads as 4 and becomes 5.
                int month=picker.getMonth()+1;
                int day=picker.getDayOfMonth();
                // The text is not zero-padded ("2020-5-7") while the number is (20200507); passing
                // this text back as date opens the picker on the same day.
                String date=year+"-"+month+"-"+day;
                int dateNumber=(year*10000)+(month*100)+day;
                // The callback runs before dismiss, so the caller receives the date while the
                // popup is still showing.
                dateInterface.returnDate(date, dateNumber);
                popupWindow.dismiss();
            }
        });

        //取消按钮
        Button bt_cancel=(Button) contentView.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes without calling dateInterface, so the caller keeps its previous
                // date.
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_search_2));
        // showAtLocation uses ll_user_information only to find its window; the popup sits at the
        // bottom of that window, not next to the view.
        popupWindow.showAtLocation(ll_user_information, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 从底部弹出带标题的单选窗口
     * @param title
     * @param height
     * @param type MyConfig.strs 中的选项组下标
     * @param ll_user_information
     * @param checked
     * @param event
     */
    public static void switchWindown(String title, int height,final int type, final Context context, View ll_user_information, final int checked, final SwitchInterface event){
        View switch_contentView = LayoutInflater.from(context).inflate(R.layout.layout_switch_window, null);
        RadioGroup radioGroup = (RadioGroup) switch_contentView.findViewById(R.id.radio_switch);
        TextView tv_title = (TextView) switch_contentView.findViewById(R.id.tv_title);
        // Fake bold draws the title heavier through its paint without needing a bold font.
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setText(title);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(switch_contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                height, true);

        // type must be a valid index into MyConfig.strs; that entry's strings become the options,
        // in order.
        String[] strs = MyConfig.strs[type];
        for (int i = 0,len=strs.length; i < len; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setBackgroundResource(R.drawable.radio_background);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, MyUtils.dip2px(context, 44));
            radioButton.setLayoutParams(lp);
            // Each button's id is its index, so checkedId in the listener is the option's position
            // in strs.
            radioButton.setId(i);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setButtonDrawable(android.R.color.transparent);
            // A checked value outside 0 to length-1 leaves no option preselected.
            if(i==checked){
                radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                // Preselection happens before the change listener is set below, so it does not
                // call event.switchReturn.
                radioButton.setChecked(true);
            }
            radioButton.setText(strs[i]);
            radioGroup.addView(radioButton);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tapping the option that is already checked raises no change, so the popup stays
                // open. The index is reported together with type, so one SwitchInterface can serve
                // several lists.
                event.switchReturn(type, checkedId);
                popupWindow.dismiss();
            }
        });
        // Restoring full brightness on dismiss covers every way the popup closes, including
        // outside touches and the back key, not only a selection.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(context instanceof Activity){
                    Activity activity = (Activity) context;
                    if(activity!=null){
                        setBackgroundAlpha(activity,1f);
                    }
                }
            }
        });

        // Dimming happens only for an Activity context; with any other Context the popup shows
        // over an undimmed screen.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if(activity!=null){
                setBackgroundAlpha(activity,0.5f);
            }
        }
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_top));
        popupWindow.showAtLocation(ll_user_information, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 在控件下方弹出单选窗口
     * @param height
     * @param type MyConfig.strs 中的选项组下标
     * @param ll_user_information
     * @param checked
     * @param event
     */
    public static void switchWindown1(int height, int type,final Context context, View ll_user_information, final int checked, final SwitchInterface event){
        View switch_contentView = LayoutInflater.from(context).inflate(R.layout.layout_switch_window1, null);
        RadioGroup radioGroup = (RadioGroup) switch_contentView.findViewById(R.id.radio_switch);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(switch_contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                height, true);
        String[] strs = MyConfig.strs[type];
        for (int i = 0,len=strs.length; i < len; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setBackgroundResource(R.drawable.radio_background);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, MyUtils.dip2px(context, 44));
            // The -1 top margin pulls each row up one pixel over the row above it.
            lp.setMargins(0, -1, 0, 0);
            radioButton.setLayoutParams(lp);
            radioButton.setId(i);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setButtonDrawable(android.R.color.transparent);
            if(i==checked){
                radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                radioButton.setChecked(true);
            }
            radioButton.setText(strs[i]);
            radioGroup.addView(radioButton);
        }
        // The anonymous listener can only capture final locals, so type is copied here.
        final int switchType = type;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Recoloring by child position works because children were added in index order
                // with ids equal to their index, so only the new choice turns orange and the
                // others revert.
                int len = group.getChildCount();
                for (int i = 0; i < len; i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if(i==checkedId){
                        radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                    }else{
                        radioButton.setTextColor(context.getResources().getColor(R.color.text_black));

                    }
                }
                event.switchReturn(switchType, checkedId);
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_top));
        // showAsDropDown places the popup just below ll_user_information. Unlike switchWindown, no
        // dimming is applied.
        popupWindow.showAsDropDown(ll_user_information);
    }
    /**
     * 在控件下方弹出指定宽高的单选窗口
     * @param width
     * @param height
     * @param type MyConfig.strs 中的选项组下标
     * @param ll_user_information
     * @param checked
     * @param event
     */
    public static void switchWindown2(int width, int height, int type,final Context context, View ll_user_information,	final int checked,final SwitchInterface event){
        // Works like switchWindown1, except that the popup width is given by the caller and
        // unselected options revert to R.color.black.
        View switch_contentView = LayoutInflater.from(context).inflate(R.layout.layout_switch_window2, null);
        RadioGroup radioGroup = (RadioGroup) switch_contentView.findViewById(R.id.radio_switch);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(switch_contentView,
                width, height, true);
        String[] strs = MyConfig.strs[type];
        for (int i = 0,len=strs.length; i < len; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setBackgroundResource(R.drawable.radio_background);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, MyUtils.dip2px(context, 44));
            lp.setMargins(0, -1, 0, 0);
            radioButton.setLayoutParams(lp);
            radioButton.setId(i);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setButtonDrawable(android.R.color.transparent);
            if(i==checked){
                radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                radioButton.setChecked(true);
            }
            radioButton.setText(strs[i]);
            radioGroup.addView(radioButton);
        }
        // A final copy of type is needed for the anonymous listener below, as in switchWindown1.
        final int switchType = type;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int len = group.getChildCount();
                for (int i = 0; i < len; i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if(i==checkedId){
                        radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                    }else{
                        radioButton.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }
                event.switchReturn(switchType, checkedId);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_top));
        // The popup is anchored below ll_user_information with no window dimming.
        popupWindow.showAsDropDown(ll_user_information);
    }

    /**
     * 判断日期的转化
     *
     * @param date
     * @return
     */
    private static int getInt(String date) {
        int dateNumber = 0;
        // Reads year, month and day between the hyphens; an unparsable date yields 0, which
        // DateWindow treats as no date.
        String[] parts = date.split("-");
        try {
            // A date with fewer than three parts throws ArrayIndexOutOfBoundsException and a
            // non-numeric part throws NumberFormatException; both are caught and leave 0.
            // "2020-5-7" gives 2020*10000 + 5*100 + 7 = 20200507.
            dateNumber = Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        } catch (Exception e) {
        }
        return dateNumber;
    }

    /**
     * 从底部弹出房源列表窗口
     */
    public static void listPopupWindow(View view, List<HousingBean.HousingData> housingDatas, String area, Context context, int height, ReturnInterface returnInterface){
        // The area text heads the list; the rows and their clicks come from HousingAdapter, which
        // receives returnInterface.
        View list_contentView = LayoutInflater.from(context).inflate(R.layout.layout_map_housing_list, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(list_contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, height, true);

        TextView tv_area_name = (TextView) list_contentView.findViewById(R.id.tv_area_name);
        tv_area_name.setText(area);
        ListView lv_map_housing = (ListView) list_contentView.findViewById(R.id.lv_map_housing);

        HousingAdapter adapter = new HousingAdapter(context, housingDatas,returnInterface);
        lv_map_housing.setAdapter(adapter);


        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_top));
        // Nothing in this method dismisses the popup; it closes when the user touches outside it
        // or presses back, which a focusable PopupWindow with a background handles itself.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    public static void switchLablesWindown(int height, List<String> list,
                                            final Context context, View ll_user_information, final int checked, final ReturnInterface event){
        View switch_contentView = LayoutInflater.from(context).inflate(R.layout.layout_switch_window1, null);
        RadioGroup radioGroup = (RadioGroup) switch_contentView.findViewById(R.id.radio_switch);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(switch_contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                height, true);
        // Options come from list rather than MyConfig.strs, with ids equal to their list positions
        // as in the other choice windows.
        for (int i = 0,len=list.size(); i < len; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setBackgroundResource(R.drawable.radio_background);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, MyUtils.dip2px(context, 44));
            lp.setMargins(0, -1, 0, 0);
            radioButton.setLayoutParams(lp);
            radioButton.setId(i);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setButtonDrawable(android.R.color.transparent);
            if(i==checked){
                radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                radioButton.setChecked(true);
            }
            radioButton.setText(list.get(i));
            radioGroup.addView(radioButton);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int len = group.getChildCount();
                for (int i = 0; i < len; i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if(i==checkedId){
                        radioButton.setTextColor(context.getResources().getColor(R.color.text_orange));
                    }else{
                        radioButton.setTextColor(context.getResources().getColor(R.color.black));

                    }
                }

                // Only the index is reported, through ReturnInterface.orderDetail; the caller maps
                // it back to list.
                event.orderDetail(checkedId);
                popupWindow.dismiss();
            }
        });

        if(context instanceof Activity){
            Activity activity = (Activity) context;
        }
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bottom_top));
        popupWindow.showAsDropDown(ll_user_information);

    }
    /**
     * Changes the alpha of the whole Activity window, for example 0.5f while switchWindown is open
     * and 1f after it closes.
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Only exactly 1 clears the dim flag; any other value, 0.99f included, keeps
        // FLAG_DIM_BEHIND set.
        if (bgAlpha == 1)
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Writing the attributes back is what applies the new alpha to the window.
        activity.getWindow().setAttributes(lp);
    }
}
