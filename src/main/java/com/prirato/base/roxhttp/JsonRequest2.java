package com.prirato.base.roxhttp;

public class JsonRequest2 {

    public static class RequestHelper {

        public enum Method {
            GET, POST
        }
    }
}
