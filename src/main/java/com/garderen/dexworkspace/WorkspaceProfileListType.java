package com.garderen.dexworkspace;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class untuk generic type Gson.
 */
public final class WorkspaceProfileListType extends TypeToken<List<WorkspaceProfile>> {}
