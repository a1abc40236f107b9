/*
 * Authentication token that carries a UserPrincipal and is marked authenticated in its
 * constructor, so building one asserts the account is already verified. AuthorisedWebConfig reads
 * the account id from such a principal.
 */
package com.jalvelio.web.v2.config.security.account;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class AccountAuthenticationToken extends AbstractAuthenticationToken {

    /**
     * Typed as UserPrincipal, so getPrincipal always returns null or a UserPrincipal.
     */
    private UserPrincipal principal;
    private Object credentials;

    public AccountAuthenticationToken(UserPrincipal principal, Object credentials, Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        super.setAuthenticated(true);
        this.principal = principal;
        this.credentials = credentials;
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
