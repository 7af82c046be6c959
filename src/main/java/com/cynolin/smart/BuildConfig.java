package com.cynolin.smart;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
