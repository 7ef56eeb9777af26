/*
 * Tests the shop by key presses on a fresh game from PlayTest, opened before each test by placing
 * the player near the shopkeeper. buy moves the list cursor to named goods and opens the amount
 * window; count totals what the player holds by name, stored stacks and worn pieces alike. Money
 * starts at 100.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/** The shopkeeper's shop: its goods, the amount window, buying, too little money, leaving. */
public class ShopTest extends PlayTest {

	@Before
	public void openShop() {
		GameHarness.put(152, 56, 2);
		GameHarness.press(-5);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 6 && screen() == 107, 1000));
	}

	/** Opens the amount window for the goods called name. */
	static void buy(String name) {
		// The loop reads the cursor index from shopListState and presses -2 until it matches the
		// goods' index, at most 20 times.
		int at = Arrays.asList((String[]) ui("shopItemNames")).indexOf(name);
		byte[] list = (byte[]) ui("shopListState");
		for (int i = 0; i < 20 && list[1] * list[3] + list[0] + list[8] != at; i++) {
			GameHarness.press(-2);
		}
		GameHarness.press(-5);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("quantityOpen"), 1000));
	}

	/**
	 * Stored items add their count, each worn piece adds 1.
	 */
	static int count(String name) {
		int n = 0;
		for (java.util.Enumeration<?> e = Hero.storedItems.elements(); e.hasMoreElements();) {
			Item item = (Item) e.nextElement();
			n += item.getName().equals(name) ? item.getCount() : 0;
		}
		for (java.util.Enumeration<?> e = Hero.equipment.elements(); e.hasMoreElements();) {
			n += ((Item) e.nextElement()).getName().equals(name) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theShopListsItsGoodsWithPrices() {
		String[] names = (String[]) ui("shopItemNames");
		assertEquals(11, names.length);
		assertEquals("铁剑", names[0]);
		assertEquals("金创药", names[6]);
		assertEquals("80", ((String[]) ui("shopPrices"))[0]);
		assertEquals("20", ((String[]) ui("shopPrices"))[6]);
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> GameScreen.state == 4, 1000));
	}

	@Test
	public void theAmountStaysWithinOneAndNinetyNine() {
		buy("金创药");
		// From 1: -1 adds 1, -4 adds 9, -3 takes 9, -2 takes 1.
		int[] keys = { -1, -4, -4, -3, -2, -2, -2, -1 };
		int[] amounts = { 2, 11, 20, 11, 10, 9, 8, 9 };
		for (int i = 0; i < keys.length; i++) {
			GameHarness.press(keys[i]);
			final int amount = amounts[i];
			assertTrue(GameHarness.waitFor(() -> (Byte) ui("purchaseCount") == amount, 1000));
		}
		// Twelve presses of -4 stop at 99; thirteen of -3 stop at 1.
		for (int i = 0; i < 12; i++) {
			GameHarness.press(-4);
		}
		assertEquals(99, (byte) (Byte) ui("purchaseCount"));
		GameHarness.press(-3);
		for (int i = 0; i < 12; i++) {
			GameHarness.press(-3);
		}
		assertEquals(1, (byte) (Byte) ui("purchaseCount"));
	}

	@Test
	public void buyingTakesThePriceTimesTheAmount() {
		buy("金创药");
		// Amount 3 at 20 each costs 60, 100 to 40; 3 potions held before make 6.
		GameHarness.press(-1);
		GameHarness.press(-1);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> player.getMoney() == 40, 1000));
		assertEquals(6, count("金创药"));
		player.addMoney(60);
		// Amount 2 costs the restored 100 down to 40, so 30 each; one pair held before makes 3.
		buy("草鞋");
		GameHarness.press(-1);
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> player.getMoney() == 40, 1000));
		assertEquals(3, count("草鞋"));
	}

	@Test
	public void tooLittleMoneyBuysNothing() {
		buy("青锋剑");
		GameHarness.press(-5);
		assertTrue(GameHarness.waitFor(() -> (Boolean) ui("insufficientFunds"), 1000));
		assertEquals("没有足够的金钱！", ui("dialogTitle"));
		assertEquals(100, player.getMoney());
		assertEquals(0, count("青锋剑"));
		GameHarness.press(-7);
		assertTrue(GameHarness.waitFor(() -> !(Boolean) ui("insufficientFunds") && !(Boolean) ui("quantityOpen"), 1000));
	}
}
