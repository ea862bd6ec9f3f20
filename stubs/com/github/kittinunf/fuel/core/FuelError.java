// Stand-in for Fuel's com.github.kittinunf.fuel.core.FuelError (see Fuel.java): why a request
// failed, a non-2xx status or the exception it raised.
package com.github.kittinunf.fuel.core;

public class FuelError extends Exception {

    public FuelError(String message, Throwable cause) {
        super(message, cause);
    }
}
