/*
 * Pairs a RadioBean.ListsBean, stored in a field named hisToryItem, with an int pos; both use
 * plain accessors and start as null and 0.
 */
package lorroza.listenbooks.android.bean;

public class ClearHistoryRadioItem {
    private RadioBean.ListsBean hisToryItem;

    private int pos;

    public RadioBean.ListsBean getHisToryItem() {
        return hisToryItem;
    }

    public void setHisToryItem(RadioBean.ListsBean hisToryItem) {
        this.hisToryItem = hisToryItem;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
