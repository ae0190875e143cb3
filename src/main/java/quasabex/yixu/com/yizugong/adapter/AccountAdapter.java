/*
 * Shows a list of account entries with two row layouts chosen by each entry's state field.
 * getItemViewType maps state 1 to the add-account layout and state 0 to a row showing user name
 * and account. getViewTypeCount reports two, so the list recycles each layout only into rows of
 * the same kind. getView inflates or reuses a row, binds it, and sets a click listener that passes
 * the row position to the ReturnInterface given to the constructor. The list is kept by reference,
 * so the caller's changes to it are read on the next getCount or getView call.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.AccountBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    Context context;
    List<AccountBean.AlipayData> lists;
    LayoutInflater inflater;
    ReturnInterface returnInterface;

    private static final int TYPE_COMSUM = 0;
    private static final int TYPE_CHARGE = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Overwritten at the start of each getView call, so it only holds the type of the row
     * currently being bound.
     */
    private int currentType;

    public AccountAdapter(Context context, List<AccountBean.AlipayData> lists, ReturnInterface returnInterface) {
        this.context = context;
        this.lists = lists;
        this.returnInterface = returnInterface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AccountBean.AlipayData alipayData = lists.get(position);
        // The type decides which holder class the recycled view's tag is cast to; the list hands
        // back only views of the same type, which keeps the cast to AddViewHolder or
        // AccountViewHolder consistent.
        currentType = getItemViewType(position);
        if (currentType==TYPE_COMSUM) {
            final AddViewHolder addViewHolder;
            // Inflation and the findViewById lookups happen once per new row; later binds read the
            // holder back from the tag.
            if (convertView == null) {
                addViewHolder = new AddViewHolder();
                convertView = inflater.inflate(R.layout.item_add_acount, null);
                addViewHolder.tv_add_acount = (TextView) convertView.findViewById(R.id.tv_add_acount);
                convertView.setTag(addViewHolder);
            } else {
                addViewHolder = (AddViewHolder) convertView.getTag();
            }
        } else {
            final AccountViewHolder accountHolder;
            if (convertView == null) {
                accountHolder = new AccountViewHolder();
                convertView = inflater.inflate(R.layout.item_alipay, null);
                accountHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                accountHolder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
                convertView.setTag(accountHolder);
            } else {
                accountHolder = (AccountViewHolder) convertView.getTag();
            }
            accountHolder.tv_user_name.setText("" + alipayData.UserName);
            accountHolder.tv_account.setText("" + alipayData.PayAccount);
        }

        // The listener is set on every bind, not only on inflation, so a recycled row reports the
        // position it now shows rather than the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnInterface.orderDetail(position);
            }
        });
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // State 1 gives TYPE_COMSUM, the add layout, and state 0 gives TYPE_CHARGE, the account
        // layout.
        int tag = 100;
        if (lists.get(position).state == 1) {
            tag = TYPE_COMSUM;
        } else if (lists.get(position).state == 0) {
            tag = TYPE_CHARGE;
        }
        return tag;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    class AddViewHolder {
        TextView tv_add_acount;
    }

    class AccountViewHolder {
        TextView tv_user_name;
        TextView tv_account;
    }
}
