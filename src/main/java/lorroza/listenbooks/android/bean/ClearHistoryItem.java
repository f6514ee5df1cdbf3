/*
 * Pairs one HisToryItem with an int pos through plain getters and setters; the item is null and
 * pos 0 until set.
 */
package lorroza.listenbooks.android.bean;

/**
 * <pre>
 *     desc   : 清空书籍历史专用
 * </pre>
 */

public class ClearHistoryItem {

    private HisToryItem hisToryItem;

    private int pos;

    public HisToryItem getHisToryItem() {
        return hisToryItem;
    }

    public void setHisToryItem(HisToryItem hisToryItem) {
        this.hisToryItem = hisToryItem;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
