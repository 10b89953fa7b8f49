/*
 * Holds the HTTP method enum whose names JsonRequestHelper passes to setRequestMethod.
 */
package com.prirato.base.roxhttp;

public class JsonRequest {

    public static class RequestHelper {

        public enum Method {
            GET, POST
        }
    }
}
