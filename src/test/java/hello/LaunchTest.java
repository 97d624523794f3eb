/*
 * Checks the first launch and a restart against the record store "Manip". Record 1 holds the
 * unlocked level of each difficulty as "easy|normal". Records 2 to 11 hold the five high scores of
 * Easy, then of Normal, as "score|name". Record 12 holds "difficulty|blink". The restart test
 * rewrites records and calls openRecStore to see them parsed into the midlet's fields.
 */
package hello;

import static hello.Phone.command;
import static hello.Phone.record;
import static hello.Phone.midlet;
import static hello.Phone.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LaunchTest {

	/**
	 * Passes text.length() as the byte count, which matches getBytes() only for the single-byte
	 * ASCII texts written here.
	 */
	private static void store(int id, String text) throws Exception {
		midlet.rs.setRecord(id, text.getBytes(), 0, text.length());
	}

	@Test
	public void launchCreatesTheStoreShowsTheSplashAndMenuOpensTheMainMenu() throws Exception {
		assertEquals(12, midlet.rs.getNumRecords());
		assertEquals("1|1", record(1));
		for (int j = 0; j < 2; j++) {
			// The record id is 2 + 5 * difficulty + rank and each record holds 5 - rank; for j =
			// 1, i = 0 that is record 7 with "5|empty".
			for (int i = 0; i < 5; i++) assertEquals((5 - i) + "|empty", record(i + 2 + 5 * j));
		}
		assertEquals("0|0", record(12));

		shows(midlet.splash);
		assertFalse(midlet.splash.splashDone);
		// Painting once onto an offscreen 176x208 image is what the next assertion relies on to
		// find the splash picture loaded.
		midlet.splash.paint(Image.createImage(176, 208).getGraphics());
		assertNotNull("splash image", midlet.splash.image);

		command(midlet.get_cmd_menu(), midlet.splash);
		List menu = midlet.get_frm_menu();
		shows(menu);
		String[] entries = {"New game", "High scores", "Settings", "Help", "Exit"};
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++) assertEquals(entries[i], menu.getString(i));
		Image[] icons = {midlet.get_icon(), midlet.get_scores(), midlet.get_settings(), midlet.get_help(), midlet.get_exit()};
		for (int i = 0; i < icons.length; i++) assertNotNull("icon of " + entries[i], icons[i]);
	}

	@Test
	public void savedStateIsReadBackOnStart() throws Exception {
		// The store opened here is the midlet's own instance, so store() writes exactly what
		// openRecStore reads back.
		assertEquals("one store, as the phone keeps it", midlet.rs, RecordStore.openRecordStore("Manip", false));
		store(1, "7|3");
		store(3, "900|Ann");
		store(8, "40|Bob");
		store(12, "1|1");

		midlet.openRecStore();

		assertEquals(7, midlet.maxlevel[0]);
		assertEquals(3, midlet.maxlevel[1]);
		assertEquals(1, midlet.diff);
		assertEquals(1, midlet.blink);
		assertEquals(1, midlet.get_choice_diff().getSelectedIndex());
		assertEquals(1, midlet.get_choice_blink().getSelectedIndex());
		assertEquals(900, midlet.hscores[0][1]);
		assertEquals("Ann", midlet.hscore_names[0][1]);
		assertEquals(40, midlet.hscores[1][1]);
		assertEquals("Bob", midlet.hscore_names[1][1]);
		// Record 2 was not rewritten, so Easy's top score stays at the 5 from launch.
		assertEquals(5, midlet.hscores[0][0]);
	}
}
