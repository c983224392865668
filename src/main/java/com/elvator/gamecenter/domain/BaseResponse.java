/*
 * Generic server answer. PublicVM builds one itself for errors, and Gson fills one from JSON
 * otherwise.
 */
package com.elvator.gamecenter.domain;

/**
 * Answer of the account server: a code, a message and the payload.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    /**
     * Gson can use this no-argument constructor and then set the fields by reflection, since there
     * are no setters.
     */
    public BaseResponse() {
    }

    public BaseResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
