/*
 * Checks the battle, item, equipment and level rules by calling the game's code directly rather
 * than by key presses. The emulator starts and the stages load once; before each test equipment
 * and stored items are emptied and a hero, a bandit and a wolf are spawned afresh from the
 * templates, the hero becoming GameScreen.player. Private static members of BattleScene are
 * reached by reflection through call and set.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules battles, items, equipment and levels rest on, on actors made from the game's own templates, the game waiting at its main menu. */
public class RulesTest {

	/**
	 * Action for a plain attack, 0 in front; skill actions below put 1 in front and the skill
	 * number second.
	 */
	static final int[] ATTACK = { 0, -1, 2, 0, 0, 0 };

	Hero hero;
	Enemy bandit;
	Enemy wolf;

	@BeforeClass
	public static void boot() {
		GameHarness.start();
		GameScreen.loadStages();
	}

	@Before
	public void units() {
		Hero.equipment.clear();
		Hero.storedItems.clear();
		hero = (Hero) GameScreen.spawnActor(GameData.mapActors[0][0], false);
		GameScreen.player = hero;
		bandit = (Enemy) GameScreen.spawnActor(GameData.enemyTemplates[0], false);
		wolf = (Enemy) GameScreen.spawnActor(GameData.enemyTemplates[1], false);
		// Zeroed so the base numbers hold: the tests show bandit stats[9] at 100 doubles its
		// damage and wolf stats[10] at 100 makes the wolf evade.
		bandit.stats[9] = 0;
		wolf.stats[10] = 0;
	}

	/**
	 * The null receiver means only static methods can be called this way.
	 */
	static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = BattleScene.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	static void set(String name, Object value) throws Exception {
		Field f = BattleScene.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void anAttackIsPowerLessHalfTheDefenceDoubledOnACritical() {
		assertTrue(BattleScene.applyAction(bandit, wolf, ATTACK));
		// The wolf's 30 HP loses 14 less 1, i.e. 13.
		assertEquals(30 - (14 - 1), wolf.stats[1]);
		assertEquals(10, wolf.attrs[3]);
		// With stats[9] at 100 the power doubles to 28 before the 1 comes off, so 30 falls to 3;
		// the next doubled hit stops HP at 0, not below.
		bandit.stats[9] = 100;
		wolf.stats[1] = 30;
		BattleScene.applyAction(bandit, wolf, ATTACK);
		assertEquals(30 - (28 - 1), wolf.stats[1]);
		BattleScene.applyAction(bandit, wolf, ATTACK);
		assertEquals(0, wolf.stats[1]);
		assertEquals(12, wolf.attrs[3]);
	}

	@Test
	public void dodgingUntouchableDefendingAndTheLeastDamage() {
		wolf.stats[10] = 100;
		assertFalse(BattleScene.applyAction(bandit, wolf, ATTACK));
		wolf.stats[10] = 0;
		// State 2048 also turns the hit away, HP staying at 30.
		wolf.addState(2048);
		assertFalse(BattleScene.applyAction(bandit, wolf, ATTACK));
		assertEquals(30, wolf.stats[1]);
		wolf.removeState(2048);
		// With action 11 set on the wolf the same hit takes 7 instead of 13.
		wolf.setAction((short) 11);
		BattleScene.applyAction(bandit, wolf, ATTACK);
		assertEquals(30 - 7, wolf.stats[1]);
		// With the bandit's stats[5] at 0 the hit still takes 1, 23 to 22.
		bandit.stats[5] = 0;
		BattleScene.applyAction(bandit, wolf, ATTACK);
		assertEquals(22, wolf.stats[1]);
	}

	@Test
	public void skillsHarmWithAttackOrMagicAndHealUpToTheMaximum() {
		// Skill 0 adds 10 to the 14 before the 1 comes off: 30 - 23 = 7.
		assertTrue(BattleScene.applyAction(bandit, wolf, new int[] { 1, 0, 2, 0, 0, 1 }));
		assertEquals(30 - (14 + 10 - 1), wolf.stats[1]);
		// Skill 3 on the hero: 8 plus 15 less 3, so 72 falls to 52.
		BattleScene.applyAction(bandit, hero, new int[] { 1, 3, 2, 0, 0, 1 });
		assertEquals(72 - (8 + 15 - 3), hero.stats[1]);
		BattleScene.applyAction(hero, hero, new int[] { 1, 2, 0, 0, 0, 1 });
		assertEquals(72, hero.stats[1]);
		// A downed hero: HP 0, state 256 on, 8 off, action 12; skill 2 with 5 third flips both
		// states back and leaves 1 + 40 HP.
		hero.stats[1] = 0;
		hero.removeState(8);
		hero.addState(256);
		hero.setAction((short) 12);
		BattleScene.applyAction(bandit, hero, new int[] { 1, 2, 5, 0, 0, 1 });
		assertTrue(hero.hasState(8) && !hero.hasState(256));
		assertEquals(1 + 40, hero.stats[1]);
		assertEquals(10, hero.attrs[3]);
	}

	@Test
	public void theBattleEndsWhenASideIsDown() throws Exception {
		BattleScene.playerUnits = new Actor[] { hero };
		BattleScene.enemyUnits = new Actor[] { bandit, wolf };
		Class<?>[] none = {};
		set("battleOver", false);
		assertFalse((Boolean) call("checkBattleEnd", none));
		// State 512 leaves checkBattleEnd false but sets battleOver; removing it and checking
		// again clears the flag.
		hero.addState(512);
		assertFalse((Boolean) call("checkBattleEnd", none));
		assertTrue((Boolean) GameHarness.field(BattleScene.class, "battleOver"));
		hero.removeState(512);
		assertFalse((Boolean) call("checkBattleEnd", none));
		assertFalse((Boolean) GameHarness.field(BattleScene.class, "battleOver"));
		// State 256 on both enemies ends the battle with 102; with the hero also in 256 the result
		// is 101.
		bandit.addState(256);
		wolf.addState(256);
		assertTrue((Boolean) call("checkBattleEnd", none));
		assertEquals(102, GameHarness.field(BattleScene.class, "battleResult"));
		hero.addState(256);
		assertTrue((Boolean) call("checkBattleEnd", none));
		assertEquals(101, GameHarness.field(BattleScene.class, "battleResult"));
	}

	@Test
	public void gaugesFillBySpeedAndAHeroWinsATie() throws Exception {
		BattleScene.instance = (BattleScene) GameScreen.spawnActor(GameData.mapActors[0][5], false);
		BattleScene.playerUnits = new Actor[] { hero };
		BattleScene.enemyUnits = new Actor[] { wolf };
		set("battleOver", false);
		((int[]) GameHarness.field(BattleScene.class, "counters"))[1] = 0;
		// After one update the hero's stats[20] equals its stats[0] of 250, the wolf's reads 0 and
		// state becomes 3.
		hero.stats[0] = 250;
		wolf.stats[0] = 500;
		hero.stats[20] = 0;
		wolf.stats[20] = 0;
		call("updatePlayerTurn", new Class<?>[0]);
		assertEquals(3, BattleScene.state);
		assertEquals(250, hero.stats[20]);
		assertEquals(0, wolf.stats[20]);
		// Equal gauges and stats[0]: state turns 5, the hero's gauge resets to 0 and the wolf's
		// stays, the tie going to the hero.
		wolf.stats[20] = 250;
		wolf.stats[0] = 250;
		call("updatePlayerTurn", new Class<?>[0]);
		assertEquals(5, BattleScene.state);
		assertEquals(0, hero.stats[20]);
		assertEquals(250, wolf.stats[20]);
	}

	@Test
	public void skillsCostFlatMpOrAShareOfTheMaximum() throws Exception {
		Class<?>[] types = { Actor.class, int[].class };
		call("chargeSkillCost", types, bandit, new int[] { 1, 0, 2, 0, 0, 1 });
		assertEquals(20 - 5, bandit.stats[3]);
		// Skill 3 costs a share of stats[4]: with 200 it takes 20, 200 to 180; the plain attack
		// then takes nothing.
		hero.stats[4] = 200;
		hero.stats[3] = 200;
		call("chargeSkillCost", types, hero, new int[] { 1, 3, 2, 0, 0, 1 });
		assertEquals(180, hero.stats[3]);
		call("chargeSkillCost", types, hero, ATTACK);
		assertEquals(180, hero.stats[3]);
		// The skill item needs MP of at least 20: refused at 19, allowed at 20.
		hero.stats[3] = 19;
		hero.slots[0] = Item.create(2, 3);
		hero.slots[0].data[2] = 1;
		assertFalse(hero.canUseSkill(0));
		hero.stats[3] = 20;
		assertTrue(hero.canUseSkill(0));
	}

	@Test
	public void aVictoryDropsItemsAndGoldAndGivesExperienceLevelsAndSkills() throws Exception {
		BattleScene.playerUnits = new Actor[] { hero };
		BattleScene.enemyUnits = new Actor[] { bandit };
		set("battleResult", 102);
		hero.stats[23] = 100;
		// Counts before the rewards, so the bandit's drop shows as one more worn and one more
		// stored item.
		int worn = Hero.equipmentCount();
		int carried = Hero.storedTotal();
		call("setState", new Class<?>[] { byte.class }, (byte) 7);
		assertEquals(1, GameScreen.eventFlags[8]);
		assertEquals(worn + 1, Hero.equipmentCount());
		assertEquals(carried + 1, Hero.storedTotal());
		// Traced: experience 100 + 30 = 130 pays 30 for level 2 and 50 for level 3, leaving 50; HP
		// 12 * 3 + 60 = 96.
		assertEquals(100 + 40, hero.getMoney());
		assertEquals(3, hero.stats[16]);
		assertEquals(130 - 30 - 50, hero.stats[23]);
		assertEquals(80, hero.stats[11]);
		assertEquals(12 * 3 + 60, hero.stats[1]);
		assertEquals(1, hero.slots[1].getCount());
		Vector<?> pages = (Vector<?>) GameHarness.field(BattleScene.class, "resultPages");
		assertEquals(3, pages.size());
		assertEquals("青锋剑 X1&金创药 X1&金钱 40&", pages.elementAt(0));
		assertEquals("[云天]得经验30&[云天]升至3级&", pages.elementAt(1));
		// With enemyStats[0][7] at 0 and only the wolf as foe, nothing drops and money stays 140.
		GameData.enemyStats[0][7] = 0;
		BattleScene.enemyUnits = new Actor[] { wolf };
		call("setState", new Class<?>[] { byte.class }, (byte) 7);
		assertEquals("金钱 0&", pages.elementAt(0));
		assertEquals(140, hero.getMoney());
	}

	/**
	 * Returns a held item of the type, or creates and stores one when none is held.
	 */
	static Item stored(int type) {
		for (Enumeration<?> e = Hero.storedItems.elements(); e.hasMoreElements();) {
			Item item = (Item) e.nextElement();
			if (item.getTypeId() == type) {
				return item;
			}
		}
		Item item = Item.create(1, type);
		Hero.storeItem(item);
		return item;
	}

	@Test
	public void itemsNeedTheCountHealReviveCureAndHarm() {
		Item potion = stored(0);
		// The hero holds 3 potions: target 4 fails, useItemOn with 1 heals 10 to 60, target 0
		// stops at the 72 maximum, the count ending at 2.
		assertEquals(3, potion.getCount());
		hero.stats[1] = 10;
		assertFalse(Hero.useItem(hero, potion.getId(), 4, true));
		assertEquals(10, hero.stats[1]);
		assertTrue(hero.useItemOn(potion, 1));
		assertEquals(60, hero.stats[1]);
		assertTrue(Hero.useItem(hero, potion.getId(), 0, true));
		assertEquals(72, hero.stats[1]);
		assertEquals(2, potion.getCount());

		Item incense = stored(3);
		// Type 3 on a downed, hidden hero sets states 8 and 16, clears 256, gives 31 HP and is
		// used up, so findItem returns null.
		hero.stats[1] = 0;
		hero.addState(256);
		hero.removeState(8);
		hero.setHidden(true);
		assertTrue(Hero.useItem(hero, incense.getId(), 1, true));
		assertTrue(hero.hasState(8) && hero.hasState(16) && !hero.hasState(256));
		assertEquals(31, hero.stats[1]);
		assertNull(Hero.findItem(String.valueOf(incense.getId())));

		hero.addStatus((short) 0);
		assertTrue(Hero.useItem(hero, stored(2).getId(), 1, true));
		assertEquals(0, hero.attrs[12]);
		assertFalse(hero.removeStatus((short) 0));

		// Type 4 used on the wolf with false last kills it.
		assertTrue(Hero.useItem(wolf, stored(4).getId(), 1, false));
		assertTrue(wolf.isDead());
	}

	@Test
	public void equipmentNeedsItsLevelAndSwapsTheBonus() {
		Item sword = Item.create(0, 1);
		Hero.addItem(sword);
		// Before stats[16] is raised the sword is refused; at 3 stats[5] becomes 13 + 12, and
		// unequipping leaves 13, so the 18 before held 5 that equipping swapped out.
		assertFalse(hero.equip(sword));
		assertEquals(18, hero.stats[5]);
		hero.stats[16] = 3;
		assertTrue(hero.equip(sword));
		assertEquals(13 + 12, hero.stats[5]);
		assertEquals(sword.getId(), hero.equipped[0]);
		assertTrue(hero.unequip(sword));
		assertEquals(13, hero.stats[5]);
		assertEquals(-1, hero.equipped[0]);
		assertEquals("攻+12", sword.getEffectText());
		assertEquals("速+2 闪+2", Item.create(0, 3).getEffectText());
	}

	@Test
	public void levelsFollowTheGrowthCurvesUpToTheCap() {
		// 29 experience is one short; 30 reaches level 2, refills HP from 5 to the new 84 and
		// resets experience to 0.
		hero.stats[23] = 29;
		assertEquals(-1, hero.checkLevelUp());
		hero.stats[1] = 5;
		hero.stats[23] = 30;
		assertEquals(2, hero.checkLevelUp());
		assertEquals(84, hero.stats[2]);
		assertEquals(84, hero.stats[1]);
		assertEquals(50, hero.stats[11]);
		assertEquals(0, hero.stats[23]);
		// stats[26] at 2 caps the level, so 1000 experience changes nothing.
		hero.stats[26] = 2;
		hero.stats[23] = 1000;
		assertEquals(-1, hero.checkLevelUp());
		assertEquals(2, hero.stats[16]);
		assertEquals(84, hero.stats[2]);
		assertEquals(50, hero.stats[11]);
	}

	@Test
	public void anAttackHitsOnItsMarkedFrameAndHoldsItsLastFrame() {
		// Of five updates only the second is a hit frame that checkHit(2) accepts; the animation
		// then stays done with attrs[4] at 3.
		wolf.motionType = 0;
		wolf.setAction((short) 9);
		assertEquals(1, wolf.attrs[7]);
		boolean[] hits = new boolean[5];
		for (int i = 0; i < 5; i++) {
			wolf.updateAnimation();
			hits[i] = wolf.isHitFrame() && wolf.checkHit(2);
		}
		assertArrayEquals(new boolean[] { false, true, false, false, false }, hits);
		assertTrue(wolf.isAnimationDone());
		assertEquals(3, wolf.attrs[4]);
		assertEquals(1, GameScreen.stages[1].checkMove(1, 0));
		assertEquals(0, GameScreen.stages[1].checkMove(5, 0));
	}
}
