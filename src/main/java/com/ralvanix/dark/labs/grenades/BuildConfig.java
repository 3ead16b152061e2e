package com.ralvanix.dark.labs.grenades;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
