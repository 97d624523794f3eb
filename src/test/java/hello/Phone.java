package hello;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ArmGame;

/**
 * Runs the game in MicroEmulator's headless phone, once per test JVM, and drives it as a user
 * does: commands on the screen shown, list choices and keys.
 */
public class Phone {

	/**
	 * The MIDlet starts once, when this class loads. All tests in the JVM share it and its store,
	 * so they bring it back to the menu first.
	 */
	public static final HelloMidlet midlet = start();

	private static HelloMidlet start() {
		// The system class loader lets the cast below and the direct field access see the game's
		// own classes.
		Headless.main(new String[] {"--appclassloader", "system", "hello.HelloMidlet"});
		return (HelloMidlet) MIDletBridge.getCurrentMIDlet();
	}

	public interface Condition {
		boolean holds();
	}

	/** Waits up to five seconds for the condition. */
	public static void await(String what, Condition condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.holds()) {
			// Fails the test once five seconds pass without the condition holding. It polls every
			// 10 ms.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	public static void shows(Displayable screen) {
		await("screen " + screen, () -> midlet.getDisplay().getCurrent() == screen);
	}

	/** Waits for the screen, then invokes the command on it. */
	public static void command(Command command, Displayable on) {
		shows(on);
		// Calls the handler directly, as the phone does on a command key, once the screen is
		// current.
		midlet.commandAction(command, on);
	}

	/** The text of a record of the game's store. */
	public static String record(int id) throws Exception {
		// Decodes the bytes with the platform charset.
		return new String(midlet.rs.getRecord(id));
	}

	public static void choose(List list, int index) {
		shows(list);
		list.setSelectedIndex(index, true);
		midlet.commandAction(List.SELECT_COMMAND, list);
	}

	public static void key(ArmGame c, int key) {
		c.keyPressed(key);
		c.keyReleased(key);
	}

	/** Back to the main menu the way the phone does it: pause and resume. */
	public static void toMenu() {
		// Leaves the splash by its Menu command if the splash has not finished yet.
		if (!midlet.get_canvas_splash().splashDone) command(midlet.get_cmd_menu(), midlet.splash);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		shows(midlet.get_frm_menu());
	}

	/** Settings: difficulty 0 Easy or 1 Normal, blink 0 snap mode or 1 plain, then Ok. */
	public static void settings(int diff, int blink) {
		choose(midlet.get_frm_menu(), 2);
		shows(midlet.get_frm_settings());
		midlet.get_choice_diff().setSelectedIndex(diff, true);
		midlet.get_choice_blink().setSelectedIndex(blink, true);
		command(midlet.get_cmd_ok(), midlet.get_frm_settings());
		shows(midlet.get_frm_menu());
	}

	/** New game, then the given level from the list (highest first); returns the level canvas. */
	public static ArmGame play(int level) {
		choose(midlet.get_frm_menu(), 0);
		// The list runs highest first, so level n sits at index size - n. For example, with 3
		// levels, level 1 is at index 2.
		choose(midlet.get_frm_level(), midlet.get_frm_level().size() - level);
		shows(midlet.canvas);
		return midlet.canvas;
	}

	/** Moves the claw by a rotate key and back, so that the key's release is over the claw's spot. */
	public static void wiggle(ArmGame c) {
		// Both keys are pressed, then released in the same order. The claw turns one way and back,
		// so the releases happen at its starting spot.
		c.keyPressed(Canvas.KEY_NUM4);
		c.keyPressed(Canvas.KEY_NUM6);
		c.keyReleased(Canvas.KEY_NUM4);
		c.keyReleased(Canvas.KEY_NUM6);
	}

	/** Turns every segment to angle 0 with the 2 and 4 keys, so the arm lies along the x axis. */
	public static void straighten(ArmGame c) {
		for (int i = 0; i < c.armCount; i++) {
			while (c.selectedArm != i) key(c, Canvas.KEY_NUM2);
			// At most 60 presses are made. At 6 degrees per press, that covers a full 360.
			for (int n = 0; n < 60 && c.armAngles[i] != 0; n++) key(c, Canvas.KEY_NUM4);
		}
	}

	public static int[] claw(ArmGame c) {
		// The last joint is the claw.
		return c.jointPositions[c.armCount - 1];
	}

	/** Puts ball b under the claw, picks it up, puts a target of its colour under it and drops it. */
	public static void place(ArmGame c, int b) {
		int[] claw = claw(c);
		// Moving the ball here does not select it; the wiggle's release then does.
		c.ballPositions[b][0] = claw[0];
		c.ballPositions[b][1] = claw[1];
		wiggle(c);
		key(c, Canvas.KEY_NUM5);
		for (int t = 0; t < c.targetCount; t++) {
			if (c.targetColors[t] == c.ballColors[b]) {
				c.targetPositions[t][0] = claw(c)[0];
				c.targetPositions[t][1] = claw(c)[1];
				break;
			}
		}
		wiggle(c);
		key(c, Canvas.KEY_NUM5);
	}

	/** Places every ball of the level and, once the timer has stopped, opens "Level cleared". */
	public static void clear(ArmGame c) {
		for (int b = 0; b < c.ballCount; b++) place(c, b);
		assertTrue(c.showWinScreen);
		// Gives the timer time to stop before Menu opens the cleared screen.
		sleep(250);
		command(midlet.get_cmd_menu(), c);
		shows(midlet.get_frm_cleared());
	}

	/** Plays level 2 of the current difficulty, places that many balls and lets the time run out. */
	public static ArmGame gameOver(int placed) {
		// Level 2 must be unlocked before play(2) can pick it.
		midlet.maxlevel[midlet.diff] = Math.max(2, midlet.maxlevel[midlet.diff]);
		ArmGame c = play(2);
		wiggle(c);
		for (int b = 0; b < placed; b++) place(c, b);
		// One second is left, so the run ends well within await's five seconds.
		c.timer[0] = 1;
		await("game over", () -> c.showGameOver);
		command(midlet.get_cmd_menu(), c);
		return c;
	}

	public static void sleep(long millis) {
		try { Thread.sleep(millis); } catch (InterruptedException e) {}
	}
}
