package com.duanqu.qupaicustomui.editor.custom.mxdownload;

import com.duanqu.qupaicustomui.xutils.common.Callback;

/**
 * Every callback is a no-op by default, so subclasses override only the events they need; result
 * and userTag are set by the caller.
 */
public abstract class RequestCallBack<T> {

    protected Object userTag;
    private T  result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public  void onStarted() {
    }

    public void onLoading(long total, long current) {
    }

    public  void onSuccess(T t) {
    }

    /**
     *
     * @param e 异常
     * @param isOnCallback 是否是在回调方法中抛出的异常
     */
    public  void onError(Throwable e, boolean isOnCallback) {
    }

    public void onCancelled(Callback.CancelledException cex) {

    }

    public void onWaiting() {
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
