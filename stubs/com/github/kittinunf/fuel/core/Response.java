// Stand-in for Fuel's com.github.kittinunf.fuel.core.Response (see Fuel.java): the status and body
// of a finished request (status -1 when no answer came).
package com.github.kittinunf.fuel.core;

public class Response {

    public final String url;
    public final int statusCode;
    public final String responseMessage;
    public final byte[] data;

    public Response(String url, int statusCode, String responseMessage, byte[] data) {
        this.url = url;
        this.statusCode = statusCode;
        this.responseMessage = responseMessage;
        this.data = data;
    }

    @Override
    public String toString() {
        return "<-- " + statusCode + " " + responseMessage + " (" + url + "), " + data.length + " bytes";
    }
}
