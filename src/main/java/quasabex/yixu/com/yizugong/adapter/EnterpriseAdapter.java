/*
 * Lists enterprise entries, with each row showing Name and CreateTime as text. getView reuses a
 * holder kept in the row's tag. It attaches a click listener to the rl_enterprise layout that
 * passes the row position to the ReturnInterface given to the constructor, and that interface
 * decides what a tap does.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.EnterpriseBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class EnterpriseAdapter extends BaseAdapter {
    Context context;
    List<EnterpriseBean.EnterpriseData> enterpriseDatas;
    LayoutInflater inflater;
    ReturnInterface returnInterface;

    public EnterpriseAdapter(Context context, List<EnterpriseBean.EnterpriseData> list, ReturnInterface returnInterface) {
        this.context = context;
        this.enterpriseDatas = list;
        this.returnInterface = returnInterface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return enterpriseDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return enterpriseDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is filled only when a row is inflated; recycled rows read it back from the
        // tag and skip the lookups.
        ViewHodler viewHodler;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = inflater.inflate(R.layout.iten_enterprise, null);
            viewHodler.tv_enterprise_name = (TextView) convertView.findViewById(R.id.tv_enterprise_name);
            viewHodler.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
            viewHodler.rl_enterprise = (RelativeLayout) convertView.findViewById(R.id.rl_enterprise);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        final EnterpriseBean.EnterpriseData enterpriseData = enterpriseDatas.get(position);
        // Concatenating with an empty string gives setText a String whatever the field's type.
        viewHodler.tv_enterprise_name.setText("" + enterpriseData.Name);
        viewHodler.tv_publish_time.setText("" + enterpriseData.CreateTime);

        // The listener is replaced on each bind so that a reused row reports the position it now
        // shows.
        viewHodler.rl_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnInterface.orderDetail(position);
            }
        });
        return convertView;
    }

    class ViewHodler {
        TextView tv_enterprise_name;
        TextView tv_publish_time;
        RelativeLayout rl_enterprise;
    }
}
