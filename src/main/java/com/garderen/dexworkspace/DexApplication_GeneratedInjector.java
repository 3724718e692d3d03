package com.garderen.dexworkspace;

/**
 * Implemented by SingletonC. Hilt_DexApplication.hiltInternalInject casts the component to this
 * type.
 */
public interface DexApplication_GeneratedInjector {
  void injectDexApplication(DexApplication dexApplication);
}
