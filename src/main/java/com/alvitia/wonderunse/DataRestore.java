/*
 * Declares a class with no fields or methods.
 */
package com.alvitia.wonderunse;

public class DataRestore {
}
