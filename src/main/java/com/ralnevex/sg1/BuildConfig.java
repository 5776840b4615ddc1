package com.ralnevex.sg1;

/** Automatic build configuration for your project */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
