package com.duanqu.qupaicustomui.xutils.common;

/**
 * Callback types of the download and request code.
 */
public interface Callback {

    /** A task ended because it was cancelled. */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
