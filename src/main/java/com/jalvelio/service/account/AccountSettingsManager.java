/*
 * Both public methods go through load, which reads the file again on every call, so an edit or
 * deletion takes effect on the next call. getCredentials requires both id and key and parses the
 * id as a UUID. getAccountInfo accepts missing values and turns them into empty results. With the
 * property unset, the path falls back to account.properties in the working directory.
 */
package com.jalvelio.service.account;

import com.jalvelio.account.AccountInfo;
import com.jalvelio.cloud.AccountCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.UUID;

/**
 * The client's account settings: a properties file (keys accountId, accountName, encryptionKey) named by the
 * system property account.settings, read on each call. No file means no account is connected.
 */
public class AccountSettingsManager {

    /**
     * Read in load rather than cached, so tests can point it at a temporary file before any
     * request.
     */
    public static final String SETTINGS_PROPERTY = "account.settings";

    public AccountCredentials getCredentials() throws AccountRequiredException {

        Properties settings = load();
        String accountId = settings.getProperty("accountId");
        String encryptionKey = settings.getProperty("encryptionKey");
        // A missing file also lands here, because load then returns empty properties.
        if ((accountId == null) || (encryptionKey == null)) {

            throw new AccountRequiredException();
        }
        // A malformed id makes UUID.fromString throw IllegalArgumentException rather than
        // AccountRequiredException.
        return new AccountCredentials(UUID.fromString(accountId), encryptionKey);
    }

    public AccountInfo getAccountInfo() {

        Properties settings = load();
        String accountId = settings.getProperty("accountId");
        // Never throws for absent values: a missing id or name becomes null, which AccountInfo
        // reports as empty.
        return new AccountInfo(accountId == null ? null : UUID.fromString(accountId), settings.getProperty("accountName"));
    }

    private Properties load() {

        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty(SETTINGS_PROPERTY, "account.properties")))) {

            settings.load(in);
        } catch (NoSuchFileException e) {

            // no account connected
        } catch (IOException e) {

            // Other read failures are rethrown unchecked, so callers do not declare IOException.
            throw new UncheckedIOException(e);
        }
        return settings;
    }
}
