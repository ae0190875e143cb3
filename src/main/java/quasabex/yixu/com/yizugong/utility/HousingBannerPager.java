/*
 * Shows a housing image gallery in a ViewPager with indicator dots, paged automatically through an
 * ImageHandlerActivity. parseImageData installs a page listener that reports selections and pauses
 * or resumes paging with the scroll state, then fills the pager through parseJsonImage. stop and
 * reStart send the pause and update messages. The adapter turns more than one image into
 * Integer.MAX_VALUE positions mapped onto the inflated views by modulo. Pages get an empty click
 * handler, and each FileName is loaded as given when it starts with http or Http, otherwise
 * appended to the upload base.
 */
package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.bean.HousingDetailBean;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class HousingBannerPager {
    private ViewPager viewPager;
    /**
     * FileName values from the latest parseJsonImage call; the adapter counts pages from this same
     * list.
     */
    ArrayList<String> images;
    private Context context;
    private ImageHandlerActivity handler;
    private ViewGroup group;
    private ImageAdapter imageAdapter;
    /**
     * One dot per image, indexed by onPageSelected with page modulo image count.
     */
    private ImageView[] imageDots = null;
    LayoutInflater inflater;

    public HousingBannerPager(Context context, ViewPager viewPager, ViewGroup group, ImageHandlerActivity handler) {
        this.context = context;
        this.viewPager = viewPager;
        this.group = group;
        this.handler = handler;
        images = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void parseImageData(List<HousingDetailBean.ImageData> datas) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection goes to the handler with the position in arg1.
                handler.sendMessage(Message.obtain(handler, ImageHandlerActivity.MSG_PAGE_CHANGED, position, 0));
                if (images.size() > 0) {
                    // Position 9 with 4 images marks dot 1 red and the other three white.
                    int currentPosition = position % images.size();
                    for (int i = 0; i < images.size(); i++) {
                        imageDots[currentPosition].setBackgroundResource(R.drawable.point_red);
                        if (currentPosition != i) {
                            imageDots[i].setBackgroundResource(R.drawable.point_white);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Idle queues the next automatic update after MSG_DELAY, dragging sends
                        // MSG_KEEP_SILENT, and settling sends nothing.
                        handler.sendEmptyMessageDelayed(ImageHandlerActivity.MSG_UPDATE_IMAGE, ImageHandlerActivity.MSG_DELAY);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.sendEmptyMessage(ImageHandlerActivity.MSG_KEEP_SILENT);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        viewPager.setCurrentItem(Integer.MAX_VALUE);
        // Paging starts with MSG_BREAK_SILENT after MSG_DELAY; what follows depends on
        // ImageHandlerActivity.
        handler.sendEmptyMessageDelayed(ImageHandlerActivity.MSG_BREAK_SILENT, ImageHandlerActivity.MSG_DELAY);
        parseJsonImage(datas);
    }

    public void stop() {
        handler.sendEmptyMessage(ImageHandlerActivity.MSG_KEEP_SILENT);
    }

    public void reStart() {
        handler.sendEmptyMessageDelayed(ImageHandlerActivity.MSG_UPDATE_IMAGE, ImageHandlerActivity.MSG_DELAY);
    }
    private class ImageAdapter extends PagerAdapter {

        private List<View> views;
        private LayoutInflater inflater;
        private ArrayList<String> imgs;

        public ImageAdapter(ArrayList<String> imgs, Context context, List<View> views) {
            this.views = views;
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            // The count comes from the image names, not the views; parseJsonImage adds one of each
            // per item, so the two sizes agree.
            return (imgs.size() > 1 ? Integer.MAX_VALUE : imgs.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only sets of more than 4 images are detached here; smaller ones stay attached, and
            // instantiateItem moves them.
            if (imgs.size() > 4) {
                View view = (View) object;
                container.removeView(view);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (imgs.size() > 0) {
                int idx = 0;
                // Position 10 with 4 views reuses view 2.
                idx = position % views.size();
                if (idx < 0) {
                    idx = Math.abs(idx);
                }
                view = views.get(idx);
                // The empty listener still replaces any earlier click handler on the reused view
                // and marks it clickable.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Removing the view from its old parent first keeps addView from throwing for a
                // view that is still attached.
                ViewParent vp = view.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(view);
                }
                container.addView(view);
            }
            return view;
        }
    }

    /**
     * FileName values become both the image list and the load URIs, in data order.
     */
    public void parseJsonImage(List<HousingDetailBean.ImageData> datas) {
        int len = datas.size();
        List<View> views = new ArrayList<>();
        images.clear();
        for (int i = 0; i < len; i++) {
            images.add(datas.get(i).FileName);
            View view = inflater.inflate(R.layout.house_banner, null);
            SimpleDraweeView simpleDraweeView = view.findViewById(R.id.image_view);
            // matches() must fit the whole string, so .* lets anything follow the prefix. A name
            // starting with http or Http is loaded as given, while one such as "abc.jpg", or a
            // null name, is appended to the base path.
            String httpPattern = "^(Http|http).*";
            Uri uri ;
            String cover =datas.get(i).FileName;
            if (cover != null && cover.matches(httpPattern)) {
                uri = Uri.parse(cover);
            } else {
                uri = Uri.parse("http://files.rental-app.example/upload/images/" + cover);
            }
            simpleDraweeView.setImageURI(uri);
                views.add(view);
        }

        group.removeAllViews();
        // Dots are 20 by 20 pixels with 6-pixel margins; only the first starts red.
        imageDots = new ImageView[images.size()];
        for (int i = 0; i < imageDots.length; i++) {
            imageDots[i] = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(6, 0, 6, 0);
            imageDots[i].setLayoutParams(layoutParams);
            imageDots[i].setPadding(20, 0, 20, 0);
            if (i == 0) {
                imageDots[i].setBackgroundResource(R.drawable.point_red);
            } else {
                imageDots[i].setBackgroundResource(R.drawable.point_white);
            }
            group.addView(imageDots[i]);
        }
        // With empty data nothing is set on the pager, so an earlier adapter stays in place.
        if (views.size() > 0) {
            imageAdapter = new ImageAdapter(images, context, views);
            viewPager.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
        }
    }
}
