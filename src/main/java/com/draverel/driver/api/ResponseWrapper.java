/*
 * Pairs an integer code with any payload object; only the code has a getter.
 */
package com.draverel.driver.api;

public class ResponseWrapper {
    public static int DEFAULT_TYPE=1;
    private int code;
    private Object payload;

    public ResponseWrapper(int code, Object payload){
        this.code=code;
        this.payload=payload;
    }

    public int getCode(){
        return code;
    }
}
