package com.elvator.push;

/**
 * A server reply: a code (200 is success) and a result text that can be spoken.
 */
public class ApiResponse {
    private int code;
    private String result;

    /**
     * Until the setters run, code is 0, which is not the success code 200, and result is null.
     */
    public ApiResponse() {
    }

    public ApiResponse(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
