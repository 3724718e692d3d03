/*
 * Declares one method that injects dependencies into a WorkspaceDetailActivity.
 */
package com.garderen.dexworkspace;

public interface WorkspaceDetailActivity_GeneratedInjector {
    void injectWorkspaceDetailActivity(WorkspaceDetailActivity workspaceDetailActivity);
}
