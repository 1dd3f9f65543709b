/*
 * Bundles one API call for later dispatch: the request code, a JSON body or payload object, and
 * the RideCallback to notify. There are no setters, so the fields are fixed once a constructor or
 * withCode returns.
 */
package com.draverel.driver.api;

import com.draverel.driver.api2.RideCallback;

import org.json.JSONObject;

/**
 * Carries a request code, the raw JSON, a parsed payload and the callback to notify.
 */
public class ApiRequest {
    private JSONObject json;
    private Object payload;
    private RideCallback handler;
    private int code;

    public ApiRequest(JSONObject json, Object payload, int code, RideCallback handler){
        this.json=json;
        this.payload=payload;
        this.code=code;
        this.handler=handler;
    }

    /**
     * Leaves code at 0 and every reference null.
     */
    public ApiRequest(){}

    /**
     * Only the code is set; json, payload and handler stay null.
     */
    public static ApiRequest withCode(int requestCode){
        ApiRequest apiRequest=new ApiRequest();
        apiRequest.code=requestCode;
        return apiRequest;
    }

    public RideCallback getHandler() {
        return handler;
    }

    public Object getPayload(){
        return payload;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Two requests are equal whenever their codes match; json, payload and handler are ignored.
     */
    @Override
    public boolean equals(Object o) {
        // Requests with the same code match in list operations such as contains or remove, even
        // when their bodies differ.
        return o != null && o instanceof ApiRequest && ((ApiRequest) o).getCode() == code;
    }
}
