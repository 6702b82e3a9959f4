package com.alnerio.beercrawler.progress;

/**
 * Screen phases: instructions, the timed rounds, then the result.
 */
public enum GameView$GameState {
    START,
    PLAY_LEVEL,
    LEVEL_COMPLETE
 }
