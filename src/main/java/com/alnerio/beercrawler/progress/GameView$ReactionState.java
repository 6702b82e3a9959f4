package com.alnerio.beercrawler.progress;

 /**
  * STARTED means a drag is held, and COMPLETE is set while the next round is pending.
  */
 public enum GameView$ReactionState {
     IDLE,
     STARTED,
     COMPLETE
  }
