/*
 * Carries the values for one alpha change: an int alpha and a separate float alphaTwo, the
 * current, next and previous image strings, an isNext flag and an int color. All are plain getters
 * and setters with no checks.
 */
package lorroza.listenbooks.android.bean;

public class ChangeAlphaBean {
    private int alpha;
    private float alphaTwo;
    private String img;
    private String nextImg;
    private String preImg;
    /**
     * Exposed as isNext() and setNext(boolean), so the setter name drops the field's is prefix.
     */
    private boolean isNext;
    private int color;

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNextImg() {
        return nextImg;
    }

    public void setNextImg(String nextImg) {
        this.nextImg = nextImg;
    }

    public String getPreImg() {
        return preImg;
    }

    public void setPreImg(String preImg) {
        this.preImg = preImg;
    }

    public boolean isNext() {
        return isNext;
    }

    public void setNext(boolean next) {
        isNext = next;
    }

    public float getAlphaTwo() {
        return alphaTwo;
    }

    public void setAlphaTwo(float alphaTwo) {
        this.alphaTwo = alphaTwo;
    }
}
