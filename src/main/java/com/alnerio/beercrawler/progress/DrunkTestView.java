/*
 * Runs a timed sequence-completion test on a custom Android view. Each trial shows three letters,
 * numbers or bar patterns in a row, plus three candidate answers scattered at random, and the user
 * taps the one that continues the sequence. onTouchEvent moves gameState from START to PLAY_LEVEL
 * to LEVEL_COMPLETE, and onDraw paints whichever screen gameState names; on the first draw of a
 * trial, onDraw also fixes where the answers sit. generateSequence fills the shared choices array
 * with the correct answer in slot 0 for each case it handles, and isTouchOnFirst judges a tap by
 * the nearest answer centre. Between trials the view enters WAIT and posts a delayed message to
 * nextTrialHandler, while startLevel is what switches to SHOW and starts the reaction timer.
 */
package com.alnerio.beercrawler.progress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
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

public class DrunkTestView extends View {

	/**
	 * Selects which screen onDraw paints and how onTouchEvent reacts: instructions, trials or
	 * results.
	 */
	private GameState gameState;
	/**
	 * Within PLAY_LEVEL, WAIT hides the answers and ignores taps, while SHOW and FAIL both draw
	 * them and judge taps; FAIL is entered after a wrong tap.
	 */
	private LevelStage levelStage;
	private int smallPadding = 5;
	private int layoutHeight;
	private int layoutWidth;
	private int topOffset = 20;
	private int smallTextSize = 18;
	private int titleTextSize = 24;
	private int textSize = 30;
	/**
	 * Sum in milliseconds of the times from startLevel to each correct tap; dividing it by
	 * trialCount gives the average.
	 */
	private long totalReactionTime;
	/**
	 * Index into DrunkTestAction.values() of the next sequence kind; generateSequence advances it
	 * and wraps it at MAX.ordinal().
	 */
	private int sequenceIndex = 0;
	/**
	 * Three labels: text is the sequence shown in the hint row and description is the answer drawn
	 * as a bubble.
	 */
	private DrunkTestLabel[] choices;
	/**
	 * Wrong taps during play; one trial can add several.
	 */
	private int mistakes;
	private long combinedScore = 0;
	private boolean practiseMode = true;
	/**
	 * Adds five per level to the combined score.
	 */
	private int levelNumber = 0;
	private long trialStartTime;
	Random random = new Random();
	/**
	 * Correct taps so far, compared with requiredTrials and used as the divisor of every average.
	 */
	private long trialCount;
	private int cornerRadius = 10;
	private int outlineMargin = 20;
	private int bubblePadding = 4;
	private float density;
	private int requiredTrials;
	/**
	 * Sum over correct taps of the distance from the tap to the nearest answer centre, in
	 * density-independent pixels.
	 */
	private float accuracySum;
	private ReactionState reactionState;
	/**
	 * Pixel distance from the last judged tap to the nearest answer centre; isTouchOnFirst sets it
	 * and onCorrectTap reads it.
	 */
	private float lastTouchDistance;
	/**
	 * Given this view; a message with arg1 = 1 is posted 500 ms after each entry into WAIT.
	 */
	private Handler nextTrialHandler = new DrunkTestHandler(this);
	private Vibrator vibrator;
	private Paint paint;
	
	public DrunkTestView(Context context) {
        super(context);
    }

    public DrunkTestView(Context context, AttributeSet attrs) {
       super(context, attrs);
       choices = new DrunkTestLabel[3];
       for (int i=0;i<3;i++) {
    	   choices[i] = new DrunkTestLabel(this);
       }        
       // If the context is not a DrunkTestActivity the cast throws and levelNumber stays 0.
       try {
    	   levelNumber = ((DrunkTestActivity)context).getPubNumber();
       }
       catch (ClassCastException e) {}
       
       // The practise flag defaults to true and stays set until a practise results screen is
       // drawn.
       SharedPreferences prefs = context.getSharedPreferences("BeerPrefs", Activity.MODE_PRIVATE);
       practiseMode = prefs.getBoolean("PRACTISE_DRUNK", true);
       
       density = context.getResources().getDisplayMetrics().density;
       paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2*density);
		paint.setStyle(Paint.Style.FILL);
       levelStage = LevelStage.WAIT;

       // Sizes are scaled by screen density, so 5 becomes 10 pixels at density 2; this replaces
       // the field defaults.
       smallPadding = (int)(5*density);
       topOffset = (int)(30 *density);
       smallTextSize = (int)(13 *density);
       titleTextSize = (int)(16 *density);
       textSize = (int)(20 *density);
       cornerRadius = (int)(10*density);
       outlineMargin = (int) (20 *density);
       bubblePadding = (int) (10*density);
       accuracySum = 0;
       lastTouchDistance = 0;
       // Picks a random first sequence kind and fills choices, so onDraw has strings before the
       // first trial.
       resetGame();
       // Both modes run six trials.
       if (practiseMode) requiredTrials = 6;
       else requiredTrials = 6;
       vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
       this.invalidate();
    }
    
    // true if the touch is closest to the first (correct) choice
    private boolean isTouchOnFirst(MotionEvent e) {
    	// Takes the straight-line distance from the tap to each answer centre and keeps the
    	// smallest. Only a strictly smaller distance replaces the best, so a tie goes to the lower
    	// index. Centres 40 px and 90 px away pick the 40 px one. The bounds are set in onDraw, so
    	// this relies on the answers having been drawn.
    	float ex = e.getX();
    	float ey = e.getY();
    	float minDistance = 0;
    	int closestIndex = -1;
    	for (int i=0;i<3;i++) {
    		float distance = (float)Math.sqrt(Math.pow(choices[i].bounds.centerX() - ex, 2) + Math.pow(choices[i].bounds.centerY() - ey, 2));
    		if (closestIndex == -1 || distance < minDistance) {
    			closestIndex = i;
    			minDistance = distance;
    		}
    	}
    	// Stored even after a wrong tap, but only summed after a correct one.
    	lastTouchDistance = minDistance;
		return closestIndex == 0;
    }
    
    private long getCombinedScore() {
		// Long division truncates the average before the cast, and callers use this only on the
		// results screen, where trialCount has reached requiredTrials. Every term grows with
		// slower, less accurate or more mistaken play. Example: 800 ms gives (800-500)/3000*100 =
		// 10, 22 dp gives (22-7)/60*40 = 10, 3 mistakes in 6 trials give 80*3/2/6 = 20, and level
		// 2 adds 10, for 50. Averages under 500 ms or 7 dp make terms negative.
		float timeScore = (float)(totalReactionTime/trialCount);
		float accuracyScore=accuracySum / trialCount;
		timeScore = (timeScore - 500.0f)/3000.0f;
		timeScore *= 100.0f;
		accuracyScore = (accuracyScore - 7.0f)/60.0f;
		accuracyScore *= 40.0f;
		float mistakeScore = 80.0f*(float)mistakes/2.0f/(float)trialCount;
		return (long) (timeScore + accuracyScore + mistakeScore + (levelNumber*5));
	}
    
    private void onCorrectTap() {
    	// Measured from the trialStartTime that startLevel set.
    	long reactTime = SystemClock.uptimeMillis() - trialStartTime;
		totalReactionTime += reactTime;
		trialCount++;
		// Dividing by density makes accuracy comparable across screens.
		accuracySum += (lastTouchDistance / density);
		vibrator.vibrate(70);
		// The next sequence is generated before WAIT, which clears the bounds so the next SHOW
		// draw places fresh bubbles.
		if (trialCount < requiredTrials) {
			generateSequence();
			levelStage = LevelStage.WAIT;
			invalidate();
			Message message = Message.obtain();
			message.arg1 = 1;
			nextTrialHandler.sendMessageDelayed(message, 500);
			reactionState = ReactionState.COMPLETE;
		}
		else {
			// After requiredTrials correct taps the results screen replaces play.
			gameState = GameState.LEVEL_COMPLETE;
			invalidate();
		}
    }

    public void resetGame() {
    	// The start index runs from 0 to MAX.ordinal()-1, so a test begins at a random kind and
    	// then cycles through them in order.
    	int randomStart = new Random().nextInt(DrunkTestAction.MAX.ordinal());
    	sequenceIndex = randomStart;
    	mistakes = 0;
    	trialCount = 0;
    	totalReactionTime = 0;
    	accuracySum = 0;
        gameState = GameState.START;
        generateSequence();
    }
    
    /**
     * invalidate only schedules a redraw, so trialStartTime is taken just before the answers reach
     * the screen.
     */
    public void startLevel() {
    	reactionState = ReactionState.IDLE;
    	levelStage = LevelStage.SHOW;
    	invalidate();
	    trialStartTime = SystemClock.uptimeMillis();
    }
    
    void generateSequence() {
		Random r = new Random();
		// New choices are placed afresh on their first draw.
		for (int i=0;i<3;i++) choices[i].bounds.setEmpty();
		// Picks the kind from sequenceIndex, which resetGame or the previous call set.
		DrunkTestAction t = DrunkTestAction.values()[sequenceIndex];
		switch (t) {
			case ALPHA_INCR:
				// Letters are 'A' plus an offset. With w = 2 the row is C D E, the answer F and
				// the first decoy G. The largest w, 21, gives V W X with answer Y and decoy Z.
				int w = r.nextInt(22);
				choices[0].text = String.valueOf((char)(w + 65));
				choices[1].text = String.valueOf((char)(w + 65 + 1));
				choices[2].text = String.valueOf((char)(w + 65 + 2));
				w = w + 3;
				choices[0].description = String.valueOf((char)(w + 65));
				choices[1].description = String.valueOf((char)(w + 65 + 1));
				w = w + 1;
				int aa;
				while (true)
				{
					// The third decoy is any letter from A to Y, retried while it equals the
					// answer, which is w-1 after the increment.
					aa = r.nextInt(25);
					if (aa == (w-1)) continue;
					choices[2].description = String.valueOf((char)(aa + 65));
					break;
				}
				break;
			case ALPHA_TWOUP:
				// With w = 0 the row is A C E, the answer G and the first decoy F; w = 18 gives S
				// U W with answer Y.
				w = r.nextInt(19);
				choices[0].text = String.valueOf((char)(w + 65));
				choices[1].text = String.valueOf((char)(w + 65 + 2));
				choices[2].text = String.valueOf((char)(w + 65 + 4));
				w = w + 6;
				choices[0].description = String.valueOf((char)(w + 65));
				w = w - 1;
				choices[1].description = String.valueOf((char)(w + 65));
				w = w + 1;
				while (true)
				{
					// Retried while equal to the answer, which w holds again after the step back.
					aa = r.nextInt(25);
					if (aa == w) continue;
					choices[2].description = String.valueOf((char)(aa + 65));
					break;
				}
				break;
			case NUM_INCR:
				// With q = 5 the row is 5 6 7 and the answer 8; the first decoy is 0 to 18,
				// retried off the answer.
				int q = r.nextInt(16) + 1;
				choices[0].text = "" + q;
				q = q + 1;
				choices[1].text = "" + q;
				q = q + 1;
				choices[2].text = "" + q;
				q = q + 1;
				choices[0].description = "" + q;
				while (true) {
					aa = r.nextInt(19);
					if (aa == q) continue;
					break;
				}
				choices[1].description = "" + aa;
				// The near decoy runs from answer-2 to answer+1, with the answer itself pushed to
				// answer+1, so for 8 it is 6, 7 or 9.
				aa = (q-2) + r.nextInt(4);
				if (aa == q) aa = aa + 1;
				choices[2].description = "" + aa;
				break;
			case NUM_TWOUP:
				// With q = 5 the row is 5 7 9 and the answer 11; the first decoy is 0 to 22,
				// retried off the answer.
				q = r.nextInt(16) + 1;
				choices[0].text = "" + q;
				q = q + 2;
				choices[1].text = "" + q;
				q = q + 2;
				choices[2].text = "" + q;
				q = q + 2;
				choices[0].description = "" + q;
				while (true) {
					aa = r.nextInt(23);
					if (aa == q) continue;
					break;
				}
				choices[1].description = "" + aa;
				// The near decoy falls from answer-4 to answer-1, for example 7 to 10 for 11.
				aa = (q-4) + r.nextInt(4);
				if (aa == q) aa = aa + 2;
				choices[2].description = "" + aa;
				break;
			case NUM_TWODOWN:
				// With q = 20 the row is 20 18 16 and the answer 14; the smallest possible answer
				// is 2.
				q = r.nextInt(25) + 8;
				choices[0].text = "" + q;
				q = q - 2;
				choices[1].text = "" + q;
				q = q - 2;
				choices[2].text = "" + q;
				q = q - 2;
				choices[0].description = "" + q;
				while (true) {
					aa = r.nextInt(23);
					if (aa == q) continue;
					break;
				}
				choices[1].description = "" + aa;
				// Below 0 it moves up by two, so it stays non-negative and still not the answer.
				aa = (q-4) + r.nextInt(4);
				if (aa == q || aa < 0) aa = aa + 2;
				choices[2].description = "" + aa;
				break;
			case NUM_DECR:
				// The smallest q, 4, gives 4 3 2 with answer 1.
				q = r.nextInt(16) + 4;
				choices[0].text = "" + q;
				q = q - 1;
				choices[1].text = "" + q;
				q = q - 1;
				choices[2].text = "" + q;
				q = q - 1;
				choices[0].description = "" + q;
				while (true) {
					aa = r.nextInt(19);
					if (aa == q) continue;
					break;
				}
				choices[1].description = "" + aa;
				// -1, only possible for the answer 1, moves up to 0.
				aa = (q-2) + r.nextInt(4);
				if (aa == q || aa < 0) aa = aa + 1;
				choices[2].description = "" + aa;
				break;
			case LINES_DOWN:
				// Five, four, three bars continue with two, held in slot 0.
				choices[0].text = "!!!!!";
				choices[1].text = "!!!!";
				choices[2].text = "!!!";
				choices[0].description = "!!";
				choices[1].description = "!!!";
				choices[2].description = "!";
				break;
			case LINES_UP:
				// One, two, three bars continue with four, held in slot 0.
				choices[0].text = "!";
				choices[1].text = "!!";
				choices[2].text = "!!!";
				choices[0].description = "!!!!";
				choices[1].description = "!!!!!";
				choices[2].description = "!!!";
				break;
		}
		// The next call builds the following kind.
		sequenceIndex++;
		if (sequenceIndex >= DrunkTestAction.MAX.ordinal()) {
			sequenceIndex = 0;
		}
	}

	@Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int intVarY;
            Rect textRect;
            RectF boundaryRect;
            RectF marginRect;
            boolean overlapDetected;
            // A sixth of the area below topOffset, used only as spacing on the instructions
            // screen.
            int sixthHeight = (layoutHeight-topOffset)/6;
	    	switch (gameState) {
    			// Instructions screen: title, practise banner when set, the rules, and a tap
    			// prompt at the bottom.
    			case START:
    				int y = 0;
    	    		y = y + smallPadding + textSize;
    				paint.setStyle(Paint.Style.FILL);
    				paint.setColor(Color.WHITE);
    				paint.setTextSize(textSize);
    				paint.setTextAlign(Align.CENTER);
    				canvas.drawText("DRUNKENNESS TEST",layoutWidth / 2, y, paint);
    				y = y + smallPadding + textSize;
    				canvas.drawText("INSTRUCTIONS",layoutWidth / 2, y, paint);
    				if (practiseMode) {
    					y = y + smallPadding + textSize;
    					paint.setColor(0xFFFF9900);
    					canvas.drawText("PRACTISE ROUND!!",layoutWidth / 2, y, paint);
    					paint.setColor(Color.WHITE);
    				}
    				y = y + smallTextSize + smallPadding;
    				paint.setTextSize(smallTextSize);
    				paint.setTextAlign(Align.LEFT);
    				canvas.drawText("1. Tap the next number, letter or pattern", smallPadding, y, paint);
    				y = y + smallPadding + smallTextSize;
    				canvas.drawText("      in the sequence.",smallPadding, y, paint);
    				y = y + smallPadding + smallTextSize;
    				canvas.drawText("2. Do it accurately.",smallPadding, y, paint);
    				y = y + smallPadding + smallTextSize;
    				canvas.drawText("3. Do it quickly.",smallPadding, y, paint);
    				y = y + sixthHeight + smallPadding + smallPadding;
    				paint.setColor(Color.WHITE);
    				paint.setTextSize(textSize);
    				paint.setTextAlign(Align.CENTER);
    				canvas.drawText("TAP SCREEN WHEN READY!",layoutWidth / 2, layoutHeight - textSize, paint);
    				break;
    			// Results screen for the round just played.
    			case LEVEL_COMPLETE:
    				y = 0;
	    		    y = y + smallTextSize + smallPadding;
    				paint.setStyle(Paint.Style.FILL);
    				paint.setColor(Color.WHITE);
    				paint.setTextSize(titleTextSize);
    				paint.setTextAlign(Align.LEFT);
    				if (practiseMode) {
    					canvas.drawText("PRACTISE ROUND COMPLETE!", smallPadding, y, paint);
    					y = y + smallPadding + textSize;
    				    // Clears the stored flag so later runs start with the real test; it is
    				    // written on each draw while practiseMode is set.
    				    SharedPreferences.Editor editor = ((DrunkTestActivity)this.getContext()).getSharedPreferences("BeerPrefs", Activity.MODE_PRIVATE).edit();
    					editor.putBoolean("PRACTISE_DRUNK", false);
    				    editor.commit();
    				}
    				// trialCount is at least requiredTrials here, and long division drops the
    				// fraction of a millisecond.
    				canvas.drawText("Average Reaction Time: " + totalReactionTime/trialCount + " ms",  smallPadding, y, paint);
    				y = y + smallPadding + titleTextSize;
    				canvas.drawText("Average Accuracy: " + (int)(accuracySum/trialCount),  smallPadding, y, paint);
    				y = y + smallPadding + titleTextSize;
    				canvas.drawText("Mistakes: " + mistakes,  smallPadding, y, paint);
    				y = y + smallPadding + titleTextSize;
    				canvas.drawText("Combined score: " + getCombinedScore(),  smallPadding, y, paint);
    				paint.setColor(Color.WHITE);
    				paint.setTextSize(textSize);
    				paint.setTextAlign(Align.CENTER);
    				if (practiseMode) {
    					canvas.drawText("TAP SCREEN FOR REAL TEST", layoutWidth / 2, layoutHeight - textSize, paint);
    				}
    				else {
    					canvas.drawText("TAP SCREEN TO GO BACK", layoutWidth / 2, layoutHeight - textSize, paint);
    				}
    			    break;
	    		// Play screen: a panel, the answer bubbles and the hint row.
	    		case PLAY_LEVEL:
	    			textRect = new Rect();
    				boundaryRect = new RectF();
    				marginRect = new RectF();

    				paint.setStyle(Paint.Style.FILL);
    				paint.setColor(0xFF303030);
    				// A grey rounded panel, inset by bubblePadding, fills the area below
    				// topOffset.
    				boundaryRect.top = topOffset + bubblePadding;
    				boundaryRect.left = bubblePadding;
    				boundaryRect.right = layoutWidth - bubblePadding;
    				boundaryRect.bottom = layoutHeight - bubblePadding;
    				canvas.drawRoundRect(boundaryRect, cornerRadius, cornerRadius, paint);
    				
    				if (levelStage == LevelStage.SHOW || levelStage == LevelStage.FAIL)
    				{
	    				paint.setColor(0xFF00D1D1);
	    				for (int i=0;i<3;i++) {
        					paint.setTextAlign(Paint.Align.LEFT);
	    					paint.setTextSize(textSize);
	    					paint.setStyle(Paint.Style.FILL);
	    					// The text is measured so its bubble fits around it.
	    					paint.getTextBounds(choices[i].description, 0, choices[i].description.length(), textRect);
	    					// A choice placed earlier in this trial is drawn where it is, so it does not
	    					// move under the user.
	    					if (!choices[i].bounds.isEmpty()) {
	    						canvas.drawText(choices[i].description, choices[i].bounds.left + cornerRadius/2, choices[i].bounds.top + cornerRadius/2 + textRect.height(), paint);
	    						paint.setStyle(Paint.Style.STROKE);
	    						canvas.drawRoundRect(choices[i].bounds, cornerRadius, cornerRadius, paint);
	    						continue;
	    					}
	    					// place the choice at random until it does not overlap earlier ones
	    					do {
	    						 // nextInt needs a positive bound, so the view must be wider, and
	    						 // taller below topOffset, than a bubble with its padding. The
	    						 // offsets then keep the bubble inside the panel.
	    						 int bx = random.nextInt(layoutWidth - (textRect.width() + cornerRadius + bubblePadding + bubblePadding));
	    						 int by = random.nextInt(layoutHeight-topOffset - (textRect.height() + cornerRadius + bubblePadding + bubblePadding));
	    						 bx = bx + bubblePadding + cornerRadius/2;
	    						 by = by + bubblePadding + cornerRadius/2 + topOffset;
	    						 // The bubble is the text box widened by cornerRadius plus a sixth
	    						 // of it, shifted so the text sits half a corner radius inside.
	    						 boundaryRect.top = 0;
	    						 boundaryRect.left = 0;
	    						 boundaryRect.right = textRect.width() + cornerRadius + cornerRadius/6;
	    						 boundaryRect.bottom = textRect.height() + cornerRadius;
	    						 boundaryRect.offsetTo(bx - cornerRadius/2, by - cornerRadius/2);
	    						 // The margin rect grows by outlineMargin on every side and is
	    						 // tested only against choices placed earlier in this pass, so
	    						 // bubbles keep a gap.
	    						 marginRect.set(boundaryRect);
	    						 marginRect.bottom = marginRect.bottom + outlineMargin;
	    						 marginRect.right = marginRect.right + outlineMargin;
	    						 marginRect.top = marginRect.top - outlineMargin;
	    						 marginRect.left = marginRect.left - outlineMargin;
	    						 overlapDetected = false;
		    					 for (int j=0;j<i;j++) {
		    						if (RectF.intersects(choices[j].bounds, marginRect)) {
		    							overlapDetected = true;
		    							break;
		    						}
		    					}
		    					if (overlapDetected == true) continue;
		    					// The baseline at by plus the text height puts the text top near
		    					// by, matching the redraw at bounds.left + cornerRadius/2.
		    					canvas.drawText(choices[i].description, bx, by + textRect.height(), paint);
		    					paint.setStyle(Paint.Style.STROKE);
		        				canvas.drawRoundRect(boundaryRect, cornerRadius, cornerRadius, paint);
		    					// Stored so later draws and isTouchOnFirst use the same place.
		    					choices[i].bounds.set(boundaryRect);
								break;
	    					}
	    					while (true);
	    				}
    				}
    				// Hint row: a prompt followed by the three sequence items in boxes.
    				if (levelStage == LevelStage.SHOW || levelStage == LevelStage.FAIL) {
	    				int hintX = 0;
	    				int hintY = 0;
	    				paint.setStyle(Paint.Style.FILL);
	    				paint.setTextSize(titleTextSize);
		    			paint.setColor(Color.WHITE);
		        		paint.setTextAlign(Paint.Align.LEFT);
	    				hintY = titleTextSize + smallPadding + smallPadding;
	    				canvas.drawText("What's next?", smallPadding, hintY, paint);
	    				paint.getTextBounds("What's next?", 0, "What's next?".length(), textRect);
	    				// The boxes start after the prompt width plus two paddings.
	    				hintX = smallPadding + textRect.width() + smallPadding + smallPadding;
	    				// Top of the boxes; each next box starts after the previous width plus
	    				// smallPadding.
	    				hintY = titleTextSize - smallPadding;
	    				intVarY = hintY;
	    				for (int i=0;i<3;i++) {
	        				paint.setTextAlign(Paint.Align.LEFT);
	    					paint.setTextSize(textSize);
	    					paint.setStyle(Paint.Style.FILL);
	    					paint.getTextBounds(choices[i].text, 0, choices[i].text.length(), textRect);
						    boundaryRect.top = 0;
						    boundaryRect.left = 0;
						    boundaryRect.right = textRect.width() + cornerRadius;
						    boundaryRect.bottom = textRect.height() + cornerRadius;
						    boundaryRect.offsetTo(hintX - cornerRadius/2, intVarY - cornerRadius/2);
						    marginRect.set(boundaryRect);
						    marginRect.bottom = marginRect.bottom + outlineMargin;
							marginRect.right = marginRect.right + outlineMargin;
							marginRect.top = marginRect.top - outlineMargin;
							marginRect.left = marginRect.left - outlineMargin;	    						 
	    					canvas.drawText(choices[i].text,hintX, intVarY + textRect.height(), paint);
				        	paint.setStyle(Paint.Style.STROKE);
				        	canvas.drawRoundRect(boundaryRect, cornerRadius, cornerRadius, paint);
				        	hintX = (int) (hintX + boundaryRect.width() + smallPadding);
	    				}
    				}
    				break;
    		}

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the size of both specs whatever their mode; onDraw and bubble placement depend
            // on these values.
            layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
            layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
            this.setMeasuredDimension(layoutWidth, layoutHeight);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// Only ACTION_DOWN acts, and returning true for every event keeps the rest of the gesture
    	// coming to this view.
    	int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {

        	switch (gameState) {
        		case START:
	    			// The first tap enters play in WAIT and posts the delayed message; the answers
	    			// appear once the level is started.
	    			gameState = GameState.PLAY_LEVEL;
	    			this.levelStage = LevelStage.WAIT;
	    			invalidate();
	 				Message message = Message.obtain();
	    			message.arg1=1;
	    			nextTrialHandler.sendMessageDelayed(message, 500);
	        		break;
	    		case PLAY_LEVEL:
	    			// A tap in the WAIT pause, while no choices are shown, is not judged.
	    			if (levelStage == LevelStage.WAIT) break;
	    			// A wrong tap keeps the trial going: FAIL draws like SHOW, every miss adds a
	    			// mistake, and the timer keeps running from trialStartTime.
	    			if (isTouchOnFirst(event))
	    			{
	    				onCorrectTap();
	    			}
	    			else {
	    				levelStage = LevelStage.FAIL;
	    				mistakes++;
	    			}
	    			break;
	    		case LEVEL_COMPLETE:
	    			
	    			// After practise, the counters are cleared and the instructions screen returns
	    			// for the real run, now without the practise banner.
	    			if (practiseMode == true) {
	    				practiseMode = false;
	    		    	requiredTrials = 6;
	    		    	accuracySum = 0;
	    		    	totalReactionTime = 0;
	    		    	mistakes = 0;
	    		    	resetGame();
	    		        invalidate();
	    			}
	    			else {
		    			// After the real test, the score is returned under "REACTION" with
		    			// RESULT_OK to the activity that started this one, which is then closed.
		    			combinedScore = getCombinedScore();
		    			
		    	        Intent myIntent = new Intent();
		    	        Bundle b = new Bundle();
		    	        b.putLong("REACTION", combinedScore);
		    	        myIntent.putExtras(b);
		    	        ((DrunkTestActivity)(this.getContext())).setResult(Activity.RESULT_OK, myIntent); 
		    	        ((DrunkTestActivity)(this.getContext())).finish(); 
	    			}
	    			break;
	    	}
        }                        
        return true;
                }

    public enum GameState { START, PLAY_LEVEL, LEVEL_COMPLETE }

    public enum LevelStage { WAIT, SHOW, FAIL, DONE }

    /**
     * enumeration of possible reaction test states
     * 
     */
    public enum ReactionState {
    	/**
    	 * reaction test is ready
    	 */
    	IDLE,
    	/**
    	 * reaction test has started
    	 */
    	STARTED,
    	/**
    	 * reaction test has just finished
    	 */
    	COMPLETE
    }

    /**
     * enumeration of possible reaction timing tests
     * 
     */
    public enum ReactionType {
    	/**
    	 * simple reaction test
    	 */
        TYPE_SIMPLE,
        TYPE_DRAG,
        /**
         * not used
         */
        TYPE_MAX
    }

}
