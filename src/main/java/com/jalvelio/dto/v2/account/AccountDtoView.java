/*
 * Holds marker interfaces that name Jackson views for account output.
 */
package com.jalvelio.dto.v2.account;

public class AccountDtoView {

    public interface MinimumAccountView {
    }
}
