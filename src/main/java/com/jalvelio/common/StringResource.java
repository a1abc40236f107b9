/*
 * Looks up text by key in the strings bundle, which is loaded once per instance.
 */
package com.jalvelio.common;

import java.util.ResourceBundle;

public class StringResource {

    private final ResourceBundle bundle = ResourceBundle.getBundle("strings");

    public String getString(String key) {
        return bundle.getString(key);
    }
}
