/*
 * Shows MultipleChoiceData names as rows, with a marker image on selected items, and caps
 * selection at three. Each item keeps its own selected flag in the caller's list. num counts
 * selections made through clicks in this adapter, and the row click listener compares it with 3
 * before it allows a new selection.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.MultipleChoiceData;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import java.util.List;

public class MultipleChoiceAdapter extends BaseAdapter {
    /**
     * Starts at 0 and changes only in the click handler, going up on a select and down on a
     * deselect. It is not derived from the flags already in the list.
     */
    int num = 0;
    LayoutInflater inflater;
    List<MultipleChoiceData> datas;
    Context context;


    public MultipleChoiceAdapter(List<MultipleChoiceData> datas, Context context)
    {
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_multiple_choice, null);
            viewHolder.iv_multiple_choice = (ImageView) convertView.findViewById(R.id.iv_multiple_choice);
            viewHolder.tv_multiple_choice = (TextView) convertView.findViewById(R.id.tv_multiple_choice);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        MultipleChoiceData data = datas.get(position);

        viewHolder.tv_multiple_choice.setText(data.getNmae());

        // Marker visibility is set on every bind so a recycled row shows this item's flag.
        if (data.isSelected()) {
            viewHolder.iv_multiple_choice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_multiple_choice.setVisibility(View.GONE);
        }



        // The listener reads the flag from the list at click time and updates only this row's
        // marker.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ViewHolder viewHolder = (ViewHolder) v.getTag();

                if(datas.get(position).isSelected())
                {
                    datas.get(position).setSelected(false);
                    viewHolder.iv_multiple_choice.setVisibility(View.GONE);
                    if(num > 0){
                        num --;
                    }

                }else
                {
                    // After three selecting clicks num is 3, so a fourth is refused with a toast.
                    // Deselecting one item brings num back to 2 and lets another be picked.
                    if(num < 3)
                    {
                        num ++;
                        datas.get(position).setSelected(true);
                        viewHolder.iv_multiple_choice.setVisibility(View.VISIBLE);
                    }else
                    {
                        ToastHandler.shortShowToast(context, "最多只能选择3个");
                    }
                }
            }
        });


        return convertView;
    }


    class ViewHolder {
        ImageView iv_multiple_choice;
        TextView tv_multiple_choice;
    }
}
