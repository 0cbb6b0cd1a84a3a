/*
 * Removes every plain space character from a string; tabs and other whitespace stay.
 */
package com.evdavex.apptrailers;

public class Util {
    public static String removeSpaces(String s) {
        return s.replace(" ", "");
    }
}
