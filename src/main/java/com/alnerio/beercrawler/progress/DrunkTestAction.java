/*
 * Actions for the drunk test; MAX has no DrunkTestSwitchMap entry.
 */
package com.alnerio.beercrawler.progress;

enum DrunkTestAction {
    NUM_INCR,
    LINES_DOWN,
    ALPHA_TWOUP,
    NUM_TWODOWN,
    LINES_UP,
    NUM_TWOUP,
    ALPHA_INCR,
    NUM_DECR,
    MAX,
}
