/*
 * Two-column area picker whose columns are filled from the `areas` passed to `init` and from
 * `DBhelper.getArea`. `init` must run after the layout holding `R.id.listView` and
 * `R.id.listView2` is inside `contentView`. A tap on the first column reloads the second column
 * with that area's children, clears its highlight and reports what `firstChosen` returns. A tap on
 * the second column reports the child tapped. Both click handlers share the `secondItem` field,
 * which each first-column tap replaces.
 */
package quasabex.yixu.com.yizugong.sqlite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import quasabex.yixu.com.yizugong.R;

import java.util.ArrayList;

/**
 * 地区联动菜单(view_region.xml 的根): 左列为传入的地区, 右列为所选地区的下级.
 * 点左列的地区选中它本身(整个城市), 点右列选中该下级地区.
 */
public class CascadingMenuView extends LinearLayout {

    private ListView firstMenuListView;
    private ListView secondMenuListView;
    private MenuItemAdapter firstMenuListViewAdapter;
    private MenuItemAdapter secondMenuListViewAdapter;

    /**
     * The same list instance the first adapter holds, so `menuItem.get(position)` always matches
     * the row that was drawn.
     */
    private ArrayList<Area> menuItem;
    private ArrayList<Area> secondItem = new ArrayList<Area>();
    private DBhelper dBhelper;
    private CascadingMenuViewOnSelectListener mOnSelectListener;

    public CascadingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If `contentView` lacks either list id, `findViewById` returns null and the following
     * `setAdapter` call throws.
     */
    public void init(Context context, ArrayList<Area> areas, View contentView) {
        menuItem = areas;
        dBhelper = new DBhelper(context);
        firstMenuListView = (ListView) contentView.findViewById(R.id.listView);
        secondMenuListView = (ListView) contentView.findViewById(R.id.listView2);

        firstMenuListViewAdapter = new MenuItemAdapter(context, menuItem,
                R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        firstMenuListViewAdapter.setTextSize(17);
        // Highlights row 0 without a redraw, because `menuItem` is the very list the adapter was
        // built with.
        firstMenuListViewAdapter.setSelectedPositionNoNotify(0, menuItem);
        firstMenuListView.setAdapter(firstMenuListViewAdapter);
        firstMenuListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Runs only on a tap, after `init` has returned, so `secondMenuListViewAdapter`
                // (assigned further down) is set by then.
                Area area = menuItem.get(position);
                secondItem = dBhelper.getArea(area.getCode());
                // `-1` matches no row, so the second column shows no highlight; when `getArea`
                // hands back a different list instance, the adapter swaps to it and redraws.
                secondMenuListViewAdapter.setSelectedPositionNoNotify(-1, secondItem);
                select(firstChosen(area, secondItem));
            }
        });

        // With no areas, `secondItem` stays the empty list it started as, so the second column
        // opens empty.
        if (!menuItem.isEmpty()) {
            secondItem = dBhelper.getArea(menuItem.get(0).getCode());
        }
        secondMenuListViewAdapter = new MenuItemAdapter(context, secondItem,
                R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        secondMenuListViewAdapter.setTextSize(15);
        secondMenuListView.setAdapter(secondMenuListViewAdapter);
        secondMenuListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the field at tap time, so the index refers to whichever child list the
                // second column currently shows.
                select(secondItem.get(position));
            }
        });
    }

    /** What a tap on the first column reports: the area itself. */
    protected Area firstChosen(Area area, ArrayList<Area> children) {
        return area;
    }

    private void select(Area area) {
        // With no listener set, every selection is dropped without effect.
        if (mOnSelectListener != null) {
            mOnSelectListener.getValue(area);
        }
    }

    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}
