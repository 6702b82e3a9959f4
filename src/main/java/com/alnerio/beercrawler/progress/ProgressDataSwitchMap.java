/*
 * Numbers ProgressData.StartShare and ProgressData.SubjectShare constants by ordinal, with fixed
 * values from 1, set once in static initializers when the class loads.
 */
package com.alnerio.beercrawler.progress;

// Maps enum ordinals to switch case labels.
class ProgressDataSwitchMap {
    /**
     * The numbering matches ProgressDataStartShareSwitchMap: FEELING 1, DRINKS 2, CRAWL 3, DRUNK
     * 4.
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

    /**
     * NONAME maps to 1, NAME to 2 and PRONOUN to 3. An unlisted constant, or one whose lookup
     * throws NoSuchFieldError, keeps 0.
     */
    static final int [] subjectShareOrdinals = new int[ProgressData.SubjectShare.values().length];
    static {
        try {
            subjectShareOrdinals[ProgressData.SubjectShare.NONAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            subjectShareOrdinals[ProgressData.SubjectShare.NAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            subjectShareOrdinals[ProgressData.SubjectShare.PRONOUN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
