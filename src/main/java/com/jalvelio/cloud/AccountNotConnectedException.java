/*
 * Checked exception without a message; tests expect it when no account is connected.
 */
package com.jalvelio.cloud;

public class AccountNotConnectedException extends Exception {
}
