/*
 * Serves GET /hello with a minimal account summary. It reads AccountInfo from the settings
 * manager, maps it to an AccountDto with only the id and name filled, and wraps that in Info. The
 * JsonView annotation limits serialization to the fields of MinimumAccountView.
 */
package com.jalvelio.web.v2.hello;

import com.jalvelio.account.AccountInfo;
import com.jalvelio.cloud.AccountNotConnectedException;
import com.jalvelio.dto.v2.account.AccountDto;
import com.jalvelio.dto.v2.account.AccountDtoView;
import com.jalvelio.dto.v2.info.Info;
import com.jalvelio.service.account.AccountSettingsManager;
import com.fasterxml.jackson.annotation.JsonView;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hello")
public class HelloController {

    private final AccountSettingsManager accountSettingsManager;

    @Autowired
    public HelloController(AccountSettingsManager accountSettingsManager) {
        this.accountSettingsManager = accountSettingsManager;
    }

    @JsonView(AccountDtoView.MinimumAccountView.class)
    @GetMapping
    public Info getBasicAccountInfo() throws AccountNotConnectedException {
        AccountInfo info = accountSettingsManager.getAccountInfo();
        return new Info(getAccountInfo(info));
    }

    private Optional<AccountDto> getAccountInfo(AccountInfo info) throws AccountNotConnectedException {
        // With no account id, AccountNotConnectedException propagates out of the endpoint instead
        // of producing an empty result.
        UUID accountId = info.getAccountId().orElseThrow(AccountNotConnectedException::new);
        Optional<String> name = info.getAccountName();
        // The returned Optional is always present. A missing name becomes "", the other fields are
        // fixed as blank, empty or 0, and the Instant is taken fresh on each call.
        return Optional.of(
                new AccountDto(accountId.toString(), "", name.orElse(""), "", Optional.empty(), 0L, Instant.now()));
    }

}
