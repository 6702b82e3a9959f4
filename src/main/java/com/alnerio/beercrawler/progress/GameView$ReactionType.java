package com.alnerio.beercrawler.progress;

/**
 * TYPE_MAX is not a playable type. Its ordinal is the count used for random choice, so it must
 * stay last.
 */
public enum GameView$ReactionType {
    TYPE_SIMPLE,
    TYPE_DRAG,
    TYPE_MAX
 }
