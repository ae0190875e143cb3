/*
 * Lists StringBean entries as checkboxes, checked when a bean's isCheck equals 1. The adapter
 * never changes a bean itself. A click only reports the position through
 * ReturnInterface.orderDetail, and the stored state changes only if the receiver changes it. The
 * next bind then applies the new state.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.StringBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;

import java.util.List;

public class MoreChooseAdapter extends BaseAdapter
{

  List<StringBean> stringBean;
  ReturnInterface returnInterface;
  LayoutInflater inflater;

  public MoreChooseAdapter( List<StringBean> stringBean , Context context , ReturnInterface returnInterface)
  {
    this.stringBean = stringBean ;
    this.returnInterface = returnInterface ;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount()
  {
    return stringBean.size();
  }

  @Override
  public Object getItem(int position)
  {
    return stringBean.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    if (convertView==null)
    {
      convertView = inflater.inflate(R.layout.layout_checkbox,null);
    }
    StringBean bean = stringBean.get(position);

    CheckBox check_string = (CheckBox)convertView.findViewById(R.id.check_string);
    check_string.setText(bean.getNmae());

    // Any isCheck other than 1 shows as unchecked. The state is set on every bind so a recycled
    // checkbox does not keep the previous row's check.
    if (bean.getIsCheck()==1)
    {
      check_string.setChecked(true);
    }else
      check_string.setChecked(false);

    // The listener is replaced on every bind so the reported position matches the bean now shown.
    check_string.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        returnInterface.orderDetail(position);
      }
    });



    return convertView;
  }
}
