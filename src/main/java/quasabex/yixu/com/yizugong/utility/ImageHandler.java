/*
 * Drives the home banner's automatic paging with delayed messages, holding the fragment only
 * weakly. Every message first drops pending MSG_UPDATE_IMAGE from the fragment's handler. An
 * update then advances currentItem, sets that page and queues the next one MSG_DELAY later;
 * BREAK_SILENT queues an update, KEEP_SILENT queues nothing, and PAGE_CHANGED copies the page
 * number from arg1 so automatic paging continues from a manual swipe.
 */
package quasabex.yixu.com.yizugong.utility;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import quasabex.yixu.com.yizugong.fragment.HomeFragment;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler {

    /**
     * 请求更新显示的View。
     */
    public static final int MSG_UPDATE_IMAGE = 1;
    /**
     * 请求暂停轮播。
     */
    public static final int MSG_KEEP_SILENT = 2;
    /**
     * 请求恢复轮播。
     */
    public static final int MSG_BREAK_SILENT = 3;
    /**
     * 记录最新的页号，当用户手动滑动时需要记录新页号。
     */
    public static final int MSG_PAGE_CHANGED = 4;

    // 发送事件的间隔时间
    public static final long MSG_DELAY = 5000;

    /**
     * The weak reference means a queued delayed message does not keep the fragment reachable; once
     * it is gone, handleMessage returns at once.
     */
    private WeakReference<Fragment> weakReference;
    /**
     * The page the next update advances from, kept in step with manual swipes by MSG_PAGE_CHANGED.
     */
    private int currentItem = 0;

    public ImageHandler(WeakReference<Fragment> wk) {
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The referenced Fragment must be a HomeFragment, or this cast throws.
        HomeFragment fragment = (HomeFragment) weakReference.get();
        if (fragment == null || fragment.handler == null) {
            // Fragment已经回收，无需再处理UI了
            return;
        }
        // 检查消息队列并移除未发送的消息
        if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
            // This runs for every message code, which is how KEEP_SILENT stops paging; UPDATE and
            // BREAK_SILENT then queue one new update.
            fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // After a swipe reported page 40, the next update shows page 41.
                currentItem++;
                fragment.viewPager.setCurrentItem(currentItem);
                // 准备下次播放
                fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                // 只要不发送消息就暂停了
                break;
            case MSG_BREAK_SILENT:
                fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                // 记录当前的页号，避免播放的时候页面显示不正确。
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }
}
