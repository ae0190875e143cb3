// Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat (register, send a request).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
