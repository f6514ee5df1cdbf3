/*
 * A carousel line holding its text and a user name, both set by the single constructor. Only the
 * title can be changed later; the name stays as constructed.
 */
package lorroza.listenbooks.android.bean;

/**
 * 邀请页轮播的一行文字：title 为内容，name 为用户名（规则行为空）。
 */
public class TitleLoopBean {
    private String title;
    private String name;

    public TitleLoopBean(String title, String name) {
        this.title = title;
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }
}
