package com.dranerel.hearttraffic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
