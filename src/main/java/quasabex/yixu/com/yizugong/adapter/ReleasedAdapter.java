/*
 * Adds nothing to MessAdapter; it only forwards the list and context to the parent, where all
 * display code lives.
 */
package quasabex.yixu.com.yizugong.adapter;

import android.content.Context;

import quasabex.yixu.com.yizugong.bean.MessageBean;

import java.util.List;

/**
 * 发布页的列表：图标、标题和说明，点击由ListView的OnItemClickListener处理。
 */
public class ReleasedAdapter extends MessAdapter {

    public ReleasedAdapter(List<MessageBean> msgs, Context context) {
        super(msgs, context);
    }
}
