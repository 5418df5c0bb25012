package com.evlebex.network.okhttp;

/**
 * Holder of the request parameter type of HttpRequest.
 */
public class OkHttpHelper {

    /**
     * One query parameter, key=value.
     */
    public static class RequestParam {
        private final String key;
        private final String value;

        public RequestParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
