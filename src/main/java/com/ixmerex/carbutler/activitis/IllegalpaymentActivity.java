/*
 * An empty class with no members, fields or behaviour.
 */
package com.ixmerex.carbutler.activitis;

public class IllegalpaymentActivity {
}
