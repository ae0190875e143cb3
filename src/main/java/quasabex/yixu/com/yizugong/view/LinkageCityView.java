package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuViewOnSelectListener;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.sqlite.MenuItemAdapter;

import java.util.ArrayList;

/**
 * 两级地区选择：左列为传入的地区(省或区)，右列为所点地区的下级(DBhelper.getArea)。
 * 点右列报告该下级地区；左列地区没有下级时报告它本身，否则先报告null，等待选择下级。
 */
public class LinkageCityView extends LinearLayout {

    private ArrayList<Area> menuItem;
    private ArrayList<Area> secondItem = new ArrayList<Area>();
    private MenuItemAdapter secondMenuListViewAdapter;
    private CascadingMenuViewOnSelectListener mOnSelectListener;
    private DBhelper dBhelper;

    public LinkageCityView(Context context, ArrayList<Area> menuList) {
        super(context);
        menuItem = menuList;
        dBhelper = new DBhelper(context);
        LayoutInflater.from(context).inflate(R.layout.layout_linkage_listview, this, true);
        ListView firstMenuListView = (ListView) findViewById(R.id.listView);
        ListView secondMenuListView = (ListView) findViewById(R.id.listView2);

        MenuItemAdapter firstMenuListViewAdapter = new MenuItemAdapter(context, menuItem,
                R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        firstMenuListViewAdapter.setTextSize(17);
        firstMenuListView.setAdapter(firstMenuListViewAdapter);
        firstMenuListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Area area = menuItem.get(position);
                secondItem = dBhelper.getArea(area.getCode());
                secondMenuListViewAdapter.setSelectedPositionNoNotify(-1, secondItem);
                select(secondItem.isEmpty() ? area : null);
            }
        });

        secondMenuListViewAdapter = new MenuItemAdapter(context, secondItem,
                R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        secondMenuListViewAdapter.setTextSize(15);
        secondMenuListView.setAdapter(secondMenuListViewAdapter);
        secondMenuListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                select(secondItem.get(position));
            }
        });
    }

    private void select(Area area) {
        if (mOnSelectListener != null) {
            mOnSelectListener.getValue(area);
        }
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}
