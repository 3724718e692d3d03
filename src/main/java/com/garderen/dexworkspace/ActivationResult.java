/*
 * Declares three result values, success, invalid key and invalid email, plus an entries list built
 * once from values().
 */
package com.garderen.dexworkspace;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ActivationResult {
    SUCCESS,
    INVALID_KEY,
    INVALID_EMAIL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
