/*
 * Registers the stateless singletons that the web and security configuration inject, each built
 * without arguments.
 */
package com.jalvelio.web.v2.config;

import com.jalvelio.common.StringResource;
import com.jalvelio.service.account.AccountSettingsManager;
import com.jalvelio.validation.ValidateHostHeaderRequestInterceptor;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

@Configuration
public class BeansConfig {

    @Bean
    public ObjectMapper objectMapper() {
        // Spring's builder applies its defaults, including turning default view inclusion off, so
        // JsonView filtering drops getters that carry no view.
        return Jackson2ObjectMapperBuilder.json().build();
    }

    @Bean
    public StringResource stringResource() {
        return new StringResource();
    }

    @Bean
    public AccountSettingsManager accountSettingsManager() {
        // One shared instance is enough because it holds no state and rereads the settings file on
        // each call.
        return new AccountSettingsManager();
    }

    @Bean
    public ValidateHostHeaderRequestInterceptor validateHostHeaderRequestInterceptor() {
        return new ValidateHostHeaderRequestInterceptor();
    }
}
