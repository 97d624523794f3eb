package hello;

import static hello.Phone.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit destroys the MIDlet, so it has a JVM of its own. */
public class ExitTest {

	@Test
	public void exitClosesTheStoreAndEndsTheMidlet() throws Exception {
		toMenu();
		// Entry 4 of the main menu is Exit.
		choose(midlet.get_frm_menu(), 4);
		assertNull("destroyed", MIDletBridge.getMIDletContext(midlet));
		// Any call on a closed record store throws RecordStoreNotOpenException, so reaching fail
		// means the store is still open.
		try {
			midlet.rs.getNumRecords();
			fail("the record store is still open");
		} catch (RecordStoreNotOpenException closed) {
		}
	}
}
