/*
 * Names the ways conditions can be joined: AND, OR, NOT or none.
 */
package com.duanqu.qupaicustomui.dao.local.client;

public enum ConditionRelation {

    AND,
    OR,
    NOT,
    NONE;
}
