/*
 * Immutable pair of an account id and its encryption key. AccountSettingsManager.getCredentials
 * builds one only after both values are found.
 */
package com.jalvelio.cloud;

import java.util.UUID;

public class AccountCredentials {

    private final UUID accountId;
    private final String encryptionKey;

    public AccountCredentials(UUID accountId, String encryptionKey) {
        this.accountId = accountId;
        this.encryptionKey = encryptionKey;
    }

    public UUID getAccountId() {
        return accountId;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }
}
