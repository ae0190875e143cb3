/*
 * `ListView` with a pull-down header and a tap-or-scroll footer for loading more. Touch moves
 * change the header's inner height; on release, the header either starts a refresh or closes.
 * `refreshing` and `loading` block repeat callbacks until the caller calls `stopRefresh` or
 * `stopLoadMore`. Because a header row and a footer row are added, list positions are offset from
 * adapter positions.
 */
package quasabex.yixu.com.yizugong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.utility.MyUtils;

/**
 * 下拉刷新、加载更多的ListView。下拉头部超过60dp松开即刷新；点击底部或滑到最底部时加载更多。
 * 头部和底部各占一个位置，所以ListView的position比适配器的position多1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private LinearLayout headerContent;
    private TextView headerHint, headerTime, footerText;
    private boolean enablePullRefresh = true, enablePullLoad = true;
    private boolean refreshing, loading;
    /**
     * `-1` means no gesture baseline yet.
     */
    private float lastY = -1;
    /**
     * The release threshold and also the height held while refreshing; 60 dp is 120 px at density
     * 2.0.
     */
    private int refreshHeight;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = MyUtils.dip2px(context, 60);
        // 头部：外层容器高度随内容变化，内容高度0时隐藏
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // Starts at zero height, so the header is invisible until pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so a tap on it fires no item click.
        addHeaderView(header, null, false);
        // 底部：点击加载更多
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setText("查看更多");
        footerText.setGravity(Gravity.CENTER);
        int padding = MyUtils.dip2px(context, 12);
        footerText.setPadding(0, padding, 0, padding);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // The list is its own scroll listener; another `setOnScrollListener` call would replace it
        // and stop scroll-triggered loading.
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Only the text is hidden; the footer row itself stays in the list.
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText("下拉刷新");
        // Closes the header at once, with no animation.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Negative heights are clamped to 0, so pushing up past closed just keeps the header shut.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText("正在刷新...");
        setHeaderHeight(refreshHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignored when loading is off, already running or without a listener; `loading` stays true
        // until `stopLoadMore` is called.
        if (enablePullLoad && !loading && mListener != null) {
            loading = true;
            footerText.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down event was not seen, the first move sets the baseline, so its
                // `deltaY` is 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only while the first row shows and either the header is already open or the
                // finger moves down, so scrolling up in mid-list is left alone.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Dividing by 1.8 adds drag resistance; for example, 90 px of finger travel
                    // opens 50 px, so a 120 px threshold needs 216 px.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
                    headerHint.setText(getHeaderHeight() >= refreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the header pinned to the top while it grows.
                    setSelection(0);
                }
                break;
            // Up, cancel and any other action all end the gesture and reset the baseline.
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // At or beyond the threshold a refresh starts; below it, the header closes.
                    if (enablePullRefresh && getHeaderHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Always passed on, so normal list scrolling and clicks keep working during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 向下滑到底部停下时加载更多（列表不满一屏时只能点击底部）
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            // `getCount()` includes the header and footer, so the last position is the footer row
            // itself.
            startLoadMore();
        }
    }

    /**
     * Required by the interface; nothing is done while scrolling.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
