/*
 * Empty class with no fields or methods of its own.
 */
package com.brilarix.buzhai.entity;

public class ListBase {
}
