// Stand-in for the WeChat SDK's WXAPIFactory: there is no WeChat here. Answers come the way WeChat's callback reaches
// the app, on the EventBus: a share carrying a message is taken as done (event.WechatShareEvent(0)); a payment is
// never made (event.WechatEvent(-1), unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.ypy.eventbus.EventBus;

import quasabex.yixu.com.yizugong.event.WechatEvent;
import quasabex.yixu.com.yizugong.event.WechatShareEvent;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    EventBus.getDefault().post(new WechatEvent(-1));
                    return true;
                }
                if (!(req instanceof SendMessageToWX.Req) || ((SendMessageToWX.Req) req).message == null) {
                    return false;
                }
                EventBus.getDefault().post(new WechatShareEvent(0));
                return true;
            }
        };
    }
}
