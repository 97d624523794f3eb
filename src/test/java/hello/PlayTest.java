/*
 * Plays levels on the ArmGame canvas with Phone's helpers. Balls and targets are planted at the
 * claw by writing their positions directly, so each pick-up and drop lands where the test wants.
 * The tests cover how levels are laid out, how keys turn the segments, pick-up and drop in both
 * blink modes, scoring and the timer, the level-cleared flow, upgrades and game over.
 */
package hello;

import static hello.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.ArmGame;

public class PlayTest {

	private final List menu = midlet.get_frm_menu();

	@Before
	public void atMenu() {
		toMenu();
	}

	private static int turn(ArmGame c, int key, int arm) {
		int before = c.armAngles[arm];
		key(c, key);
		// Returns the signed change normalised to -180..179, with +540 covering Java's negative
		// remainders: before 358, after 4 gives -354 % 360 = -354, +540 = 186, % 360 = 186, -180 =
		// 6.
		return ((c.armAngles[arm] - before) % 360 + 540) % 360 - 180;
	}

	/** Puts the targets of the given colour under the claw and all others 10 units beside it. */
	private static void targets(ArmGame c, int colour) {
		for (int t = 0; t < c.targetCount; t++) {
			// Colour -1 matches no target, since colours are t / 2 >= 0, so targets(c, -1) moves
			// every target out of the claw's reach.
			c.targetPositions[t][0] = claw(c)[0] + (c.targetColors[t] == colour ? 0 : 10);
			c.targetPositions[t][1] = claw(c)[1];
		}
	}

	private static void ballAt(ArmGame c, int b, int dx) {
		c.ballPositions[b][0] = claw(c)[0] + dx;
		c.ballPositions[b][1] = claw(c)[1];
	}

	/** Level 12 (balls of two colours) in the given mode, every ball and target out of reach. */
	private static ArmGame level12(int blink) {
		// The wiggle happens while every ball sits 10 units off, so in snap mode no ball starts
		// out selected.
		settings(0, blink);
		midlet.maxlevel[0] = 12;
		ArmGame c = play(12);
		for (int b = 0; b < c.ballCount; b++) ballAt(c, b, 10);
		wiggle(c);
		targets(c, -1);
		return c;
	}

	/** With the arm stretched to the field's edge, ball 1 is picked up and cannot be let go. */
	private static void keptOutsideTheField(ArmGame c) {
		// Straightening stretches the arm to the field's edge; the second 5 tries to drop ball 1
		// there and must leave heldBall at 1.
		straighten(c);
		targets(c, -1);
		ballAt(c, 1, 0);
		wiggle(c);
		key(c, Canvas.KEY_NUM5);
		key(c, Canvas.KEY_NUM5);
		assertEquals("outside the field the claw keeps it", 1, c.heldBall);
	}

	@Test
	public void newGameListsTheUnlockedLevelsHighestFirst() {
		settings(1, 0);
		midlet.maxlevel[1] = 3;
		choose(menu, 0);
		List levels = midlet.get_frm_level();
		shows(levels);
		assertEquals("Normal", levels.getTitle());
		assertEquals(3, levels.size());
		assertEquals("Level 3", levels.getString(0));
		assertEquals("Level 1", levels.getString(2));
		command(midlet.get_cmd_back(), levels);

		midlet.maxlevel[1] = 4;
		choose(menu, 0);
		assertEquals(4, levels.size());
		assertEquals("Level 4", levels.getString(0));
		// play() picks index size - level, so entry 1 of four entries is level 3.
		choose(levels, 1);
		shows(midlet.canvas);
		assertEquals(3, midlet.canvas.level);
		assertTrue(midlet.canvas.showStartScreen);

		toMenu();
		settings(0, 0);
		midlet.maxlevel[0] = 2;
		choose(menu, 0);
		assertEquals("Easy", levels.getTitle());
		assertEquals(2, levels.size());
		assertEquals("Level 2", levels.getString(0));
	}

	@Test
	public void levelsAreSetUpByLevelAndDifficulty() {
		// difficulty, level, arms, balls, targets, seconds
		int[][] levels = {{0, 1, 2, 1, 1, 33}, {0, 12, 2, 3, 3, 56}, {0, 24, 2, 6, 5, 103},
				{1, 23, 4, 14, 4, 110}, {1, 36, 4, 18, 6, 115}};
		for (int[] l : levels) {
			String at = "difficulty " + l[0] + " level " + l[1];
			settings(l[0], 0);
			midlet.maxlevel[l[0]] = 36;
			// Planting a score and altering the per-block times checks that starting from the list
			// gives score 0, the default timewon_per_block0 bonus and the table's seconds
			// regardless.
			midlet.canvas.score = 500;
			midlet.time_per_block[l[0]] = 99;
			midlet.timewon_per_block[l[0]] = 99;
			ArmGame c = play(l[1]);
			assertEquals(at, 0, c.score);
			assertEquals(at, midlet.timewon_per_block0[l[0]], c.timeBonus);
			assertEquals(at, l[2], c.armCount);
			assertEquals(at, l[2], c.jointPositions.length);
			assertEquals(at, l[3], c.ballCount);
			assertEquals(at, l[4], c.targetCount);
			assertEquals(at, l[5], c.timer[0]);
			// Targets come in colour pairs: five targets have colours 0,0,1,1,2.
			for (int t = 0; t < c.targetCount; t++) assertEquals(at, t / 2, c.targetColors[t]);
			// Every ball must lie at most 88 - armCount from the origin (86 for two segments, 84
			// for four) and no lower than y = -78.
			int reach = 88 - c.armCount;
			for (int b = 0; b < c.ballCount; b++) {
				int[] p = c.ballPositions[b];
				assertTrue(at, c.ballColors[b] >= 0 && c.ballColors[b] <= (l[1] < 12 ? 0 : l[1] < 24 ? 1 : 2));
				assertTrue(at, p[1] >= -78 && p[0] * p[0] + p[1] * p[1] <= reach * reach);
			}
			toMenu();
		}
	}

	@Test
	public void keysTurnTheArmAndTheTimerCountsDown() {
		settings(0, 1);
		ArmGame c = play(1);
		assertTrue(c.showStartScreen);
		int start = c.timer[0];
		key(c, Canvas.KEY_NUM2);
		assertFalse(c.showStartScreen);
		assertEquals(1, c.selectedArm);
		key(c, c.getKeyCode(Canvas.DOWN));
		assertEquals(0, c.selectedArm);
		// After DOWN has selected arm 0, keys 4 and RIGHT turn arm 1 by -6 and +6, while keys 1
		// and 9 turn arm 0 by -2 and +12.
		assertEquals(-6, turn(c, Canvas.KEY_NUM4, 1));
		assertEquals(6, turn(c, c.getKeyCode(Canvas.RIGHT), 1));
		assertEquals(-2, turn(c, Canvas.KEY_NUM1, 0));
		assertEquals(12, turn(c, Canvas.KEY_NUM9, 0));
		key(c, Canvas.KEY_NUM8);
		int first = c.armAngles[0];
		assertEquals(-12, turn(c, Canvas.KEY_NUM7, 1));
		assertEquals(first, c.armAngles[0]);

		int before = c.armAngles[1];
		c.keyPressed(Canvas.KEY_NUM3);
		sleep(1000);
		c.keyReleased(Canvas.KEY_NUM3);
		// A one-second hold must turn more than a single step of 6, measured modulo 360.
		assertTrue("a held key repeats", ((c.armAngles[1] - before + 360) % 360) > 6);
		await("the timer to count down", () -> c.timer[0] <= start - 2);
	}

	@Test
	public void plainModePicksTheBallUnderTheClawAndPlacesItOnItsColour() {
		ArmGame c = level12(1);
		int colour = c.ballColors[0];
		ballAt(c, 0, 4);
		key(c, Canvas.KEY_NUM5);
		// Picking reaches 3 units along x but not 4.
		assertEquals("4 units off is out of reach", -1, c.heldBall);
		ballAt(c, 0, 3);
		key(c, Canvas.KEY_NUM5);
		assertEquals(0, c.heldBall);
		assertArrayEquals(claw(c), c.ballPositions[0]);

		targets(c, 1 - colour);
		key(c, Canvas.KEY_NUM5);
		assertEquals("a wrong colour drops the ball", -1, c.heldBall);
		assertEquals(0, c.ballsPlaced);
		// The wrongly dropped ball lies under the claw, so 5 picks it up again before the right
		// targets are planted.
		key(c, Canvas.KEY_NUM5);
		targets(c, colour);
		int timer = c.timer[0];
		key(c, Canvas.KEY_NUM5);
		assertEquals(1, c.ballsPlaced);
		assertEquals(73, c.score);
		// A correct placement adds at least 8 seconds; the -1 allows for one tick between the two
		// reads.
		assertTrue(c.timer[0] >= timer + 8 - 1);
		assertEquals(-1, c.heldBall);

		keptOutsideTheField(c);
	}

	@Test
	public void snapModeTakesWhatTheReleaseOfARotateKeySelected() {
		ArmGame c = level12(0);
		int colour = c.ballColors[0];
		ballAt(c, 0, 0);
		// Snap mode ignores a ball under the claw until a rotate key's release selects it.
		key(c, Canvas.KEY_NUM5);
		assertEquals("nothing selected yet", -1, c.heldBall);
		wiggle(c);
		assertEquals(0, c.selectedBall);
		key(c, Canvas.KEY_NUM5);
		assertEquals(0, c.heldBall);
		assertEquals(-1, c.selectedBall);

		targets(c, 1 - colour);
		wiggle(c);
		key(c, Canvas.KEY_NUM5);
		assertEquals("a wrong colour drops the ball", -1, c.heldBall);
		assertEquals("and keeps it selected", 0, c.selectedBall);
		// The dropped ball is still selected, so 5 picks it up again without a wiggle.
		key(c, Canvas.KEY_NUM5);
		targets(c, colour);
		wiggle(c);
		key(c, Canvas.KEY_NUM5);
		assertEquals(1, c.ballsPlaced);
		assertEquals(73, c.score);

		keptOutsideTheField(c);
	}

	@Test
	public void theArmFollowsTheSineTable() {
		for (int a = 0; a <= 360; a++) {
			// The fixed-point table scales by 10000 and is within 1 of the real value for every
			// whole degree 0..360.
			assertEquals("sin " + a, 10000 * Math.sin(Math.toRadians(a)), ArmGame.sin(a), 1);
			assertEquals("cos " + a, 10000 * Math.cos(Math.toRadians(a)), ArmGame.cos(a), 1);
		}
		ArmGame c = play(1);
		straighten(c);
		int l = c.armLength;
		assertArrayEquals(new int[] {2 * l, 0}, claw(c));
		// The presses add 90 degrees between the two segments of length l, moving the claw from
		// (2l, 0) to (l, l).
		for (int i = 0; i < 7; i++) key(c, Canvas.KEY_NUM9);
		key(c, Canvas.KEY_NUM6);
		assertArrayEquals(new int[] {l, l}, claw(c));
		key(c, Canvas.KEY_NUM2);
		key(c, Canvas.KEY_NUM1);
		// One press of 1 turns the whole arm by -2 degrees, so the segments end at 358 and 88
		// degrees; a tolerance of 2 absorbs the table's rounding.
		assertEquals(l * (Math.cos(Math.toRadians(358)) + Math.cos(Math.toRadians(88))), claw(c)[0], 2);
		assertEquals(l * (Math.sin(Math.toRadians(358)) + Math.sin(Math.toRadians(88))), claw(c)[1], 2);
	}

	@Test
	public void menuLeavesTheLevelAndResumeGoesBack() {
		ArmGame c = play(1);
		wiggle(c);
		int[] angles = c.armAngles.clone();
		command(midlet.get_cmd_menu(), c);
		shows(menu);
		assertTrue(c.showStartScreen);
		command(midlet.get_cmd_resume(), menu);
		shows(c);
		assertEquals(1, c.level);
		assertArrayEquals(angles, c.armAngles);
	}

	@Test
	public void clearingALevelShowsItsFiguresAndUnlocksTheNext() throws Exception {
		settings(0, 0);
		midlet.maxlevel[0] = 2;
		ArmGame c = play(1);
		clear(c);
		assertEquals("clearing a lower level unlocks nothing", 2, midlet.maxlevel[0]);
		int t = c.timer[0];
		assertEquals("" + t, midlet.get_str_time().getText());
		// The score line is 73 for the ball plus twice the seconds left; for t = 20 it reads
		// "73+2x20=113".
		assertEquals("73+2x" + t + "=" + (73 + 2 * t), midlet.get_str_score().getText());
		assertEquals("2", midlet.get_str_nextlvl().getText());
		command(midlet.get_cmd_ok(), midlet.get_frm_cleared());
		shows(c);
		assertEquals(2, c.level);
		assertEquals(73 + 2 * t, c.score);

		clear(c);
		assertEquals(3, midlet.maxlevel[0]);
		assertEquals("3|" + midlet.maxlevel[1], record(1));
		command(midlet.get_cmd_exit(), midlet.get_frm_cleared());
		shows(midlet.get_frm_highscore());
	}

	@Test
	public void everyTenthLevelClearedOffersAnUpgrade() {
		settings(0, 0);
		ArmGame c = play(1);
		List upgrades = midlet.get_frm_powerup();
		for (int u = 0; u < 3; u++) {
			for (int i = 0; i < 10; i++) {
				clear(c);
				command(midlet.get_cmd_ok(), midlet.get_frm_cleared());
				// After the tenth clear the upgrade list replaces the canvas.
				if (i < 9) shows(c);
			}
			shows(upgrades);
			int score = c.score;
			upgrades.setSelectedIndex(u, true);
			command(midlet.get_cmd_ok(), upgrades);
			shows(c);
			assertEquals(10 * u + 11, c.level);
			if (u == 0) assertEquals(8 + 2, c.timeBonus);
			// 21 * 21 / 25 is integer division, 441 / 25 = 17, so the expected value is 180 + 19 -
			// 17 = 182.
			if (u == 1) assertEquals(12 * (14 + 1) + 19 - 21 * 21 / 25, c.timer[1]);
			assertEquals(u == 2 ? score + 1511 : score, c.score);
		}
	}

	@Test
	public void timeRunningOutEndsTheRun() {
		settings(0, 0);
		midlet.hscores[0][4] = 73;
		// A score of 0 ranks below the planted 73 and goes straight to the menu, while 73 ties it
		// and gets a name entry.
		gameOver(0);
		shows(menu);
		gameOver(1);
		shows(midlet.get_frm_highscore());
		command(midlet.get_cmd_exit(), midlet.get_frm_highscore());
		assertEquals("the next game is a new run", 0, play(1).score);
	}
}
