/*
 * Numbers the listed ProgressData.StartShare constants by ordinal: FEELING 1, DRINKS 2, CRAWL 3,
 * DRUNK 4. The array is filled once when the class loads, and any other constant keeps 0.
 */
package com.alnerio.beercrawler.progress;

// Maps enum ordinals to switch case labels.
class ProgressDataStartShareSwitchMap {
    /**
     * Same contents as startShareOrdinals in ProgressDataSwitchMap.
     */
    static final int [] startShareOrdinals = new int[ProgressData.StartShare.values().length];
    static {
        try {
            startShareOrdinals[ProgressData.StartShare.FEELING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            startShareOrdinals[ProgressData.StartShare.DRINKS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            startShareOrdinals[ProgressData.StartShare.CRAWL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            startShareOrdinals[ProgressData.StartShare.DRUNK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
