/*
 * Holds shared constants: a charset name and status suffixes that each begin with a space.
 */
package com.elverel.utils;

public class Defaults {
    public static final String CHARSET = "UTF-8";
    public static final String IS_ALIVE = " is alive";
    public static final String IS_BUSY = " is busy";
    public static final String IS_UNLICENSED = " is unlicensed";
    public static final String IS_STARTING = " is starting";
}
