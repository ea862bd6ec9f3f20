// Stand-in for the Fuel HTTP library (com.github.kittinunf.fuel), which no registry serves at the
// version this app calls. Only the members the app calls, written from its call sites.
package com.github.kittinunf.fuel;

import com.github.kittinunf.fuel.core.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import kotlin.Pair;

public class Fuel {

    /** A GET request to the full url; nothing is sent until responseString is called. */
    public static Request get(String path) {
        return new Request("GET", path, null);
    }

    /** A POST request whose body is the pairs, form-encoded in UTF-8 (a null value is sent empty). */
    public static Request post(String path, List<? extends Pair<String, ?>> parameters) {
        StringBuilder body = new StringBuilder();
        try {
            for (Pair<String, ?> pair : parameters) {
                if (body.length() > 0) {
                    body.append('&');
                }
                Object value = pair.getSecond();
                body.append(URLEncoder.encode(pair.getFirst(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new Request("POST", path, body.toString());
    }
}
