/*
 * Drives the main menu's branches through Phone: high-score entry after a game over, the animated
 * high-score table, the settings form, the help lists, and the phone's pause and resume. All tests
 * share the one midlet of the JVM, so each starts at the menu via toMenu and sets the difficulty
 * it needs. Nothing is reset between tests, so scores and settings written by one test remain for
 * the next.
 */
package hello;

import static hello.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.ArmGame;
import unnamed.MenuCanvas;

public class MenusTest {

	/**
	 * shows() compares screens by identity, so this List is only useful while get_frm_menu keeps
	 * returning the same object.
	 */
	private final List menu = midlet.get_frm_menu();

	@Before
	public void atMenu() {
		toMenu();
	}

	@Test
	public void aHighScoreIsEnteredAtItsRankAndSaved() throws Exception {
		settings(0, 0);
		TextBox box = midlet.get_frm_highscore();
		// Both runs score 73 on Easy and the equal score goes in above the older one: 5,4,3,2,1
		// becomes 73,5,4,3,2 after Ann and 73,73,5,4,3 after Bob.
		String[] expected = {"73|Bob", "73|Ann", "5|empty", "4|empty", "3|empty"};
		for (int n = 0; n < 2; n++) {
			toMenu();
			gameOver(1);
			shows(box);
			box.setString(n == 0 ? "Ann" : "Bob");
			command(midlet.get_cmd_ok(), box);
			shows(midlet.splash);
		}
		for (int i = 0; i < 5; i++) assertEquals(expected[i], record(i + 2));
		// The table labels rank 1 (Ann's slot) with its 1-based number, "2 - ".
		assertEquals("2 - Ann", midlet.splash.names[0][1]);
		assertEquals("5|empty", record(7));

		toMenu();
		gameOver(1);
		// A third 73 qualifies too, but Exit on the name box returns to the menu and leaves
		// records 2 and 6 as they were.
		command(midlet.get_cmd_exit(), box);
		shows(menu);
		assertEquals("Exit skips the entry", "73|Bob", record(2));
		assertEquals("3|empty", record(6));
	}

	@Test
	public void theHighScoreTableShowsSevensFever() {
		settings(1, 0);
		midlet.hscores[1][2] = 777;
		midlet.hscore_names[1][2] = "Lucky";
		choose(menu, 1);
		MenuCanvas table = midlet.splash;
		shows(table);
		assertEquals(1, table.difficulty);
		// A score of 777 replaces the rank label with "7FEVER!", while ordinary ranks keep "n -
		// name".
		assertEquals("7FEVER! - Lucky", table.names[1][2]);
		assertEquals("1 - " + midlet.hscore_names[1][0], table.names[1][0]);
		int[] moves = {0, table.sevenY[1]};
		// Counts changes of sevenY[1] in an array, because the lambda can only capture effectively
		// final locals; four changes show the animation is running.
		await("the sevens to fall", () -> {
			if (table.sevenY[1] != moves[1]) moves[0]++;
			moves[1] = table.sevenY[1];
			return moves[0] >= 4;
		});

		table.keyPressed(Canvas.KEY_NUM4);
		assertEquals(0, table.difficulty);
		table.keyPressed(table.getKeyCode(Canvas.RIGHT));
		assertEquals(1, table.difficulty);
		// Nine presses of 7 return pageIndex to 0, so the table has nine pages that wrap around.
		for (int i = 1; i <= 9; i++) {
			table.keyPressed(Canvas.KEY_NUM7);
			assertEquals(i % 9, table.pageIndex);
		}
		command(midlet.get_cmd_menu(), table);
		shows(menu);
		assertFalse(table.animating);
	}

	@Test
	public void settingsApplyOnOkAndBackLeavesThem() throws Exception {
		settings(0, 0);
		ArmGame c = gameOver(0);
		c.score = 300;
		settings(1, 1);
		assertEquals(1, midlet.diff);
		assertEquals(1, midlet.blink);
		assertFalse(c.snapMode);
		assertEquals("1|1", record(12));
		// Switching to Normal resets the running game's score and its time bonus, even though the
		// canvas is not on screen.
		assertEquals("a new difficulty ends the run", 0, c.score);
		assertEquals("the round is set up for the new difficulty", 6, c.timeBonus);

		choose(menu, 2);
		Form settings = midlet.get_frm_settings();
		midlet.get_choice_diff().setSelectedIndex(0, true);
		midlet.get_choice_blink().setSelectedIndex(0, true);
		// Back discards the choices made on the form, so diff, blink and record 12 keep the values
		// from the last Ok.
		command(midlet.get_cmd_back(), settings);
		shows(menu);
		assertEquals(1, midlet.diff);
		assertEquals(1, midlet.blink);
		assertEquals("1|1", record(12));

		settings(1, 0);
		assertTrue(c.snapMode);
		assertEquals("1|0", record(12));
	}

	@Test
	public void helpShowsControlsAndAbout() {
		choose(menu, 3);
		List help = midlet.get_frm_help();
		choose(help, 0);
		Form controls = midlet.get_frm_controls();
		shows(controls);
		assertEquals(5, controls.size());
		assertEquals("Fire/5:\n", ((StringItem) controls.get(1)).getLabel());
		command(midlet.get_cmd_ok(), controls);
		choose(menu, 3);
		choose(help, 1);
		Form about = midlet.get_frm_about();
		shows(about);
		assertEquals(3, about.size());
		assertEquals("How to play:\n", ((StringItem) about.get(1)).getLabel());
		command(midlet.get_cmd_ok(), about);
		choose(menu, 3);
		command(midlet.get_cmd_back(), help);
		shows(menu);
	}

	@Test
	public void thePhonesPauseStopsTheArmAndResumeShowsTheMenu() throws Exception {
		ArmGame c = play(1);
		c.keyPressed(Canvas.KEY_NUM4);
		assertTrue(c.rotatingCounterClockwise);
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		phone.pauseApp();
		shows(menu);
		assertFalse(c.rotatingCounterClockwise);
		assertTrue(c.showStartScreen);
		// Clearing the flag first shows that startApp sets it again, rather than merely leaving it
		// set by pauseApp.
		c.showStartScreen = false;
		phone.startApp();
		shows(menu);
		assertTrue(c.showStartScreen);
		assertTrue(midlet.splash.splashDone);
	}
}
