/*
 * Splits screen setup into separate steps for finding views, loading data, attaching listeners and
 * filling views; each may throw.
 */
package lorroza.listenbooks.android.callback;

/***
 * 初始控件的接口 需要把控件的初始化、数据获取、监听等过程放入不同的方法
 */
public interface ViewInit {

    void initViewFromXML() throws Exception;

    void initData() throws Exception;

    void initListener() throws Exception;

    void fillView() throws Exception;
}
