package com.alriria.drawdown;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
