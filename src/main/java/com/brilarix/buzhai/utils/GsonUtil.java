/*
 * Declares a utility class that has no fields or methods.
 */
package com.brilarix.buzhai.utils;

public class GsonUtil {
}
