/*
 * Immutable account summary written as JSON. Only the id and name getters carry
 * MinimumAccountView. Under that view, a mapper from Jackson2ObjectMapperBuilder (which turns
 * default view inclusion off) drops every getter without the annotation, so only those two fields
 * appear. Without a view, all fields are written.
 */
package com.jalvelio.dto.v2.account;

import com.fasterxml.jackson.annotation.JsonView;

import java.time.Instant;
import java.util.Optional;

public class AccountDto {

    private final String accountId;
    private final String email;
    private final String accountName;
    private final String plan;
    /**
     * May be empty, unlike storageUsed, which is a primitive and always holds a number.
     */
    private final Optional<Long> storageQuota;
    private final long storageUsed;
    private final Instant lastSeen;

    public AccountDto(String accountId, String email, String accountName, String plan,
                      Optional<Long> storageQuota, long storageUsed, Instant lastSeen) {
        this.accountId = accountId;
        this.email = email;
        this.accountName = accountName;
        this.plan = plan;
        this.storageQuota = storageQuota;
        this.storageUsed = storageUsed;
        this.lastSeen = lastSeen;
    }

    /**
     * Tagged with the minimum view so the id survives view-filtered output.
     */
    @JsonView(AccountDtoView.MinimumAccountView.class)
    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    @JsonView(AccountDtoView.MinimumAccountView.class)
    public String getAccountName() {
        return accountName;
    }

    public String getPlan() {
        return plan;
    }

    public Optional<Long> getStorageQuota() {
        return storageQuota;
    }

    public long getStorageUsed() {
        return storageUsed;
    }

    public Instant getLastSeen() {
        return lastSeen;
    }
}
