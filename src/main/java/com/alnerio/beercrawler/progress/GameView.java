/*
 * Runs a timed reaction test on a 4-by-6 grid that the view draws itself. Touches drive GameState:
 * a tap on the START screen begins play and posts a delayed message to the handler. Each round
 * lights either one cell to tap, or a filled cell to drag into an outlined cell, and a hit adds
 * the elapsed time and advances the round. After the last round LEVEL_COMPLETE shows the average.
 * A 6-round practice is followed by a 10-round test, whose average goes back to the hosting
 * DrunkTestActivity under REACTION.
 */
package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class GameView extends View {
	private Paint paint;
    private float density;
    private float touchX = 0;
    private float touchY = 0;
    /**
     * These start in dip and the layout constructor converts them to pixels. There the three text
     * sizes are set from 13, 16 and 20 dip rather than scaled from these initial values.
     */
    private int squareMargin = 5;                 //dip
    private int footerHeight = 20;                 //dip
    private int smallTextSize = 18;                 //dip
    private int mediumTextSize = 24;                 //dip
    private int largeTextSize = 30;				//dip
    /**
     * Taken from the measure specs in onMeasure. The grid uses the height minus footerHeight,
     * leaving a strip at the bottom for statusText.
     */
    private int viewWidth;
    private int viewHeight;

    private GameState gameState;    
    private ReactionState reactionState;
    private ReactionType reactionType;
    private LevelStage levelStage;

    /**
     * Footer line drawn under the grid during play, such as "3/6: Tap Turquoise", or "You missed!"
     * after a miss.
     */
    String statusText;
    /**
     * Cell 0 to 23, or 24 when no target is shown. In a simple round dragTargetIndex is 24; in a
     * drag round it is the outlined destination cell.
     */
    private int targetIndex;
    private int dragTargetIndex;
    private int missCount;
    
    /**
     * Counts completed rounds and is the divisor for the average reaction time.
     */
    private long roundIndex;
    private int roundsTotal;
    
    /**
     * Sum of the milliseconds from each round's start in startNextRound to its hit in
     * advanceRound.
     */
    private long totalReactionTime;
    private long reactionStartTime;
    /**
     * Replaced in the layout constructor by the PRACTISE_DRUNK preference.
     */
    private boolean practiseMode = true;

    /**
     * Receives the arg1 = 1 message posted after targetWaitTime between rounds.
     */
    private Handler handler = new GameViewHandler(this);

    private final long targetWaitTime = 100;

    private Vibrator vibrator;

    /**
     * Returns the grid cell under the touch, or 24 when it lands in a margin or outside the grid.
     * For example, with a 400x620 view, a 20 px footer and a 5 px margin, cells are 100x100 and
     * (150, 250) falls in column 1, row 2, giving 9, while (102, 250) lies in the margin and gives
     * 24.
     */
    private int cellIndexAt(MotionEvent event)
    {
    	int x = (int)event.getX();
    	int y = (int)event.getY();

        int cellCountWide = 4;
        int cellCountHigh = 6;
        int totalCells = cellCountWide * cellCountHigh;
        int selectedIndex = totalCells;
        
        int cellWidth = viewWidth / cellCountWide;
        int cellHeight = (viewHeight - footerHeight) / cellCountHigh;
        
        for (int i = 0; i < totalCells; i++) 
		{
        	int left = (i % cellCountWide) * cellWidth + squareMargin;
        	int top = (i / cellCountWide) * cellHeight + squareMargin;
        	int right = ((i % cellCountWide) + 1) * cellWidth -squareMargin;
        	int bottom = ((i / cellCountWide) + 1) * cellHeight - squareMargin;
        	
        	if(x >= left && x <= right && y >= top && y <= bottom) {
        		selectedIndex = i;
        		break;
        	}
		}
        
        return selectedIndex;
    }
    
    /**
     * Called on each hit. It adds the elapsed time, counts the round, vibrates for 70 ms and shows
     * the next round number, so after the first of 6 the status reads "2/6: ". Once roundIndex
     * reaches roundsTotal the level ends. Until then the target is cleared to 24, so taps count as
     * misses until the next round is requested after targetWaitTime.
     */
    private void advanceRound() 
    {
    	// Work out total time taken in test
        totalReactionTime += SystemClock.uptimeMillis() - reactionStartTime;

        roundIndex++;
        
        // The user successfully hit the target - give some tactile response
        vibrator.vibrate(70);

        // One round complete
        statusText = (roundIndex + 1) + "/" + roundsTotal + ": ";

        if(roundIndex < roundsTotal) {
        	// There are more rounds to complete
        	// Display the next round after a short delay
            targetIndex = 24;
            dragTargetIndex = targetIndex;
            invalidate();
            
            Message newMsg = Message.obtain();
            newMsg.arg1 = 1;
            this.handler.sendMessageDelayed(newMsg, targetWaitTime);
            // Set only after the message is queued; startNextRound sets it back to IDLE.
            reactionState = ReactionState.COMPLETE;

        } else {
        	gameState = GameState.LEVEL_COMPLETE;
            invalidate();
        }
    }

    /**
     * Clears the counters and targets and returns to the START screen; roundsTotal is not changed
     * here.
     */
    public void resetGame()
    {
        missCount = 0;
        targetIndex = 24;
        dragTargetIndex = targetIndex;
        roundIndex = 0;
        totalReactionTime = 0;
        
        statusText = (roundIndex + 1) + "/" + roundsTotal + ": ";

        gameState = GameState.START;
    }
    
    /**
     * Blocks the calling thread for a random 0 to 1799 ms, then picks a target cell from 0 to 23.
     * At the ADD_DRAG stage it makes the round a drag about half the time. The timer starts after
     * invalidate, so the random wait is not counted.
     */
    public void startNextRound()
    {
        // Generate a random target
        Random random = new Random();

        long targetWaitRandomDelay = random.nextInt(1800);
        try {
			Thread.sleep(targetWaitRandomDelay, 0);
		} catch (InterruptedException e) {
            System.out.format("I wasn't done!");
		}

        targetIndex = random.nextInt(24);
        
        dragTargetIndex = 24;
        reactionType = ReactionType.TYPE_SIMPLE;
        reactionState = ReactionState.IDLE;
        statusText = (roundIndex + 1) + "/" + roundsTotal + ": ";
        
        if(levelStage == LevelStage.ADD_DRAG) {
            // TYPE_MAX.ordinal() is 2, so this yields 0 (simple) or 1 (drag); TYPE_MAX itself is
            // never picked.
            int typeOrdinal = random.nextInt(ReactionType.TYPE_MAX.ordinal());
             
            if (typeOrdinal == ReactionType.TYPE_DRAG.ordinal()) 
        	{
        		int i = random.nextInt(24);
        		// If the drag cell equals the target, for example target 7 and i 7, the round
        		// stays a simple tap.
        		if(i != targetIndex) { 
		            dragTargetIndex = i;
		            reactionType = ReactionType.TYPE_DRAG;
        		}
            }
        }

        
        switch (reactionType) 
        {
        case TYPE_SIMPLE:
            statusText = statusText + "Tap Turquoise";
            break;
        case TYPE_DRAG:
            statusText = statusText + "Drag Orange full to Orange outline";
            break;
        default:
            break;
        }

        invalidate();
        
        reactionStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Draws the screen for the current gameState. Play uses the same cell arithmetic as
     * cellIndexAt, so drawn cells match the touch areas.
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        RectF gameRect = new RectF();
        super.onDraw(canvas);
        
        int columnCount = 4;
        int rowCount = 6;

		boolean dragshow = false;
		float left;
        float top;
        float right;
        float bottom;

        int i;

        int cellWidth = viewWidth / columnCount;
        int cellHeight = (viewHeight - footerHeight) / rowCount;
        
        switch (gameState) {
		case PLAY_LEVEL:
            // True only while a drag is held with the finger inside the view. The highlights are
            // then skipped and the square is drawn under the finger instead.
            dragshow = 
            		((reactionState == ReactionState.STARTED)
            		&& reactionType == ReactionType.TYPE_DRAG) && 
			(touchX >= 0 && touchX < viewWidth &&
			touchY >= 0 && touchY < viewHeight);

	        // Each cell adds 0x010101 before drawing, so the grey steps from 0xff212121 at cell 0
	        // to 0xff383838 at cell 23.
	        paint.setColor(0xff202020);
	
	        for (i = 0; i < (rowCount * columnCount); i++) 
			{
				paint.setColor(paint.getColor()+0x00010101);

				left = (i % columnCount) * cellWidth + squareMargin;
	            top = (i / columnCount) * cellHeight + squareMargin;
	            right = ((i % columnCount) + 1) * cellWidth - squareMargin;
	            bottom = ((i / columnCount) + 1) * cellHeight - squareMargin;
	
	            gameRect.set(left, top, right, bottom);
	            canvas.drawRoundRect(gameRect, 5 * density, 5 * density, paint);
	
	            if(i == targetIndex || i == dragTargetIndex)
	            {
		            if(dragshow == false) {
		            	// Colour and style are restored afterwards so the grey sequence and the
		            	// fill style carry on for the next cell.
		            	int savedTargetColour = paint.getColor();
		                // A dragTargetIndex of 24 marks a simple round with a turquoise target. In
		                // a drag round the target is filled orange and the destination is an
		                // orange outline.
		                if(i == targetIndex && dragTargetIndex == 24) {
	                		paint.setColor(0xff00D1D1);
		                } else if (i == targetIndex) {
	                		paint.setColor(0xffff9900);
		                } else if (i == dragTargetIndex) {
	                		paint.setColor(0xffff9900);
	                		// The drag target is drawn as an outline
	                    	paint.setStyle(Paint.Style.STROKE);
		                }
		                // The highlight is inset one more margin inside its grey cell.
		                gameRect.set(left + squareMargin, top + squareMargin, 
		                			right - squareMargin, bottom - squareMargin);
		                canvas.drawRoundRect(gameRect, 5 * density, 5 * density, paint);
		                paint.setColor(savedTargetColour);
		                paint.setStyle(Paint.Style.FILL);
		            }
	            }
			}

            if(dragshow) {
            	// Draw the dragged square under the finger
                left = touchX - cellWidth / 2 + squareMargin * 2;
                top = touchY - cellHeight / 2 + squareMargin * 2;
                right = touchX + cellWidth / 2 - squareMargin * 2;
                bottom = touchY + cellHeight / 2 - squareMargin * 2;
                
                paint.setColor(0xffff9900);
                paint.setStyle(Paint.Style.FILL);
                
                gameRect.set(left, top, right, bottom);
                canvas.drawRoundRect(gameRect, 5 * density, 5 * density, paint);
            }

            paint.setTextSize(smallTextSize);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.LEFT);
            
            // Placed in the footer strip below the grid, two margins under its top.
            canvas.drawText(statusText, squareMargin, (viewHeight - footerHeight) + squareMargin * 2, paint);
			break;

		case START:
	        // Write what the next step is going to be
            int textPos;
            int grNum;

            // The START lines stack downward, each y being the previous one plus a margin and a
            // text size; grNum and textPos carry the running y.
            grNum = squareMargin + largeTextSize;
            paint.setColor(Color.WHITE);
            paint.setTextSize(largeTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("DRUNKENNESS TEST", viewWidth / 2, grNum, paint);

            textPos = grNum + squareMargin + largeTextSize;
            canvas.drawText("INSTRUCTIONS", viewWidth / 2, textPos, paint);

            if(practiseMode == true) {
                textPos = textPos + squareMargin + largeTextSize;
                paint.setColor(0xffff9900);
                canvas.drawText("PRACTISE ROUND!!", viewWidth / 2, textPos, paint);
                paint.setColor(Color.WHITE);
            }
            
            textPos = textPos + smallTextSize + squareMargin;
            paint.setTextSize(smallTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("1. Tap these turquoise squares when they"
                + " appear:", squareMargin, textPos , paint);

            grNum = textPos + squareMargin;

            paint.setColor(0xff00D1D1);
            // Sample square sized like a grid cell, inset two margins from the text line above.
            gameRect.set(squareMargin * 3, grNum + squareMargin * 2, 
            		cellWidth, grNum + cellHeight - squareMargin * 2);
            canvas.drawRoundRect(gameRect, 5 * density, 5 * density, paint);

            grNum = grNum + cellHeight + squareMargin + squareMargin;

            // The drag instructions appear only at the ADD_DRAG stage, which the layout
            // constructor sets.
            if(levelStage == LevelStage.ADD_DRAG) {
                paint.setColor(Color.WHITE);
                canvas.drawText("2. Drag full orange squares into orange"
                    + " outlines.", squareMargin, grNum , paint);

                grNum = grNum + smallTextSize + squareMargin;
                canvas.drawText("   The orange outline will disappear when drag"
                    + " starts:", squareMargin, grNum , paint);

                grNum = grNum + squareMargin;

                paint.setColor(0xffff9900);
                gameRect.set(squareMargin * 3, grNum + squareMargin * 2, 
                		cellWidth, grNum + cellHeight - squareMargin * 2);
                canvas.drawRoundRect(gameRect, 5 * density, 5 * density, paint);
                
                paint.setColor(0xffff9900);

                	// The outline sample and the three arrow lines are stroked; fill is restored
                	// once the arrow is drawn.
                	paint.setStyle(Paint.Style.STROKE);
                gameRect.set(squareMargin * 3 + cellWidth * 2, grNum + squareMargin * 2, 
        			cellWidth * 3, grNum + cellHeight - squareMargin * 2);
                canvas.drawRoundRect(gameRect, 5 * density, 5 * density, paint);
    
                // Arrow from the filled sample to the outline: one shaft and two heads, all
                // meeting at x = 2 × cellWidth, mid height.
                canvas.drawLine(
    					cellWidth + squareMargin * 2, grNum + cellHeight / 2, 
                        cellWidth * 2, grNum + cellHeight / 2, paint);
    		
                canvas.drawLine(
    					cellWidth + cellWidth * 3 / 4, grNum + squareMargin * 4, 
                        cellWidth * 2, grNum + cellHeight / 2, paint);
    
                canvas.drawLine(
    					cellWidth + cellWidth * 3 / 4, grNum + cellHeight - squareMargin * 4, 
                        cellWidth * 2, grNum + cellHeight / 2, paint);

                paint.setStyle(Paint.Style.FILL);

                grNum = grNum + cellHeight + smallTextSize + squareMargin;
                paint.setColor(Color.WHITE);
                
                if(practiseMode) {
                    canvas.drawText("3. Practise 1 and 2 as quick as you can!", squareMargin, grNum , paint);
                } else {
                    canvas.drawText("3. Do 1 and 2 as quick as you can!", squareMargin, grNum , paint);
                }
            }

            paint.setColor(Color.WHITE);
            paint.setTextSize(largeTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("TAP SCREEN WHEN READY!", viewWidth / 2, viewHeight - largeTextSize, paint);
			break;
			
		case LEVEL_COMPLETE:
            grNum = smallTextSize + squareMargin;
            paint.setColor(Color.WHITE);
            paint.setTextSize(mediumTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            
            if(practiseMode == true) {
                canvas.drawText("PRACTISE ROUND COMPLETE!", squareMargin, grNum, paint);
                
                grNum = grNum + largeTextSize + squareMargin;

                // The practise round is done, so later tests start without it
            	SharedPreferences prefs = ((DrunkTestActivity)getContext()).getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE); 
            	// Written on each draw of this screen during practice. The layout constructor
            	// reads this key, so a later GameView starts directly with the real test.
            	SharedPreferences.Editor edit = prefs.edit();

            	edit.putBoolean("PRACTISE_DRUNK", false); 
            	edit.commit();
            }

            // Total milliseconds over completed rounds; for example, 2400 ms over 6 rounds prints
            // 400 ms.
            canvas.drawText("Average Reaction Time: " + totalReactionTime / roundIndex + " ms", 
            		squareMargin, grNum , paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(largeTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            
            if(practiseMode == true) {
            	canvas.drawText("TAP SCREEN FOR REAL TEST", viewWidth / 2, viewHeight - largeTextSize, paint);
            } else {
                canvas.drawText("TAP SCREEN TO GO BACK", viewWidth / 2, viewHeight - largeTextSize, paint);
            }
            break;
		default:
			break;
		}
    }

    /**
     * Takes the spec sizes whatever their mode; these sizes drive all grid and text layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }
    
    /**
     * Returns true for every event, so the view keeps receiving MOVE and UP for the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) 
        {
        	switch (gameState) {
			case PLAY_LEVEL:
	            int touchTargetIndex = cellIndexAt(event);
	            // Between rounds the target is 24, the "no cell" that a tap in a margin also gives;
	            // that is no hit.
	            if (touchTargetIndex == targetIndex && targetIndex != 24 && reactionType == ReactionType.TYPE_SIMPLE) {
	                // Register how long the response time took
	            	advanceRound();
	            } else 
	            if (touchTargetIndex == targetIndex && targetIndex != 24 && reactionType == ReactionType.TYPE_DRAG) 
	            {
	                // Pressing the filled orange cell starts the drag; the move branch then
	                // watches for the outline cell.
	                reactionState = ReactionState.STARTED;
	            } else {
	                // They missed the target completely
	                missCount++;
	                statusText = "You missed!";
	                invalidate();
	            }
	            break;

			case START:
                // Play begins with no target drawn, and the first round is requested after
                // targetWaitTime.
                gameState = GameState.PLAY_LEVEL;
                targetIndex = 24;
                dragTargetIndex = targetIndex;
                invalidate();

                Message newMsg = Message.obtain();
                newMsg.arg1 = 1;
                this.handler.sendMessageDelayed(newMsg, targetWaitTime);
	            break;

			case LEVEL_COMPLETE:
	            // After practice the same view switches to a 10-round test and returns to START.
	            // After the real test the average goes to the activity, so getContext must be a
	            // DrunkTestActivity or the cast throws.
	            if(practiseMode == true) {
	            	practiseMode = false;
	                roundsTotal = 10;

	            	resetGame();
	            	
	                invalidate();
	            } else {
	            	long averageTime = totalReactionTime / roundIndex;

	            	Intent resultIntent = new Intent();
					Bundle b = new Bundle();
					b.putLong("REACTION", averageTime);
					resultIntent.putExtras(b);

					((DrunkTestActivity)getContext()).setResult(
							DrunkTestActivity.RESULT_OK, resultIntent);
					((DrunkTestActivity)getContext()).finish();
	            }
	            break;
			default:
				break;
			}
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        	if (gameState == GameState.PLAY_LEVEL &&
                    reactionType == ReactionType.TYPE_DRAG && 
                    reactionState == ReactionState.STARTED) {
                int touchTargetIndex = cellIndexAt(event);
                // Reaching the outline cell ends the round. Any other spot, including a margin
                // where cellIndexAt gives 24, only moves the dragged square.
                if(touchTargetIndex == dragTargetIndex) {
                    // Complete the test
                	advanceRound();
                } else {
                	touchX = event.getX();
                	touchY = event.getY();
                    invalidate();
                }
        	}
        	
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting before reaching the outline cancels the drag. The round and its timer keep
            // running, so the target must be pressed again.
            if (reactionState == ReactionState.STARTED) {
                reactionState = ReactionState.IDLE;
                invalidate();
            }
        } 
        return true;
    }

    public GameView(Context context) {
        super(context);
    }
    
    /**
     * Layout-inflation constructor: reads whether practice is still due, converts sizes by screen
     * density, and prepares the first level.
     */
    public GameView(
			Context context,
			AttributeSet attrs) {
		super(context, attrs);

        SharedPreferences prefs = context.getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE);
        // Defaults to true, so the first test ever run starts with practice.
        practiseMode = prefs.getBoolean("PRACTISE_DRUNK", true);

        density = context.getResources().getDisplayMetrics().density;
		
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f * density);
        paint.setStyle(Paint.Style.FILL);

        levelStage = LevelStage.ADD_DRAG;

        // For example, density 2 gives a 10 px margin and a 40 px footer.
        squareMargin = (int) (squareMargin * density);
        footerHeight = (int) (footerHeight * density);
        smallTextSize = (int) (13 * density);
        mediumTextSize = (int) (16 * density);
        largeTextSize = (int) (20 * density);
        
        // Get the game ready to be played
        resetGame();
        
        // Practice has 6 rounds and the real test 10.
        if(practiseMode == true) {
            roundsTotal = 6;
        } else {
            roundsTotal = 10;
        }

        // Used for the 70 ms buzz on each hit in advanceRound.
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        
        invalidate();
	}

	/**
	 * Screens in the order they appear: instructions, the rounds, then the result.
	 */
	public enum GameState {
	    START,
	    PLAY_LEVEL,
	    LEVEL_COMPLETE
	 }

	/**
	 * NORMAL gives only tap rounds; ADD_DRAG also allows drag rounds and their instructions.
	 */
	public enum LevelStage {
	    NORMAL,
	    ADD_DRAG
	 }

	 /**
	  * IDLE at the start of each round and after a drag is released, STARTED while a drag is held,
	  * COMPLETE between a hit and the next round.
	  */
	 public enum ReactionState {
	     IDLE,
	     STARTED,
	     COMPLETE
	  }

	/**
	 * TYPE_MAX only bounds the random pick in startNextRound.
	 */
	public enum ReactionType {
	    TYPE_SIMPLE,
	    TYPE_DRAG,
	    TYPE_MAX
	 }
}
