/*
 * Defines two public string constants, each valued as its own name in lowercase.
 */
package com.evnenex.skinsupportlib;

public class Constants {
    public final static String APPLICATION_NAME = "application_name";
    public final static String APPLICATION_TYPE = "application_type";
}
