/*
 * Outcome holder. The two-argument constructor sets the result flag and payload, while the
 * error-code constructor forces result to false and leaves data null.
 */
package com.selnoza.tello.community.bean;

public class ResultModel {

    public boolean result;
    public String resultCode;

    public Object data;

    public ResultModel() {
    }

    public ResultModel(boolean result, Object data) {
        this.result = result;
        this.data = data;
    }

    public ResultModel(String errorCode) {
        this.result = false;
        this.resultCode = errorCode;
    }
}
