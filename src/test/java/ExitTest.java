/*
 * Opens 退出 from the main menu, answers 否 and then 是, and checks that 是 clears CMIDlet's midlet and
 * game and leaves record 1 of RMS_CONFIG_DREAM as long as Settings.options.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** 退出 on the main menu: 否 stays, 是 ends the MIDlet through destroyApp and keeps the options. */
public class ExitTest {

	static boolean prompt() {
		return (Boolean) GameHarness.field(GameUi.class, "exitPrompt");
	}

	@Test
	public void exitAsksAndYesEndsTheMidlet() throws Exception {
		GameHarness.start();
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 2, 5000));
		// Left from entry 0 wraps round to entry 4, 退出.
		GameHarness.press(-3);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(ExitTest::prompt, 1000));
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> !prompt(), 1000));
		assertNotNull(CMIDlet.midlet);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(ExitTest::prompt, 1000));
		GameHarness.press(-6);
		assertTrue(GameHarness.waitFor(() -> CMIDlet.midlet == null && CMIDlet.game == null, 2000));
		// Opened with create set to false, so the call throws and the test fails if exiting never
		// wrote the store.
		RecordStore store = RecordStore.openRecordStore("RMS_CONFIG_DREAM", false);
		assertEquals(Settings.options.length, store.getRecordSize(1));
		store.closeRecordStore();
	}
}
