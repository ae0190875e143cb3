/*
 * Binds a list of housing records to list rows and reuses inflated rows through a ViewHolder kept
 * in each row's tag. Each row shows a bold name, the address with a bracketed housing type in
 * front, the area, the price with a unit, a cover image loaded through Fresco, and labels drawn as
 * tags in a FlowLayout. Each record's isCheck value picks the row mode. In mode 0 the checkbox is
 * hidden and a tap is passed to the ReturnInterface as orderDetail(position). In modes 1 and 2 the
 * checkbox is shown unchecked or checked, and a tap flips between the two by writing back into the
 * shared list.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.utility.ImageUrlUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.view.FlowLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class HousingAdapter extends BaseAdapter
{
  LayoutInflater inflater;
  /**
   * The caller's list, held by reference, so isCheck values written by the click handler are seen
   * by whoever owns it.
   */
  List<HousingBean.HousingData> lists;
  Context context;
  /**
   * Receives orderDetail(position) when a row in mode 0 is tapped.
   */
  ReturnInterface returnInterface;
  //构造函数,外界数据源传进来的

  /*
  * 传递自己定义的接口对象ReturnInterface
  * */
  public HousingAdapter(Context context,List<HousingBean.HousingData> lists,ReturnInterface returnInterface)
  {
    this.lists = lists;
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.returnInterface = returnInterface ;
  }

  //返回多少个条目
  @Override
  public int getCount()
  {
    return lists.size();
  }

//返回每一个item
  @Override
  public Object getItem(int position)
  {
    return lists.get(position);
  }

  //返回条目的id
  @Override
  public long getItemId(int position)
  {
    return position;
  }
  //一个条目如何去显示
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder ;
    if (convertView==null)
    {
      viewHolder = new ViewHolder();

      convertView = inflater.inflate(R.layout.item_housing,null);
      viewHolder.fl_housing_label = (FlowLayout) convertView.findViewById(R.id.fl_housing_label);
      viewHolder.check_housing = (CheckBox) convertView.findViewById(R.id.check_housing);
      viewHolder.image_view = (SimpleDraweeView) convertView.findViewById(R.id.image_view);
      viewHolder.tv_housing_name = (TextView) convertView.findViewById(R.id.tv_housing_name);
      viewHolder.tv_housing_address = (TextView) convertView.findViewById(R.id.tv_housing_address);
      viewHolder.tv_housing_acreage = (TextView) convertView.findViewById(R.id.tv_housing_acreage);
      viewHolder.tv_housing_price = (TextView) convertView.findViewById(R.id.tv_housing_price);
      viewHolder.tv_housing_price_unit = (TextView) convertView.findViewById(R.id.tv_housing_price_unit);
      viewHolder.ll_housing = (LinearLayout) convertView.findViewById(R.id.ll_housing);

      // The holder is stored on the inner LinearLayout as well as on the row because the click
      // listener is attached to ll_housing and reads the holder back from the view it is given.
      viewHolder.ll_housing.setTag(viewHolder);
      convertView.setTag(viewHolder);
    }else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    HousingBean.HousingData housingdata = lists.get(position);

    // The checkbox is set again on every bind because a recycled row keeps the state of the record
    // it showed before. An isCheck outside 0, 1 and 2 leaves the checkbox as it was.
    int isCheck = housingdata.getIsCheck();
    if (isCheck == 0){
      viewHolder.check_housing.setVisibility(View.GONE);
    }else if ( isCheck == 1 ){
      viewHolder.check_housing.setVisibility(View.VISIBLE);
      viewHolder.check_housing.setChecked(false);
    }else if ( isCheck == 2 ){
      viewHolder.check_housing.setVisibility(View.VISIBLE);
      viewHolder.check_housing.setChecked(true);
    }


    viewHolder.tv_housing_name.setText(housingdata.getName());
    TextPaint ta = viewHolder.tv_housing_name.getPaint();
    ta.setFakeBoldText(true);

    String housType = "";
    int houseType = housingdata.getHouseTypeId();
    // housingTypes is indexed from 1. A HouseTypeId of 3 reads housingTypes[2] and puts it in
    // brackets before the address, and ids outside 1 to 6 add no prefix.
    if(houseType > 0 && houseType < 7){
        housType = "[" + MyConfig.housingTypes[houseType - 1] + "]";
    }

    viewHolder.tv_housing_address.setText(housType + housingdata.getAddress());
    viewHolder.tv_housing_acreage.setText(housingdata.getHouseSize() + "㎡");

    int priceType = housingdata.getPriceType();
    viewHolder.tv_housing_price.setText(housingdata.getPrice());

    // priceTypes is indexed from 1 for ids 1 to 5, so a PriceType of 2 reads priceTypes[1]. Any
    // other id falls back to the default unit text.
    if(priceType > 0 && priceType < 6){
        viewHolder.tv_housing_price_unit.setText(MyConfig.priceTypes[priceType - 1]);
    }else{
        viewHolder.tv_housing_price_unit.setText("元");
    }

    // ImageUrlUtil turns the cover into a Uri, and the request decodes the image resized to 60 by
    // 60. Passing the holder's old controller lets Fresco reuse it on a recycled row, and a failed
    // load can be retried by tapping.
    Uri uri = ImageUrlUtil.getImageUri(housingdata.getCover());
    ImageRequest request = ImageRequestBuilder
            .newBuilderWithSource(uri)
            .setResizeOptions(new ResizeOptions(60, 60))
            .build();
    DraweeController controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setImageRequest(request)
            .setTapToRetryEnabled(true)
            .setOldController(viewHolder.image_view.getController())
            .build();
    viewHolder.image_view.setController(controller);



    //给这个条目按照点击事件
      viewHolder.ll_housing.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HousingBean.HousingData housingdata = lists.get(position);
          int isCheck = housingdata.getIsCheck();
          ViewHolder viewHolder = (ViewHolder) v.getTag();
          if ( isCheck == 0) {
            returnInterface.orderDetail(position);
          }else if ( isCheck == 1 ){
            // Flipping between 1 and 2 updates the model and this row's checkbox directly, so no
            // full list refresh is needed.
            lists.get(position).setIsCheck(2);
            viewHolder.check_housing.setVisibility(View.VISIBLE);
            viewHolder.check_housing.setChecked(true);
          } else if ( isCheck == 2 ){
            lists.get(position).setIsCheck(1);
            viewHolder.check_housing.setVisibility(View.VISIBLE);
            viewHolder.check_housing.setChecked(false);
          }

        }
      });


    // Labels are separated by '|'. Null or empty labels add no tags, and a recycled row's tags
    // are cleared first.
    String labels = housingdata.Labels;
    viewHolder.fl_housing_label.removeAllViews();

    if(labels != null && !labels.equals("")){
        // split takes a regular expression, so the pipe is escaped. "a|b|c" gives three tags.
        String aa = "\\|";
        String[] ss = labels.split(aa);
        if(ss != null && ss.length > 0){
            MyUtils.addTag(context,viewHolder.fl_housing_label,ss);
        }
    }


      return convertView;
  }


  class ViewHolder
  {
    FlowLayout fl_housing_label;
    CheckBox check_housing;
    LinearLayout ll_housing;
    SimpleDraweeView image_view;
    TextView tv_housing_name, tv_housing_address, tv_housing_acreage, tv_housing_price,tv_housing_price_unit;
  }
}
