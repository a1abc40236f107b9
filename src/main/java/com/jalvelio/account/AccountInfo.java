/*
 * Holds an account's id and name. Either may be null, and each getter wraps its value in an
 * Optional that is empty in that case.
 */
package com.jalvelio.account;

import java.util.Optional;
import java.util.UUID;

public class AccountInfo {

    private final UUID accountId;
    private final String accountName;

    public AccountInfo(UUID accountId, String accountName) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    public Optional<UUID> getAccountId() {
        return Optional.ofNullable(accountId);
    }

    public Optional<String> getAccountName() {
        return Optional.ofNullable(accountName);
    }
}
