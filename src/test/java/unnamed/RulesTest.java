/*
 * The rules are tested on MahjongHand, HandChecker, FanCalculator and IntStack directly, with no
 * emulator. Tile codes are 1-7 for honours and 11-19, 21-29 and 31-39 for the suits, as addTile's
 * error message states. HandChecker.analyzeWin takes a hand and the winning tile, three flags,
 * then the round and seat winds. The first flag set to true here scores 不求人 in place of 门前清. The
 * winds test passes 2 and 3.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The rules the table rests on: winning hands and their fans, claims, discards and melds. */
public class RulesTest {

	static MahjongHand hand(int... codes) {
		// Capacity 14; a fifteenth addTile throws "maxNum exceeded！", as the refusal test checks.
		MahjongHand hand = new MahjongHand(14);
		for (int i = 0; i < codes.length; i++) {
			hand.addTile(codes[i]);
		}
		return hand;
	}

	static String fans(IntStack result) {
		// fanWeights gives one weight per fan, in the result's order, plus the total in its last
		// slot. Example: one fan gives "七对:24 = 24".
		int[] weights = FanCalculator.fanWeights(result);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < result.getSize(); i++) {
			text.append(FanCalculator.fanName(result.getAt(i))).append(':').append(weights[i]).append(' ');
		}
		return text.append("= ").append(weights[weights.length - 1]).toString();
	}

	static String fansOfWin(int winTile, int... codes) {
		// Scored with all three flags false and winds 1 and 1, so wind fans and self-draw fans
		// only appear when the hand and those values make them.
		return fans(HandChecker.analyzeWin(hand(codes), winTile, false, false, false, 1, 1));
	}

	static void assertThrows(String message, Runnable action) {
		try {
			action.run();
			// fail throws an AssertionError, which is no RuntimeException and is not caught below.
			// So an action that throws nothing fails the test, and one that throws a different
			// message fails at assertEquals.
			fail("expected: " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void winningHandsScoreTheirFans() {
		MahjongHand waiting = hand(11, 12, 13, 14, 15, 16, 21, 22, 23, 31, 32, 33, 5);
		assertEquals("三色三同顺:8 门前清:2 连六:1 单钓将:1 = 12", fans(HandChecker.analyzeWin(waiting, 5, false, false, false, 1, 1)));
		assertEquals("the caller's hand is left as it was", 13, waiting.getCount());
		// The hand is left at 13 tiles, so the same hand can be scored again with other tiles and
		// flags.
		assertEquals("a tile that completes nothing scores nothing", 0, HandChecker.analyzeWin(waiting, 6, false, false, false, 1, 1).getSize());
		MahjongHand pairs = hand(11, 11, 13, 13, 15, 15, 21, 21, 23, 23, 31, 31, 5);
		assertEquals("七对:24 = 24", fans(HandChecker.analyzeWin(pairs, 5, false, false, false, 1, 1)));
		// Same hand with the first flag set: 不求人:4 replaces 门前清:2, so the total goes from 12 to
		// 14.
		assertEquals("三色三同顺:8 不求人:4 连六:1 单钓将:1 = 14", fans(HandChecker.analyzeWin(waiting, 5, true, false, false, 1, 1)));
		assertTrue("the round and seat winds are the caller's", fans(HandChecker.analyzeWin(hand(2, 2, 2, 3, 3, 3, 11, 12, 13, 14, 15, 16, 5), 5, false, false, false, 2, 3)).contains("圈风刻:2 门风刻:2"));
	}

	@Test
	public void patternFansNeedEveryGroupToFit() {
		// In each case, one group keeps the hand from a pattern fan, as each message says.
		assertEquals("a rank-2 chow is no dragon part", "箭刻:2 门前清:2 单钓将:1 = 5", fansOfWin(19, 14, 15, 16, 27, 28, 29, 32, 33, 34, 5, 5, 5, 19));
		assertEquals("pongs of ranks 2, 3, 3 do not step", "三暗刻:16 门前清:2 双同刻:2 单钓将:1 = 21", fansOfWin(5, 12, 12, 12, 23, 23, 23, 33, 33, 33, 15, 16, 17, 5));
		assertEquals("chows from ranks 2, 3, 3 do not step", "箭刻:2 门前清:2 喜相逢:1 单钓将:1 = 6", fansOfWin(19, 12, 13, 14, 23, 24, 25, 33, 34, 35, 5, 5, 5, 19));
		assertEquals("chow steps of 1, 2, 1 are not even", "混一色:6 门前清:2 连六:1 单钓将:1 = 10", fansOfWin(5, 11, 12, 13, 12, 13, 14, 14, 15, 16, 15, 16, 17, 5));
		assertFalse("the first pong, 15, is no terminal", fansOfWin(11, 15, 15, 15, 19, 19, 19, 29, 29, 29, 39, 39, 39, 11).contains("混幺九"));
		assertFalse("the first pong, 13, is odd", fansOfWin(28, 13, 13, 13, 22, 22, 22, 24, 24, 24, 26, 26, 26, 28).contains("全双刻"));
	}

	@Test
	public void exposedSetsCountTowardTheWin() {
		MahjongHand hand = hand(11, 12, 13, 14, 15, 16, 21, 22, 23, 5, 31, 31, 7);
		// The pong takes the two 31s into a meld. Removing 7 leaves 11 tiles, which with the 5
		// complete the hand.
		hand.pong(31);
		hand.removeAt(hand.indexOfTile(7));
		assertEquals("a tile taken out is found no more", -1, hand.indexOfTile(7));
		assertTrue(HandChecker.analyzeWin(hand, 5, false, false, false, 1, 1).getSize() > 0);
		MahjongHand knitted = hand(11, 14, 17, 22, 25, 28, 33, 36, 39, 5, 5, 6);
		knitted.pong(5);
		assertEquals("the knitted dragon keeps the pong", "组合龙:12 五门齐:6 箭刻:2 单钓将:1 = 21", fans(HandChecker.analyzeWin(knitted, 6, false, false, false, 1, 1)));
		MahjongHand melded = hand(11, 12, 13, 21, 22, 23, 31, 31, 7, 7, 5);
		melded.chow(11, 12, 13);
		melded.chow(21, 22, 23);
		melded.pong(31);
		melded.pong(7);
		// With two chows and two pongs melded, only 5 is left in the hand, and the win on the
		// second 5 scores 全求人.
		assertTrue(fans(HandChecker.analyzeWin(melded, 5, false, false, false, 1, 1)).startsWith("全求人:6"));
		assertThrows("the sequence want hu must have 14 cards.", () -> HandChecker.analyzeWin(hand(11, 12, 13), 14, false, false, false, 1, 1));
	}

	@Test
	public void pongAndKongClaimsCountTheOfferedTile() {
		MahjongHand hand = hand(5, 5, 7, 7, 7, 21, 22);
		// Two 5s in hand with the offered one make the pong, and three 7s with the offered one the
		// kong. A single 21 makes neither.
		assertTrue(HandChecker.canPong(hand, 5));
		assertFalse(HandChecker.canPong(hand, 21));
		assertTrue(HandChecker.canKong(hand, 7, false));
		assertFalse(HandChecker.canKong(hand, 5, false));
		assertFalse("an added kong needs the tile among the pongs", HandChecker.canKong(hand, 5, true));
		hand.pong(5);
		// With 5 now among the pongs, the added kong is allowed.
		assertTrue(HandChecker.canKong(hand, 5, true));
		assertThrows("sum of 11 exceeds 4 !!", () -> HandChecker.canPong(hand(11, 11, 11, 11), 11));
		assertThrows("hand cards is empty!", () -> HandChecker.canKong(new MahjongHand(14), 11, false));
		// One slot per possible concealed kong, with the unused slots 0.
		assertArrayEquals(new int[] { 7, 0, 0 }, HandChecker.findConcealedKongs(hand(7, 7, 7, 7, 21)));
	}

	@Test
	public void chowClaimsListEveryRunThroughTheTile() {
		// Nine ints, three runs: the highest-starting first, the unused runs as zeros. Honours
		// give null instead.
		assertArrayEquals(new int[] { 14, 15, 16, 13, 14, 15, 12, 13, 14 }, HandChecker.checkChow(hand(12, 13, 15, 16), 14));
		assertArrayEquals(new int[] { 27, 28, 29, 0, 0, 0, 0, 0, 0 }, HandChecker.checkChow(hand(28, 29), 27));
		assertArrayEquals(new int[9], HandChecker.checkChow(hand(11, 13), 15));
		assertNull("honours make no run", HandChecker.checkChow(hand(5, 6), 7));
	}

	@Test
	public void computerPlayersDiscardWhatFitsNoGroup() {
		MahjongHand hand = hand(11, 12, 13, 5, 21, 21, 35, 6, 6);
		// pickDiscard returns an index: 3 is the lone 5, while the honour 6s form a pair.
		assertEquals("a lone honour goes first", 3, HandChecker.pickDiscard(hand));
		hand = hand(11, 12, 13, 21, 21, 35, 33, 24);
		assertEquals(24, hand.TileAt(HandChecker.pickDiscard(hand)));
		hand = hand(11, 12, 13, 21, 21, 21, 35, 36);
		assertEquals("when every tile fits a group the last one set aside goes", 36, hand.TileAt(HandChecker.pickDiscard(hand)));
	}

	@Test
	public void meldsMoveTilesOutOfTheHand() {
		MahjongHand hand = hand(5, 5, 7, 7, 7, 21, 22, 23, 31);
		hand.pong(5);
		hand.minKong(7, false);
		hand.chow(21, 22, 23);
		assertArrayEquals(new int[] { 31 }, hand.getTiles());
		assertEquals(5, hand.getPongs().getAt(0));
		assertEquals(7, hand.getKongs().getAt(0));
		assertEquals(21, hand.getChows().getAt(0));
		// getKongCount counts only the exposed kong, not the pong or the chow.
		assertEquals(1, hand.getKongCount());

		hand = hand(6, 6, 6, 11);
		hand.pong(6);
		hand.minKong(6, true);
		assertEquals("an added kong leaves the pongs", 0, hand.getPongs().getSize());
		assertEquals(6, hand.getKongs().getAt(0));

		hand = hand(4, 4, 4, 4, 11);
		hand.concealedKong(4);
		assertArrayEquals(new int[] { 11 }, hand.getTiles());
		// The concealed kong still leaves the hand, so only 11 stays.
		assertEquals("a concealed kong is no exposed kong", 0, hand.getKongCount());
	}

	@Test
	public void meldsAndTilesThatBreakTheRulesAreRefused() {
		final MahjongHand hand = hand(5, 11, 12, 14, 31, 31, 31);
		assertThrows("cant't Peng !!!", () -> hand.pong(11));
		assertThrows("cant't MinGang !!!", () -> hand.minKong(5, false));
		assertThrows("cant't AnGang !!!", () -> hand.concealedKong(31));
		assertThrows("cant't eat !!!", () -> hand.chow(11, 12, 14));
		assertThrows("cant't eat !!!", () -> hand.chow(12, 13, 14));
		assertThrows("mjCode error ! must be 1..7 or 11..19 or 21..29 or 31..39 ", () -> hand.addTile(20));
		assertThrows("The specified pos exceeds MahJongCards's num or less than 0!", () -> hand.removeAt(7));
		// Each refused call throws before changing anything, so all seven tiles remain.
		assertEquals("refused melds leave the hand alone", 7, hand.getCount());
		assertThrows("maxNum exceeded！", () -> hand(1, 2, 3, 4, 5, 6, 7, 11, 12, 13, 14, 15, 16, 17, 18));
		assertThrows("Stack overflow !", () -> {
			IntStack stack = new IntStack(1);
			stack.push(1);
			stack.push(2);
		});
	}

	@Test
	public void raisingTheSizeKeepsWhatIsHeld() {
		IntStack stack = new IntStack(1);
		stack.push(1);
		// init(2) raises the size and keeps the 1 pushed before it.
		stack.init(2);
		stack.push(2);
		assertEquals("1 2", stack.getAt(0) + " " + stack.getAt(1));
		MahjongHand wall = hand(11);
		// After the raise, fifteen tiles fit and the first one stays at index 0.
		wall.setMaxNum(15);
		for (int i = 0; i < 14; i++) {
			wall.addTile(12);
		}
		assertEquals(11, wall.TileAt(0));
		assertEquals(12, wall.TileAt(14));
	}

	@Test
	public void sortingPutsHonoursAfterTheSuits() {
		MahjongHand hand = hand(5, 31, 1, 12, 11);
		hand.sortTiles();
		// Suits come first, in ascending code order, and the honours follow in their own order.
		assertArrayEquals(new int[] { 11, 12, 31, 1, 5 }, hand.getTiles());
	}
}
