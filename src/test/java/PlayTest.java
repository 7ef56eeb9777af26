import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that play: the emulator started once for the class, a new game before each test. */
public abstract class PlayTest {

	static Hero player;

	@BeforeClass
	public static void boot() {
		GameHarness.start();
	}

	@Before
	public void fresh() {
		GameHarness.newGame();
		player = GameScreen.player;
	}

	static Object ui(String name) {
		return GameHarness.field(GameUi.class, name);
	}

	static int screen() {
		return (Integer) ui("currentScreen");
	}
}
