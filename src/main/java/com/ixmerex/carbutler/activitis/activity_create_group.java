/*
 * Declares an empty class with no fields or methods.
 */
package com.ixmerex.carbutler.activitis;

public class activity_create_group {
}
