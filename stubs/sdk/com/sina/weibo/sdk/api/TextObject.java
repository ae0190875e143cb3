// Stand-in for the Weibo SDK's TextObject: text shared to Weibo.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
