/*
 * Drives whole battles through the keypad and checks the game's state as each one ends, whether it
 * is won, fled or lost. A battle starts by walking into the wolf or through the elder's talk and a
 * second event. The helpers wait for the acting hero's command menu, step to a command and confirm
 * it, and fightToTheEnd repeats attacks until BattleScene.state reaches 7. Each test then reads
 * flags, stats, counts and positions.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

/** Battles as they are played: met on the map, started by an event, fled, lost. */
public class BattleTest extends PlayTest {

	/**
	 * Reads the list's byte array by reflection, from GameUi when owner is "ui" and from
	 * BattleScene otherwise, and returns list[1]*list[3]+list[0]+list[8]; for example 1, 5, 2 and
	 * 0 in those places give entry 7.
	 */
	static int listIndex(String owner, String name) {
		byte[] list = (byte[]) GameHarness.field(owner.equals("ui") ? GameUi.class : BattleScene.class, name);
		return list[1] * list[3] + list[0] + list[8];
	}

	/**
	 * All four must hold at once, so this is false while any other screen or menu mode is up.
	 */
	static boolean heroTurn() {
		return GameScreen.state == 7 && BattleScene.state == 5 && BattleScene.menuMode == 0
				&& screen() == 120;
	}

	/** Command n (0 攻 1 技 2 物 3 防 4 逃) of the acting hero's menu, moved to with left and right. */
	static void command(int n) {
		// Waits up to 20 s because enemies and the other hero may act first.
		assertTrue(GameHarness.waitFor(BattleTest::heroTurn, 20000));
		// Capped at five right presses so a wrong index cannot loop forever; the fire press below
		// is sent even if n was not reached.
		for (int i = 0; i < 5 && listIndex("ui", "battleMenuState") != n; i++) {
			GameHarness.press(-4);
		}
		GameHarness.press(-5);
	}

	/** Walks one step right into the wolf on the map. */
	static void meetTheWolf() {
		// At x 264 facing 1, the single right press moves the player onto the wolf; after the
		// battle the player is found at x 272.
		GameHarness.put(264, 120, 1);
		GameHarness.press(-4);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 7, 1000));
	}

	/** Attacks with every hero's turn until the results show, then pages through them. */
	static void fightToTheEnd() {
		// The 60 s limit keeps a battle that never ends from hanging the test; the assert below
		// then fails it.
		long end = System.currentTimeMillis() + 60000;
		while (BattleScene.state != 7 && System.currentTimeMillis() < end) {
			if (heroTurn()) {
				// Chooses attack; the second fire press confirms the target the menu highlights.
				command(0);
				GameHarness.press(-5);
			}
			GameHarness.waitFor(() -> heroTurn() || BattleScene.state == 7, 2000);
		}
		assertEquals(7, BattleScene.state);
	}

	@Test
	public void aBattleMetOnTheMapIsFoughtWonAndLeftForTheMap() {
		// Set before the meeting so that the battle is built from the changed row-0 value.
		GameData.enemyStats[0][7] = 100;
		meetTheWolf();
		Actor wolf = GameScreen.findActor(5);
		// The map actor with id 6 is the one the battle scene runs as.
		assertSame(GameScreen.findActor(6), BattleScene.instance);
		assertFalse(GameScreen.isFadeDone());
		assertTrue(GameHarness.waitFor(() -> BattleScene.allUnits != null, 1000));
		assertEquals(3, BattleScene.allUnits.length);
		assertSame(wolf, BattleScene.enemyUnits[0]);
		// attrs[8] holds x, as put and the later position checks use it: the wolf stands at enemy
		// slot 0 and the second hero at party slot 1.
		assertEquals(BattleScene.slotPositions[1][0][0], wolf.attrs[8]);
		assertEquals(BattleScene.slotPositions[0][1][2], BattleScene.playerUnits[1].attrs[8]);
		command(0);
		assertTrue(GameHarness.waitFor(() -> BattleScene.menuMode == 1 && wolf.highlighted, 1000));
		Actor hero = BattleScene.playerUnits[(Integer) GameHarness.field(BattleScene.class, "activeIndex")];
		int hp = wolf.stats[1];
		GameHarness.press(-5);
		// The attacker runs to 10 px past the wolf's x, strikes, then moves away again, and each
		// step gets its own wait.
		assertTrue(GameHarness.waitFor(() -> hero.attrs[8] == wolf.attrs[8] + 10, 3000));
		// Also passes once BattleScene.state leaves 6, so a turn that ends without lowering the
		// wolf's stats[1] does not fail here.
		assertTrue(GameHarness.waitFor(() -> wolf.stats[1] < hp || BattleScene.state != 6, 3000));
		assertTrue(GameHarness.waitFor(() -> hero.attrs[8] != wolf.attrs[8] + 10, 3000));
		fightToTheEnd();
		// These are checked while the results still show: 6 stored items is one more than the 5
		// the party starts with, and 108 is 8 over the starting 100.
		assertEquals(1, GameScreen.eventFlags[8]);
		assertTrue(wolf.hasState(256));
		assertEquals(12, player.stats[23]);
		assertEquals(6, Hero.storedTotal());
		assertEquals(108, player.getMoney());
		for (int i = 0; i < 3 && BattleScene.state == 7; i++) {
			GameHarness.press(-5);
		}
		// Back on the map at (272, 120): 8 px right of where the player was put, with y unchanged.
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 3000));
		assertEquals(272, player.attrs[8]);
		assertEquals(120, player.attrs[9]);
		assertFalse(player.hasState(1024));
		assertTrue(GameHarness.waitFor(() -> player.attrs[3] == 0, 1000));
	}

	@Test
	public void skillsCostMpAndItemsAreUsedUp() {
		// With stats[3] at 0 the first hero cannot pay for 剑气, which the first branch checks.
		player.stats[3] = 0;
		// Stores one extra item, so the total is 6 and using 还魂香 later brings it to 5.
		Hero.storeItem(Item.create(1, 3));
		meetTheWolf();
		command(1);
		assertTrue(GameHarness.waitFor(() -> screen() == 121, 1000));
		Hero hero = (Hero) BattleScene.playerUnits[(Integer) GameHarness.field(BattleScene.class, "activeIndex")];
		// Which hero acts first decides the branch, and each branch checks that hero's own skill
		// list.
		if (hero == player) {
			assertEquals(Arrays.asList("剑气"), Arrays.asList((String[]) ui("battleSkillNames")));
			assertEquals(Arrays.asList("5"), Arrays.asList((String[]) ui("battleSkillCosts")));
			GameHarness.press(-5);
			assertTrue(GameHarness.waitFor(() -> (Boolean) ui("useBlocked"), 1000));
			assertEquals("当前不可使用", ui("dialogTitle"));
		} else {
			assertEquals(Arrays.asList("治愈术", "火球术"), Arrays.asList((String[]) ui("battleSkillNames")));
			// The second cost is stats[4]/10: a stats[4] of 50 would show "5".
			assertEquals(Arrays.asList("8", String.valueOf(hero.stats[4] / 10)), Arrays.asList((String[]) ui("battleSkillCosts")));
			int mp = hero.stats[3];
			// Moves down to the second skill, then fire chooses it and fire confirms the target;
			// stats[3] then falls by stats[4]/10.
			GameHarness.press(-2);
			GameHarness.press(-5);
			GameHarness.press(-5);
			assertTrue(GameHarness.waitFor(() -> hero.stats[3] == mp - hero.stats[4] / 10, 5000));
		}
		GameHarness.press(-7);
		GameHarness.press(-7);
		command(2);
		assertTrue(GameHarness.waitFor(() -> screen() == 122, 1000));
		String[] items = (String[]) ui("battleItemNames");
		// Takes the position from the list GameUi shows instead of assuming an order, and presses
		// down that many times.
		int incense = Arrays.asList(items).indexOf("还魂香");
		for (int i = 0; i < incense; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> BattleScene.menuMode == 1 && player.highlighted, 1000));
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> Hero.storedTotal() == 5, 3000));
		fightToTheEnd();
		for (int i = 0; i < 3 && BattleScene.state == 7; i++) {
			GameHarness.press(-5);
		}
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 3000));
	}

	@Test
	public void anEventBattleCannotBeFledAndGoesBackToItsEvent() {
		// Runs the elder's talk first; it sets eventFlags[1] to 1, and winning this event's battle
		// raises that flag to 2.
		GameHarness.put(200, 104, 2);
		GameHarness.press(-5);
		GameHarness.press(-5);
		player.stats[5] = 60;
		// Facing 3 at (312, 216), a down press enters the event's talk (state 8), and fire starts
		// its battle.
		GameHarness.put(312, 216, 3);
		GameHarness.press(-2);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 8, 1000));
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 7 && BattleScene.allUnits != null, 2000));
		assertSame(GameScreen.findActor(8), BattleScene.instance);
		assertEquals(2, BattleScene.enemyUnits.length);
		assertEquals("山贼", BattleScene.enemyUnits[0].getName());
		assertEquals(2, BattleScene.enemyUnits[0].stats[16]);
		// Flee is refused here: the scene passes through state 9 and goes back to 2 with the
		// battle still running.
		command(4);
		assertTrue(GameHarness.waitFor(() -> BattleScene.state == 9, 1000));
		assertTrue(GameHarness.waitFor(() -> BattleScene.state == 2, 5000));
		fightToTheEnd();
		for (int i = 0; i < 4 && BattleScene.state == 7; i++) {
			GameHarness.press(-5);
		}
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 3000));
		assertEquals(1, GameScreen.eventFlags[2]);
		assertEquals(99, GameScreen.taskProgress[0]);
		assertEquals(2, GameScreen.eventFlags[1]);
	}

	@Test
	public void fleeingLeavesTheWolfBehind() {
		meetTheWolf();
		Actor wolf = GameScreen.findActor(5);
		long end = System.currentTimeMillis() + 60000;
		// Fleeing may fail, so flee is chosen on every hero turn until battleResult is 103 or the
		// battle ends, within 60 s.
		while (GameScreen.state == 7 && (Integer) GameHarness.field(BattleScene.class, "battleResult") != 103 && System.currentTimeMillis() < end) {
			command(4);
			GameHarness.waitFor(() -> heroTurn() || GameScreen.state != 7 || BattleScene.state == 7, 20000);
		}
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 10000));
		// A flight leaves 2 in eventFlags[8], where a win leaves 1.
		assertEquals(2, GameScreen.eventFlags[8]);
		assertFalse(wolf.hasState(8) || wolf.hasState(16));
	}

	@Test
	public void losingEndsTheGameAtTheMainMenu() {
		// Puts every party member at a stats[1] of 1, so the wolf's blows end the battle while the
		// heroes only defend.
		for (int i = 0; i < GameScreen.partySize; i++) {
			GameScreen.findActor(GameScreen.partyIds[i]).stats[1] = 1;
		}
		meetTheWolf();
		long end = System.currentTimeMillis() + 60000;
		while (GameScreen.state == 7 && System.currentTimeMillis() < end) {
			if (heroTurn()) {
				command(3);
			}
			GameHarness.waitFor(() -> heroTurn() || GameScreen.state != 7, 2000);
		}
		// A loss ends at GameScreen.state 2 with screen 0, the main menu's starting point.
		assertEquals(2, GameScreen.state);
		assertEquals(0, screen());
	}
}
