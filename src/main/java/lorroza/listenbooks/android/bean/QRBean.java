/*
 * Holds the invite QR image, the share text and a book list to display, all replaceable through
 * setters. Each book carries an image, a name and an author.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 邀请二维码（voiceduser_inviteQRcode）：二维码图片、分享文字和随机展示的书。
 */
public class QRBean extends BaseResponse {

    private String img;
    private String share_title;
    /**
     * Starts empty, but setBook_list can store null, after which getBook_list returns null.
     */
    private List<BookListBean> book_list = new ArrayList<>();

    public String getImg() {
        return img;
    }

    /**
     * Setters overwrite in place, so any screen holding this instance sees the new image and share
     * text.
     */
    public void setImg(String img) {
        this.img = img;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    public void setBook_list(List<BookListBean> book_list) {
        this.book_list = book_list;
    }

    /**
     * author_name alone lacks a setter, so it can be read but not changed from outside.
     */
    public static class BookListBean implements Serializable {
        private String book_image;
        private String book_name;
        private String author_name;

        public String getBook_image() {
            return book_image;
        }

        public void setBook_image(String book_image) {
            this.book_image = book_image;
        }

        public String getBook_name() {
            return book_name;
        }

        public void setBook_name(String book_name) {
            this.book_name = book_name;
        }

        public String getAuthor_name() {
            return author_name;
        }
    }
}
