package com.tencent.tmgp.padc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
