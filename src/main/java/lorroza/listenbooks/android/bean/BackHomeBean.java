/*
 * Holds three independent int values, selectPos, radio and history, each read and written through
 * a plain getter and setter and each 0 until set.
 */
package lorroza.listenbooks.android.bean;

public class BackHomeBean {
    private int selectPos;
    private int radio;
    private int history;

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }
}
