package com.syvovik.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
