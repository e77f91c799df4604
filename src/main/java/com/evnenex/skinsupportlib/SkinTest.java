/*
 * Holds one static method, echo, whose body is empty.
 */
package com.evnenex.skinsupportlib;

public class SkinTest {
    public static void echo() {
    }

}
