/*
 * Shows a grid of agreement images followed by one add-photo cell and forwards taps to an
 * AgreementInterface. Each image is loaded from a local file path when one is set, and otherwise
 * from a remote file name; the final cell shows the add_photo drawable. A tap on an image or on
 * the add cell calls onClickInterface(position, false), and a tap on the delete button calls it
 * with true. The caller tells the add cell apart by position == lists.size().
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.AgreementImageBean;
import quasabex.yixu.com.yizugong.interfaces.AgreementInterface;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UploadAgreementAdapter extends BaseAdapter {

	AgreementInterface  agreementInterface;
	List<AgreementImageBean.AgreementImageData> lists;
	Context context;
	private LayoutInflater inflater;
	private int selectedPosition = -1;// 选中的位置
	private boolean shape;

	public UploadAgreementAdapter(Context context,List<AgreementImageBean.AgreementImageData> lists,
			AgreementInterface agreementInterface){
	this.agreementInterface = agreementInterface;
	this.lists = lists;
	this.context = context;
	inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		int i=0;
		// Both branches yield size + 1: 3 images give 4 cells and 8 give 9, the extra cell being
		// the add tile.
		if (lists.size()==8) {
			i = 9;
		}else {
			i = lists.size()+1;
		}
		return i;
	}

	@Override
	public Object getItem(int position) {

		// Items are not looked up through the adapter: every position returns null here and id 0
		// below.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (SimpleDraweeView) convertView
						.findViewById(R.id.item_grida_image);
				holder.bt_photo_delete  = (ImageView) convertView
						.findViewById(R.id.bt_photo_delete);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		// Reset first, because a recycled view may come from the add cell at position 8, whose
		// image was hidden.
		holder.image.setVisibility(View.VISIBLE);
		if (position  == lists.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.add_photo));
				holder.bt_photo_delete.setVisibility(View.GONE);
				// With 8 images the add cell sits at position 8 and is hidden, so the grid stops
				// offering new photos at 8.
				if (position == 8) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				//界面显示的时候先判断 远程图片还是本地图片
				AgreementImageBean.AgreementImageData imageItem = lists.get(position);
				// A local path takes precedence over FileName; when both are null, the image keeps
				// whatever the recycled view showed.
				if (imageItem.localPath!=null) {
					Uri uri = Uri.parse("file://"+imageItem.localPath);
					holder.image.setImageURI(uri);
				}else if (imageItem.FileName!=null) {
					Uri uri = Uri.parse("http://files.example/upload/images/"+imageItem.FileName);
					holder.image.setImageURI(uri);
				}
				holder.bt_photo_delete.setVisibility(View.VISIBLE);
			}
		//点击删除按钮的事件监听 利用接口回调
		holder.bt_photo_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agreementInterface.onClickInterface(position,true);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agreementInterface.onClickInterface(position,false);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public SimpleDraweeView image;
		public ImageView  bt_photo_delete;
	}

}
