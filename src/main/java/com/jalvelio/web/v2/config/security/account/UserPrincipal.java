/*
 * Mutable Principal whose name is the account id; it stays null until setAccountId is called.
 */
package com.jalvelio.web.v2.config.security.account;

import java.security.Principal;

public class UserPrincipal implements Principal {

    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String getName() {
        return accountId;
    }
}
