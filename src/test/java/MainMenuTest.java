/*
 * Boots the MIDlet once for the class and checks the main menu through GameUi's private fields,
 * read by reflection, and through screenshots. Entries are reached with right presses, and the
 * last test pauses and resumes the MIDlet through the emulator's MIDletAccess.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu as the phone shows it after start: entries, help, about, pause and resume. */
public class MainMenuTest {

	@BeforeClass
	public static void boot() {
		GameHarness.start();
		// All tests share one running MIDlet, and each one leaves it on screen 0 for the next.
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 2 && screen() == 0, 5000));
	}

	static int screen() {
		return (Integer) GameHarness.field(GameUi.class, "currentScreen");
	}

	static int entry() {
		return ((byte[]) GameHarness.field(GameUi.class, "mainMenuState"))[0];
	}

	static void select(int n) {
		for (int i = 0; i < 5 && entry() != n; i++) {
			GameHarness.press(-4);
		}
		// Fails if five right presses did not reach entry n.
		assertEquals(n, entry());
	}

	/** Text is drawn smoothed, so a colour counts when a pixel of the title's rows comes near it. */
	static boolean painted(int rgb) {
		BufferedImage shot = GameHarness.screenshot();
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				// d sums the differences of the blue, green and red bytes (shifts 0, 8 and 16); a
				// pixel of 0xF00000 against 0xFF0000 gives d 15, which is under 60, so it counts.
				int p = shot.getRGB(x, y), d = 0;
				for (int s = 0; s < 24; s += 8) {
					d += Math.abs((p >> s & 255) - (rgb >> s & 255));
				}
				if (d < 60) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void leftAndRightCycleTheEntriesUnderTheTitle() {
		assertTrue(GameHarness.waitFor(() -> painted(15975757) && painted(16711680), 3000));
		select(0);
		// Left from entry 0 wraps to 4, and right from 4 goes back to 0.
		GameHarness.press(-3);
		assertTrue(GameHarness.waitFor(() -> entry() == 4, 1000));
		GameHarness.press(-4);
		assertTrue(GameHarness.waitFor(() -> entry() == 0, 1000));
		GameHarness.press(-4);
		assertTrue(GameHarness.waitFor(() -> entry() == 1, 1000));
	}

	@Test
	public void helpAndAboutScrollUpAndGoBack() {
		int[] screens = { 1, 3 };
		for (int i = 0; i < 2; i++) {
			select(i + 2);
			GameHarness.press(-5);
			final int id = screens[i];
			assertTrue(GameHarness.waitFor(() -> screen() == id, 1000));
			// Help and about scroll by themselves: the offset must fall by more than 6 within a
			// second of opening.
			final int start = (Integer) GameHarness.field(GameUi.class, "scrollOffset");
			assertTrue(GameHarness.waitFor(() -> (Integer) GameHarness.field(GameUi.class, "scrollOffset") < start - 6, 1000));
			GameHarness.press(-7);
			assertTrue(GameHarness.waitFor(() -> screen() == 0, 1000));
		}
	}

	@Test
	public void pauseStopsTheLoopAndStartAppGoesOn() throws Exception {
		select(0);
		GameScreen game = CMIDlet.game;
		MIDletBridge.getMIDletAccess().pauseApp();
		GameHarness.press(-4);
		// While paused the loop runs no frames, so the right press changes nothing for 600 ms.
		assertFalse(GameHarness.waitFor(() -> entry() != 0, 600));
		MIDletBridge.getMIDletAccess().startApp();
		// After startApp the earlier press takes effect with no new key, and the same GameScreen
		// is still the one shown.
		assertTrue(GameHarness.waitFor(() -> entry() == 1, 1500));
		assertSame(game, CMIDlet.game);
		assertSame(game, GameHarness.current());
	}
}
