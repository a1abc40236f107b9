/*
 * The three kinds of backup that request text can name.
 */
package com.jalvelio.dto.tasks;

public enum BackupType {
    FILE,
    IMAGE,
    DATABASE
}
