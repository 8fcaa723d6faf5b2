package com.zh.dayifu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
