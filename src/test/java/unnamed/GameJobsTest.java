/*
 * The tests share one running MIDlet, started by Emulator.start on first use and started again
 * after a test ends it. Each test first brings the game to a known screen with mainMenu or
 * newMatch. The deal is then stacked with fixed tile codes, keys are sent one at a time, and
 * waitFor polls phase, screenId or the drawn strings until the expected state shows. GameProgress
 * keeps its static balances, level and the "gameinfo" record from one test to the next, so a test
 * that needs a balance sets it after newMatch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import net.obranor.mj.MJmidlet;

/** Each job of the game, played with keys in the running MIDlet. */
public class GameJobsTest {
	// The player waits on 5 with 11-16, 21-23 and 31-33, and first draws 7.
	static final int[] READY = { 11, 12, 13, 14, 15, 16, 21, 22, 23, 31, 32, 33, 5 };
	// Computer players that discard their lone honour (1, 2, 3) and claim nothing.
	static final int[] EAST = { 1, 17, 18, 19, 27, 28, 29, 37, 38, 39, 24, 24, 26 };
	/**
	 * Same shape as EAST but with honour 2, and honour 3 for WEST, so the three computer discards
	 * in turn are 1, 2, 3; the round test checks these.
	 */
	static final int[] NORTH = { 2, 17, 18, 19, 27, 28, 29, 37, 38, 39, 25, 25, 36 };
	static final int[] WEST = { 3, 17, 18, 19, 27, 28, 29, 37, 38, 39, 26, 26, 34 };
	// East waits on 6.
	static final int[] EAST_READY = { 11, 12, 13, 14, 15, 16, 21, 22, 23, 31, 32, 33, 6 };
	/**
	 * READY with honour 1 in the last place instead of 5.
	 */
	static final int[] OWN = { 11, 12, 13, 14, 15, 16, 21, 22, 23, 31, 32, 33, 1 };

	/** The player discards the drawn 7, the others their honours, and the player draws 5 and wins. */
	static void selfDrawnWin() {
		// Wall order: the player draws 7, then east, north and west draw 34, 35 and 36, and the
		// player's second draw is 5. FIRE discards the drawn 7, because the cursor starts on the
		// drawn tile.
		deal(READY, EAST, NORTH, WEST, 7, 34, 35, 36, 5);
		key(FIRE);
		// The offer menu opens on pass, so one LEFT reaches hu; the chow test shows the same
		// cursor moving from pass back through pong to chow.
		waitFor("the hu offer", () -> phase() == 16);
		keys(LEFT, FIRE);
		waitFor("the fan list", () -> phase() == 22);
	}

	/** East wins on the 6 the player draws and discards; north, later in turn, waits on it too. */
	static void eastWinsOnTheDiscard() {
		// The player draws 6 and FIRE discards it. East and north both wait on it, and east, the
		// next seat after the player, takes the win; the discard test asserts activeSeat 1.
		deal(OWN, EAST_READY, EAST_READY, WEST, 6);
		key(FIRE);
		waitFor("the fan list", () -> phase() == 22);
	}

	@Test
	public void startShowsSplashLoadingIntroAndTitleThenTheMenu() {
		start();
		// startStates holds each GameScreen.state once per change. indexOf gives -1 for a state
		// never seen, so a missing loading state fails the check: -1 is not above splash's 0.
		int splash = startStates.indexOf(0), loading = startStates.indexOf(4), intro = startStates.indexOf(6), title = startStates.indexOf(5);
		assertTrue(startStates.toString(), splash == 0 && splash < loading && loading < intro && intro < title);
		// Instance fields give a null value here and are skipped. Only static Image[] fields other
		// than the splash, title and card-face arrays must be fully loaded.
		for (Class<?> type : new Class<?>[] { MenuScreen.class, GameScreen.class }) {
			for (Field field : type.getDeclaredFields()) {
				Object value = Modifier.isStatic(field.getModifiers()) ? get(type, field.getName()) : null;
				if (value instanceof Image[] && !field.getName().startsWith("splash")
						&& !field.getName().equals("titleImages") && !field.getName().equals("cardFaceImages")) {
					assertFalse(field.getName(), Arrays.asList((Image[]) value).contains(null));
				}
			}
		}
		mainMenu();
		assertEquals(2, MahjongCanvas.screenId);
	}

	@Test
	public void mainMenuWrapsBothWaysAndSkipsTheSettings() {
		mainMenu();
		String shown = "";
		// texts().get(0) is the first string drawn, taken as the highlighted entry. Five presses
		// from the first entry go once round and back to it, so a fifth entry would break the
		// expected string.
		for (int i = 0; i < 5; i++) {
			key(RIGHT);
			shown += texts().get(0) + " ";
		}
		assertEquals("帮助 关于 更多游戏 退出 开始游戏 ", shown);
		shown = "";
		for (int i = 0; i < 5; i++) {
			key(LEFT);
			shown += texts().get(0) + " ";
		}
		assertEquals("退出 更多游戏 关于 帮助 开始游戏 ", shown);
	}

	@Test
	public void helpAndAboutArePagedAndBackReturnsToTheMenu() {
		mainMenu();
		keys(RIGHT, FIRE);
		// Right once then FIRE opens the second menu entry, help. The page counter is read after
		// it opens, because about sets its own count later.
		int pages = WrappedText.pageCount;
		assertTrue(pages > 1);
		assertTrue(texts().contains("1/" + pages));
		key(DOWN);
		assertTrue(texts().contains("2/" + pages));
		List<String> drawn = new Vector<String>();
		MenuScreen.dialogText.draw(recorder(drawn), 15, 40);
		// Page two starts at the line index linesPerPage, so its first drawn line must be that
		// entry of dialogText.lines.
		assertEquals("the text draws the page shown", MenuScreen.dialogText.lines[WrappedText.linesPerPage], drawn.get(0));
		key(UP);
		assertTrue(texts().contains("1/" + pages));
		keys(RIGHT_SOFT, RIGHT, FIRE);
		assertEquals(GameStrings.aboutText.substring(0, 5), MenuScreen.dialogText.lines[0].substring(0, 5));
		assertTrue(texts().contains("1/" + WrappedText.pageCount));
		key(RIGHT_SOFT);
		assertTrue(texts().contains("关于"));
	}

	@Test
	public void moreGamesHandsTheLinkToTheHostAndEnds() {
		mainMenu();
		// Two LEFTs from the first entry wrap to the fourth, more games; FIRE shows its
		// confirmation.
		keys(LEFT, LEFT, FIRE);
		assertEquals("是否退出游戏，访问更多精彩游戏频道？", MenuScreen.dialogText.lines[0]);
		MJmidlet midlet = MJmidlet.midlet;
		key(FIRE);
		// The MIDlet is taken before the key, so a relaunch with a new instance also counts as
		// ended. The link reaches hostMessages through the Message listener set up in
		// Emulator.start.
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(MahjongCanvas.running);
		assertTrue(hostMessages.toString(), hostMessages.toString().contains(MahjongCanvas.moreGamesUrl));
	}

	@Test
	public void exitAsksThenEndsFromTheExitScreen() {
		mainMenu();
		// One LEFT wraps to the last entry, exit.
		keys(LEFT, FIRE);
		assertTrue(texts().contains(GameStrings.exitConfirm));
		key(FIRE);
		assertTrue(texts().contains("更多精彩游戏"));
		MJmidlet midlet = MJmidlet.midlet;
		assertTrue(MahjongCanvas.running);
		key(RIGHT_SOFT);
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertFalse(MahjongCanvas.running);
	}

	@Test
	public void startGameOpensTheVenuesAndVenueZeroDeals() {
		mainMenu();
		key(FIRE);
		waitFor("the venue screen", () -> MahjongCanvas.screenId == 3);
		waitFor("the venues", () -> texts().contains(GameStrings.passConditions[3]));
		// RIGHT_SOFT on the venue screen sets screenId to 2 in GameProgress.keyPressed.
		key(RIGHT_SOFT);
		assertEquals("back returns to the menu", 2, MahjongCanvas.screenId);
		newMatch();
		assertEquals(6, MahjongCanvas.screenId);
		assertEquals(13, hand("handTiles").getCount());
		assertEquals(20000, GameProgress.money[0]);
	}

	@Test
	public void aLockedVenueShowsItsMessage() {
		mainMenu();
		// All venues not won and level 0 are saved first, so GameProgress.draw reads them back and
		// starts the cursor on venue 0.
		GameProgress.reset();
		GameProgress.currentLevel = 0;
		GameProgress.save();
		key(FIRE);
		waitFor("the venues", () -> texts().contains(GameStrings.passConditions[1]));
		// DOWN moves to venue 1, whose venue 0 is not won, so keyPressed shows message 1 and stays
		// on screen 3 instead of dealing.
		keys(DOWN, FIRE);
		assertTrue(texts().contains(GameStrings.unlockMessages[1]));
		assertEquals(3, MahjongCanvas.screenId);
		// From venue 1, two UPs go 1, 0, then wrap to 3, which needs venue 2 won.
		keys(UP, UP, FIRE);
		assertTrue("the fourth venue is locked too", texts().contains(GameStrings.unlockMessages[1]));
	}

	@Test
	public void aRoundDealsDiscardsAndEndsDrawnWhenTheWallIsEmpty() {
		newMatch();
		assertTrue((Boolean) get(MahjongCanvas.class, "showLevelBanner"));
		// Same wall as selfDrawnWin except a 4 where the winning 5 was, so no win comes.
		deal(READY, EAST, NORTH, WEST, 7, 34, 35, 36, 4);
		// LEFT, RIGHT, LEFT leaves the cursor one tile left of the drawn 7, on READY[12], the 5.
		keys(LEFT, RIGHT, LEFT, FIRE);
		waitFor("the player's discard", () -> hand("ownDiscards").getCount() == 1);
		assertEquals("left chose the tile before the drawn one", READY[12], hand("ownDiscards").TileAt(0));
		waitFor("the player's next turn", () -> phase() == 13 && hand("westDiscards").getCount() == 1);
		assertEquals(1, hand("eastDiscards").TileAt(0));
		assertEquals(2, hand("northDiscards").TileAt(0));
		assertEquals(3, hand("westDiscards").TileAt(0));
		set(MahjongCanvas.class, "wallCount", Integer.valueOf(1));
		key(FIRE);
		waitFor("the drawn game", () -> phase() == 24);
		assertTrue(texts().contains("流局"));
		key(FIRE);
		assertEquals(23, phase());
	}

	@Test
	public void thePlayerClaimsAChowFromTheChowChoiceAndDiscardsWithoutDrawing() {
		newMatch();
		// The player holds two 14s and runs around them. West's stray 14 is its discard, so the
		// player is offered pong and chow.
		int[] own = { 12, 13, 14, 14, 15, 16, 21, 22, 23, 31, 32, 33, 5 };
		int[] west = { 17, 18, 19, 27, 28, 29, 37, 38, 39, 2, 2, 24, 14 };
		deal(own, EAST, new int[] { 3, 17, 18, 19, 27, 28, 29, 37, 38, 39, 25, 25, 36 }, west, 7, 34, 35, 35);
		key(FIRE);
		waitFor("the claim menu", () -> phase() == 16);
		byte[] options = (byte[]) get(MahjongCanvas.class, "actionOptions");
		// Through 14 the hand makes three runs, 12-13-14, 13-14-15 and 14-15-16, so the choice in
		// phase 19 opens. DOWN picks the second, 13 14 15.
		assertEquals("chow, pong and pass", "[1, 1, 0, 0, 1]", Arrays.toString(options));
		int wall = ((Integer) get(MahjongCanvas.class, "wallCount")).intValue();
		keys(LEFT, LEFT, FIRE);
		assertEquals("three chows open the choice", 19, phase());
		keys(DOWN, FIRE);
		waitFor("the discard after the meld", () -> phase() == 17);
		IntStack melds = (IntStack) get(MahjongCanvas.class, "ownMelds");
		assertEquals("13 14 15", melds.getAt(0) + " " + melds.getAt(1) + " " + melds.getAt(2));
		// 13 tiles less the two put into the chow leave 11. The chow takes the place of a draw, so
		// the wall count is unchanged.
		assertEquals(11, hand("handTiles").getCount());
		assertEquals(wall, ((Integer) get(MahjongCanvas.class, "wallCount")).intValue());
		key(FIRE);
		waitFor("the player's discard", () -> hand("ownDiscards").getCount() == 2);
	}

	@Test
	public void computerPlayersClaimTooAndDiscardWithoutDrawing() {
		newMatch();
		// East holds two 7s and pongs the player's discarded 7. 13 tiles less two is 11, and its
		// discard of honour 1 leaves 10.
		deal(READY, new int[] { 7, 7, 17, 18, 19, 27, 28, 29, 37, 38, 39, 24, 1 }, NORTH, WEST, 7);
		int wall = ((Integer) get(MahjongCanvas.class, "wallCount")).intValue();
		key(FIRE);
		waitFor("east's discard", () -> hand("eastDiscards").getCount() == 1);
		assertEquals(7, hand("eastTiles").getPongs().getAt(0));
		assertEquals(10, hand("eastTiles").getCount());
		assertEquals(1, hand("eastDiscards").TileAt(0));
		assertEquals(wall, ((Integer) get(MahjongCanvas.class, "wallCount")).intValue());
	}

	@Test
	public void aSelfDrawnWinShowsTheFansAndAllThreePay() {
		newMatch();
		selfDrawnWin();
		assertEquals("[三色三同顺, 不求人, 连六, 单钓将]", get(MahjongCanvas.class, "fanNames").toString());
		assertTrue(texts().contains("三色三同顺:8"));
		assertTrue(texts().contains(GameStrings.totalLabel + 14));
		// Only the player's balance grows: 20000 + 4200 = 24200, and each of the other three is
		// 1400 lower.
		assertEquals("[24200, 18600, 18600, 18600]", Arrays.toString(GameProgress.money));
		key(FIRE);
		assertEquals(23, phase());
		assertTrue(texts().contains(GameStrings.playerLabel + ": 24200"));
	}

	@Test
	public void aWinOnADiscardIsPaidByTheDiscarderAndTheNextRoundShowsComputerDiscards() {
		newMatch();
		eastWinsOnTheDiscard();
		assertEquals(1, get(MahjongCanvas.class, "activeSeat"));
		// Only the discarder pays: the player loses 1200 and east gains it, while north and west
		// keep 20000.
		assertEquals("[18800, 21200, 20000, 20000]", Arrays.toString(GameProgress.money));
		keys(FIRE, FIRE);
		waitFor("the next deal", () -> phase() == 12);
		assertEquals("east deals next", 1, get(MahjongCanvas.class, "dealerSeat"));
		waitFor("east's discard shown", () -> hand("eastDiscards").getCount() == 1);
		assertTrue((Boolean) get(null, "eastDiscardFresh"));
	}

	@Test
	public void aSelfDrawnWinAfterTakingAPongOverTheHuIsPaidByAll() {
		newMatch();
		// The player can complete a hand on 5 and hold 6,6, so east's discarded 5 brings both a hu
		// and a pong offer.
		int[] own = { 11, 12, 13, 21, 22, 23, 31, 32, 33, 5, 5, 6, 6 };
		int[] east = { 5, 17, 18, 19, 27, 28, 29, 37, 38, 39, 24, 24, 26 };
		deal(own, east, NORTH, WEST, 7, 34, 1, 3, 4, 6);
		key(FIRE);
		waitFor("the hu offer on east's 5", () -> phase() == 16);
		// Two LEFTs from pass select pong, not hu. After the pong, play goes on from east, so the
		// wall's 1, 3 and 4 go to east, north and west and the player draws the 6.
		keys(LEFT, LEFT, FIRE);
		waitFor("the discard after the pong", () -> phase() == 17);
		key(FIRE);
		waitFor("the hu offer on the drawn 6", () -> phase() == 16 && hand("ownDiscards").getCount() == 2);
		keys(LEFT, FIRE);
		waitFor("the fan list", () -> phase() == 22);
		// Winning by self-draw after the pong makes all three pay, 1600 each.
		assertEquals("[18400, 18400, 18400]", Arrays.toString(Arrays.copyOfRange(GameProgress.money, 1, 4)));
	}

	@Test
	public void aKongOnADiscardTakesThatTileAfterAPassedConcealedKong() {
		newMatch();
		// Four 11s give a concealed kong offer right after the deal, before any discard.
		int[] own = { 11, 11, 11, 11, 21, 21, 21, 31, 32, 33, 14, 15, 5 };
		int[] east = { 17, 18, 19, 27, 28, 29, 37, 38, 39, 24, 24, 26, 21 };
		deal(own, east, NORTH, WEST, 7, 34);
		assertEquals("the concealed kong offer", 16, phase());
		// The first FIRE passes on the concealed kong and the second discards the drawn 7. East's
		// stray 21 then meets the player's three 21s.
		keys(FIRE, FIRE);
		waitFor("the claim of east's 21", () -> phase() == 16 && hand("ownDiscards").getCount() == 1);
		keys(LEFT, FIRE);
		waitFor("the kong", () -> hand("handTiles").getKongs().getSize() == 1);
		assertEquals(21, hand("handTiles").getKongs().getAt(0));
	}

	@Test
	public void roundsGoOnRefillingABrokeComputerPlayer() {
		newMatch();
		// East's 1000 cannot cover the 1400 it owes, so it is shown bankrupt and refilled to
		// 20000.
		GameProgress.money[1] = 1000;
		selfDrawnWin();
		keys(FIRE, FIRE);
		assertTrue((Boolean) get(null, "bankruptNotice"));
		assertEquals(20000, GameProgress.money[1]);
		key(FIRE);
		assertTrue((Boolean) get(MahjongCanvas.class, "curtainActive"));
		waitFor("the next deal", () -> phase() == 11 || phase() == 12);
		assertEquals(1, get(MahjongCanvas.class, "dealerSeat"));
	}

	@Test
	public void thePlayerAtZeroLosesTheRun() {
		newMatch();
		// The 1200 paid to east takes the player below zero, so the run is lost: gameState 11.
		GameProgress.money[0] = 1000;
		eastWinsOnTheDiscard();
		assertEquals(11, GameProgress.gameState);
		keys(FIRE, FIRE);
		waitFor("the main menu", () -> MahjongCanvas.screenId == 2);
		assertEquals(20000, GameProgress.money[0]);
		assertEquals(0, GameProgress.gameState);
	}

	@Test
	public void passingAVenueOpensTheNextEvenAfterAQuit() {
		newMatch();
		// 44000 + 4200 = 48200 after the win, enough here to pass venue 0.
		GameProgress.money[0] = 44000;
		selfDrawnWin();
		keys(FIRE, FIRE);
		waitFor("the next venue behind the curtain", () -> texts().contains(GameStrings.menuMahjongHouses[1]));
		key(FIRE);
		assertTrue(texts().contains(GameStrings.resultMessages[3]));
		key(FIRE);
		assertEquals("[20000, 20000, 20000, 20000]", Arrays.toString(GameProgress.money));
		waitFor("the next deal", () -> phase() == 12);
		assertEquals(1, GameProgress.currentLevel);
		quitToTheMenu();
		key(FIRE);
		waitFor("the venues", () -> texts().contains(GameStrings.passConditions[1]));
		// After the quit, GameProgress.draw starts the cursor on the saved venue 1. Since cursor
		// equals savedLevel, FIRE deals at once, with no warning.
		key(FIRE);
		waitFor("the table", () -> MahjongCanvas.screenId == 6);
		assertEquals("the saved venue is open", 1, GameProgress.currentLevel);
	}

	@Test
	public void theLastVenuePlaysTheCreditsAndReturnsToTheMenu() {
		mainMenu();
		// Venue 3 is saved as reached with the three before it won, so the cursor opens on it.
		GameProgress.currentLevel = 3;
		GameProgress.cleared = new int[] { 1, 1, 1 };
		GameProgress.save();
		key(FIRE);
		waitFor("the venues", () -> texts().contains(GameStrings.passConditions[3]));
		set(MahjongCanvas.class, "dealerSeat", Integer.valueOf(0));
		key(FIRE);
		waitFor("the deal", () -> phase() == 12);
		// 69000 + 4200 wins the last venue, and currentLevel becomes 4, meaning all are won.
		GameProgress.money[0] = 69000;
		selfDrawnWin();
		assertEquals(4, GameProgress.currentLevel);
		keys(FIRE, FIRE);
		waitFor("the curtain to close", () -> ((Integer) get(MahjongCanvas.class, "curtainHeight")).intValue() > 160);
		keys(FIRE, FIRE);
		waitFor("the credits", () -> MahjongCanvas.screenId == 4);
		waitFor("the main menu", () -> MahjongCanvas.screenId == 2);
	}

	@Test
	public void pauseResumesPagesTheHelpAndComesBackAfterHiding() throws Exception {
		newMatch();
		playersTurn();
		key(LEFT_SOFT);
		assertEquals(7, MahjongCanvas.screenId);
		key(FIRE);
		assertEquals("继续游戏 resumes", 6, MahjongCanvas.screenId);
		keys(LEFT_SOFT, DOWN, FIRE);
		assertTrue(texts().contains("1/" + WrappedText.pageCount));
		key(DOWN);
		assertTrue(texts().contains("2/" + WrappedText.pageCount));
		key(RIGHT_SOFT);
		keys(RIGHT_SOFT);
		assertEquals(6, MahjongCanvas.screenId);
		MIDletBridge.getMIDletAccess().pauseApp();
		// pauseApp alone puts the game on pause screen 7 with the key-5 prompt.
		assertTrue(texts().contains("字键5继续游戏"));
		assertEquals(7, MahjongCanvas.screenId);
		MIDletBridge.getMIDletAccess().startApp();
		// 53 is Canvas.KEY_NUM5, the key the prompt names.
		key(53);
		assertFalse(texts().contains("字键5继续游戏"));
	}

	@Test
	public void theReturnPromptAsksThenReturnsToTheMenu() {
		newMatch();
		playersTurn();
		// The third pause entry opens the return prompt.
		keys(LEFT_SOFT, DOWN, DOWN, FIRE);
		assertTrue(texts().contains(GameStrings.returnConfirm));
		key(RIGHT_SOFT);
		assertTrue("back returns to the pause menu", texts().contains(GameStrings.menuPause[2]));
		keys(FIRE, FIRE);
		assertEquals(2, MahjongCanvas.screenId);
	}

	/** Waits for the player's discard, passing on any claim offered on the way. */
	static void playersTurn() {
		// A claim offer in phase 16 would hold the turn, so FIRE passes it while waiting.
		waitFor("the player's discard", () -> {
			if (phase() == 16) {
				key(FIRE);
			}
			return phase() == 13;
		});
	}

	static void quitToTheMenu() {
		playersTurn();
		// The third pause entry and its confirmation, as in the return prompt test.
		keys(LEFT_SOFT, DOWN, DOWN, FIRE, FIRE);
		waitFor("the main menu", () -> MahjongCanvas.screenId == 2);
	}
}
