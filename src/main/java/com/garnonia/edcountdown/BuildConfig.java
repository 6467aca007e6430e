package com.garnonia.edcountdown;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
