/*
 * Fixed set of ten operator constants, from EQ to NOTIN, that a condition can name.
 */
package com.duanqu.qupaicustomui.dao.local.client;

/**
 * Built-in conditions.
 */
public enum Conditions {
    EQ,
    BETWEEN,
    GE,
    GT,
    LE,
    LIKE,
    LT,
    NE,
    IN,
    NOTIN
}
