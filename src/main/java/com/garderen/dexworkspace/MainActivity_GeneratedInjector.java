/*
 * Injector that ActivityC implements; Hilt_MainActivity.inject() casts to it.
 */
package com.garderen.dexworkspace;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
