package com.torrono.imusic.kalaok.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
