package com.duanqu.qupaicustomui.dao.bean;

/**
 * Links a sticker resource to the resource it belongs with.
 */
public class ResourceCorrespondence {
    public long id;
    public long resourceId;
}
