/*
 * Converts request text to a BackupType ignoring case, so "iMaGe" upper-cases to IMAGE, while an
 * unknown name makes valueOf throw.
 */
package com.jalvelio.dto.tasks;

import java.util.Locale;

import org.springframework.core.convert.converter.Converter;

public class BackupTypeEnumConverter implements Converter<String, BackupType> {

    @Override
    public BackupType convert(String source) {
        return BackupType.valueOf(source.toUpperCase(Locale.ROOT));
    }
}
