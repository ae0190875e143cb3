/*
 * Share sheet with five text rows, each tagged with its index. `setCustomDialog` must be called
 * before `show`, because it stores the SDK handles, builds the link and sets the content. A tap
 * first dismisses the dialog and then dispatches on the tag. Index 4 (cancel) matches no case and
 * only dismisses. QQ and Weibo cast the dialog's context to `Activity`, so it must be built with
 * an activity.
 */
package quasabex.yixu.com.yizugong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 房源分享对话框：微信好友、微信朋友圈、QQ好友、新浪微博。
 * 微信的结果由WechatShareEvent返回，微博的结果回到Activity的onResponse，QQ的结果在这里提示。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private static final String TITLE = "好房源分享";
    private static final String DESCRIPTION = "点击查看房源详情";

    /**
     * Kept as the `Activity` needed by the QQ and Weibo calls, and for toasts.
     */
    private Context context;
    private IWXAPI wxApi;
    private Tencent tencent;
    private IWeiboShareAPI weiboShareAPI;
    private String url;

    public ShareDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
    }

    /**
     * 初始化布局
     */
    public void setCustomDialog(IWXAPI wxApi, Tencent tencent, int housingId, IWeiboShareAPI weiboShareAPI) {
        this.wxApi = wxApi;
        this.tencent = tencent;
        this.weiboShareAPI = weiboShareAPI;
        // For example, `housingId` 25 gives `SHARE_URL + "?HouseId=25"`.
        url = MyConfig.SHARE_URL + "?HouseId=" + housingId;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Order matters: each row's index is its tag, and `onClick` switches on that index.
        String[] names = {"微信好友", "微信朋友圈", "QQ好友", "新浪微博", "取消"};
        int padding = MyUtils.dip2px(context, 14);
        for (int i = 0; i < names.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(names[i]);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, padding, 0, padding);
            // Boxed to an `Integer`, which `onClick` unboxes; any other tag type would throw
            // there.
            tv.setTag(i);
            tv.setOnClickListener(this);
            layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the share call so the dialog is gone when the other app opens.
        dismiss();
        switch ((Integer) v.getTag()) {
            case 0:
                shareWechat(SendMessageToWX.Req.WXSceneSession);
                break;
            case 1:
                shareWechat(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 2:
                shareQQ();
                break;
            case 3:
                shareWeibo();
                break;
        }
    }

    /**
     * `scene` picks a friend chat (session) or the timeline; both share the same webpage message.
     */
    private void shareWechat(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = TITLE;
        msg.description = DESCRIPTION;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Made unique per request with the current time, so each response can be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private void shareQQ() {
        Bundle params = new Bundle();
        // The default type shares a link with a title and summary.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, TITLE);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, DESCRIPTION);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        // The listener only shows a toast; nothing else happens on the result.
        tencent.shareToQQ((Activity) context, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastHandler.shortShowToast(context, "分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                ToastHandler.shortShowToast(context, "分享失败");
            }

            @Override
            public void onCancel() {
                ToastHandler.shortShowToast(context, "分享取消");
            }
        });
    }

    private void shareWeibo() {
        TextObject textObject = new TextObject();
        // Weibo gets plain text only, so the link is put inside the text.
        textObject.text = TITLE + " " + url;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The result is delivered to the activity, not to this dialog.
        weiboShareAPI.sendRequest((Activity) context, request);
    }
}
