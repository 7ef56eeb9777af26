import static org.junit.Assert.*;

import java.util.Enumeration;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Items, equipment, levels and animations on a hero made from the first map's template. */
public class HeroRulesTest {

	Hero hero;
	Enemy wolf;

	@BeforeClass
	public static void boot() {
		GameHarness.start();
		GameHarness.loadStages();
	}

	@Before
	public void units() {
		Hero.equippedItems.clear();
		Hero.storedItems.clear();
		hero = (Hero) GameScreen.spawnActor(GameData.mapActors[0][0], false);
		wolf = (Enemy) GameScreen.spawnActor(GameData.enemyTemplates[1], false);
	}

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

		assertTrue(Hero.useItem(wolf, stored(4).getId(), 1, false));
		assertTrue(wolf.isDead());
	}

	@Test
	public void equipmentNeedsItsLevelAndSwapsTheBonus() {
		Item sword = Item.create(0, 1);
		Hero.addItem(sword);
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
		hero.stats[23] = 29;
		assertEquals(-1, hero.checkLevelUp());
		hero.stats[1] = 5;
		hero.stats[23] = 30;
		assertEquals(2, hero.checkLevelUp());
		assertEquals(84, hero.stats[2]);
		assertEquals(84, hero.stats[1]);
		assertEquals(50, hero.stats[11]);
		assertEquals(0, hero.stats[23]);
		hero.stats[26] = 2;
		hero.stats[23] = 1000;
		assertEquals(2, hero.checkLevelUp());
		assertEquals(2, hero.stats[16]);
	}

	@Test
	public void anAttackHitsOnItsMarkedFrameAndHoldsItsLastFrame() {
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
