/*
 * Builds MockMvc over the whole web context with the security chain added, and points the settings
 * property at a fresh temporary file holding a connected account before each test. Helpers sign in
 * with the custom account grant and read the issued tokens. Deleting the file mid-test shows the
 * behaviour once the account is gone. Each test checks one behaviour through HTTP or the context:
 * trimmed JSON, token issue, refresh and check, bearer guards, the open page, transaction ids,
 * Host checks, converter order and enum conversion.
 */
package com.jalvelio.web.v2;

import com.jalvelio.cloud.AccountNotConnectedException;
import com.jalvelio.dto.tasks.BackupType;
import com.jalvelio.web.v2.config.WebConfigurer;
import com.jalvelio.web.v2.config.security.OAuth2Config;
import com.jalvelio.web.v2.config.security.WebAppResourceServerConfig;
import com.jalvelio.web.v2.hello.HelloController;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.hamcrest.Matchers.hasLength;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Each job of the web app through the context that WebAppInitializer starts, with the security filter chain in front.
 */
@SpringJUnitWebConfig(AuthorisedWebConfig.class)
class WebApiTest {

    /**
     * Must equal the id written to the settings file in setUp, since sign-in and check-token
     * results are compared against it.
     */
    private static final String ACCOUNT_ID = "3f2b8c1e-5d4a-4e7b-9c1a-2b3c4d5e6f70";
    /**
     * Basic credentials for the web client, made of its id, a colon and an empty secret,
     * Base64-encoded and sent on every token-endpoint call.
     */
    private static final String CLIENT = "Basic " + Base64.getEncoder().encodeToString("REDSTORBACKUPWEBCLIENT:".getBytes(StandardCharsets.UTF_8));

    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;

    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // The chain is added by hand because webAppContextSetup does not run servlet filters, so
        // without it no security rule would apply.
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(context.getBean("springSecurityFilterChain", Filter.class)).build();
        // Set before any request, since AccountSettingsManager reads the property per call. Each
        // test gets its own directory, so a deletion never carries over.
        System.setProperty("account.settings", dir.resolve("account.properties").toString());
        Files.write(dir.resolve("account.properties"),
                ("accountId=" + ACCOUNT_ID + "\naccountName=Home laptop\nencryptionKey=S3cretKey\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With the file gone, load returns empty properties, which the settings reader treats as no
     * account.
     */
    private void disconnectAccount() throws Exception {
        Files.delete(dir.resolve("account.properties"));
    }

    /**
     * Posts the custom account grant with the given id and key, authenticated as the web client.
     */
    private ResultActions signIn(String accountId, String encryptionKey) throws Exception {
        return mvc.perform(post("/oauth/token").header("Authorization", CLIENT).param("grant_type", "account")
                .param("accountId", accountId).param("encryptionKey", encryptionKey));
    }

    private Map<?, ?> tokens() throws Exception {
        // Signs in with the correct values and parses the JSON body, from which tests take
        // access_token and refresh_token.
        return new ObjectMapper().readValue(signIn(ACCOUNT_ID, "S3cretKey").andReturn().getResponse().getContentAsString(), Map.class);
    }

    @Test
    void startsEveryPartFromTheInitializer() {
        // The initializer must name AuthorisedWebConfig as its sole root config. getBean then
        // throws, failing the test, if any listed part is absent.
        assertArrayEquals(new Class<?>[] {AuthorisedWebConfig.class}, new WebAppInitializer().getRootConfigClasses());
        for (Class<?> part : new Class<?>[] {OAuth2Config.class, WebAppResourceServerConfig.class, HelloController.class}) {
            context.getBean(part);
        }
    }

    @Test
    void helloShowsOnlyAccountIdAndName() throws Exception {
        // Only id and name are expected because Info and the two AccountDto getters carry
        // MinimumAccountView. Email, plan, storage and last-seen must not appear.
        mvc.perform(get("/hello"))
                .andExpect(status().isOk())
                .andExpect(content().string("{\"account\":{\"accountId\":\"" + ACCOUNT_ID + "\",\"accountName\":\"Home laptop\"}}"));

        disconnectAccount();
        // With no account, perform itself throws; MockMvc wraps the unhandled error, so the cause
        // is checked.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/hello")));
        assertInstanceOf(AccountNotConnectedException.class, e.getCause());
    }

    @Test
    void signInGivesTokensForTheAccountKeyInAnyCase() throws Exception {
        // The id is upper-cased and the key lower-cased, yet sign-in succeeds, so both are
        // expected to match ignoring case; the granted scope is "read trust".
        signIn(ACCOUNT_ID.toUpperCase(), "s3cretkey")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.access_token").isString())
                .andExpect(jsonPath("$.refresh_token").isString())
                .andExpect(jsonPath("$.scope").value("read trust"));
    }

    @Test
    void signInRefusals() throws Exception {
        // Omitting encryptionKey gives a bad request with invalid_grant and a message naming both
        // fields.
        mvc.perform(post("/oauth/token").header("Authorization", CLIENT).param("grant_type", "account").param("accountId", ACCOUNT_ID))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("invalid_grant"))
                .andExpect(jsonPath("$.error_description").value("Both accountId and encryptionKey are required."));
        // A wrong key gives 401 with a generic message that does not say which value failed.
        signIn(ACCOUNT_ID, "wrong")
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.error_description").value("The account id or encryption key is not valid."));
        // The standard password grant is refused for this client even with correct values.
        mvc.perform(post("/oauth/token").header("Authorization", CLIENT).param("grant_type", "password")
                .param("username", ACCOUNT_ID).param("password", "S3cretKey"))
                .andExpect(status().isUnauthorized());

        disconnectAccount();
        // Once the file is gone, even the right key is refused, with the same message as a wrong
        // key.
        signIn(ACCOUNT_ID, "S3cretKey")
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.error_description").value("The account id or encryption key is not valid."));
    }

    @Test
    void refreshGivesANewAccessTokenWhileTheAccountIsThere() throws Exception {
        Map<?, ?> tokens = tokens();
        // While connected, a refresh succeeds and yields a different access token.
        String accessToken = mvc.perform(post("/oauth/token").header("Authorization", CLIENT)
                        .param("grant_type", "refresh_token").param("refresh_token", (String) tokens.get("refresh_token")))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertNotEquals(tokens.get("access_token"), new ObjectMapper().readValue(accessToken, Map.class).get("access_token"));

        disconnectAccount();
        // After disconnecting, the same refresh token is refused with invalid_grant, so a refresh
        // token alone is not enough once the account is gone.
        mvc.perform(post("/oauth/token").header("Authorization", CLIENT)
                        .param("grant_type", "refresh_token").param("refresh_token", (String) tokens.get("refresh_token")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("invalid_grant"));
    }

    @Test
    void checkTokenNamesTheAccount() throws Exception {
        // Checking a fresh access token should show it active, issued to the web client, with the
        // account id as user name.
        mvc.perform(post("/oauth/check_token").header("Authorization", CLIENT).param("token", (String) tokens().get("access_token")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.active").value(true))
                .andExpect(jsonPath("$.client_id").value("REDSTORBACKUPWEBCLIENT"))
                .andExpect(jsonPath("$.user_name").value(ACCOUNT_ID));
    }

    @Test
    void guardedPathsNeedTheBearerToken() throws Exception {
        String bearer = "Bearer " + tokens().get("access_token");
        // Without a token /backups gets 401. With the bearer token it gets 404 instead, showing
        // the token passed the guard.
        mvc.perform(get("/backups")).andExpect(status().isUnauthorized());
        mvc.perform(get("/backups").header("Authorization", bearer)).andExpect(status().isNotFound());
        // The authenticated account id is expected as request attribute X-Account-Id.
        mvc.perform(get("/hello").header("Authorization", bearer)).andExpect(request().attribute("X-Account-Id", ACCOUNT_ID));
    }

    @Test
    void apiPageIsServedWithoutToken() throws Exception {
        // The page is reachable without a token and is served as text/html.
        mvc.perform(get("/api.html"))
                .andExpect(status().isOk())
                .andExpect(content().contentType("text/html"));
    }

    @Test
    void transactionIdIsEchoedEncodedOrMade() throws Exception {
        // A supplied X-Trans-Id returns form-URL-encoded: the space becomes + and the slash %2F,
        // so "job 7/a" echoes as "job+7%2Fa".
        mvc.perform(get("/hello").header("X-Trans-Id", "job 7/a")).andExpect(header().string("X-Trans-Id", "job+7%2Fa"));
        // Without the header, a 36-character id is generated and returned.
        mvc.perform(get("/hello")).andExpect(header().string("X-Trans-Id", hasLength(36)));
    }

    @Test
    void foreignHostIsRefusedBeforeTheController() throws Exception {
        // getServerName drops the port and the remaining name is not a loopback name, so
        // ValidateHostHeaderRequestInterceptor sends 400 with an empty body and returns false
        // before any controller runs.
        mvc.perform(get("/hello").header("Host", "example.com:8080"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(""));
    }

    @Test
    void jsonIsTheDefaultAndJacksonStandsBeforeJaxb() throws Exception {
        // Takes the handler adapter's converters and finds the first Jackson and first JAXB one;
        // get() fails the test if either is absent.
        List<HttpMessageConverter<?>> converters = context.getBean(RequestMappingHandlerAdapter.class).getMessageConverters();
        int jackson = converters.indexOf(converters.stream().filter(c -> c instanceof MappingJackson2HttpMessageConverter).findFirst().get());
        int jaxb = converters.indexOf(converters.stream().filter(c -> c instanceof Jaxb2RootElementHttpMessageConverter).findFirst().get());
        // Spring tries converters in list order, so Jackson must come first for JSON to win when
        // both could write a response.
        assertTrue(jackson < jaxb);
        // The format parameter set to json is expected to select application/json.
        mvc.perform(get("/hello").param("format", "json")).andExpect(content().contentType("application/json"));

        List<HttpMessageConverter<?>> jacksonOnly = new ArrayList<>();
        jacksonOnly.add(new MappingJackson2HttpMessageConverter());
        // configureMessageConverters is expected to throw IllegalStateException when handed a list
        // holding only a Jackson converter.
        assertThrows(IllegalStateException.class, () -> WebConfigurer.configureMessageConverters(jacksonOnly, new ObjectMapper()));
    }

    @Test
    void backupTypeConvertsIgnoringCase() {
        // MVC binds request values through this service. "iMaGe" upper-cases to IMAGE, while for
        // "tape" valueOf throws and the service wraps that in ConversionFailedException.
        FormattingConversionService conversionService = context.getBean("mvcConversionService", FormattingConversionService.class);
        assertEquals(BackupType.IMAGE, conversionService.convert("iMaGe", BackupType.class));
        assertThrows(ConversionFailedException.class, () -> conversionService.convert("tape", BackupType.class));
    }
}
