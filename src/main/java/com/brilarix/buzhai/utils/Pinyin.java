/*
 * Declares an empty public class with no fields or methods.
 */
package com.brilarix.buzhai.utils;

public class Pinyin {
}
