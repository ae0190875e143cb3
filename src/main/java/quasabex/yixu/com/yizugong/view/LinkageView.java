/*
 * Single-column area picker that builds its `ListView` in code and reuses `MenuItemAdapter` for
 * rows and highlighting. A tap reports the tapped area to the listener, if one is set.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuViewOnSelectListener;
import quasabex.yixu.com.yizugong.sqlite.MenuItemAdapter;

import java.util.ArrayList;

/**
 * 区域选择：一列传入的地区(城市的各个区，第一项可以是城市本身)，点击一项即报告该地区。
 */
public class LinkageView extends LinearLayout {

    private CascadingMenuViewOnSelectListener mOnSelectListener;

    public LinkageView(Context context, final ArrayList<Area> menuList) {
        super(context);
        ListView listView = new ListView(context);
        // Fills this layout, so the list takes all the space the caller gives the view.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapter keeps `menuList`, and the click handler reads the same list, so positions
        // always agree.
        MenuItemAdapter adapter = new MenuItemAdapter(context, menuList,
                R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(17);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnSelectListener != null) {
                    // With no listener set, the tap only moves the highlight.
                    mOnSelectListener.getValue(menuList.get(position));
                }
            }
        });
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}
