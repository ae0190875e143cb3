/*
 * Adds a hidden header view to the top of a parent LinearLayout and drives a pull-to-refresh
 * gesture from the touch events of a ScrollView. The header is hidden by a negative top padding
 * equal to its measured height, and dragging reveals it at half the finger distance. A four-state
 * machine (pull, release, refreshing, done) is shared between the touch listener and
 * changeHeaderViewByState, which updates the arrow, the progress bar, the texts and, for
 * refreshing and done, the padding. Releasing past the threshold pins the header open and calls
 * the listener. The caller must then call onRefreshComplete to hide the header and stamp the
 * update time.
 */
package quasabex.yixu.com.yizugong.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.interfaces.OnRefreshListener;

import java.util.Date;

/**
 * 下拉刷新的简单工具类
 *
 */
public class PullDownUitl {
    //松开刷新，下拉刷新，正在刷新，完成刷新
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private LayoutInflater inflater;

    /**
     * headerView
     */
    private LinearLayout header;

    /**
     * headerview 的高度
     */
    private int headerHeight;

    /**
     * headerView 当前显示的状态
     */
    private int headerState = DONE;


    /**
     * headerView 当前的上边距
     */
    private int lastHeaderPadding;

    private LinearLayout globleLayout;

    protected ImageView arrowImg;

    private ProgressBar headProgress;

    private TextView tipsTxt;

    private TextView lastUpdateTxt;

    private RotateAnimation tipsAnimation;

    private RotateAnimation reverseAnimation;

    /**
     * Set once a drag crosses into the release state, so the flip animation starts only once per
     * crossing; PULL_To_REFRESH reads it to play the reverse rotation when the drag falls back
     * below the threshold.
     */
    private boolean isBack;

    /**
     * Called once for each release that moves the state into REFRESHING.
     */
    OnRefreshListener refreshListener;

    private ScrollView sc;

    /**
     * 构造方法
     *
     * @param context         context
     * @param globleLayout    刷新控件的父布局
     * @param sc              scrollview的对象
     * @param refreshListener 刷新的回调函数
     */
    public PullDownUitl(Context context, LinearLayout globleLayout, ScrollView sc, OnRefreshListener refreshListener) {
        this.globleLayout = globleLayout;
        this.refreshListener = refreshListener;
        this.sc = sc;
        // init needs globleLayout and sc already assigned, because it inserts the header into one
        // and installs the touch listener on the other.
        init(context);
        //将父布局的点击事件设置为null
        globleLayout.setOnClickListener(null);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        header = (LinearLayout) inflater.inflate(R.layout.refresh_top_item, null);
        // The header has not been laid out yet, so it is measured by hand; without this
        // getMeasuredHeight would return 0 and the header would never be hidden.
        measureView(header);
        headerHeight = header.getMeasuredHeight();
        // A top padding of minus the full height pushes the whole header out of view; for example,
        // an 80px header gets padding -80.
        lastHeaderPadding = -1 * headerHeight;
        //初始时隐藏headerView
        header.setPadding(0, lastHeaderPadding, 0, 0);
        header.invalidate();
        // Index 0 places the header above every existing child of the parent layout.
        globleLayout.addView(header, 0);
        headProgress = (ProgressBar) header
                .findViewById(R.id.head_progressBar);
        arrowImg = (ImageView) header
                .findViewById(R.id.head_arrowImageView);
        arrowImg.setMinimumHeight(50);
        arrowImg.setMinimumWidth(50);
        tipsTxt = (TextView) header
                .findViewById(R.id.head_tipsTextView);
        lastUpdateTxt = (TextView) header
                .findViewById(R.id.head_lastUpdatedTextView);
        // Flips the arrow 180 degrees about its centre in 200ms, and fillAfter keeps it flipped;
        // reverseAnimation below turns it back.
        tipsAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        tipsAnimation.setInterpolator(new LinearInterpolator());
        tipsAnimation.setDuration(200);
        tipsAnimation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        //ScrollView的Touch事件
        sc.setOnTouchListener(new View.OnTouchListener() {
            // Anchor of the current gesture, reset on each ACTION_DOWN.
            private int beginY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event so the ScrollView does not scroll while the
                // header is being dragged; the final return gives false when the header is hidden
                // or refreshing, so normal scrolling continues.
                boolean result = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //加上滚动的距离的1.5倍
                        beginY = (int) ((int) event.getY() +
                                sc.getScrollY() * 1.5);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //ScrollView已滚动且headerView隐藏时，或正在刷新时不处理
                        if ((sc.getScrollY() == 0 || lastHeaderPadding > -1 * headerHeight)
                                && headerState != REFRESHING) {
                            int tempY = (int) (event.getY() - beginY);
                            if (tempY > 0) {
                                //以1/2比例显示下拉刷新
                                tempY /= 2;
                                lastHeaderPadding = -1 * headerHeight + tempY;
                                header.setPadding(0, lastHeaderPadding, 0, 0);
                                if (lastHeaderPadding > 0) {
                                    headerState = RELEASE_To_REFRESH;
                                    // Without this guard the flip animation would restart on every
                                    // move event past the threshold.
                                    if (isBack == false) {
                                        isBack = true;
                                        changeHeaderViewByState();
                                    }
                                } else {
                                    // Runs on every move below the threshold; only the text
                                    // changes unless isBack shows that the drag came back from the
                                    // release state.
                                    headerState = PULL_To_REFRESH;
                                    changeHeaderViewByState();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger during a refresh does nothing; the header stays
                        // pinned until onRefreshComplete.
                        if (headerState != REFRESHING) {
                            switch (headerState) {
                                case RELEASE_To_REFRESH:
                                    // Cleared so the next drag past the threshold flips the arrow
                                    // again.
                                    isBack = false;
                                    headerState = REFRESHING;
                                    changeHeaderViewByState();
                                    // The header is pinned and shows progress before the listener
                                    // runs.
                                    onRefresh();
                                    break;
                                case PULL_To_REFRESH:
                                    headerState = DONE;
                                    // Releasing before the threshold collapses the header without
                                    // calling the listener.
                                    lastHeaderPadding = -1 * headerHeight;
                                    header.setPadding(0, lastHeaderPadding, 0, 0);
                                    changeHeaderViewByState();

                                    break;

                                case DONE:

                                    break;

                            }
                        }
                        break;
                }
                //headerView隐藏或正在刷新时不消费事件
                return lastHeaderPadding <= -1 * headerHeight
                        || headerState == REFRESHING ? false : result;
            }
        });
    }

    /**
     * 改变下拉刷新控件的直接内容
     */
    private void changeHeaderViewByState() {
        // REFRESHING and DONE also reset lastHeaderPadding, which keeps the touch listener's
        // visibility check in step with what is shown.
        switch (headerState) {
            case RELEASE_To_REFRESH:
                // 改变箭头的图示
                arrowImg.setVisibility(View.VISIBLE);
                headProgress.setVisibility(View.GONE);
                tipsTxt.setVisibility(View.VISIBLE);
                lastUpdateTxt.setVisibility(View.VISIBLE);
                arrowImg.clearAnimation();
                arrowImg.startAnimation(tipsAnimation);
                tipsTxt.setText("松开刷新");
                break;
            case PULL_To_REFRESH:

                // Reached only when the drag moved back from the release state, so the arrow is
                // turned back once.
                if (isBack) {
                    isBack = false;
                    arrowImg.startAnimation(reverseAnimation);
                    tipsTxt.setText("下拉刷新");
                }
                tipsTxt.setText("下拉刷新");
                break;
            case REFRESHING:
                // Padding 0 shows the header at exactly its natural height while the refresh runs.
                lastHeaderPadding = 0;
                header.setPadding(0, lastHeaderPadding, 0, 0);
                header.invalidate();
                headProgress.setVisibility(View.VISIBLE);
                arrowImg.clearAnimation();
                arrowImg.setVisibility(View.INVISIBLE);
                tipsTxt.setText("正在刷新...");
                lastUpdateTxt.setVisibility(View.VISIBLE);
                break;
            case DONE:
                // Same hidden position that init sets.
                lastHeaderPadding = -1 * headerHeight;
                header.setPadding(0, lastHeaderPadding, 0, 0);
                header.invalidate();
                headProgress.setVisibility(View.GONE);
                arrowImg.clearAnimation();
                arrowImg.setVisibility(View.VISIBLE);
                tipsTxt.setText("下拉刷新");
                lastUpdateTxt.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 呼叫回调出的刷新方法
     */
    private void onRefresh() {
        refreshListener.onRefreshEvent();
    }

    /**
     * Must be called by the owner after the refresh finishes; until then headerState stays
     * REFRESHING and every move and up event is ignored. It also hides the header and stamps the
     * time when called in any other state.
     */
    public void onRefreshComplete() {
        headerState = DONE;
        lastUpdateTxt.setText("最近更新:"
                + new Date().toLocaleString());
        changeHeaderViewByState();
    }

    /*
    * 获取该布局的测绘高度，宽度
    * */
    private void measureView(View childView) {
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means no real parent size limits the measure; only the resulting
        // height is used here.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int heightSpec;
        //有具体的高度值
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            //没有具体的值
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        childView.measure(widthSpec, heightSpec);
    }
}
