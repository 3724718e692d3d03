package com.garderen.dexworkspace;

import unnamed.CoroutineLauncher;
import unnamed.EnumEntryList;

public enum ActivationResult {
    SUCCESS,
    INVALID_KEY,
    INVALID_EMAIL;

    /**
     * Built once from values(), so every caller gets the same entries list.
     */
    private static final EnumEntryList entries = CoroutineLauncher.entriesOf(values());

    public static EnumEntryList getEntries() {
        return entries;
    }
}
