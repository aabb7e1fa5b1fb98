package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Venue screen shown after "start game", and the saved progress: the venue reached, the four
 * balances and the venues won, kept in one record of a MIDP record store.
 */
public final class GameProgress {
	// 0-3 a venue, 4 when all are won
	public static int currentLevel = 0;
	// 0 while playing, 11 when the run is lost
	public static int gameState = 0;
	public static int roundsLeft = 5;
	// seat 0 is the player, 1 east, 2 north, 3 west
	public static int[] money = { 20000, 20000, 20000, 20000 };
	// venues 0-2 won
	public static int[] cleared = { 0, 0, 0 };
	public static int sceneIndex = 0;
	public static boolean newGame = false;
	private static String storeName = "gameinfo";
	public int curtainStep = 8;
	private int cursor = 0;
	private int savedLevel = 0;
	// the GameStrings.unlockMessages entry on show, -1 for none
	private int messageIndex = -1;

	/**
	 * Record 1 holds ints in this order: level, the four balances, the three venue flags. save
	 * writes the same order, so both must change together. A read that fails partway leaves the
	 * fields read before it changed.
	 */
	public static void load(String name) {
		// Set before the open, so a later save writes to this name even when no store exists yet.
		storeName = name;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			// A new store numbers its first record 1, and save adds that record when the store is
			// empty.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			currentLevel = in.readInt();
			for (int i = 0; i < money.length; i++) {
				money[i] = in.readInt();
			}
			for (int i = 0; i < cleared.length; i++) {
				cleared[i] = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// no store yet: the defaults stand
		}
	}

	/**
	 * Keep the write order equal to load's. A failure is only printed, and the fields keep their
	 * values.
	 */
	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(currentLevel);
			for (int i = 0; i < money.length; i++) {
				out.writeInt(money[i]);
			}
			for (int i = 0; i < cleared.length; i++) {
				out.writeInt(cleared[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// The first save adds record 1; every later save overwrites it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * currentLevel is left as it is; callers set it themselves.
	 */
	public static void reset() {
		for (int i = 0; i < money.length; i++) {
			money[i] = 20000;
		}
		for (int i = 0; i < cleared.length; i++) {
			cleared[i] = 0;
		}
		sceneIndex = 0;
	}

	public static void unlockNext() {
		save();
	}

	public static void prepareMatch() {
		sceneIndex = currentLevel;
	}

	/**
	 * "清一色:24番" is drawn as the name and colon at sampleCharWidth a character, two digits of
	 * digitWidth, then "番".
	 */
	public static int centerX(String label, int digitWidth) {
		// Subtraction binds before the shift. For "清一色:24番": (3 + 2) = 5 characters. At
		// sampleCharWidth 12 and digitWidth 7 the width is 60 + 14 = 74, so x = (240 - 74) / 2 =
		// 83.
		int width = (label.indexOf(":") + 2) * Fonts.sampleCharWidth + (digitWidth << 1);
		return 240 - width >> 1;
	}

	public final void draw(Graphics g) {
		// Set when the screen opens, so the save is read once per visit and not on every frame.
		if (newGame) {
			newGame = false;
			load("gameinfo");
			savedLevel = currentLevel;
			// Opens on the venue reached; after all four are won it opens on venue 0.
			cursor = savedLevel < 4 ? savedLevel : 0;
			messageIndex = savedLevel == 4 ? 2 : -1;
		}
		MahjongCanvas.titleScreen.drawBackground(g);
		for (int i = 0; i < 4; i++) {
			int y = 30 + i * 58;
			MenuScreen.drawFrame(g, 24, y, false, 12, 3);
			// Yellow for the cursor, grey for a venue whose previous one is not won, white
			// otherwise. Venue 0 is never grey.
			int color = i == cursor ? 0xfff000 : i > 0 && cleared[i - 1] != 1 ? 0x808080 : 0xffffff;
			MenuScreen.drawShadowText(g, GameStrings.levelLabel + (i + 1) + " " + GameStrings.menuMahjongHouses[i], 120, y + 6, color, 0, true);
			MenuScreen.drawShadowText(g, GameStrings.passConditions[i], 120, y + 8 + Fonts.fontHeight, color, 0, true);
		}
		if (messageIndex != -1) {
			MenuScreen.drawBubble(g, 30, 160 - Fonts.fontHeight, 180, Fonts.fontHeight * 3);
			MenuScreen.drawCenteredText(g, GameStrings.unlockMessages[messageIndex], 35, 0, 0, 0xffffff, 1, (byte) 3, true);
		}
		MenuScreen.drawSoftKeys(g, true, true);
	}

	public final void keyPressed(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			cursor = cursor > 0 ? cursor - 1 : 3;
			messageIndex = -1;
			return;
		case -2:
		case Canvas.KEY_NUM8:
			cursor = cursor < 3 ? cursor + 1 : 0;
			messageIndex = -1;
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			if (savedLevel == 4) {
				// every venue is won: the save is cleared and the run starts over at venue 0
				reset();
				currentLevel = 0;
				save();
				savedLevel = 0;
				cursor = 0;
			} else if (cursor > 0 && cleared[cursor - 1] != 1) {
				messageIndex = 1;
				return;
			} else if (cursor != savedLevel) {
				// another open venue: warn once, then start it with fresh balances
				if (messageIndex != 0) {
					messageIndex = 0;
					return;
				}
				for (int i = 0; i < money.length; i++) {
					money[i] = 20000;
				}
			}
			messageIndex = -1;
			// currentLevel must be set before prepareMatch, which copies it to sceneIndex.
			currentLevel = cursor;
			gameState = 0;
			prepareMatch();
			MahjongCanvas.initGame();
			return;
		case -7:
			MahjongCanvas.screenId = 2;
			return;
		default:
			return;
		}
	}

	/** The won venue at sceneIndex, with its name and pass condition. */
	public final void drawLevelIntro(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// sceneImages is one ahead of the venues: venue 0 draws sceneImages[1].
		g.drawImage(MenuScreen.sceneImages[sceneIndex + 1], 0, 0, 0);
		MenuScreen.drawBubble(g, 40, 80, 160, Fonts.fontHeight << 1);
		MenuScreen.drawShadowText(g, GameStrings.menuMahjongHouses[sceneIndex], 120, 80, 0xfff000, 0, true);
		MenuScreen.drawShadowText(g, GameStrings.passConditions[sceneIndex], 120, 80 + Fonts.fontHeight, 0xffffff, 0, true);
	}
}
