/*
 * Adapter for a grid of text keys, with one cell per map in valueList, labelled by its name entry.
 * Cells are bare TextViews built in code, so no layout resource is inflated.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 数字键盘的12个格子：每个格子显示map里"name"的值，第11格(position 11)是删除键。
 */
public class KeyBoardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map<String, String>> valueList;

    public KeyBoardAdapter(Context context, ArrayList<Map<String, String>> valueList) {
        this.context = context;
        this.valueList = valueList;
    }

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        return valueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // Styling happens only when a view is new: 50dp tall, centered, 22sp, black. Recycled
        // views already carry it.
        if (tv == null) {
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    MyUtils.dip2px(context, 50)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(22);
            tv.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        // Text is set on every call because recycled cells hold old labels. Position 11 always
        // reads 删除 whatever its map holds, so a list of 11 or fewer entries never shows it.
        tv.setText(position == 11 ? "删除" : valueList.get(position).get("name"));
        return tv;
    }
}
