package com.dralalia.scb;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
