/*
 * Declares an empty TomViewUtils class with no members.
 */
package com.norvavel.xiamentaxi.tom;

public class TomViewUtils {

}
