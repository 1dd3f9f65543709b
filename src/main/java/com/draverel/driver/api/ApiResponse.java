package com.draverel.driver.api;

import com.draverel.driver.api2.RideCallback;

import org.json.JSONObject;

/**
 * Carries a status code, the raw JSON, a parsed payload and the callback to notify.
 */
public class ApiResponse {
    private JSONObject json;
    private Object payload;
    private RideCallback handler;
    private int code;

    public ApiResponse(JSONObject json, Object payload, int code, RideCallback handler){
        this.json=json;
        this.payload=payload;
        this.code=code;
        this.handler=handler;
    }

    public ApiResponse(){}

    /**
     * Only the code is set; json, payload and handler stay null.
     */
    public static ApiResponse withCode(int statusCode){
        ApiResponse apiResponse=new ApiResponse();
        apiResponse.code=statusCode;
        return apiResponse;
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
     * Two responses are equal whenever their codes match; json, payload and handler are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof ApiResponse && ((ApiResponse) o).getCode() == code;
    }
}
