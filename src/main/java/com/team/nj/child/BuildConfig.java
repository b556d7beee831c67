package com.team.nj.child;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
