// Stand-in for Fuel's com.github.kittinunf.fuel.core.Handler (see Fuel.java): the callbacks of
// Request.responseString, called on the main thread.
package com.github.kittinunf.fuel.core;

public interface Handler<T> {

    void success(Request request, Response response, T value);

    void failure(Request request, Response response, FuelError error);
}
