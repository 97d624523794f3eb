package hello;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.ArmGame;
import unnamed.MenuCanvas;

/**
 * The HelloMidlet is the main class of this MIDlet. It creates the screens
 * and handles all Commands.
 */
public class HelloMidlet extends MIDlet
    implements CommandListener {

	private Command cmdExit;
	private List menuList;
	private Image helpImage;
	private Image iconImage;
	private Image scoresImage;
	private Image settingsImage;
	private Image exitImage;
	private Command cmdMenu;
	private Form controlsForm;
	private Command cmdOk;
	private StringItem upDownItem;
	private StringItem leftRightItem;
	private StringItem fireItem;
	private Form clearedForm;
	private StringItem timeItem;
	private StringItem scoreItem;
	private StringItem nextLevelItem;
	private List levelList;
	private Command cmdResume;
	private Command cmdBack;
	private TextBox highscoreBox;
	private Form settingsForm;
	private List powerupList;
	private ChoiceGroup diffChoice;
	private StringItem rotate2Item;
	private StringItem rotate12Item;
	private List helpList;
	private Form aboutForm;
	private StringItem aboutItem;
	private StringItem howToPlayItem;
	private StringItem thanksItem;
	private ChoiceGroup blinkChoice;
	
	public ArmGame canvas;
	public MenuCanvas splash;
	/**
	 * Seeded from the clock so layouts differ between launches.
	 */
	public Random random=new Random(System.currentTimeMillis());
	public RecordStore rs;
	/**
	 * These constants are the starting values that restore the working tables below. Index 0 is
	 * Easy and 1 is Normal.
	 */
	public final int[] timewon_per_block0={8,6};
	public final int[] time_per_block0={14,8};
	public int diff=0;
	public int blink=0;
	public int[] timewon_per_block={8,6};
	public int[] time_per_block={14,8};
	public int level=1;
	public int[] maxlevel={1,1};
	public int powerup=0;
	public int[][] hscores= new int[2][5];
	public String[][] hscore_names= new String[2][5];
	public boolean restarted=true;
	public boolean running=false;
	
	/**
	 * Creates the how-to-play item and shows the splash screen.
	 */
				private void showIntro() {
				// get_frm_about reads this field directly instead of through a getter, so it must
				// be set before the About form is first built.
				howToPlayItem = new StringItem("How to play:\n", "Rotate the manipulator's arms to pick up solid dots, then put them inside the hollow ones of the same color. After every 10 consecutive levels beaten you get a bonus of your choosing.");
 
				getDisplay().setCurrent(get_canvas_splash());
			}
	/**
	 * Called when a Command has been invoked.
	 *
	 * @param command the Command that is invoked
	 * @param displayable the Displayable on which the Command was invoked
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable == splash) {
			if (command == cmdMenu) {
				get_canvas_splash().splashDone=true;
				get_canvas_splash().animating=false;
				get_canvas_splash().running=false;
				get_canvas_splash().pageIndex=0;
				// Sets both maxima to 36 in memory only. Nothing is written to the store here.
				if (get_canvas_splash().easterEggStep==-9){maxlevel[0]=36;maxlevel[1]=36;}
				getDisplay().setCurrent(get_frm_menu());
				return;
			}
		} if (displayable == canvas) {
			if (command == cmdMenu) {
				// Clearing the highest unlocked level unlocks one more for the current difficulty
				// and saves both maxima to record 1 right away.
				if(get_canvas().showWinScreen){if(level+1>maxlevel[diff]){maxlevel[diff]++;writeRecord(1,""+maxlevel[0]+"|"+maxlevel[1]);}
 				get_str_nextlvl().setText(""+(level+1));
 				// The score shown adds a bonus of twice the seconds left, for example
 				// 100+2x15=130. The cleared-level Ok handler adds the same bonus to the score.
 				get_str_score().setText(""+get_canvas().score+"+2x"+get_canvas().timer[0]+"="+(get_canvas().score+2*get_canvas().timer[0]));
 				get_str_time().setText(""+get_canvas().timer[0]);
 				getDisplay().setCurrent(get_frm_cleared());}
				else if (get_canvas().showGameOver){
					restarted=true;
					// A score qualifies when it is at least the 5th (lowest) stored score, so ties
					// enter the table.
					if(get_canvas().score>=hscores[diff][4])getDisplay().setCurrent(get_frm_highscore());
					else {prepare_canvas();getDisplay().setCurrent(get_frm_menu());}}
				else {get_canvas().showStartScreen = true;getDisplay().setCurrent(get_frm_menu());}
				get_canvas().rotatingCounterClockwise = false;
				get_canvas().rotatingClockwise = false;
				return;
			}
		} if (displayable == menuList) {
			if (command == List.SELECT_COMMAND) {
				switch (get_frm_menu().getSelectedIndex()) {
					case 0:
			 			// The level list is rebuilt only when its size differs from the unlocked
			 			// count. Levels are listed highest first, so index 0 is the highest level.
			 			if(get_frm_level().size()!=maxlevel[diff]){while (get_frm_level().size()!=0){get_frm_level().delete(0);}
			 			for (int i=maxlevel[diff];i>0;i--){get_frm_level().append("Level "+i,null);}}
			 			if (diff==0){get_frm_level().setTitle("Easy");} else {get_frm_level().setTitle("Normal");}
			 			getDisplay().setCurrent(get_frm_level());
						break;
					case 1:
						write_highscores();//copies the high scores to the splash canvas
						get_canvas_splash().difficulty=get_choice_diff().getSelectedIndex();
						get_canvas_splash().running=true;
						getDisplay().setCurrent(get_canvas_splash());
						break;
					case 2:
				 		getDisplay().setCurrent(get_frm_settings());
						break;
					case 3:
						getDisplay().setCurrent(get_frm_help());
						break;
					case 4:
						exitMIDlet();
						break;
				}
				return;
			} if (command == cmdResume) {
				getDisplay().setCurrent(get_canvas());
				return;
			}
		} if (displayable == controlsForm) {
			if (command == cmdOk) {
				getDisplay().setCurrent(get_frm_menu());
				return;
			}
		} if (displayable == clearedForm) {
			if (command == cmdOk) {
				// The time bonus is added to the score before the next round is prepared.
				// prepare_canvas keeps the score unless restarted is set.
				level++;powerup++;get_canvas().score+=2*get_canvas().timer[0];
				// Every 10th level cleared in a run opens the upgrade choice. That list's Ok
				// handler prepares the next round.
				if(powerup>9){powerup=0;getDisplay().setCurrent(get_frm_powerup());return;}
				prepare_canvas();getDisplay().setCurrent(get_canvas());
				return;
			} if (command == cmdExit) {
				restarted=true;
				if(get_canvas().score+2*get_canvas().timer[0]>=hscores[diff][4])getDisplay().setCurrent(get_frm_highscore());
				else {prepare_canvas();getDisplay().setCurrent(get_frm_menu());}
				return;
			}
		} if (displayable == levelList) {
			if (command == cmdBack) {
				getDisplay().setCurrent(get_frm_menu());
				return;
			} if (command == List.SELECT_COMMAND) {
 				// For example, with maxlevel 5, index 0 gives level 5 and index 4 gives level 1.
 				level=maxlevel[diff]-get_frm_level().getSelectedIndex();//levels are listed from highest to lowest
				get_frm_menu().addCommand(get_cmd_resume());
				restarted=true;
				prepare_canvas();
				getDisplay().setCurrent(get_canvas());
				return;
			}
		} if (displayable == highscoreBox) {
			if (command == cmdExit) {
				restarted=true;
				prepare_canvas();
				getDisplay().setCurrent(get_frm_menu());
				return;
			} if (command == cmdOk) {
				// The final score includes the same time bonus as the cleared screen. The name
				// comes from the text box.
				new_highscore(diff,get_canvas().score+2*get_canvas().timer[0]);//final scoring
				restarted=true;
				prepare_canvas();
				write_highscores();
				get_canvas_splash().difficulty=diff;
				getDisplay().setCurrent(get_canvas_splash());
				return;
			}
		} if (displayable == settingsForm) {
			if (command == cmdBack) {
				getDisplay().setCurrent(get_frm_menu());
				return;
			} if (command == cmdOk) {
				// Changing difficulty ends the current run, because the time tables and maxlevel
				// are indexed by diff.
				if(get_choice_diff().getSelectedIndex()!=diff){restarted=true;diff=get_choice_diff().getSelectedIndex();prepare_canvas();}//incase e.g. player changes diff.
				// Blink choice index 0 turns on snapMode. Turning it off also clears selectedBall
				// to -1.
				blink=get_choice_blink().getSelectedIndex();if (blink==0){get_canvas().snapMode=true;}else{get_canvas().selectedBall=-1;get_canvas().snapMode=false;}
				writeRecord(12,""+diff+"|"+blink);
				getDisplay().setCurrent(get_frm_menu());
				return;
			}
		} if (displayable == powerupList) {
			if (command == cmdOk) {
				// The upgrades change only the current difficulty's tables, and the next restart
				// resets them.
				if(get_frm_powerup().getSelectedIndex()==0){timewon_per_block[diff]+=2;}
				else if(get_frm_powerup().getSelectedIndex()==1){time_per_block[diff]+=1;}
				else if(get_frm_powerup().getSelectedIndex()==2){get_canvas().score+=1511;}
				prepare_canvas();
				getDisplay().setCurrent(get_canvas());
				return;
			} if (command == List.SELECT_COMMAND) {
				get_frm_powerup().getSelectedIndex();
			}
		} if (displayable == aboutForm) {
			if (command == cmdOk) {
				getDisplay().setCurrent(get_frm_menu());
				return;
			}
		} if (displayable == helpList) {
			if (command == cmdBack) {
				getDisplay().setCurrent(get_frm_menu());
				return;
			} if (command == List.SELECT_COMMAND) {
				switch (get_frm_help().getSelectedIndex()) {
					case 0:
						getDisplay().setCurrent(get_frm_controls());
						return;
					case 1:
						getDisplay().setCurrent(get_frm_about());
						break;
				}
			}
		}
	}

	/**
	 * Returns a display instance.
	 *
	 * @return the display instance.
	 */
	public Display getDisplay () {
		return Display.getDisplay(this);
	}

	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// The display is cleared and the store closed before the platform is told the MIDlet is
		// destroyed.
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Returns an initiliazed instance of cmdExit component.
	 *
	 * @return the initialized component instance
	 */
	public Command get_cmd_exit() {
		if (cmdExit == null) {
			cmdExit = new Command("Exit", Command.EXIT, 1);
		}
		return cmdExit;
	}

	/**
	 * Returns an initiliazed instance of menuList component.
	 *
	 * @return the initialized component instance
	 */
	public List get_frm_menu() {
		if (menuList == null) {
			menuList = new List("Manipulator", List.IMPLICIT, new String[] {"New game",
						"High scores", "Settings", "Help", "Exit"}, new Image[] {
						get_icon(), get_scores(), get_settings(), get_help(), get_exit()});
			menuList.setCommandListener(this);
			menuList.setSelectedFlags(new boolean[] { false, false, false,
						false, false });
		}
		return menuList;
	}

	/**
	 * Returns an initiliazed instance of helpImage component.
	 *
	 * @return the initialized component instance
	 */
	public Image get_help() {
		if (helpImage == null) {
			try {
				helpImage = Image.createImage("/hello/help.png");
			} catch (IOException e) {}
		}
		return helpImage;
	}

	/**
	 * Returns an initiliazed instance of iconImage component.
	 *
	 * @return the initialized component instance
	 */
	public Image get_icon() {
		if (iconImage == null) {
			try {
				iconImage = Image.createImage("/hello/icon.png");
			} catch (IOException e) {}
		}
		return iconImage;
	}

	/**
	 * Returns an initiliazed instance of scoresImage component.
	 *
	 * @return the initialized component instance
	 */
	public Image get_scores() {
		if (scoresImage == null) {
			try {
				scoresImage = Image.createImage("/hello/scores.png");
			} catch (IOException e) {}
		}
		return scoresImage;
	}

	/**
	 * Returns an initiliazed instance of settingsImage component.
	 *
	 * @return the initialized component instance
	 */
	public Image get_settings() {
		if (settingsImage == null) {
			try {
				settingsImage = Image.createImage("/hello/settings.png");
			} catch (IOException e) {}
		}
		return settingsImage;
	}

	/**
	 * Returns an initiliazed instance of exitImage component.
	 *
	 * @return the initialized component instance
	 */
	public Image get_exit() {
		if (exitImage == null) {
			try {
				exitImage = Image.createImage("/hello/start.png");
			} catch (IOException e) {}
		}
		return exitImage;
	}

	/**
	 * Returns an initiliazed instance of cmdMenu component.
	 *
	 * @return the initialized component instance
	 */
	public Command get_cmd_menu() {
		if (cmdMenu == null) {
			cmdMenu = new Command("Menu", Command.OK, 1);
		}
		return cmdMenu;
	}

	/**
	 * Returns an initiliazed instance of controlsForm component.
	 *
	 * @return the initialized component instance
	 */
	public Form get_frm_controls() {
		if (controlsForm == null) {
			controlsForm = new Form("Controls", new Item[] { get_str_updown(), get_str_fire(), get_str_rotate2(), get_str_leftright(), get_str_rotate12() });
			controlsForm.addCommand(get_cmd_ok());
			controlsForm.setCommandListener(this);
		}
		return controlsForm;
	}

	/**
	 * Returns an initiliazed instance of cmdOk component.
	 *
	 * @return the initialized component instance
	 */
	public Command get_cmd_ok() {
		if (cmdOk == null) {
			cmdOk = new Command("Ok", Command.OK, 1);
		}
		return cmdOk;
	}

	/**
	 * Returns an initiliazed instance of upDownItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_updown() {
		if (upDownItem == null) {
			upDownItem = new StringItem("Up/Down/2/8:\n", "Select next / previous node of the manipulator. Selected node will be drawn in blue");
		}
		return upDownItem;
	}

	/**
	 * Returns an initiliazed instance of leftRightItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_leftright() {
		if (leftRightItem == null) {
			leftRightItem = new StringItem("Left/Right/4/6:\n", "Rotate selected node by 6 degrees");
		}
		return leftRightItem;
	}

	/**
	 * Returns an initiliazed instance of fireItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_fire() {
		if (fireItem == null) {
			fireItem = new StringItem("Fire/5:\n", "Pick up / drop radioactive material");
		}
		return fireItem;
	}

	/**
	 * Returns an initiliazed instance of clearedForm component.
	 *
	 * @return the initialized component instance
	 */
	public Form get_frm_cleared() {
		if (clearedForm == null) {
			clearedForm = new Form("Level cleared", new Item[] { get_str_time(), get_str_score(), get_str_nextlvl() });
			clearedForm.addCommand(get_cmd_ok());
			clearedForm.addCommand(get_cmd_exit());
			clearedForm.setCommandListener(this);
		}
		return clearedForm;
	}

	/**
	 * Returns an initiliazed instance of timeItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_time() {
		if (timeItem == null) {
			timeItem = new StringItem("Time left:\n", "0");
		}
		return timeItem;
	}

	/**
	 * Returns an initiliazed instance of scoreItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_score() {
		if (scoreItem == null) {
			scoreItem = new StringItem("Final Score:\n", "0");
		}
		return scoreItem;
	}

	/**
	 * Returns an initiliazed instance of nextLevelItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_nextlvl() {
		if (nextLevelItem == null) {
			nextLevelItem = new StringItem("Next level:\n", "1");
		}
		return nextLevelItem;
	}

	/**
	 * Returns an initiliazed instance of levelList component.
	 *
	 * @return the initialized component instance
	 */
	public List get_frm_level() {
		if (levelList == null) {
			levelList = new List("Normal", List.IMPLICIT, new String[] {}, new Image[] {});
			levelList.addCommand(get_cmd_back());
			levelList.setCommandListener(this);
			levelList.setSelectedFlags(new boolean[] {});
		}
		return levelList;
	}

	/**
	 * Returns an initiliazed instance of cmdResume component.
	 *
	 * @return the initialized component instance
	 */
	public Command get_cmd_resume() {
		if (cmdResume == null) {
			cmdResume = new Command("Resume", Command.EXIT, 1);
		}
		return cmdResume;
	}

	/**
	 * Returns an initiliazed instance of cmdBack component.
	 *
	 * @return the initialized component instance
	 */
	public Command get_cmd_back() {
		if (cmdBack == null) {
			cmdBack = new Command("Back", Command.EXIT, 1);
		}
		return cmdBack;
	}

	/**
	 * Returns an initiliazed instance of highscoreBox component.
	 *
	 * @return the initialized component instance
	 */
	public TextBox get_frm_highscore() {
		if (highscoreBox == null) {
			// Names are limited to 9 characters.
			highscoreBox = new TextBox("Congratulations! You got a high score!","",9,TextField.ANY);
			highscoreBox.addCommand(get_cmd_ok());
			highscoreBox.addCommand(get_cmd_exit());
			highscoreBox.setCommandListener(this);
		}
		return highscoreBox;
	}

	/**
	 * Returns an initiliazed instance of settingsForm component.
	 *
	 * @return the initialized component instance
	 */
	public Form get_frm_settings() {
		if (settingsForm == null) {
			settingsForm = new Form("Settings", new Item[] { get_choice_diff(), get_choice_blink() });
			settingsForm.addCommand(get_cmd_back());
			settingsForm.addCommand(get_cmd_ok());
			settingsForm.setCommandListener(this);
		}
		return settingsForm;
	}

	/**
	 * Returns an initiliazed instance of powerupList component.
	 *
	 * @return the initialized component instance
	 */
	public List get_frm_powerup() {
		if (powerupList == null) {
			powerupList = new List("Choose your upgrade", List.EXCLUSIVE, new String[] { "+2 sec per item cleared", "+1 sec per item at the start of level", "+1511 points to score" }, new Image[] { null, null, null });
			powerupList.addCommand(get_cmd_ok());
			powerupList.setCommandListener(this);
			powerupList.setSelectedFlags(new boolean[] { false, false, false });
		}
		return powerupList;
	}

	/**
	 * Returns an initiliazed instance of diffChoice component.
	 *
	 * @return the initialized component instance
	 */
	public ChoiceGroup get_choice_diff() {
		if (diffChoice == null) {
			diffChoice = new ChoiceGroup("Difficulty:", Choice.EXCLUSIVE, new String[] { "Easy", "Normal"}, new Image[] { null, null });
			diffChoice.setSelectedFlags(new boolean[] { false, false });
		}
		return diffChoice;
	}

	/**
	 * Returns an initiliazed instance of rotate2Item component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_rotate2() {
		if (rotate2Item == null) {
			rotate2Item = new StringItem("1/3:\n", "Rotate selected node by 2 degrees (may be essencial in bigger screens)");
		}
		return rotate2Item;
	}

	/**
	 * Returns an initiliazed instance of rotate12Item component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_rotate12() {
		if (rotate12Item == null) {
			rotate12Item = new StringItem("7/9:\n", "Rotate selected node by 12 degrees");
		}
		return rotate12Item;
	}

	/**
	 * Returns an initiliazed instance of helpList component.
	 *
	 * @return the initialized component instance
	 */
	public List get_frm_help() {
		if (helpList == null) {
			helpList = new List("Help", List.IMPLICIT, new String[] { "Controls", "About" }, new Image[] { null, null });
			helpList.addCommand(get_cmd_back());
			helpList.setCommandListener(this);
			helpList.setSelectedFlags(new boolean[] { false, false });
		}
		return helpList;
	}

	/**
	 * Returns an initiliazed instance of aboutForm component.
	 *
	 * @return the initialized component instance
	 */
	public Form get_frm_about() {
		if (aboutForm == null) {
			aboutForm = new Form("About", new Item[] { get_str_about(), howToPlayItem, get_str_thanks() });
			aboutForm.addCommand(get_cmd_ok());
			aboutForm.setCommandListener(this);
		}
		return aboutForm;
	}

	/**
	 * Returns an initiliazed instance of aboutItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_about() {
		if (aboutItem == null) {
			aboutItem = new StringItem("About:\n", "An earthquake destroyed most of a nuclear power plant. Recover all radioactive material before it causes any permanent damage to the area.");
		}
		return aboutItem;
	}

	/**
	 * Returns an initiliazed instance of thanksItem component.
	 *
	 * @return the initialized component instance
	 */
	public StringItem get_str_thanks() {
		if (thanksItem == null) {
			thanksItem = new StringItem("Thanks for playing:\n", "If you have comments, sugestions, bug reports, etc, email feedback@mail.example");
		}
		return thanksItem;
	}

	/**
	 * Returns an initiliazed instance of blinkChoice component.
	 *
	 * @return the initialized component instance
	 */
	public ChoiceGroup get_choice_blink() {
		if (blinkChoice == null) {
			blinkChoice = new ChoiceGroup("Blink when block is in reach:", Choice.EXCLUSIVE, new String[] { "Yes (can slow down some devices)", "No" }, new Image[] { null, null });
			blinkChoice.setSelectedFlags(new boolean[] { false, false });
		}
		return blinkChoice;
	}

	/**
	 * Called when MIDlet is started.
	 * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
	 */
	public void startApp() {
		// startApp runs again after pauseApp, so the store is opened and the intro shown only on
		// the first call.
		if (!running) {
			openRecStore();
			showIntro();
			running=true;
		} else {
			getDisplay().setCurrent(get_frm_menu());
			get_canvas().showStartScreen=true;}
	}

	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
		// Pausing stops arm movement and returns to the menu with the start screen armed.
		get_canvas().showStartScreen=true;
		get_canvas().rotatingCounterClockwise = false;
		get_canvas().rotatingClockwise = false;
		getDisplay().setCurrent(get_frm_menu());
	}

	/**
	 * Called to signal the MIDlet to terminate.
	 *
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
	 */
	public void destroyApp(boolean unconditional) {
		closeRecStore();
	}

	/**
	 * Returns an initiliazed instance of canvas component.
	 *
	 * @return the initialized component instance
	 */
	public ArmGame get_canvas() {
		if (canvas == null) {
			canvas = new ArmGame();
			canvas.addCommand(get_cmd_menu());
			canvas.setCommandListener(this);
		}
		return canvas;
	}

	/**
	 * Returns an initiliazed instance of splash component.
	 *
	 * @return the initialized component instance
	 */
	public MenuCanvas get_canvas_splash() {
		if (splash == null) {
			splash = new MenuCanvas();
			splash.addCommand(get_cmd_menu());
			splash.setCommandListener(this);
		}
		return splash;
	}
	
		/**
		 * Sets up the next round on the shared ArmGame canvas. It reads level, diff, blink and
		 * restarted, so set those before calling. When restarted is true it starts a new run:
		 * score, powerup count and both per-difficulty time tables go back to the constant *0
		 * arrays, and the flag is cleared.
		 */
		public void prepare_canvas(){
 			if (restarted){get_canvas().score=0;powerup=0;time_per_block[0]=time_per_block0[0];time_per_block[1]=time_per_block0[1];timewon_per_block[0]=timewon_per_block0[0];timewon_per_block[1]=timewon_per_block0[1];restarted=false;}
 			if(blink==0){get_canvas().snapMode=true;}else{get_canvas().snapMode=false;get_canvas().selectedBall=-1;}
			get_canvas().timeBonus=timewon_per_block[diff];
			get_canvas().heldBall=-1;
 			get_canvas().selectedArm=0;
 			get_canvas().ballsPlaced=0;
 			get_canvas().level=level;
 			get_canvas().rotatingCounterClockwise = false;
			get_canvas().rotatingClockwise = false;
			get_canvas().showStartScreen = true;
 			get_canvas().showWinScreen = false;
 			get_canvas().showGameOver = false;

 			// The arm count grows with level and depends on difficulty. For example, level 1 Easy
 			// gives 1/6+2-0+0=2, level 12 Easy gives 2+2-3+1=2, and level 24 Normal gives
 			// 24/6-1-1=2. Integer division makes the count step up in jumps.
 			if(level<24)get_canvas().armCount=level/(6-2*diff)+2-(level/12)*3+(1-diff)*level/12;
 			else get_canvas().armCount=level/(7-diff)-1-diff;
 			get_canvas().jointPositions=new int[get_canvas().armCount][2];
 			// Each segment gets an equal share of the larger screen dimension, so the arm at full
 			// stretch spans about max(width, height).
 			get_canvas().armLength=Math.max(get_canvas().screen[3],get_canvas().screen[2])/get_canvas().armCount;

			get_canvas().armAngles=new int[get_canvas().armCount];
			for(int i=0;i<get_canvas().armCount;i++){
				// The starting angle is a random multiple of 6 degrees in 0..354. This matches the
				// 6-degree rotation step given in the help text.
				get_canvas().armAngles[i]=Math.abs(random.nextInt())%60*6;
				if(i>0){
					// Each joint is the previous joint plus one segment at its angle. The /10000
					// means cos and sin results are treated as scaled by 10000.
					get_canvas().jointPositions[i][0]=get_canvas().jointPositions[i-1][0]+get_canvas().cos(get_canvas().armAngles[i])*get_canvas().armLength/10000;
					get_canvas().jointPositions[i][1]=get_canvas().jointPositions[i-1][1]+get_canvas().sin(get_canvas().armAngles[i])*get_canvas().armLength/10000;
				}
				else {
					get_canvas().jointPositions[i][0]=get_canvas().cos(get_canvas().armAngles[i])*get_canvas().armLength/10000;
 					get_canvas().jointPositions[i][1]=get_canvas().sin(get_canvas().armAngles[i])*get_canvas().armLength/10000;
				}
				
			}
			// The ball count rises with level but drops back at 12 and at 24. Level 11 gives 11,
			// level 12 gives 3, level 23 gives 14 and level 24 gives 6.
			if(level<24)get_canvas().ballCount=level-level/12*9;
			else get_canvas().ballCount=level-18;
			get_canvas().ballPositions=new int[get_canvas().ballCount][2];
			get_canvas().ballColors=new int[get_canvas().ballCount];
			for(int i=0;i<get_canvas().ballCount;i++){
				// Below level 12 only colour 0 is used. From level 12 to 23 the colour is 0 or 1,
				// and from level 24 on it is 0..2.
				if(level<24)get_canvas().ballColors[i]=Math.abs(random.nextInt())%(1+level/12);
				else get_canvas().ballColors[i]=Math.abs(random.nextInt())%3;
				//retry until the position is above the bottom margin and within the arm's reach
				do{get_canvas().ballPositions[i][0]=random.nextInt()%(-2+get_canvas().screen[2]);
				get_canvas().ballPositions[i][1]=random.nextInt()%(-2+get_canvas().screen[3]);}while(get_canvas().ballPositions[i][1]<-get_canvas().screen[3]+10 || get_canvas().ballPositions[i][0]*get_canvas().ballPositions[i][0]+get_canvas().ballPositions[i][1]*get_canvas().ballPositions[i][1]>(Math.max(get_canvas().screen[3],get_canvas().screen[2])-get_canvas().armCount)*(Math.max(get_canvas().screen[3],get_canvas().screen[2])-get_canvas().armCount));
			}
			// The time limit is the balls times seconds per ball, plus a base, minus a term that
			// grows with level squared. Level 1 Easy gives 1*14+19-0=33. timer[1] keeps the
			// starting value and timer[0] counts down from it.
			if(level<24)get_canvas().timer[1]=get_canvas().ballCount*time_per_block[diff]+19-level*level/25;
			else get_canvas().timer[1]=get_canvas().ballCount*time_per_block[diff]+57-level*level/15;
			get_canvas().timer[0]=get_canvas().timer[1];

 			if(level<6)get_canvas().targetCount=1;
 			else if(level<12)get_canvas().targetCount=2;
 			else if(level<18)get_canvas().targetCount=3;
 			else if(level<24)get_canvas().targetCount=4;
 			else if(level<30)get_canvas().targetCount=5;
 			else get_canvas().targetCount=6;
			get_canvas().targetColors=new int[get_canvas().targetCount];
			get_canvas().targetPositions=new int[get_canvas().targetCount][2];
			for(int i=0;i<get_canvas().targetCount;i++){
 				// The targets come in colour pairs: 0,0,1,1,2,2. Six targets therefore use colours
 				// 0..2, the same range the balls use from level 24 on.
 				get_canvas().targetColors[i]=i/2;
 				// Targets use the same rejection test as the balls, but their random range spans
 				// the full screen size rather than size-2.
 				do{get_canvas().targetPositions[i][0]=random.nextInt()%get_canvas().screen[2];
				get_canvas().targetPositions[i][1]=random.nextInt()%get_canvas().screen[3];}while(get_canvas().targetPositions[i][1]<-get_canvas().screen[3]+10 || get_canvas().targetPositions[i][0]*get_canvas().targetPositions[i][0]+get_canvas().targetPositions[i][1]*get_canvas().targetPositions[i][1]>(Math.max(get_canvas().screen[3],get_canvas().screen[2])-get_canvas().armCount)*(Math.max(get_canvas().screen[3],get_canvas().screen[2])-get_canvas().armCount));
 			}
		}

		public void openRecStore(){//created at app start
 			try{// Open record store, if it does not exist it is created
 			rs = RecordStore.openRecordStore("Manip", true);
 		// Record layout, with RMS ids starting at 1. Record 1 holds "maxEasy|maxNormal". Records
 		// 2-6 hold the Easy high scores and 7-11 the Normal ones, each as "score|name" from best
 		// to worst. Record 12 holds "diff|blink". Ids are assigned in the order they are added, so
 		// this order must not change.
 		if (rs.getNumRecords()==0){//if it's empty, create the 12 default records
 			byte[] record = "1|1".getBytes();//record 1
 			rs.addRecord(record, 0, record.length);
			for (int j=0;j<2;j++){
 				for (int i=0;i<5;i++){
					// The default table for each difficulty is 5,4,3,2,1 with the name "empty".
					record = (""+(5-i)+"|empty").getBytes();//hscore
 					rs.addRecord(record, 0, record.length);
  				}
 			}
 			record = "0|0".getBytes();//diff and blink
 			rs.addRecord(record, 0, record.length);
 		}

 		// Every record splits at its first '|'. If parsing or reading fails, the catch below logs
 		// the error and the fields keep their initial values.
 		String recordText = new String(rs.getRecord(1));
 		String parse=recordText.substring(0,recordText.indexOf("|"));
 		maxlevel[0]=Integer.parseInt(parse);
 		parse=recordText.substring(recordText.indexOf("|")+1);
 		maxlevel[1]=Integer.parseInt(parse);
		
		recordText = new String(rs.getRecord(12));
		parse=recordText.substring(0,recordText.indexOf("|"));
		diff=Integer.parseInt(parse);
		parse=recordText.substring(recordText.indexOf("|")+1);
		blink=Integer.parseInt(parse);
		get_choice_diff().setSelectedIndex(diff,true);
		get_choice_blink().setSelectedIndex(blink,true);
		
		for (int j=0;j<2;j++){
			for (int i=0;i<5;i++){
				// Maps rank i of difficulty j to record i+2+5*j. For example, Normal rank 0 is
				// record 7.
				recordText = new String(rs.getRecord(i+2+5*j));
				parse=recordText.substring(0,recordText.indexOf("|"));
				hscores[j][i]=Integer.parseInt(parse);
				hscore_names[j][i]=recordText.substring(recordText.indexOf("|")+1);
 			}
		}

			}catch (Exception err){System.err.println("Msg: " + err.toString());}
		}
		public void closeRecStore(){
 			try{rs.closeRecordStore();}catch (Exception err){System.err.println("Msg: " + err.toString());}
		}
		public void writeRecord(int record,String text){
 			byte[] data = text.getBytes();
   			try{rs.setRecord(record,data, 0, data.length);}catch (Exception err){System.err.println("Msg: " + err.toString());}
		}
		/**
		 * Inserts score into the table for the given difficulty at the first rank it equals or beats.
		 * Lower entries shift down one place and the old 5th entry is dropped. Only ranks j..4 are
		 * rewritten to the store. If the score beats none of the five, nothing changes.
		 */
		public void new_highscore(int difficulty,int score){
			for (int j=0;j<5;j++){
				if (score>=hscores[difficulty][j]){
					// Copies from the bottom up (k=3 down to j) so no entry is overwritten before
					// it has moved.
					for (int k=3;k>=j;k--){hscores[difficulty][k+1]=hscores[difficulty][k];hscore_names[difficulty][k+1]=hscore_names[difficulty][k];}
					hscores[difficulty][j]=score;hscore_names[difficulty][j]=get_frm_highscore().getString();
					for (int k=j;k<5;k++){writeRecord(k+difficulty*5+2,""+hscores[difficulty][k]+"|"+hscore_names[difficulty][k]);}
					return;
				}
			}
		}
		/**
		 * Copies both score tables and display names into the splash canvas before it is shown.
		 */
		public void write_highscores(){for (int j=0;j<2;j++){for (int i=0;i<5;i++){
			get_canvas_splash().scores[j][i]=hscores[j][i];
			// The values 777, 7777 and 77777 get a different name prefix and switch on the splash
			// animation.
			if (hscores[j][i]!=777 && hscores[j][i]!=7777 && hscores[j][i]!=77777){
				get_canvas_splash().names[j][i]=""+(i+1)+" - "+hscore_names[j][i];
			}else{get_canvas_splash().names[j][i]="7FEVER! - "+hscore_names[j][i];get_canvas_splash().animating=true;}
			}
		}}
}
