/*
 * Turns on Spring Security and builds the manager that checks account sign-ins. A DAO provider
 * fetches the user from AccountDetailsService, which is given the string bundle and settings
 * reader. It then compares the submitted secret with the stored one through a pass-through
 * encoder, so the two must match as plain text.
 */
package com.jalvelio.web.v2.config.security;

import com.jalvelio.common.StringResource;
import com.jalvelio.service.account.AccountSettingsManager;
import com.jalvelio.web.v2.config.security.account.AccountDetailsService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig {

    /*
    * NOTE: the web client REDSTORBACKUPWEBCLIENT has no secret, so secrets are compared as they are.
    * */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return NoOpPasswordEncoder.getInstance();
    }

    @Bean
    public AuthenticationManager authenticationManager(StringResource strRes, AccountSettingsManager accountSettingsManager) {

        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(new AccountDetailsService(strRes, accountSettingsManager));
        // This call goes through the @Configuration proxy, so the provider receives the same
        // singleton encoder bean.
        provider.setPasswordEncoder(passwordEncoder());
        // With a single provider there is no fallback, so a failure there fails the
        // authentication.
        return new ProviderManager(provider);
    }
}
