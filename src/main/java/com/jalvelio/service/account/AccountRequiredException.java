/*
 * Thrown by getCredentials when the account id or encryption key is unset.
 */
package com.jalvelio.service.account;

public class AccountRequiredException extends Exception {
}
