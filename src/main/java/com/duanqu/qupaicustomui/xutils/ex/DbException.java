package com.duanqu.qupaicustomui.xutils.ex;

/**
 * A database read or write failed.
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
