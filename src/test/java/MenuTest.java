/*
 * Opens each game-menu screen with the left soft key and down presses, then acts on it with fire
 * and back. Afterwards it checks the stats, lists and dialog titles that GameUi and Hero hold.
 * leave() backs out to the map with the right soft key.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** The game menu's screens (属性, 装备, 物品, 技能, 任务) and the system menu, from a new game. */
public class MenuTest extends PlayTest {

	/** Opens entry n of the game menu (0 属性, 1 装备, 2 物品, 3 技能, 4 任务). */
	static void open(int n, int id) {
		GameHarness.press(-6);
		assertTrue(GameHarness.waitFor(() -> screen() == 101, 1000));
		byte[] list = GameUi.attrMenuState;
		// The selected entry is list[1]*list[3]+list[0]+list[8]; at most five down presses are
		// made.
		for (int i = 0; i < 5 && list[1] * list[3] + list[0] + list[8] != n; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> screen() == id, 1000));
	}

	static void leave() {
		// Stops pressing as soon as the map is back.
		for (int i = 0; i < 4 && GameScreen.state != 4; i++) {
			GameHarness.press(-7);
		}
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
	}

	@Test
	public void attributesShowTheHpBarFromTheStats() {
		// 36 is half of the 72 a new game gives, so the bar ends between the two sampled pixels.
		player.stats[1] = 36;
		open(0, 102);
		assertTrue(GameHarness.waitFor(() -> {
			BufferedImage shot = GameHarness.screenshot();
			return shot.getRGB(46, 50) == 0xffff0000 && shot.getRGB(166, 50) == 0xffffffff;
		}, 1000));
		leave();
	}

	@Test
	public void equipmentWearsChecksTheLevelTakesOffAndDiscards() {
		open(1, 104);
		assertTrue(GameUi.categoryItems[0].isEmpty() && GameUi.categoryItems[1].isEmpty());
		leave();
		Item sword = Item.create(0, 1);
		Hero.addItem(sword);
		open(1, 104);
		GameHarness.press(-5);
		int at = GameUi.categoryItems[0].indexOf(String.valueOf(sword.getId()));
		for (int i = 0; i <= at; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
		GameHarness.press(-5);
		// At level 1 the sword is refused, and stats[5] stays at 18.
		assertTrue(GameHarness.waitFor(() -> "级别不足".equals(ui("dialogTitle")), 1000));
		assertEquals(18, player.stats[5]);
		GameHarness.press(-7);
		// Level 3 is enough, so the same fire press now wears it: 13 + 12, replacing the 5 from
		// 铁剑.
		player.stats[16] = 3;
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> player.equipped[0] == sword.getId(), 1000));
		assertEquals(13 + 12, player.stats[5]);
		GameHarness.press(-7);
		GameHarness.press(-5);
		GameHarness.press(-5);
		// Taking the sword off leaves no weapon and stats[5] at its base of 13.
		assertTrue(GameHarness.waitFor(() -> player.equipped[0] == -1 && player.stats[5] == 13, 1000));
		GameHarness.press(-7);
		at = GameUi.categoryItems[0].indexOf(String.valueOf(sword.getId()));
		for (int i = 0; i <= at; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
		GameHarness.press(-2);
		GameHarness.press(-5);
		// Down from the first action picks discard, which asks for confirmation first.
		assertTrue(GameHarness.waitFor(() -> "确认丢弃？".equals(ui("dialogTitle")), 1000));
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> Hero.findItem(String.valueOf(sword.getId())) == null, 1000));
		leave();
	}

	@Test
	public void itemsAreUsedOneByOneAndDiscardedWhole() {
		player.stats[1] = 20;
		open(2, 103);
		String[] names = (String[]) ui("itemNames");
		int potion = java.util.Arrays.asList(names).indexOf("金创药");
		for (int i = 0; i < potion; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
		GameHarness.press(-5);
		// One 金创药 lifts stats[1] from 20 to 70 and leaves a stack of 2.
		assertTrue(GameHarness.waitFor(() -> player.stats[1] == 70, 1000));
		assertTrue(java.util.Arrays.asList((String[]) ui("itemCounts")).contains("*2"));
		GameHarness.press(-5);
		GameHarness.press(-2);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> "确认丢弃？".equals(ui("dialogTitle")), 1000));
		// The left soft key confirms, and the whole stack goes: 5 stored items less the one used
		// and the two discarded leaves 2.
		GameHarness.press(-6);
		assertTrue(GameHarness.waitFor(() -> !java.util.Arrays.asList((String[]) ui("itemNames")).contains("金创药"), 1000));
		assertEquals(2, Hero.storedTotal());
		leave();
	}

	@Test
	public void skillsListTheSlotsAndMarkTheUnlearned() {
		open(3, 105);
		assertArrayEquals(new String[] { "剑气", "疾风斩(未习得)" }, GameUi.skillNames);
		leave();
	}

	@Test
	public void tasksShowTheProgressTextAndStatus() {
		// The elder's talk logs the task that the list then shows.
		GameHarness.put(200, 104, 2);
		GameHarness.press(-5);
		GameHarness.press(-5);
		open(4, 106);
		assertArrayEquals(new String[] { "除山贼" }, GameUi.taskNames);
		assertEquals(" 村长请你去东南边的树林赶走山贼。", GameUi.taskRows[0][1]);
		assertEquals("未完成", GameUi.taskRows[0][2]);
		leave();
	}

	@Test
	public void systemMenuHelpSaveAndReturnToTheMainMenu() {
		GameHarness.press(-7);
		// The same keys reach a different entry each time, so the selection is kept between
		// openings: save, then help, then return.
		GameHarness.press(-2);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> "存贮成功".equals(ui("dialogTitle")) && (Boolean) ui("dialogOpen"), 1000));
		assertTrue(GameScreen.getRecordFlags()[1]);
		GameHarness.press(-7);
		GameHarness.press(-2);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("helpOpen"), 1000));
		GameHarness.press(-7);
		GameHarness.press(-2);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("returnToMenuConfirm"), 1000));
		// Fire confirms the return, which ends on the main menu's screen 0.
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 2 && screen() == 0, 1000));
	}
}
