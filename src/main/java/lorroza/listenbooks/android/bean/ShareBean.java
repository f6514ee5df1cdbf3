/*
 * Holds what is needed to share a book or one of its chapters: a title, an image, a QR code image
 * and the ids. Instances are filled through either constructor or the setters and read back
 * through the getters, and nothing is computed.
 */
package lorroza.listenbooks.android.bean;

public class ShareBean {

    private String share_title;
    private String img;
    // 二维码
    private String qrCode_img;
    private int book_id;
    private int chapter_id;

    public ShareBean() {
    }

    /**
     * Leaves chapter_id at its int default of 0, so a bean built here carries only the book id.
     */
    public ShareBean(String share_title, String img, String qrCode_img, int book_id) {
        this.share_title = share_title;
        this.img = img;
        this.qrCode_img = qrCode_img;
        this.book_id = book_id;
    }

    public ShareBean(String share_title, String img, String qrCode_img, int book_id, int chapter_id) {
        this.share_title = share_title;
        this.img = img;
        this.qrCode_img = qrCode_img;
        this.book_id = book_id;
        this.chapter_id = chapter_id;
    }

    public String getQrCode_img() {
        return qrCode_img;
    }

    public void setQrCode_img(String qrCode_img) {
        this.qrCode_img = qrCode_img;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
