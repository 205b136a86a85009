package com.pelrotix.droidshot;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
