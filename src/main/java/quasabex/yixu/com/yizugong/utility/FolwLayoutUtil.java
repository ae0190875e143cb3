/*
 * Replaces every child of a FlowLayout with one orange, centred, 12-size TextView per string in
 * the list, on the corners_text background, keeping the list order.
 */
package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.view.FlowLayout;

import java.util.List;

public class FolwLayoutUtil {
    public static void addTag(FlowLayout fl_housing_label, List<String> lists, Context context) {
        int len = lists.size();
        // Clearing first means repeated calls show only the latest list instead of adding to it.
        fl_housing_label.removeAllViews();
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(context);
            tv.setText(lists.get(i));
            // The tag holds the same string as the text, so code holding only the view can read
            // its label back.
            tv.setTag(lists.get(i));
            tv.setBackgroundResource(R.drawable.corners_text);
            tv.setPadding(30, 20, 30, 20);
            tv.setMinimumHeight(0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColor(R.color.text_orange));
            // TextView.setTextSize with a single argument uses scaled pixels.
            tv.setTextSize(12);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(25, 25);
            tv.setLayoutParams(lp);
            fl_housing_label.addView(tv);
        }
    }
}
