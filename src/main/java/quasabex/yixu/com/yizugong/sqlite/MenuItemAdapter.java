/*
 * List adapter for one picker column: each row is a `TextView` built in code showing an `Area`
 * name. The row at `selectedPosition` gets `selectedBackground` and all other rows get
 * `normalBackground`. A tap records the row as selected, redraws, then forwards to the
 * `OnItemClickListener`. Owners swap the data or move the highlight through
 * `setSelectedPositionNoNotify`.
 */
package quasabex.yixu.com.yizugong.sqlite;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 联动菜单的一列: 每行显示 Area 的名称, 选中行用 selectedBackground, 其他行用 normalBackground
 */
public class MenuItemAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private ArrayList<Area> list;
    private int selectedBackground;
    private int normalBackground;
    private float textSize = 15;
    /**
     * `-1` matches no position, so no row starts highlighted.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public MenuItemAdapter(Context context, ArrayList<Area> list, int selectedBackground, int normalBackground) {
        this.context = context;
        this.list = list;
        this.selectedBackground = selectedBackground;
        this.normalBackground = normalBackground;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置选中行并换成 list 的数据; 只有换了数据时才刷新列表
     */
    public void setSelectedPositionNoNotify(int position, ArrayList<Area> list) {
        // When the list is unchanged, the new highlight appears only at the next redraw, such as a
        // scroll or a later notify.
        selectedPosition = position;
        // Compares instances, not contents: an equal but different list still triggers a swap and
        // a refresh.
        if (this.list != list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are assumed to be `TextView`s made by this adapter.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // 12 dp in pixels; for example, at density 2.0 this gives 24 px on each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER_VERTICAL);
        }
        // Size, text and background are set on every bind, because a recycled view still carries
        // the previous row's values.
        view.setTextSize(textSize);
        view.setText(list.get(position).getName());
        view.setBackgroundResource(position == selectedPosition ? selectedBackground : normalBackground);
        // A new listener per bind captures this row's position; the `ListView`'s own item-click
        // mechanism is not used.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifying, so the redraw highlights the tapped row and the listener
                // sees the new selection.
                selectedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return view;
    }
}
