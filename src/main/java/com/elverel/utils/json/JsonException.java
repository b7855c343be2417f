package com.elverel.utils.json;

/**
 * Thrown when an object cannot be serialized to or deserialized from a Json string.
 */
public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }
}
