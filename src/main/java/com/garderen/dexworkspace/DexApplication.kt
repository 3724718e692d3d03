package com.garderen.dexworkspace

import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt's root: Hilt_DexApplication builds the singleton component and injects this application.
 */
@HiltAndroidApp
class DexApplication : Hilt_DexApplication()
