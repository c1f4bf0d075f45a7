/*
 * Generic response envelope: a status code, a payload of type T and a message.
 */
package com.jalmelio.authlib.entity;

public class ApiResultEntity<T> {
    public int code;
    public T data;
    public String message;
}
