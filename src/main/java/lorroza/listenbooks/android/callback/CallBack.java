/*
 * Callback reporting success or failure of a named operation with a result object.
 */
package lorroza.listenbooks.android.callback;

/***
 * 一个Callback接口用于成功与失败的回调，可以根据返回内容判断
 */
public interface CallBack {
    void success(String methodName,Object o);
    void fail(String methodName,Object o);
}
