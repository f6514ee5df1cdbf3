/*
 * Bundles one CollectItem with an int pos and an isTop flag, through plain getters and setters;
 * nothing here ties pos to the item or checks it.
 */
package lorroza.listenbooks.android.bean;

/**
 * <pre>
 *     desc   : 清空收藏
 * </pre>
 */

public class ClearCollectItem {
    /**
     * Stays false until setTop is called.
     */
    private boolean isTop = false;
    private CollectItem collectItem;

    private int pos;

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public CollectItem getCollectItem() {
        return collectItem;
    }

    public void setCollectItem(CollectItem collectItem) {
        this.collectItem = collectItem;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
