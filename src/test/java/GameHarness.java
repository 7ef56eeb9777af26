import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Displayable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs the real CMIDlet in MicroEmulator's headless mode, in this JVM, and drives its keypad. */
public final class GameHarness {
	public static final int DEFAULT_HOLD_MS = 150;
	public static final long START_TIMEOUT_MS = 15000;
	/** The emulator delivers keyReleased 50 ms after the button goes up (timer task). */
	private static final int RELEASE_DELAY_MS = 60;
	private static final int PAUSE_AFTER_MS = 50;
	private static boolean launched;

	private GameHarness() {
	}

	/** Starts the emulator once per JVM and waits until the MIDlet's Display has a current Displayable. */
	public static synchronized void start() {
		if (!launched) {
			launched = true;
			System.setProperty("java.awt.headless", "true");
			Thread t = new Thread(new Runnable() {
				public void run() {
					// no --quit: without it notifyDestroyed never calls System.exit
					Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "CMIDlet" });
				}
			}, "emulator-start");
			t.setDaemon(true);
			t.start();
		}
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return current() != null;
			}
		}, START_TIMEOUT_MS)) {
			throw new IllegalStateException("CMIDlet showed no Displayable within " + START_TIMEOUT_MS + " ms");
		}
	}

	public static Displayable current() {
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
		return da == null ? null : da.getCurrent();
	}

	public static void press(int keyCode) {
		press(keyCode, DEFAULT_HOLD_MS);
	}

	public static void press(int keyCode, int holdMs) {
		hold(keyCode);
		sleep(holdMs);
		release(keyCode);
		sleep(PAUSE_AFTER_MS);
	}

	/** Puts the key down, as the device keypad does (soft keys become commands outside full screen). */
	public static void hold(int keyCode) {
		inputMethod().buttonPressed(button(keyCode), '\0');
	}

	/** Lets the key up; returns once the emulator has queued keyReleased. */
	public static void release(int keyCode) {
		inputMethod().buttonReleased(button(keyCode), '\0');
		sleep(RELEASE_DELAY_MS);
	}

	/** Polls cond every 20 ms until it is true or timeoutMs passes; exceptions count as false. */
	public static boolean waitFor(Callable<Boolean> cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			boolean ok;
			try {
				ok = Boolean.TRUE.equals(cond.call());
			} catch (Exception e) {
				ok = false;
			}
			if (ok || System.currentTimeMillis() >= end) {
				return ok;
			}
			sleep(20);
		}
	}

	/** A copy of the last painted screen (176x220), or null before the first paint. */
	public static BufferedImage screenshot() {
		J2SEDeviceDisplay dd = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		J2SEMutableImage img = (J2SEMutableImage) dd.getDisplayImage();
		if (img == null) {
			return null;
		}
		BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = copy.getGraphics();
		g.drawImage(img.getImage(), 0, 0, null);
		g.dispose();
		return copy;
	}

	/** A new game through the main menu's 新游戏 (saying yes to deleting a save), reached from the map through the system menu. */
	public static void newGame() {
		for (int i = 0; i < 8 && (GameScreen.state == 6 || GameScreen.state == 8); i++) {
			press(GameScreen.state == 6 ? -7 : -6);
		}
		if (GameScreen.state == 4) {
			press(-7);
			for (int i = 0; i < 3; i++) {
				press(-2);
			}
			press(-5);
			press(-5);
		}
		waitFor(() -> GameScreen.state == 2, 2000);
		for (int i = 0; i < 5 && ((byte[]) field(GameUi.class, "mainMenuState"))[0] != 0; i++) {
			press(-4);
		}
		press(-5);
		if ((Boolean) field(GameUi.class, "deleteSavePrompt")) {
			press(-6);
		}
		if (!waitFor(() -> GameScreen.state == 4, 2000)) {
			throw new IllegalStateException("no new game");
		}
	}

	/** Puts the player at (x, y) facing dir, as a test's starting point. */
	public static void put(int x, int y, int dir) {
		GameScreen.player.setPosition(x, y);
		GameScreen.player.setDirection(dir);
		sleep(GameScreen.frameTime * 2);
	}

	/** A static field of the game that has no accessor, read as the screens keep it. */
	public static Object field(Class<?> owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static J2SEInputMethod inputMethod() {
		return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
	}

	private static J2SEButton button(int keyCode) {
		Vector<?> buttons = DeviceFactory.getDevice().getButtons();
		for (int i = 0; i < buttons.size(); i++) {
			J2SEButton b = (J2SEButton) buttons.elementAt(i);
			if (b.getKeyCode() == keyCode) {
				return b;
			}
		}
		throw new IllegalArgumentException("no device key with code " + keyCode);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
