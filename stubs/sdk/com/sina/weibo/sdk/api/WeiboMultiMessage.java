// Stand-in for the Weibo SDK's WeiboMultiMessage: a shared message (its text part).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
