/*
 * Issues OAuth2 tokens for a custom grant type by checking the request parameters "accountId" and
 * "encryptionKey" against the account credentials held by AccountSettingsManager.
 * AbstractTokenGranter handles the token request and calls getOAuth2Authentication, which this
 * class overrides to check those parameters and build the authenticated user. Missing parameters
 * raise InvalidGrantException. A mismatch, or a failure to get credentials, raises
 * BadCredentialsException.
 */
package com.jalvelio.web.v2.config.security.oauth;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.common.StringResource;
import com.jalvelio.service.account.AccountRequiredException;
import com.jalvelio.service.account.AccountSettingsManager;
import com.jalvelio.web.v2.config.security.account.AccountAuthenticationToken;
import com.jalvelio.web.v2.config.security.account.UserPrincipal;

import java.util.Map;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.token.AbstractTokenGranter;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;

public class AccountPasswordGranter extends AbstractTokenGranter {

    private final StringResource strRes;
    private AccountSettingsManager accountSettingsManager;

    public AccountPasswordGranter(
            StringResource strRes,
            AuthorizationServerTokenServices tokenServices,
            ClientDetailsService clientDetailsService,
            OAuth2RequestFactory requestFactory,
            String grantType,
            AccountSettingsManager accountSettingsManager) {
        // The grantType passed here is the grant_type value this granter answers to.
        super(tokenServices, clientDetailsService, requestFactory, grantType);
        this.strRes = strRes;
        this.accountSettingsManager = accountSettingsManager;
    }

    @Override
    protected OAuth2Authentication getOAuth2Authentication(ClientDetails client, TokenRequest tokenRequest) {
        Map<String, String> params = tokenRequest.getRequestParameters();
        // Both keys must be present, but only the keys are checked here. A key sent without a
        // value reaches the comparison as null, and equalsIgnoreCase(null) then fails as bad
        // credentials.
        if (!params.containsKey("accountId") || !params.containsKey("encryptionKey")) {
            throw new InvalidGrantException(strRes.getString("auth.invalid.parameters"));
        }
        String accountId = params.get("accountId");
        String encryptionKey = params.get("encryptionKey");

        try {
            AccountCredentials credentials = accountSettingsManager.getCredentials();
            // The comparison ignores case, so an account id sent in upper-case hex matches the
            // lower-case UUID.toString form, and the same holds for the key.
            if (!credentials.getAccountId().toString().equalsIgnoreCase(accountId)
             || !credentials.getEncryptionKey().equalsIgnoreCase(encryptionKey)) {
                throw new BadCredentialsException(strRes.getString("auth.invalid.credentials"));
            }

            UserPrincipal userPrincipal = new UserPrincipal();
            userPrincipal.setAccountId(credentials.getAccountId().toString());
            // The authorities come from the OAuth client, not from the account, and the stored
            // encryption key becomes the token's credentials.
            Authentication user =
                    new AccountAuthenticationToken(userPrincipal, credentials.getEncryptionKey(), client.getAuthorities());
            return new OAuth2Authentication(tokenRequest.createOAuth2Request(client), user);
        } catch (AccountRequiredException e) {
            throw new BadCredentialsException(strRes.getString("auth.invalid.credentials"));
        }
    }
}
