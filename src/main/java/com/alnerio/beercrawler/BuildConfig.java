package com.alnerio.beercrawler;

public final class BuildConfig {
}
