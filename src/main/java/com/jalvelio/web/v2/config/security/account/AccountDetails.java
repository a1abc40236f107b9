/*
 * Spring Security User subclass that adds no state. The constructor hands the username, password,
 * four status flags and authorities straight to User, which rejects an empty username or a null
 * password.
 */
package com.jalvelio.web.v2.config.security.account;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class AccountDetails extends User {

    public AccountDetails(String username, String password, boolean enabled, boolean accountNonExpired,
                          boolean credentialsNonExpired, boolean accountNonLocked,
                          Collection<? extends GrantedAuthority> authorities) {
        super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
    }
}
