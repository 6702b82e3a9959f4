/*
 * Gives DrunkTestAction and DrunkTestView.GameState constants fixed numbers from 1 up, indexed by
 * ordinal. The numbers stay the same if declaration order changes, and both arrays are filled once
 * when the class loads.
 */
package com.alnerio.beercrawler.progress;

// Maps enum ordinals to switch case labels.
class DrunkTestSwitchMap {

    /**
     * There is one slot per action, and MAX keeps 0. With NUM_INCR at ordinal 0 and LINES_DOWN at
     * ordinal 1, the array reads 1, 8, 6, 4, 7, 3, 5, 2, 0.
     */
    static final int [] actionOrdinals =
            new int [DrunkTestAction.values().length];
    static {
        // A constant absent at run time throws NoSuchFieldError, which is swallowed, so its slot
        // stays 0 and the other assignments still run.
        try {
            actionOrdinals[DrunkTestAction.NUM_INCR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.NUM_DECR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.NUM_TWOUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.NUM_TWODOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.ALPHA_INCR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.ALPHA_TWOUP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.LINES_UP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionOrdinals[DrunkTestAction.LINES_DOWN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * PLAY_LEVEL maps to 1, START to 2 and LEVEL_COMPLETE to 3; any other GameState keeps 0.
     */
    static final int [] stateOrdinals =
            new int [DrunkTestView.GameState.values().length];
    static {
        try {
            stateOrdinals[DrunkTestView.GameState.PLAY_LEVEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateOrdinals[DrunkTestView.GameState.START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateOrdinals[DrunkTestView.GameState.LEVEL_COMPLETE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
