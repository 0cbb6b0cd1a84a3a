/*
 * Declares an empty public class with no fields, methods or constructor.
 */
package com.evdavex.apptrailers;

@SuppressWarnings("unused")
public class DataBindingInfo {
}
