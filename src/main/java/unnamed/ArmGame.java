/*
 * Runs a timed puzzle on a canvas: the player turns a chain of equal-length arm segments around
 * the screen centre, grabs coloured balls with the claw at the chain's end and drops them on
 * targets of the same colour. A thread started in the constructor ticks every 125 ms to count down
 * the timer, repeat rotation while a key is held and drive the claw blink, then repaints. The key
 * handlers set the rotation flags and step, call the rotation methods and pickOrDrop, and on
 * release end the repeat and, in snap mode, refresh selectedBall through updateSelection. All
 * positions are relative to the screen centre, which paint makes the origin.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ArmGame extends Canvas implements Runnable{
	
	/**
	 * Holds sine values scaled by 10000 for whole degrees 0 to 90, one entry per degree; sin and
	 * cos fold angles from 0 to 360 onto this quarter, so for example sineTable[30] is 5000 and
	 * sineTable[90] is 10000.
	 */
	public static final int[] sineTable = {0,175,349,523,698,872,1045,1219,1392,1564,
											1736,1908,2079,2250,2419,2588,2756,2924,3090,3256,
											3420,3584,3746,3907,4067,4226,4384,4540,4695,4848,
											5000,5150,5299,5446,5592,5736,5878,6018,6157,6293,
											6428,6561,6691,6820,6947,7071,7193,7314,7431,7547,
											7660,7771,7880,7986,8090,8192,8290,8387,8480,8572,
											8660,8746,8829,8910,8988,9063,9135,9205,9272,9336,
											9397,9455,9511,9563,9613,9659,9703,9744,9781,9816,
											9848,9877,9903,9925,9945,9962,9976,9986,9994,9998,
											10000};

	
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * Width, height, half-width and half-height, read once when the field is initialised; the half
	 * values are the distance from the centre origin to each edge and also bound where a held ball
	 * may be released.
	 */
	public int[] screen = {getWidth(), getHeight(), getWidth() / 2, getHeight() / 2};
	
	// Arm data
	public int armCount = 2;
	public int selectedArm = 0;
	public int armLength = 20;
	/**
	 * End point of each segment relative to the base; segment i starts at jointPositions[i - 1],
	 * or at the origin for segment 0, so with both angles 0 the chain lies along the positive x
	 * axis at 20 and 40.
	 */
	public int[][] jointPositions = {{armLength, 0}, {armLength * 2, 0}};
	/**
	 * Absolute angles in degrees, one per segment, kept between 0 and 360 by the rotation methods.
	 */
	public int[] armAngles = {0, 0};
	/**
	 * Index of the ball on the claw, or -1; while it is set, every rotation moves that ball to the
	 * end joint.
	 */
	public int heldBall = -1;
	/**
	 * In snap mode updateSelection sets this to the first ball under the claw or, while a ball is
	 * held, to the first matching target; -1 means nothing is flagged and also stops the claw
	 * blinking.
	 */
	public int selectedBall = -1;
	public boolean snapMode;
	
	// Level data
	public int ballCount = 1;
	public int ballsPlaced = 0;
	public int[][] ballPositions = {{-20, -20}};
	public int[] ballColors = {0};
	/**
	 * Ticks a rotation key has been held; repeated turning only starts once this reaches 2, about
	 * 250 ms after the press.
	 */
	public int holdTicks = 0;
	public boolean rotatingCounterClockwise = false;
	public boolean rotatingClockwise = false;
	/**
	 * Degrees applied per tick while a rotation key is held, copied from the pressed key (2, 6 or
	 * 12).
	 */
	public int rotateStep;
	public int targetCount = 1;
	public int[][] targetPositions = {{20, 20}};
	public int[] targetColors = {0};
	public int timeBonus = 6;
	
	public int level = 1;
	public int score = 0;
	/**
	 * timer[0] is the remaining seconds, shown on screen and tested for game over.
	 */
	public int[] timer = {20, 20};
	public int tickCounter = 0;
	public int blinkPhase = 0;
	
	/**
	 * Overlay flags written by the key handlers and read by the game thread; while any is set the
	 * loop neither counts down nor repaints.
	 */
	public volatile boolean showStartScreen = true;
	public volatile boolean showWinScreen = false;
	public volatile boolean showGameOver = false;
	
	public final void run(){
		while(true){
			
			if(!showStartScreen && !showWinScreen && !showGameOver){
				// One tick lasts 125 ms, so tickCounter reaching 8 takes about one second, after
				// which timer[0] drops by one.
				try{Thread.sleep(125);} catch(InterruptedException ie) {ie.printStackTrace();}
				
				tickCounter++;
				
				if(tickCounter == 8){
					tickCounter = 0;
					timer[0]--;
				}
				
				// Clearing both rotation flags stops a held key from turning the arm under the
				// game-over overlay.
				if(timer[0] == 0){
					showGameOver = true;
					rotatingCounterClockwise = false;
					rotatingClockwise = false;
					repaint();
				}
				
				// The first two ticks after a press only count up; from the third tick the held
				// direction turns by rotateStep each tick, with counter-clockwise taking
				// precedence if both flags are set.
				if(rotatingCounterClockwise && holdTicks < 2) holdTicks++;
				else if(rotatingCounterClockwise && holdTicks >= 2) rotateArmCounterClockwise(rotateStep);
				else if(rotatingClockwise && holdTicks < 2) holdTicks++;
				else if(rotatingClockwise && holdTicks >= 2) rotateArmClockwise(rotateStep);
				
				// blinkPhase cycles 0 to 4 while a ball is flagged, so paint shows an open claw
				// for 2 of every 5 ticks and a closed one for 3.
				if(selectedBall != -1){
					blinkPhase++;
					if(blinkPhase > 4) blinkPhase = 0;
				}
			}
			
			if(!showStartScreen && !showWinScreen && !showGameOver) repaint();
			
		}
	}
	
	/**
	 * The thread starts looping at once but does no game work until a key clears showStartScreen.
	 */
	public ArmGame(){
		Thread t = new Thread(this);
		t.start();
	}
	
	public final void paint(Graphics g) {
		
		g.setFont(font);
		// Draw background
		g.setColor(0x00, 0x32, 0x00);
		g.fillRect(0, 0, screen[0], screen[1]);
		// Translate to center
		g.translate(screen[2], screen[3]);
		// Draw timer
		if(timer[0] <= 15 && timer[0] % 2 == 1) g.setColor(0xfa, 0x32, 0x32);
		else g.setColor(0xff, 0xff, 0xff);
		g.drawString("" + timer[0], 0, -screen[3], Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xe6, 0xe6, 0xe6);
		// Draw level and score
		g.drawString("Score: " + score, screen[2], -screen[3], Graphics.TOP | Graphics.RIGHT);
		g.drawString("Level: " + level, -screen[2], -screen[3], Graphics.TOP | Graphics.LEFT);
		// Draw arm base
		if(selectedArm == 0) g.setColor(0x32, 0x32, 0xf0);
		else g.setColor(0xb4, 0xb4, 0xb4);
		g.fillArc(-3, -3, 6, 6, 0, 360);
		// Draw balls
		for(int i = 0; i < ballCount; i++){
			// Colour code 0 is green, 1 red and any other value yellow; targets use the same
			// mapping, so a ball matches a target with the same code.
			if(ballColors[i] == 0) g.setColor(0x32, 0xfa, 0x32);
			else if(ballColors[i] == 1) g.setColor(0xfa, 0x32, 0x32);
			else g.setColor(0xfa, 0xfa, 0x32);
			g.fillArc(ballPositions[i][0] - 2, ballPositions[i][1] - 2, 4, 4, 0, 360); 
		}
		// Draw targets
		g.setColor(0x32, 0xfa, 0x32);
		for(int i = 0; i < targetCount; i++){
			if(targetColors[i] == 0) g.setColor(0x32, 0xfa, 0x32);
			else if(targetColors[i] == 1) g.setColor(0xfa, 0x32, 0x32);
			else g.setColor(0xfa, 0xfa, 0x32);
			g.drawArc(targetPositions[i][0] - 2, targetPositions[i][1] - 2, 4, 4, 0, 360);
		}
		// Draw claw or held ball
		g.setColor(0xb4, 0xb4, 0xb4);
		if(selectedBall != -1){
			// The open claw is a 240 degree arc whose 120 degree gap turns with the last segment:
			// drawArc measures angles counter-clockwise with y up, so the arm angle is negated,
			// and starting at 60 past it centres the gap on the arm's outward direction.
			if(blinkPhase < 2) g.drawArc(jointPositions[armCount - 1][0] - 3, jointPositions[armCount - 1][1] - 3, 6, 6, -armAngles[armCount - 1] + 60, 240);
			else g.drawArc(jointPositions[armCount - 1][0] - 3, jointPositions[armCount - 1][1] - 3, 6, 6, 0, 360);
		}
		else if(heldBall == -1){
			g.drawArc(jointPositions[armCount - 1][0] - 3, jointPositions[armCount - 1][1] - 3, 6, 6, -armAngles[armCount - 1] + 60, 240);
		}
		else{
			// A closed circle marks a held ball.
			g.drawArc(jointPositions[armCount - 1][0] - 3, jointPositions[armCount - 1][1] - 3, 6, 6, 0, 360);
		}
		// Draw arm
		g.drawLine(0, 0, jointPositions[0][0], jointPositions[0][1]);
		for(int i = 1; i < armCount; i++) g.drawLine(jointPositions[i - 1][0], jointPositions[i - 1][1], jointPositions[i][0], jointPositions[i][1]);
		// Segment i pivots at joint i - 1, so the selected segment's dot is drawn at its starting
		// joint; segment 0 pivots at the base drawn earlier.
		for(int i = 1; i < armCount; i++){
			if(i == selectedArm){
				g.setColor(0x32, 0x32, 0xf0);
				g.fillArc(jointPositions[i - 1][0] - 2, jointPositions[i - 1][1] - 2, 4, 4, 0, 360);
			}
			else{
				g.setColor(0xb4, 0xb4, 0xb4);
				g.fillArc(jointPositions[i - 1][0] - 2, jointPositions[i - 1][1] - 2, 4, 4, 0, 360);
			}
		}
		// Start screen
		if(showStartScreen){
			g.setColor(100, 100, 100);
			g.fillRect(-50, -30, 100, 50);
			g.setColor(240, 240, 240);
			g.drawRect(-50, -30, 100, 50);
			g.setColor(50, 250, 50);
			g.drawString("Press any key", 0, 0, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Game over screen
		if(showGameOver){
			g.setColor(100, 100, 100);
			g.fillRect(-50, -30, 100, 50);
			g.setColor(240, 240, 240);
			g.drawRect(-50, -30, 100, 50);
			g.setColor(50, 250, 50);
			g.drawString("Game over", 0, 0, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Level complete screen
		if(showWinScreen){
			g.setColor(100, 100, 100);
			g.fillRect(-60, -30, 120, 50);
			g.setColor(240, 240, 240);
			g.drawRect(-60, -30, 120, 50);
			g.setColor(50, 250, 50);
			g.drawString("Congratulations", 0, -9, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("Press MENU to continue", 0, -1 + font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	public final void keyPressed(int key){
		if(!showWinScreen && !showGameOver){
			int keyCode = 0;
			// Negative key codes are mapped to game actions through getGameAction; positive ones
			// are compared as they are against the numeric key constants.
			if(key < 1) keyCode = getGameAction(key);
			else keyCode = key;
			// Number keys mirror the arrows: 4 and 6 turn by 6 degrees, 1 and 3 by 2, 7 and 9 by
			// 12, 2 and 8 change the selected segment and 5 picks or drops. Each rotation key
			// turns once right away, then sets the step and flag and resets holdTicks so the game
			// thread keeps turning while the key stays down.
			switch(keyCode){
				case LEFT:
					rotateArmCounterClockwise(6);
					rotateStep = 6;
					rotatingCounterClockwise = true;
					holdTicks = 0;
					break;
				case RIGHT:
					rotateArmClockwise(6);
					rotateStep = 6;
					rotatingClockwise = true;
					holdTicks = 0;
					break;
				case DOWN:
					// Selection wraps: moving down from segment 0 goes to the last segment, and
					// moving up from the last returns to 0.
					if(selectedArm == 0) selectedArm = armCount - 1;
					else selectedArm--;
					break;
				case UP:
					if(selectedArm < armCount - 1) selectedArm++;
					else selectedArm = 0;
					break;
				case FIRE:
					pickOrDrop();
					break;
				case KEY_NUM1:
					rotateArmCounterClockwise(2);
					rotateStep = 2;
					rotatingCounterClockwise = true;
					holdTicks = 0;
					break;
				case KEY_NUM2:
					if(selectedArm < armCount - 1) selectedArm++;
					else selectedArm = 0;
					break;
				case KEY_NUM3:
					rotateArmClockwise(2);
					rotateStep = 2;
					rotatingClockwise = true;
					holdTicks = 0;
					break;
				case KEY_NUM4:
					rotateArmCounterClockwise(6);
					rotateStep = 6;
					rotatingCounterClockwise = true;
					holdTicks = 0;
					break;
				case KEY_NUM5:
					pickOrDrop();
					break;
				case KEY_NUM6:
					rotateArmClockwise(6);
					rotateStep = 6;
					rotatingClockwise = true;
					holdTicks = 0;
					break;
				case KEY_NUM7:
					rotateArmCounterClockwise(12);
					rotateStep = 12;
					rotatingCounterClockwise = true;
					holdTicks = 0;
					break;
				case KEY_NUM8:
					if(selectedArm == 0) selectedArm = armCount - 1;
					else selectedArm--;
					break;
				case KEY_NUM9:
					rotateArmClockwise(12);
					rotateStep = 12;
					rotatingClockwise = true;
					holdTicks = 0;
					break;
			}
			
			// Any key, handled above or not, dismisses the start screen.
			if(showStartScreen) showStartScreen = false;
			// Checked after every key, so the level is won as soon as the last ball is placed; the
			// win and game-over overlays then block this whole handler.
			if(ballsPlaced == ballCount) showWinScreen = true;
			repaint();
		}
	}
	
	public final void keyReleased(int key){
		int keyCode = 0;
		// On release only rotation keys matter: each stops the repeat for its direction and, in
		// snap mode, recomputes what the claw now points at.
		if(key < 1) keyCode = getGameAction(key);
		else keyCode = key;
		
		switch(keyCode){
			case LEFT:
				updateSelection();
				rotatingCounterClockwise = false;
				break;
			case RIGHT:
				updateSelection();
				rotatingClockwise = false;
				break;
			case KEY_NUM1:
				updateSelection();
				rotatingCounterClockwise = false;
				break;
			case KEY_NUM3:
				updateSelection();
				rotatingClockwise = false;
				break;
			case KEY_NUM4:
				updateSelection();
				rotatingCounterClockwise = false;
				break;
			case KEY_NUM6:
				updateSelection();
				rotatingClockwise = false;
				break;
			case KEY_NUM7:
				updateSelection();
				rotatingCounterClockwise = false;
				break;
			case KEY_NUM9:
				updateSelection();
				rotatingClockwise = false;
				break;
		}
		
	}
	
	public final void keyRepeated(int key){
		
	}
	
	// Returns the sine of the angle
	public static int sin(int angle){
		// Folds the angle onto the table's first quadrant: sin(150) reads sineTable[30] for 5000
		// and sin(210) gives -5000; angles outside 0 to 360 match no branch and return 0.
		int num = 0;
		if(angle >= 0 && angle <= 90) num = sineTable[angle];
		else if(angle > 90 && angle <= 180) num = sineTable[180 - angle];
		else if(angle > 180 && angle <= 270) num = - sineTable[angle - 180];
		else if(angle > 270 && angle <= 360) num = - sineTable[360 - angle];
		
		return num;
	}
	
	// Returns the cosine of the angle
	public static int cos(int angle){
		// Uses cos(a) = sin(90 - a) on the same table: cos(60) reads sineTable[30] for 5000, and
		// cos(300) also reads sineTable[30] and stays positive; out-of-range angles return 0.
		int num = 0;
		if(angle >= 0 && angle <= 90) num = sineTable[90 - angle];
		else if(angle > 90 && angle <= 180) num = - sineTable[angle - 90];
		else if(angle > 180 && angle <= 270) num = - sineTable[270 - angle];
		else if(angle > 270 && angle <= 360) num = sineTable[angle - 270];
		
		return num;
	}
	
	/**
	 * Runs on FIRE or key 5: with nothing held it grabs a ball, otherwise it places or releases
	 * the held one. Free mode tests distances here, while snap mode relies on selectedBall as
	 * updateSelection left it on the last key release.
	 */
	private void pickOrDrop(){
		// Pick up a ball if nothing is held
		if(heldBall == -1){
			if(!snapMode){
				for(int i = 0; i < ballCount; i++){
					// A ball can be grabbed when the claw is less than 4 pixels from it on both
					// axes; the first such ball in index order is taken and moved onto the claw.
					if(jointPositions[armCount - 1][0] > ballPositions[i][0] - 4 && 
					   jointPositions[armCount - 1][0] < ballPositions[i][0] + 4 &&
					   jointPositions[armCount - 1][1] > ballPositions[i][1] - 4 && 
					   jointPositions[armCount - 1][1] < ballPositions[i][1] + 4)
					{
						heldBall = i;
						ballPositions[heldBall][0] = jointPositions[armCount - 1][0];
						ballPositions[heldBall][1] = jointPositions[armCount - 1][1];
						break;
					}
				}
			}
			else{
				if(selectedBall != -1){
					heldBall = selectedBall;
					ballPositions[heldBall][0] = jointPositions[armCount - 1][0];
					ballPositions[heldBall][1] = jointPositions[armCount - 1][1];
					selectedBall = -1;
				}
			}
		}
		// Place ball on target or just drop it
		else{
			// Drop ball
			if(!snapMode){
				for(int i = 0; i < targetCount; i++){
					// A drop scores only on a target inside the same 4 pixel box whose colour code
					// equals the ball's; the placed ball is parked at (width, height), which after
					// paint's translation lies past the bottom-right edge, and timeBonus seconds
					// are added to the timer.
					if(ballPositions[heldBall][0] > targetPositions[i][0] - 4 && 
					   ballPositions[heldBall][0] < targetPositions[i][0] + 4 &&
					   ballPositions[heldBall][1] > targetPositions[i][1] - 4 &&
					   ballPositions[heldBall][1] < targetPositions[i][1] + 4 &&
					   ballColors[heldBall] == targetColors[i]){
						score += 73;
						ballsPlaced++;
						ballPositions[heldBall][0] = screen[0];
						ballPositions[heldBall][1] = screen[1];
						timer[0] += timeBonus;
						heldBall = -1;
						selectedBall = -1;
						break;
					}
				}
				
				// After a miss the ball is released only if it lies inside the visible area;
				// otherwise it stays on the claw.
				if(heldBall != -1 && Math.abs(ballPositions[heldBall][0]) < screen[2] && Math.abs(ballPositions[heldBall][1]) < screen[3]) heldBall = -1;
			}
			else{
				// In snap mode a flag set while holding means updateSelection found a matching
				// target, so the ball is placed without another distance test.
				if(selectedBall != -1){
					score += 73;
					ballsPlaced++;
					ballPositions[heldBall][0] = screen[0];
					ballPositions[heldBall][1] = screen[1];
					timer[0] += timeBonus;
					heldBall = -1;
					selectedBall = -1;
				}
				// Release ball but keep it selected
				else if(heldBall != -1 && Math.abs(ballPositions[heldBall][0]) < screen[2] && Math.abs(ballPositions[heldBall][1]) < screen[3]){
					// Keeping the index in selectedBall lets the next press take the same ball
					// again without a new search.
					selectedBall = heldBall;
					heldBall = -1;
				}
			}
		}
	}
	
	/**
	 * Turns the selected segment and every segment after it, so the outer segments keep their
	 * shape relative to it; angles below 0 wrap up by 360 to stay in the range sin and cos accept.
	 */
	private void rotateArmCounterClockwise(int degrees){
		int i = selectedArm;
		while(i < armCount){
			armAngles[i] -= degrees;
			if(armAngles[i] < 0) armAngles[i] += 360;
			i++;
		}
		i = selectedArm;
		// Joints are rebuilt outward from the selected segment, since each end point is added to
		// its parent's; joints before selectedArm do not move. Example: armLength 20 at 30 degrees
		// gives x = 20 * 8660 / 10000 = 17 and y = 20 * 5000 / 10000 = 10, truncated toward zero.
		while(i < armCount){
			if(i == 0){
				jointPositions[i][0] = (armLength * cos(armAngles[i])) / 10000;
				jointPositions[i][1] = (armLength * sin(armAngles[i])) / 10000;
			}
			else{
				jointPositions[i][0] = jointPositions[i - 1][0] + (armLength * cos(armAngles[i])) / 10000;
				jointPositions[i][1] = jointPositions[i - 1][1] + (armLength * sin(armAngles[i])) / 10000;
			}
			i++;
		}
		// The held ball is carried along by moving it to the new end joint.
		if(heldBall != -1){
			ballPositions[heldBall][0] = jointPositions[armCount - 1][0];
			ballPositions[heldBall][1] = jointPositions[armCount - 1][1];
		}
	}
	
	/**
	 * Mirrors rotateArmCounterClockwise, except the angle wraps only once it passes 360, so 360
	 * itself is kept and 366 becomes 6, both values sin and cos handle.
	 */
	private void rotateArmClockwise(int degrees){
		int i = selectedArm;
		while(i < armCount){
			armAngles[i] += degrees;
			if(armAngles[i] > 360) armAngles[i] -= 360;
			i++;
		}
		i = selectedArm;
		while(i < armCount){
			if(i == 0){
				jointPositions[i][0] = (armLength * cos(armAngles[i])) / 10000;
				jointPositions[i][1] = (armLength * sin(armAngles[i])) / 10000;
			}
			else{
				jointPositions[i][0] = jointPositions[i - 1][0] + (armLength * cos(armAngles[i])) / 10000;
				jointPositions[i][1] = jointPositions[i - 1][1] + (armLength * sin(armAngles[i])) / 10000;
			}
			i++;
		}
		if(heldBall != -1){
			ballPositions[heldBall][0] = jointPositions[armCount - 1][0];
			ballPositions[heldBall][1] = jointPositions[armCount - 1][1];
		}
	}
	
	/**
	 * Clears the flag, then while a ball is held flags the first target under it with the same
	 * colour code, otherwise the first ball under the claw, using the same 4 pixel box as
	 * pickOrDrop; outside snap mode it does nothing.
	 */
	private void updateSelection(){
		if(snapMode){
			selectedBall = -1;
			if(heldBall != -1){
				for(int i = 0; i < targetCount; i++){
					if(ballPositions[heldBall][0] > targetPositions[i][0] - 4 && 
					   ballPositions[heldBall][0] < targetPositions[i][0] + 4 && 
					   ballPositions[heldBall][1] > targetPositions[i][1] - 4 && 
					   ballPositions[heldBall][1] < targetPositions[i][1] + 4 && 
					   ballColors[heldBall] == targetColors[i]){
						selectedBall = i;
						break;
					}
				}
			}
			else{
				for(int i = 0; i < ballCount; i++){
					if(jointPositions[armCount - 1][0] > ballPositions[i][0] - 4 &&
					   jointPositions[armCount - 1][0] < ballPositions[i][0] + 4 &&
					   jointPositions[armCount - 1][1] > ballPositions[i][1] - 4 &&
					   jointPositions[armCount - 1][1] < ballPositions[i][1] + 4){
						selectedBall = i;
						break;
					}
				}
			}
		}
	}

}
