/*
 * Draws a menu screen: a splash image first, then a difficulty heading, a tiled bar, a five-row
 * score table for the chosen difficulty and a pageable message line, with seven falling "7" glyphs
 * while animating. A thread started in the constructor repaints every 125 ms while both animating
 * and running are set, and each repaint moves the glyphs on. Key presses toggle the difficulty,
 * page through messages and count presses in easterEggStep, then repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable {
	
	public Image image;
	
	public boolean splashDone = false;
	public volatile boolean animating = false;
	public volatile boolean running = false;
	
	public int difficulty = 0;
	/**
	 * Indexed first by difficulty (0 or 1), five entries each; row i pairs names[d][i] with
	 * scores[d][i].
	 */
	public int[][] scores = new int[2][5];
	public String[][] names = new String[2][5];
	public String[] messages = {"<    Next Page    >", "<    Next Page    >", 
			"NightOwl", "is a man!", "asdasdas", "OFF>ALL", "Get all sevens", "Easter Egg 1/2", "Chegsdf"}; 
	/**
	 * Index into messages, stepped by key 7 through 0 to 8.
	 */
	public int pageIndex = 0;
	
	/**
	 * Positions of the seven falling sevens. They move each repaint and wrap to 0 once they pass
	 * the screen edge.
	 */
	public int[] sevenX = {103, 6, 67, 9, 52, 72, 59};
	public int[] sevenY = {43, 98, 21, 4, 65, 35, 24};
	
	public int easterEggStep = 0;
	
	public MenuCanvas(){
		Thread t = new Thread(this);
		t.start();
	}
	
	public final void paint(Graphics g){
		
		g.setColor(0x00, 0x32, 0x00);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if(!splashDone){
			// Load failures are swallowed, leaving image as it was; until splashDone is set only
			// the splash is drawn before returning.
			try{image = Image.createImage("/hello/splash.png");} catch(Exception e){}
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(0xa0, 0xa0, 0xa0);
			g.drawString("v0.93", 1, 1, Graphics.TOP | Graphics.LEFT);
			g.drawString("By Pixel Works", getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		
		try{image = Image.createImage("/hello/bar.png");} catch(Exception e){}
		
		g.setColor(50, 250, 50);
		if(difficulty == 0) g.drawString("EASY", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
		else g.drawString("NORMAL", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
		
		// The bar image is tiled every 8 pixels under the heading; a width of 100 gives 12 copies,
		// from x 0 to 88.
		for(int i = 0; i < getWidth() / 8; i++) g.drawImage(image, i * 8, g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
		g.setColor(50, 250, 50);
		for(int i = 0; i < 5; i++){
			// Rows begin 5 pixels below the heading line and are one font height plus 1 pixel
			// apart.
			g.drawString(names[difficulty][i], 1, 5 + g.getFont().getHeight() + i * (g.getFont().getHeight() + 1), Graphics.TOP | Graphics.LEFT);
			g.drawString("" + scores[difficulty][i], getWidth() - 1, 5 + g.getFont().getHeight() + i * (g.getFont().getHeight() + 1), Graphics.TOP | Graphics.RIGHT);
		}
		
		g.drawString(messages[pageIndex], getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
		
		// Positions move only when painted, so their speed follows the repaint rate; each
		// coordinate wraps to 0 once past its edge.
		if(animating){
			sevenX[0] += 3;
			sevenY[0] += 12;
			sevenX[1] += 1;
			sevenY[1] += 5;
			sevenX[2] += 4;
			sevenY[2] += 6;
			sevenX[3] += 5;
			sevenY[3] += 9;
			sevenX[4] += 14;
			sevenY[4] += 8;
			sevenX[5] += 7;
			sevenY[5] += 2;
			sevenX[6] += 2;
			sevenY[6] += 5;
			for(int i = 0; i < 7; i++){
				if(sevenX[i] > getWidth()) sevenX[i] = 0;
				if(sevenY[i] > getHeight()) sevenY[i] = 0;
				g.drawString("7", sevenX[i], sevenY[i], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void run(){
		while(true){
			if(animating && running){
				try{Thread.sleep(125);} catch(InterruptedException ie) {ie.printStackTrace();}
			}
			// Both flags are checked again after the sleep, so clearing either during it skips
			// that repaint.
			if(animating && running) repaint();
		}
		
	}
	
	public final void keyPressed(int key){
		int keyCode = 0;
		if(key < 1) keyCode = getGameAction(key);
		else keyCode = key;
		
		switch(keyCode){
			case LEFT:
				if(difficulty == 0) difficulty = 1;
				else difficulty = 0;
				break;
			case RIGHT:
				if(difficulty == 0) difficulty = 1;
				else difficulty = 0;
				break;
			case KEY_NUM1:
				// Key 1 sets easterEggStep to -9 only when it is exactly 5 and the splash is still
				// showing.
				if(easterEggStep == 5 && !splashDone)easterEggStep = -9;
				break;
			case KEY_NUM4:
				if(difficulty == 0) difficulty = 1;
				else difficulty = 0;
				break;
			case KEY_NUM6:
				if(difficulty == 0) difficulty = 1;
				else difficulty = 0;
				break;
			case KEY_NUM7:
				pageIndex++;
				// Wraps after 8, the last index of messages.
				if(pageIndex > 8) pageIndex = 0;
				break;
			case KEY_NUM9:
				easterEggStep++;
				break;
		}
		
		repaint();
	}
	
	public final void keyReleased(int key){
		
	}

}
