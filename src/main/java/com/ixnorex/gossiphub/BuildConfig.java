package com.ixnorex.gossiphub;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
