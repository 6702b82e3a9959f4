/*
 * Numbers GameView.GameState and GameView.ReactionType constants by ordinal, with fixed values
 * from 1, filled once when the class loads. A constant that throws NoSuchFieldError is skipped and
 * keeps 0.
 */
package com.alnerio.beercrawler.progress;

// Maps enum ordinals to switch case labels.
class GameViewSwitchMap {

    static final int [] stateOrdinals = new int [GameView.GameState.values().length];
    static {
        try {
            stateOrdinals[GameView.GameState.PLAY_LEVEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateOrdinals[GameView.GameState.START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateOrdinals[GameView.GameState.LEVEL_COMPLETE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * TYPE_SIMPLE maps to 1 and TYPE_DRAG to 2; any other reaction type keeps 0.
     */
    static final int [] reactionOrdinals = new int [GameView.ReactionType.values().length];
    static {
        try {
            reactionOrdinals[GameView.ReactionType.TYPE_SIMPLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            reactionOrdinals[GameView.ReactionType.TYPE_DRAG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
