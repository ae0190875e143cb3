/*
 * Offers the next DAYS calendar days, starting today, on a WheelView and reports the picked date.
 * init formats one label per day (month, day and weekday in Chinese), loads them with the first
 * row checked, then registers a tap listener. The listener rebuilds the date from the row index
 * instead of parsing the label. It forwards the result to whichever OnChangeListener was set, if
 * any.
 */
package quasabex.yixu.com.yizugong.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择：滚轮列出从今天起的DAYS天，选中后回调年、月(1-12)、日和星期(Calendar.DAY_OF_WEEK)。
 */
public class DatePicker extends LinearLayout {

    public interface OnChangeListener {
        void onChange(int year, int month, int day, int day_of_week);
    }

    private static final int DAYS = 30;
    private OnChangeListener onChangeListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(WheelView days) {
        List<String> items = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            items.add(format.format(calendar.getTime()));
            // One Calendar is advanced a day per label, so month and year rollovers come from
            // Calendar; from 30 December, index 3 is labelled 01月02日.
            calendar.add(Calendar.DATE, 1);
        }
        days.setItems(items, 0);
        days.setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int index) {
                Calendar day = Calendar.getInstance();
                // Row index i means today plus i days, so index 0 is today and index 29 is the
                // last row.
                day.add(Calendar.DATE, index);
                if (onChangeListener != null) {
                    // Calendar.MONTH counts from 0, so +1 gives 1-12. DAY_OF_WEEK is passed
                    // unchanged, 1 (Sunday) to 7 (Saturday).
                    onChangeListener.onChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                            day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_WEEK));
                }
            }
        });
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
