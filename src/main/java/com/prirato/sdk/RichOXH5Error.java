/*
 * An unchangeable error value made of a numeric code and a message. It can only be built through
 * the static factories, since the constructor is private.
 */
package com.prirato.sdk;

/** Why a scene failed: a kind (code) and its detail. */
public class RichOXH5Error {
    public static final int CODE_INVALID_PARAMS = 1000;
    /**
     * No named factory uses this code, so a load error is built only through fromCode.
     */
    public static final int CODE_LOAD_ERROR = 2000;
    public static final int CODE_RENDER_ERROR = 3000;
    public static final int CODE_INTERNAL_ERROR = 4000;

    private final int code;
    private final String message;

    private RichOXH5Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static RichOXH5Error INVALID_PARAMS(String message) {
        return new RichOXH5Error(CODE_INVALID_PARAMS, message);
    }

    public static RichOXH5Error RENDER_ERROR(String message) {
        return new RichOXH5Error(CODE_RENDER_ERROR, message);
    }

    public static RichOXH5Error INTERNAL_ERROR(String message) {
        return new RichOXH5Error(CODE_INTERNAL_ERROR, message);
    }

    /**
     * Accepts any code as given, including ones outside the four constants, with no check.
     */
    public static RichOXH5Error fromCode(int code, String message) {
        return new RichOXH5Error(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: code 1000 with message x prints RichOXH5Error{1000, x}.
        return "RichOXH5Error{" + code + ", " + message + "}";
    }
}
