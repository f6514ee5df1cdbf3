/*
 * Same shape as ClearCollectItem but wraps a RadioBean.ListsBean: the entry, an int pos and an
 * isTop flag that starts false, all set and read through plain accessors with no checks.
 */
package lorroza.listenbooks.android.bean;

public class ClearCollectRadioItem {
    private boolean isTop = false;
    private RadioBean.ListsBean listsBean;
    private int pos;

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public RadioBean.ListsBean getListsBean() {
        return listsBean;
    }

    public void setListsBean(RadioBean.ListsBean listsBean) {
        this.listsBean = listsBean;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
