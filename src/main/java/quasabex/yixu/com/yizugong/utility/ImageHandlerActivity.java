/*
 * Handler for an auto-advancing image pager that reaches the activity only through a weak
 * reference. It reads the activity's `imageHandler` and `viewPager` fields and keeps its own page
 * counter. Every handled message first cancels any queued advance, so at most one advance is ever
 * pending. Only update and break-silent messages schedule the next advance.
 */
package quasabex.yixu.com.yizugong.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;

import java.lang.ref.WeakReference;

/**
 * 房源详情页轮播图的Handler，和ImageHandler一样，只是持有的是HousingDetailsActivity。
 * 1 翻到下一页并5秒后再翻，2 暂停，3 5秒后恢复，4 记录用户滑到的页号(arg1)。
 */
public class ImageHandlerActivity extends Handler {

    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    public static final int MSG_BREAK_SILENT = 3;
    public static final int MSG_PAGE_CHANGED = 4;
    public static final long MSG_DELAY = 5000;

    private WeakReference<Activity> weakReference;
    /**
     * Grows by one per advance and is reset from the page the user swiped to; it is never wrapped
     * here.
     */
    private int currentItem = 0;

    public ImageHandlerActivity(WeakReference<Activity> wk) {
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The held activity must be a `HousingDetailsActivity`, or this cast throws.
        HousingDetailsActivity activity = (HousingDetailsActivity) weakReference.get();
        if (activity == null || activity.imageHandler == null) {
            // Activity已经回收，无需再处理UI了
            return;
        }
        // 检查消息队列并移除未发送的消息
        if (activity.imageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
            // Because of this removal, a keep-silent message leaves auto-advance stopped, and so
            // does a page-changed message, since neither schedules a new advance.
            activity.imageHandler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // For example, from page 3 this shows page 4 and queues the next advance 5000 ms
                // later.
                currentItem++;
                activity.viewPager.setCurrentItem(currentItem);
                activity.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                break;
            case MSG_BREAK_SILENT:
                activity.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                // Only records the position; the pager already shows that page.
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }
}
