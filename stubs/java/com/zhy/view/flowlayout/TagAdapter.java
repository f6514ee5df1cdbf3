// Stand-in for the unserved FlowLayout library: supplies the tag views of a TagFlowLayout from a list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Keeps the given list itself (not a copy): after changing it, call notifyDataChanged so the
 * TagFlowLayout rebuilds its tags.
 */
public abstract class TagAdapter<T> {
    private final List<T> datas;
    private TagFlowLayout host;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (host != null) {
            host.changeAdapter();
        }
    }

    void setHost(TagFlowLayout host) {
        this.host = host;
    }
}
