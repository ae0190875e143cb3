/*
 * Shows a two-level picker as two lists. The first list holds top-level Area entries, and the
 * second holds the children of the chosen entry; both are fetched through DBhelper.getIndustry by
 * parent code. Clicking a first-level item reloads the second list and reports its first child to
 * the registered listener. Clicking a second-level item reports that item. secondItem is shared by
 * both click handlers and by setCascadingMenuViewOnSelectListener, which reports the current first
 * child as soon as a listener is set.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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

public class IndustryChooseView extends LinearLayout {
    private ListView firstMenuListView;
    private ListView secondMenuListView;

    private MenuItemAdapter firstMenuListViewAdapter;
    private MenuItemAdapter secondMenuListViewAdapter;

    /**
     * First-level entries, either loaded from the database or passed in by the caller.
     */
    private ArrayList<Area> menuItem;
    private ArrayList<Area> secondItem = new ArrayList<Area>();

    private CascadingMenuViewOnSelectListener mOnSelectListener;

    /**
     * Neither value is changed anywhere, so the first entry of each list starts selected.
     */
    private int firstPosition = 0;
    private int secondPosition = 0;

    private DBhelper dBhelper;

    private Context context;

    public IndustryChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dBhelper = new DBhelper(context);
        // Parent code 0 gives the top level; getSecondItem runs the same query with a clicked
        // item's code.
        menuItem = dBhelper.getIndustry(0);
        init();
    }

    public IndustryChooseView(Context context, ArrayList<Area> menuList) {
        super(context);
        menuItem = menuList;
        this.context = context;
        dBhelper = new DBhelper(context);
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_linkage_listview, this, true);

        firstMenuListView = (ListView) this.findViewById(R.id.listView);
        secondMenuListView = (ListView) this.findViewById(R.id.listView2);

        firstMenuListViewAdapter = new MenuItemAdapter(context, menuItem, R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        firstMenuListViewAdapter.setTextSize(17);
        firstMenuListViewAdapter.setSelectedPositionNoNotify(firstPosition, menuItem);
        firstMenuListView.setAdapter(firstMenuListViewAdapter);
        firstMenuListViewAdapter
                .setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Empties the old child list before the reference is replaced with the new
                        // query result.
                        secondItem.clear();
                        secondItem = getSecondItem(menuItem.get(position));
                        if (secondItem != null) {
                            Log.i("wer",secondItem.size() + "");
                        }
                        // Refreshes the second list and marks its first row selected using the new
                        // list. The first child is then reported as the current choice, so every
                        // first-level item needs at least one child.
                        secondMenuListViewAdapter.notifyDataSetChanged();
                        secondMenuListViewAdapter.setSelectedPositionNoNotify(0,
                                secondItem);
                        Area menuItem = secondItem.get(0);
                        if (mOnSelectListener != null) {
                            mOnSelectListener.getValue(menuItem);
                        }
                    }

                });

        // Fills the second list from the entry at firstPosition, which requires menuItem to be
        // non-empty.
        secondItem = getSecondItem(menuItem.get(firstPosition));
        secondMenuListViewAdapter = new MenuItemAdapter(context, secondItem,
                R.drawable.corners_background, R.drawable.choose_eara_item_selector);
        secondMenuListViewAdapter.setTextSize(15);
        secondMenuListViewAdapter.setSelectedPositionNoNotify(secondPosition,
                secondItem);
        secondMenuListView.setAdapter(secondMenuListViewAdapter);

        secondMenuListViewAdapter
                .setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Reads from secondItem, which the first list's handler replaces, so
                        // positions refer to the most recently loaded children.
                        Area menuItem = secondItem.get(position);

                        if (mOnSelectListener != null) {
                            mOnSelectListener.getValue(menuItem);
                        }
                    }
                });
        setDefaultSelect();
    }

    public ArrayList<Area> getSecondItem(Area area) {
        return dBhelper.getIndustry(area.getCode());
    }

    public void setDefaultSelect() {
        firstMenuListView.setSelection(firstPosition);
        secondMenuListView.setSelection(secondPosition);
    }

    public void setCascadingMenuViewOnSelectListener(
            CascadingMenuViewOnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
        // Reports the current first child at once, so a new listener gets a value without any
        // click. Passing null skips the report but still reads secondItem.get(0).
        Area menuItem = secondItem.get(0);
        if (mOnSelectListener != null) {
            mOnSelectListener.getValue(menuItem);
        }
    }

}
