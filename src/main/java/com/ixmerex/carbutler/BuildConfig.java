package com.ixmerex.carbutler;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
