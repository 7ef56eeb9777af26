/*
 * Checks the party a new game builds and play on the first map: walking, blocked tiles, the
 * camera, the follower, the elder's talk and the soft keys. Each test places the player with
 * GameHarness.put before pressing keys, and reads actors' stats and attrs directly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** 新游戏 and the first map: the party, walking, the camera, the follower, talking, the soft keys. */
public class MapTest extends PlayTest {

	@Test
	public void newGameMakesThePartyFromTheJobTables() {
		assertEquals(2, GameScreen.partySize);
		assertTrue(player.hasState(8192));
		Hero follower = (Hero) GameScreen.findActor(GameScreen.partyIds[1]);
		assertSame(player, follower.master);
		assertEquals(1, player.stats[16]);
		assertEquals(72, player.stats[2]);
		assertEquals(72, player.stats[1]);
		// This is a base of 13 plus 5 from the worn 铁剑; it falls back to 13 when the weapon comes
		// off.
		assertEquals(13 + 5, player.stats[5]);
		assertEquals(100, player.getMoney());
		// Hero.equipment is keyed by the item's id written as a string.
		assertEquals("铁剑", ((Item) Hero.equipment.get(String.valueOf(player.equipped[0]))).getName());
		assertEquals(-1, player.equipped[3]);
		assertEquals(3, Hero.equipmentCount());
		assertEquals(5, Hero.storedTotal());
		// Skill slots keep their level as the count: 1 for the first skill, 0 for the second
		// (listed as 未习得), and there is no third slot.
		assertEquals(1, player.slots[0].getCount());
		assertEquals(0, player.slots[1].getCount());
		assertNull(player.slots[2]);
	}

	@Test
	public void directionKeysWalkTreesStopAndTheCameraFollows() {
		GameHarness.put(88, 168, 3);
		int camera = GameScreen.cameraOffset[0];
		GameHarness.hold(-4);
		// Holding right walks until x reaches 160; the camera then aims at 160 - 88 = 72 within
		// the map's width, so its offset turns negative.
		assertTrue(GameHarness.waitFor(() -> player.attrs[8] >= 160, 3000));
		assertEquals(1, player.attrs[15]);
		assertEquals(3, player.attrs[7]);
		GameHarness.release(-4);
		assertTrue(GameHarness.waitFor(() -> player.attrs[3] == 0 && GameScreen.cameraOffset[0] < camera, 1000));
		Hero follower = (Hero) GameScreen.findActor(GameScreen.partyIds[1]);
		assertTrue(follower.attrs[8] < player.attrs[8] && follower.attrs[8] >= 88);
		GameHarness.put(24, 168, 1);
		// The '4' key walks left like the left key; from x 24 the player stops at 16 and never
		// passes below it within the second.
		GameHarness.hold('4');
		assertFalse(GameHarness.waitFor(() -> player.attrs[8] < 16, 1000));
		GameHarness.release('4');
		assertEquals(16, player.attrs[8]);
		// At x 16 the camera target is 16 - 88, which is clamped to 0.
		assertEquals(0, GameScreen.cameraOffset[0]);
	}

	@Test
	public void hashGathersThePartyOnThePlayer() {
		GameHarness.put(88, 168, 1);
		// Holds '6' for 800 ms so the player walks far enough right for the follower to lag
		// behind.
		GameHarness.press('6', 800);
		Hero follower = (Hero) GameScreen.findActor(GameScreen.partyIds[1]);
		assertNotEquals(player.attrs[8], follower.attrs[8]);
		GameHarness.press('#');
		// '#' puts the follower on the player's x and empties the player's step history.
		assertTrue(GameHarness.waitFor(() -> follower.attrs[8] == player.attrs[8] && player.historyLen == 0, 1000));
	}

	@Test
	public void fireNextToTheElderRunsHisEvent() {
		GameHarness.put(200, 104, 2);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 8, 1000));
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
		assertTrue(Hero.loggedTasks.contains("0"));
		assertEquals(1, GameScreen.taskProgress[0]);
		// The first talk logs task 0 and sets both its progress and its flag to 1.
		assertEquals(1, GameScreen.eventFlags[1]);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 8, 1000));
		// Talking again and leaving with the left soft key keeps the flag at 1.
		GameHarness.press(-6);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
		assertEquals(1, GameScreen.eventFlags[1]);
	}

	@Test
	public void softKeysOpenTheMenusAndBackReturnsToTheMap() {
		GameHarness.press(-6);
		// The left soft key opens the game menu (101) and the right soft key the system menu
		// (108); the right soft key also goes back from each.
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 6 && screen() == 101, 1000));
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 6 && screen() == 108, 1000));
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
	}
}
