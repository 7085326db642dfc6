package com.allaren.alchemy.network.model;

/**
 * A response body kept as its raw text, unparsed.
 */
public class StringResponse {

    private final String string;

    public StringResponse(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
