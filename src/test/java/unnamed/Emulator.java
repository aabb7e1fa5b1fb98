package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import net.obranor.mj.MJmidlet;

/** Runs the MIDlet in MicroEmulator's headless mode, in this JVM, and plays it with keys. */
final class Emulator {
	/**
	 * The codes the canvas reads for the arrows, fire and the two soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** GameScreen.state as the first start went through it. */
	static final List<Integer> startStates = new Vector<Integer>();
	/** What the MIDlet asked of the host, such as platformRequest. */
	static final List<String> hostMessages = new Vector<String>();

	/**
	 * Returns at once while the MIDlet runs. A test that ended it gets a fresh start here.
	 */
	static synchronized void start() {
		if (MJmidlet.midlet != null && MahjongCanvas.running) {
			return;
		}
		if (MJmidlet.midlet == null) {
			Message.addListener((level, title, text, error) -> hostMessages.add(text));
			// Only on the first start. It polls for up to 60 s, until the title is left, and
			// records each state that differs from the one before.
			Thread watcher = new Thread(() -> {
				long end = System.currentTimeMillis() + 60000;
				while (System.currentTimeMillis() < end && MahjongCanvas.screenId <= 1) {
					Integer state = Integer.valueOf(GameScreen.state);
					if (startStates.isEmpty() || !startStates.get(startStates.size() - 1).equals(state)) {
						startStates.add(state);
					}
					// Yields rather than sleeps, so a state that lasts one frame is still caught.
					Thread.yield();
				}
			});
			watcher.setDaemon(true);
			watcher.start();
		}
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "net.obranor.mj.MJmidlet" });
		// Screen 1 with state 5 is the title.
		waitFor("the title", () -> MahjongCanvas.screenId == 1 && GameScreen.state == 5);
	}

	/** The main menu on its first entry, from wherever the last test left the game. */
	static void mainMenu() {
		start();
		// Screen 1 is the title, which fire leaves.
		if (MahjongCanvas.screenId == 1) {
			key(FIRE);
		}
		set(null, "paused", Boolean.FALSE);
		// Screen 4 and above are the credits, the table and the pause menu. resetMatch is private,
		// so it is reached by reflection.
		if (MahjongCanvas.screenId >= 4) {
			// leaves the table as the pause menu's quit does
			MahjongCanvas.screenId = 2;
			try {
				Method resetMatch = MahjongCanvas.class.getDeclaredMethod("resetMatch", boolean.class);
				resetMatch.setAccessible(true);
				resetMatch.invoke(null, Boolean.TRUE);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// The menu fields are reset so the cursor starts on "开始游戏".
		MahjongCanvas.screenId = 2;
		set(MahjongCanvas.introScreen, "screenState", Integer.valueOf(-1));
		set(MenuScreen.class, "menuIndex", Integer.valueOf(0));
		waitFor("the main menu", () -> texts().contains("开始游戏"));
	}

	/** From the main menu to the table at the saved venue: a new save, the player deals. */
	static void newMatch() {
		mainMenu();
		try {
			// With no store, load keeps whatever is in the fields, so they are reset just below.
			RecordStore.deleteRecordStore("gameinfo");
		} catch (Exception e) {
			// no save yet
		}
		GameProgress.reset();
		GameProgress.currentLevel = 0;
		set(MahjongCanvas.class, "dealerSeat", Integer.valueOf(0));
		set(MahjongCanvas.class, "curtainActive", Boolean.FALSE);
		key(FIRE);
		waitFor("the venue screen", () -> MahjongCanvas.screenId == 3);
		waitFor("the venues", () -> texts().contains(GameStrings.passConditions[0]));
		key(FIRE);
		// Phase 12 is the deal, when the venue banner shows.
		waitFor("the deal", () -> phase() == 12);
	}

	/**
	 * Stacks the deal while the venue banner shows: the player's 13 tiles, the three computer
	 * players' hands and the top of the wall, which is drawn from in turn.
	 */
	static void deal(int[] own, int[] east, int[] north, int[] west, int... wall) {
		stack("handTiles", own);
		stack("eastTiles", east);
		stack("northTiles", north);
		stack("westTiles", west);
		stack("allTiles", wall);
		// Phase 16 comes when the first draw offers a claim such as hu or a concealed kong.
		waitFor("the player's turn", () -> phase() == 13 || phase() == 16);
	}

	static void stack(String hand, int[] codes) {
		int[] tiles = (int[]) get(get(MahjongCanvas.class, hand), "tiles");
		// Only the first codes.length tiles are replaced; the rest stay as dealt.
		System.arraycopy(codes, 0, tiles, 0, codes.length);
	}

	static MahjongHand hand(String name) {
		return (MahjongHand) get(MahjongCanvas.class, name);
	}

	static int phase() {
		return ((Integer) get(MahjongCanvas.class, "phase")).intValue();
	}

	static void key(int code) {
		// the canvas keeps the last key until it is released: the events queue behind the frames
		set(null, "lastKey", Integer.valueOf(Integer.MIN_VALUE));
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		display.keyReleased(code);
		long end = System.currentTimeMillis() + 3000;
		while (((Integer) get(null, "lastKey")).intValue() != 0 && System.currentTimeMillis() < end) {
			pause(5);
		}
		// Time for the frame after the key to draw.
		pause(60);
	}

	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			key(codes[i]);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (screen " + MahjongCanvas.screenId + ", phase " + phase() + ")");
			}
			pause(10);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The strings the canvas draws for the screen it shows now. */
	static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		try {
			// A RuntimeException leaves texts holding only the strings drawn before it.
			MJmidlet.cavas.paint(recorder(texts));
		} catch (RuntimeException e) {
			// a frame drawn while the game thread changed the screen
		}
		return texts;
	}

	/** A Graphics that adds each string drawn on it to texts. */
	static Graphics recorder(final List<String> texts) {
		return new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				texts.add(text);
			}

			public javax.microedition.lcdui.Font getFont() {
				return Fonts.font;
			}

			public void setFont(javax.microedition.lcdui.Font font) {
			}

			public void setColor(int rgb) {
			}

			public void setColor(int red, int green, int blue) {
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawRect(int x, int y, int width, int height) {
			}

			public void drawLine(int x1, int y1, int x2, int y2) {
			}

			public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			}

			public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			}

			// Full-screen clip, so code that clips to the view still draws all its strings.
			public int getClipX() {
				return 0;
			}

			public int getClipY() {
				return 0;
			}

			public int getClipWidth() {
				return 240;
			}

			public int getClipHeight() {
				return 320;
			}
		};
	}

	/** A field of an object, or a static field when target is a class or null (the canvas). */
	static Object get(Object target, String name) {
		try {
			if (target == null) {
				target = MJmidlet.cavas;
			}
			// getDeclaredField finds only fields of the class itself, not inherited ones.
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			Field field = field(target == null ? MJmidlet.cavas : target, name);
			field.set(target instanceof Class ? null : target == null ? MJmidlet.cavas : target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		try {
			// Superclasses are not searched.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}
}
