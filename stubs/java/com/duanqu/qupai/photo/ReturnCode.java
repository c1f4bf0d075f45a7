// Stand-in for the video SDK's ReturnCode (not served): the answer of PhotoComposeTask.start().
package com.duanqu.qupai.photo;

public enum ReturnCode {
    SUCCESS,
    ERROR_NORMAL,
    ERROR_INVALID,
    ERROR_OVERDUE,
    ERROR_SERVER,
    ERROR_CLOSENETWORK,
    ERROR_LICENSE_SERVICE_NEEDBUY
}
