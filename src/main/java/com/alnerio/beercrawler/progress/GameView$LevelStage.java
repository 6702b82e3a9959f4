package com.alnerio.beercrawler.progress;

/**
 * ADD_DRAG mixes drag rounds in with tap rounds, while NORMAL uses taps only.
 */
public enum GameView$LevelStage {
    NORMAL,
    ADD_DRAG
 }
