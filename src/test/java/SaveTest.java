/*
 * Drives the main menu by key presses through GameHarness to check the save flow, with the method
 * names fixing the run order. The first test runs with no save on record, the second writes one
 * from the map and loads it back, and the third deletes it through a new game, so continue again
 * reports no save. choose brings the game to the main menu and picks an entry; noSave checks and
 * dismisses the no-save dialog.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 继续 with no save, 保存进度 then 继续, and 新游戏 asking to delete the save; in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	@BeforeClass
	public static void boot() {
		GameHarness.start();
	}

	static Object ui(String name) {
		return GameHarness.field(GameUi.class, name);
	}

	/** Entry n of the main menu, reached from the map through the system menu. */
	static void choose(int n) {
		// From the map, this key sequence goes through the system menu to the main menu; from the
		// main menu it is skipped.
		if (GameScreen.state == 4) {
			GameHarness.press(-7);
			for (int i = 0; i < 3; i++) {
				GameHarness.press(-2);
			}
			GameHarness.press(-5);
			GameHarness.press(-5);
		}
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 2, 1000));
		// Pressing -4 moves the cursor; at most five presses, then the entry is confirmed even if
		// not reached.
		for (int i = 0; i < 5 && ((byte[]) ui("mainMenuState"))[0] != n; i++) {
			GameHarness.press(-4);
		}
		GameHarness.press(-5);
	}

	static void noSave() {
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("noSavePrompt"), 1000));
		assertEquals("没有有效的存档", ui("dialogTitle"));
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> !(Boolean) ui("noSavePrompt") && GameScreen.state == 2, 1000));
	}

	@Test
	public void a_continueWithoutASaveSaysSo() {
		choose(1);
		noSave();
	}

	@Test
	public void b_continueRestoresTheSavedGame() {
		GameHarness.newGame();
		Hero player = GameScreen.player;
		// The later checks on the task log, taskProgress, eventFlags[1] and the party member's
		// master expect state set by this step to come back after loading.
		GameHarness.put(200, 104, 2);
		GameHarness.press(-5);
		GameHarness.press(-5);
		Item sword = Item.create(0, 1);
		Hero.addItem(sword);
		player.stats[16] = 3;
		player.equip(sword);
		player.addMoney(50);
		player.stats[1] = 40;
		Hero.consumeItem(Hero.findItem(String.valueOf(((Item) Hero.storedItems.elements().nextElement()).getId())), 1);
		int stored = Hero.storedTotal();
		GameHarness.put(120, 152, 1);
		GameHarness.press(-7);
		GameHarness.press(-2);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> "存贮成功".equals(ui("dialogTitle")), 1000));
		GameHarness.press(-7);
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
		// Position and money change after saving, money falling to 0, so the loaded 120, 152, 1
		// and 150 can only come from the save.
		GameHarness.put(88, 168, 3);
		player.addMoney(-150);

		choose(1);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 2000));
		Hero loaded = GameScreen.player;
		// Loading builds a new Hero rather than reusing the old one.
		assertNotSame(player, loaded);
		assertEquals(120, loaded.attrs[8]);
		assertEquals(152, loaded.attrs[9]);
		assertEquals(1, loaded.attrs[15]);
		assertEquals(150, loaded.getMoney());
		assertEquals(40, loaded.stats[1]);
		assertEquals(3, loaded.stats[16]);
		assertEquals(13 + 12, loaded.stats[5]);
		assertEquals("青锋剑", Hero.findItem(String.valueOf(loaded.equipped[0])).getName());
		assertEquals(stored, Hero.storedTotal());
		assertEquals(1, loaded.slots[0].getCount());
		assertTrue(Hero.loggedTasks.contains("0"));
		assertEquals(1, GameScreen.taskProgress[0]);
		assertEquals(1, GameScreen.eventFlags[1]);
		assertSame(loaded, ((Hero) GameScreen.findActor(GameScreen.partyIds[1])).master);
	}

	@Test
	public void c_newGameAsksToDeleteTheSave() {
		choose(0);
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("deleteSavePrompt"), 1000));
		assertEquals("是否删除存档", ui("dialogTitle"));
		// -7 declines and leaves the main menu; the cursor still on new game, -5 reopens the
		// prompt and -6 accepts, starting a game with 100 money.
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> !(Boolean) ui("deleteSavePrompt"), 1000));
		assertEquals(2, GameScreen.state);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("deleteSavePrompt"), 1000));
		GameHarness.press(-6);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
		assertEquals(100, GameScreen.player.getMoney());
		choose(1);
		noSave();
	}
}
