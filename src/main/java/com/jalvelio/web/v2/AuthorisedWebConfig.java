/*
 * Configures Spring MVC for the authorised web API by overriding WebMvcConfigurationSupport hooks.
 * JSON and XML converters and content negotiation are delegated to WebConfigurer, so the injected
 * ObjectMapper drives JSON output. Two interceptors run in registration order: host header
 * validation first, then one that tags each request with a transaction id and, for a logged-in
 * account, its account id as request attributes. It also serves api.html from the classpath and
 * adds BackupTypeEnumConverter to the conversion service used for binding.
 */
package com.jalvelio.web.v2;

import com.jalvelio.dto.tasks.BackupTypeEnumConverter;
import com.jalvelio.validation.ValidateHostHeaderRequestInterceptor;
import com.jalvelio.web.v2.config.WebConfigurer;
import com.jalvelio.web.v2.config.security.account.UserPrincipal;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

@Configuration
@ComponentScan(basePackageClasses = AuthorisedWebConfig.class)
public class AuthorisedWebConfig extends WebMvcConfigurationSupport {

    /**
     * Used both as the request and response header name and as the request attribute key, so
     * handlers read the id with request.getAttribute under the same name.
     */
    private static final String HEADER_TRANSACTION_ID = "X-Trans-Id";
    /**
     * Only ever set as a request attribute here, never written to the response.
     */
    private static final String HEADER_ACCOUNT_ID = "X-Account-Id";

    /**
     * Injected mapper that WebConfigurer installs on the Jackson converter, replacing the mapper
     * that converter would otherwise use.
     */
    private final ObjectMapper objectMapper;

    private final HandlerInterceptor validateHostHeaderRequestInterceptor;

    @Autowired
    public AuthorisedWebConfig(ObjectMapper objectMapper, ValidateHostHeaderRequestInterceptor validateHostHeaderRequestInterceptor) {

        this.objectMapper = objectMapper;
        this.validateHostHeaderRequestInterceptor = validateHostHeaderRequestInterceptor;
    }

    @Override
    protected void configureMessageConverters(List<HttpMessageConverter<?>> converters) {

        // Defaults must be added first: WebConfigurer searches this list for the Jackson and JAXB2
        // converters and throws IllegalStateException if either is absent.
        addDefaultHttpMessageConverters(converters);
        WebConfigurer.configureMessageConverters(converters, objectMapper);
    }


    @Override
    protected void addInterceptors(InterceptorRegistry registry) {

        // Registered before the transaction-id interceptor, so if it returns false from preHandle
        // the second one does not run.
        registry.addInterceptor(validateHostHeaderRequestInterceptor);

        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

                // A caller-supplied id is reused so one id follows the request across services;
                // only a missing header gets a fresh random UUID.
                String transactionId = request.getHeader(HEADER_TRANSACTION_ID);

                if (transactionId == null) {

                    transactionId = UUID.randomUUID().toString();
                }

                request.setAttribute(HEADER_TRANSACTION_ID, transactionId);
                // The echoed value is form-encoded with URLEncoder, e.g. "a b" comes back as
                // "a+b", while the request attribute keeps the raw value.
                response.setHeader(HEADER_TRANSACTION_ID, URLEncoder.encode(transactionId, "UTF-8"));

                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                // Anonymous tokens are skipped, and only a UserPrincipal principal yields an
                // account id; otherwise the attribute stays unset and handlers get null.
                if ((authentication != null) && (!(authentication instanceof AnonymousAuthenticationToken))) {

                    Object principal = authentication.getPrincipal();

                    if (principal instanceof UserPrincipal) {

                        request.setAttribute(HEADER_ACCOUNT_ID, ((UserPrincipal) principal).getAccountId());
                    }
                }

                // Always true, so this interceptor tags requests but never stops one.
                return true;
            }
        });
    }

    @Override
    protected void addResourceHandlers(ResourceHandlerRegistry registry) {

        // WebAppResourceServerConfig lets GET /api.html through without authentication, so this
        // page is reachable before login.
        registry.addResourceHandler("api.html")
                .addResourceLocations("classpath:/META-INF/resources/");
    }


    @Override
    public FormattingConversionService mvcConversionService() {

        // Extends the service built by the superclass instead of creating a new one, keeping the
        // default formatters.
        FormattingConversionService conversionService = super.mvcConversionService();

        conversionService.addConverter(new BackupTypeEnumConverter());

        return conversionService;
    }

    @Override
    protected void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // Shared with WebConfigurer so negotiation rules live in one place.
        WebConfigurer.configureContentNegotiation(configurer);
    }

}
