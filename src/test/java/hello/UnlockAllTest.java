/*
 * The splash counts presses of 9: the 1 after four nines leaves the count at 4, and a fifth 9 then
 * 1 unlocks all 36 levels of both difficulties. The unlock changes memory only, so record 1 keeps
 * its launch value "1|1".
 */
package hello;

import static hello.Phone.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.MenuCanvas;

public class UnlockAllTest {

	private static void press(MenuCanvas splash, int key, int times) {
		for (int i = 0; i < times; i++) splash.keyPressed(key);
	}

	@Test
	public void nineFiveTimesThenOneOnTheSplashListsAllLevels() throws Exception {
		MenuCanvas splash = midlet.splash;
		shows(splash);
		press(splash, Canvas.KEY_NUM9, 4);
		press(splash, Canvas.KEY_NUM1, 1);
		assertEquals("four nines are not enough", 4, splash.easterEggStep);
		press(splash, Canvas.KEY_NUM9, 1);
		press(splash, Canvas.KEY_NUM1, 1);
		sleep(200);
		command(midlet.get_cmd_menu(), splash);

		List levels = midlet.get_frm_level();
		for (int diff = 0; diff < 2; diff++) {
			settings(diff, 0);
			choose(midlet.get_frm_menu(), 0);
			shows(levels);
			assertEquals(36, levels.size());
			command(midlet.get_cmd_back(), levels);
		}
		assertEquals("in memory only", "1|1", record(1));
	}
}
