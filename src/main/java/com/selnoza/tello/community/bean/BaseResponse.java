/*
 * Generic response envelope that pairs a status, defaulting to 1, with a tips message, a typed
 * data payload and an optional exception; toString prints all four.
 */
package com.selnoza.tello.community.bean;

public class BaseResponse<T> {
    public int status = 1;
    public String tips;
    public T data;
    public Exception exp;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "status=" + status +
                ", tips='" + tips + '\'' +
                ", data=" + data +
                ", exp=" + exp +
                '}';
    }
}
