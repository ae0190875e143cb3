/*
 * Sets up an hour wheel and a minute wheel that start at the current time, and reports both values
 * whenever either wheel is tapped. A single listener object is shared by the two wheels and reads
 * each wheel's checked position, so a tap on one still reports the other's current value. The
 * labels run 00-23 and 00-59 in order, so a row position equals the number it shows.
 */
package quasabex.yixu.com.yizugong.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间选择：小时(0-23)和分钟(0-59)两个滚轮，初始为当前时间，任一改变时回调选中的时和分。
 */
public class TimePicker extends LinearLayout {

    public interface OnChangeListener {
        void onChange(int hour, int minute);
    }

    private OnChangeListener onChangeListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final WheelView hours, final WheelView mins) {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is 0-23, the same range as the 24 rows, so it can be used as the initial row
        // directly.
        hours.setItems(numbers(24), calendar.get(Calendar.HOUR_OF_DAY));
        mins.setItems(numbers(60), calendar.get(Calendar.MINUTE));
        WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int index) {
                if (onChangeListener != null) {
                    // Positions are read from the wheels rather than from index, because the
                    // tapped wheel might be either one.
                    onChangeListener.onChange(hours.getCheckedItemPosition(), mins.getCheckedItemPosition());
                }
            }
        };
        hours.setOnWheelChangedListener(listener);
        mins.setOnWheelChangedListener(listener);
    }

    private List<String> numbers(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Single digits get a leading zero, so 7 becomes "07" and 12 stays "12".
            items.add(i < 10 ? "0" + i : "" + i);
        }
        return items;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
