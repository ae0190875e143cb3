/*
 * A ListView in single-choice mode used as a wheel. Rows are plain strings; a tap checks that row
 * and passes its position to the registered OnWheelChangedListener. setItems replaces the whole
 * adapter, checks the given row and scrolls to it. onMeasure gives the list a fixed height unless
 * its parent imposes an exact one.
 */
package quasabex.yixu.com.yizugong.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import quasabex.yixu.com.yizugong.utility.MyUtils;

import java.util.List;

/**
 * 简单的滚轮选择器：一列可滚动的文字，点击一行即选中（单选高亮），并报告选中的序号。
 */
public class WheelView extends ListView {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int index);
    }

    private OnWheelChangedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Single choice keeps one checked position, which callers read back with
        // getCheckedItemPosition.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until a listener is set, taps only move the check mark and report nothing.
                if (listener != null) {
                    listener.onChanged(WheelView.this, position);
                }
            }
        });
    }

    /**
     * 设置显示的文字和初始选中的序号
     */
    public void setItems(List<String> items, int selected) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        // setItemChecked does not fire the item click listener, so setting the initial row never
        // triggers onChanged.
        setItemChecked(selected, true);
        // Scrolls so the initial row is visible, for example minute 45 in a 60-row list.
        setSelection(selected);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不固定时显示约4行
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // An AT_MOST or UNSPECIFIED height is replaced by an exact one built from 180 through
            // MyUtils.dip2px. An EXACTLY spec from the parent is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MyUtils.dip2px(getContext(), 180), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
