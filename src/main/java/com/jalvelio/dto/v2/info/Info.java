/*
 * Wraps the optional account for responses. The getter is in MinimumAccountView, so under that
 * view the account is still written, trimmed to id and name.
 */
package com.jalvelio.dto.v2.info;

import com.jalvelio.dto.v2.account.AccountDto;
import com.jalvelio.dto.v2.account.AccountDtoView;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.Optional;

public class Info {

    private final Optional<AccountDto> account;

    public Info(Optional<AccountDto> account) {
        this.account = account;
    }

    @JsonView(AccountDtoView.MinimumAccountView.class)
    public Optional<AccountDto> getAccount() {
        return account;
    }
}
