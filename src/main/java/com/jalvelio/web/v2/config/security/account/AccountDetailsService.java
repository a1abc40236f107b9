/*
 * UserDetailsService that OAuth2Config hands to the token endpoints. It builds user details from
 * the credentials stored by AccountSettingsManager, using the account id as the name and the
 * encryption key as the secret, with no authorities. A missing account is reported as
 * UsernameNotFoundException with a localised message.
 */
package com.jalvelio.web.v2.config.security.account;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.common.StringResource;
import com.jalvelio.service.account.AccountRequiredException;
import com.jalvelio.service.account.AccountSettingsManager;

import java.util.Collections;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class AccountDetailsService implements UserDetailsService {

    private final StringResource stringResource;
    private final AccountSettingsManager accountSettingsManager;

    public AccountDetailsService(final StringResource stringResource,
                                    final AccountSettingsManager accountSettingsManager) {

        this.stringResource = stringResource;
        this.accountSettingsManager = accountSettingsManager;
    }

    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {

        try {

            // No authorities are granted, so role-based checks cannot pass for these users.
            List<GrantedAuthority> authorityList = Collections.emptyList();

            final AccountCredentials credentials = accountSettingsManager.getCredentials();

            // The account id is converted with toString, and the four true flags are passed to
            // AccountDetails as given.
            return new AccountDetails(credentials.getAccountId().toString(),
                    credentials.getEncryptionKey(),
                    true, true, true, true, authorityList);
        } catch (final AccountRequiredException e) {

            // Only AccountRequiredException is translated; the message is the
            // "auth.invalid.credentials" string from StringResource.
            throw new UsernameNotFoundException(stringResource.getString("auth.invalid.credentials"));
        }
    }
}
