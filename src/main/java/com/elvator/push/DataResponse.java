package com.elvator.push;

/**
 * A server reply that also carries a data object.
 */
public class DataResponse<T> extends ApiResponse {
    /**
     * Null until setData runs; T is chosen per reply type.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
