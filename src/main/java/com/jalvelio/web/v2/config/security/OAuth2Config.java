/*
 * Sets up an OAuth2 authorization server whose codes and tokens live in memory, so they are lost
 * on restart. One client is registered and may use only the refresh_token grant and a custom
 * "account" grant. The token endpoint uses a composite granter that tries the framework's default
 * granter and then AccountPasswordGranter, which serves the "account" grant; user lookups for
 * tokens go through AccountDetailsService. The check_token endpoint requires an authenticated
 * caller.
 */
package com.jalvelio.web.v2.config.security;

import com.jalvelio.common.StringResource;
import com.jalvelio.service.account.AccountSettingsManager;
import com.jalvelio.web.v2.config.security.account.AccountDetailsService;
import com.jalvelio.web.v2.config.security.oauth.AccountPasswordGranter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.CompositeTokenGranter;
import org.springframework.security.oauth2.provider.TokenGranter;
import org.springframework.security.oauth2.provider.code.AuthorizationCodeServices;
import org.springframework.security.oauth2.provider.code.InMemoryAuthorizationCodeServices;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

@Configuration
@EnableAuthorizationServer
public class OAuth2Config extends AuthorizationServerConfigurerAdapter {

    /**
     * RESOURCE_ID must match the id set in WebAppResourceServerConfig, or tokens issued here are
     * rejected by that resource server.
     */
    public static final String CLIENT_ID = "REDSTORBACKUPWEBCLIENT";
    public static final String RESOURCE_ID = "REDSTORPRO";

    @Autowired
    private AuthenticationManager authenticationManager;
    @Autowired
    private AccountSettingsManager accountSettingsManager;
    @Autowired
    private StringResource strRes;

    @Bean
    protected AuthorizationCodeServices authorizationCodeServices() {
        return new InMemoryAuthorizationCodeServices();
    }

    @Bean
    protected InMemoryTokenStore tokenStore() {

        return new InMemoryTokenStore();
    }

    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) throws Exception {

        // Without this, check_token would use the framework default, which denies every request.
        security.checkTokenAccess("isAuthenticated()");
    }

    /**
     * Access tokens last 60*60 = 3600 seconds (one hour) and refresh tokens 24*60*60 = 86400
     * seconds (one day).
     */
    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {

        /*
        * NOTE: Access is restricted to one registered client only. An 'account' grant must exist in
        *       order to obtain a token.
        * */
        clients.inMemory()

                .withClient(CLIENT_ID)
                .authorizedGrantTypes("refresh_token", "account")
                .scopes("read", "trust")
                .accessTokenValiditySeconds(60*60)
                .refreshTokenValiditySeconds(24*60*60)
                .resourceIds(RESOURCE_ID);
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {

        // Order matters: tokenGranter(endpoints) reads the token services and default granter from
        // the configurer, so the authentication manager, code services and token store are set
        // before it is called.
        endpoints
                .authenticationManager(authenticationManager)
                .authorizationCodeServices(authorizationCodeServices())
                .tokenStore(tokenStore())
                .tokenGranter(tokenGranter(endpoints))
                .userDetailsService(new AccountDetailsService(strRes, accountSettingsManager));
    }

    /**
     * CompositeTokenGranter asks each granter in turn and returns the first token produced, so
     * grant_type=account is answered by AccountPasswordGranter and refresh_token by the default
     * granter.
     */
    private TokenGranter tokenGranter(final AuthorizationServerEndpointsConfigurer endpoints) {

        // Copied into an ArrayList because singletonList is immutable and add would throw
        // UnsupportedOperationException.
        List<TokenGranter> granters = new ArrayList<>(Collections.singletonList(endpoints.getTokenGranter()));

        // The "account" grant type must match the one authorised for the client in
        // configure(clients), or token requests using it are refused.
        granters.add(new AccountPasswordGranter(strRes, endpoints.getTokenServices(), endpoints.getClientDetailsService(),
                endpoints.getOAuth2RequestFactory(), "account", accountSettingsManager));

        return new CompositeTokenGranter(granters);
    }
}
