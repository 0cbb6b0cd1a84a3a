/*
 * Wraps URLEncoder with UTF-8 fixed, turning its checked encoding exception into an unchecked one
 * and null into an empty string.
 */
package com.lanrarex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUTF8Encoder {
    /** The UTF-8 form encoding of s ("" for null). */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
