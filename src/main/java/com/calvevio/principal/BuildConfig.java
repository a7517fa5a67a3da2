package com.calvevio.principal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
