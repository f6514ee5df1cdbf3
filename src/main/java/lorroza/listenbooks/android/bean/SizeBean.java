/*
 * Mutable pair of a list type code and that list's item count; both are 0 until the setters are
 * called.
 */
package lorroza.listenbooks.android.bean;

/**
 * 列表条数上报（EventBus）。type：0 书籍收藏，1 电台收藏，2 书籍历史，3 电台历史。
 */
public class SizeBean {
    private int type;
    private int size;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
