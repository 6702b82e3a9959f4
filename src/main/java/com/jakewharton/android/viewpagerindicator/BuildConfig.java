package com.jakewharton.android.viewpagerindicator;

public final class BuildConfig {
}
