/*
 * Runs the intro as a state machine on the static state byte, with each paint call performing one
 * step. The steps are a splash, a centred background held until the frame counter reaches 100, a
 * progress bar while the menu screen loads, and an animated card layout. The layout comes from
 * three int tables. sequenceTable lists, per level, the group to draw on each frame; groupTable
 * lists each group's image indices; tileTable gives each image's source file and position.
 * loadCardImages must run before any drawLevel call, and loadImages before case 5 draws the
 * prompt.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.obranor.mj.MJmidlet;

public final class GameScreen {
	/**
	 * Current intro state; paint reads and changes it, and because it is public and static other
	 * classes can set it too.
	 */
	public static byte state = 0;
	public static Image bgImage = null;
	public static Image anyKeyImage = null;
		
	/**
	 * Seventeen entries, one per tileTable entry; several entries share one Image object (see
	 * loadCardImages).
	 */
	public static Image[] cardImages = new Image[17];
	private static Image backImage = null;
	public static Image[] buttonImages = new Image[4];
	public static Image rectImages[] = new Image[2];
	private int screenWidth;
	private int screenHeight;
	
	public static Image[] cardFaceImages = new Image[4];
	public static Image[] downImages = new Image[3];
	public static Image[] splashImages = new Image[10];
	public static Image[] splashFrames = new Image[10];
	public static Image[] titleImages = new Image[1];
	private SplashScreen splash = null;
	/**
	 * Incremented at the end of every paint call, even after an exception; case 1 waits for it to
	 * reach 100, and cases 4 and 6 reset it to 0.
	 */
	public int frameCounter = 0;
	private int frameLimit = 50;
	public static String levelLabels[][] = {
		{"\ufffd\ufffd\ufffd\u01f2\ufffd\ufffd\ufffd:24\ufffd\ufffd", "24", "13", "16", "19", "31", "34", "37", "25", "1", "2", "3", "4", "5", "6", "7", "16", "16", "16", "24"}
	};
	private int scrollOffset;
	private int marginX = 10;
	private int barY = 160 + Fonts.fontHeight;
	/**
	 * Width of one progress step: (240 - 2 * 10) / 10 = 22 pixels, so stage 8 fills 176 of the
	 * 220-pixel bar.
	 */
	private int barUnit = (240 - (marginX << 1)) / 10;
	private int blinkCounter = 0;
	
	private int pageIndex = 0;
	
	private int tileIndex = 0;
	// entry count, then per image: source image index, x, y, unused
	private int[] tileTable = {
		17, 0, 3, 7, 0, 1, 30, -44, 0, 2, 189, 65, 0, 3, 65, 205, 0, 4, -44, 59, 0, 5, 7, 92, 0, 5, 12,
		-23, 0, 5, 12, 92, 0, 5, 17, 92, 0, 2, 136, 65, 0, 4, 8, 59, 0, 3, 65, 92, 0, 0, 3, 106, 0, 0, 3, 200, 0, 1,
		30, 3, 0, 0, 3, 206, 0, 0, 3, 194, 0
	};
	// entry count, then per group: image count, image indices, terminating 0
	private int[] groupTable = {
		17, 5, 7, 10, 9, 11, 0, 0, 6, 7, 1, 10, 9, 11, 13, 0, 2, 7, 2, 0, 4, 7, 3, 9, 10, 0, 3, 7, 4,
		9, 0, 1, 5, 0, 1, 6, 0, 1, 7, 0, 1, 8, 0, 2, 7, 9, 0, 3, 7, 10, 9, 0, 4, 7, 10, 9, 11, 0, 5, 7, 9, 10, 11,
		12, 0, 5, 7, 10, 9, 11, 13, 0, 6, 7, 14, 9, 10, 11, 13, 0, 5, 7, 10, 9, 11, 15, 0, 5, 7, 9, 10, 11, 16, 0
	};
	// per level: step count followed by one group index per step
	private int[] sequenceTable = {
		2, 1, 14, 54, 6, 6, 6, 6, 7, 7, 5, 5, 8, 8, 7, 7, 7, 7, 7, 2, 2,
		9, 9, 9, 9, 4, 4, 10, 10, 10, 10, 3, 3, 3, 11, 11, 11,
		11, 0, 0, 12, 12, 12, 12, 13, 15, 15, 16, 16, 13, 13, 13,
		1, 1, 1, 1, 14, 14
	};
	private int cursor = 0;
	private int selected = 0;
	
	/**
	 * level through round hold the drawLevel playback position; round is the 1-based step within
	 * the level and persists between frames, so case 6 advances one step per paint.
	 */
	private int level = -1;
	private int maxRound = 0;
	private int groupIndex = 0;
	private int tableOffset = 0;
	private int round = 1;
	
	/**
	 * Set by drawLevel once the last step of the level has been drawn.
	 */
	private boolean finished = false;
	/**
	 * Uses a fixed 240x320 screen size and loads the splash images up front, because case 0 draws
	 * the splash.
	 */
	public GameScreen() {
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.splash = new SplashScreen();
		this.splash.loadImages();
		
	}
	
	/**
	 * Loads the menu and prompt images in one pass; an IOException stops at the failing file and
	 * leaves the later images null. The button files alternate by i % 2, so entries 0 and 2 come
	 * from button0.png and entries 1 and 3 from button1.png.
	 */
	private void loadImages() {
		try {
			anyKeyImage = Image.createImage("/anykey0.png");
			for (int i = 0; i < buttonImages.length; i++) {
				buttonImages[i] = Image.createImage((new StringBuffer()).append("/button")
						.append(i%2).append(".png").toString());
			}
			for (int i = 0; i < rectImages.length; i++) {
				rectImages[i] = Image.createImage((new StringBuffer()).append("/rect")
						.append(i).append(".png").toString());
			}
			for (int i = 0; i < cardFaceImages.length; i++) {
				cardFaceImages[i] = Image.createImage((new StringBuffer()).append("/card")
						.append(i).append(".png").toString());
			}
			for (int i = 0; i < downImages.length; i++) {
				downImages[i] = Image.createImage((new StringBuffer()).append("/down")
						.append(i).append(".png").toString());
			}
			backImage = Image.createImage("/back.png");
			
			// Negative width of 18 down images: the 20 labels minus 2.
			this.scrollOffset =    
				( - downImages[1].getWidth() * (levelLabels[0].length - 2));
			MenuScreen.boxImage = Image.createImage("/box.png");
			MenuScreen.busy = true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Clears the screen and runs one state step; any exception is printed and swallowed, so
	 * frameCounter still advances.
	 */
	public final void paint(Graphics graphics) 
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.setColor(16777215);
		System.out.println((new StringBuffer()).append("sssss   ").append(state).toString());
		try {
			switch(state)
			{
			case 0: 
				this.splash.draw(graphics);
				break;
			case 1: 
				graphics.setColor(0);
				graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				if (bgImage != null) {
					graphics.drawImage(bgImage, this.screenWidth / 2 - bgImage.getWidth() / 2, this.screenHeight / 2 - bgImage.getHeight() / 2, 0);
				}
				// frameLimit << 1 is 100, and the test is an exact match, so frameCounter must be
				// exactly 100 during a state-1 frame.
				if (frameCounter == (frameLimit << 1)) {
					state = 2;
				}
				break;
			case 2: 
				// Drops the background reference and requests collection before the menu screen
				// and images are allocated in this same frame; state is set to 4 first so the next
				// paint shows progress.
				bgImage = null;
				System.gc();
				state = 4;
				drawProgress(graphics);
				MenuScreen.busy = true;
				MahjongCanvas.introScreen = new MenuScreen(MJmidlet.cavas);
				loadImages();
				break;
			case 3: 
				drawStatic(graphics);
				graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
				graphics.setColor(16777215);
				// (screenHeight - fontHeight) >> 1 centres the line vertically, since - binds
				// tighter than >>.
				graphics.drawString(GameStrings.soundQuestion, this.screenWidth >> 1, this.screenHeight - Fonts.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
				MenuScreen.drawSoftKeysAlt(graphics, true, true);
				break;
			case 4:
				drawProgress(graphics);
				// Waits until the menu screen reports stage 8 with busy still true, then loads the
				// card images once and switches to the layout animation.
				if ((MenuScreen.loadStage == 8) && (MenuScreen.busy)) {
					loadCardImages();
					state = 6;
					frameCounter = 0;
				}
				break;
			case 5:
				drawBackground(graphics);
				// These fields are reset on every frame, so drawLevel(0) always draws the single
				// step of level 0 (group 14) and sets finished.
				level = -1;
				maxRound = 0;
				groupIndex = 0;
				tableOffset = 0;
				round = 1;
				drawLevel(0, graphics);
				System.out.println("000++drawanykey++000");
				graphics.setClip(0, this.screenHeight - anyKeyImage.getHeight() - 10, this.screenWidth, 20);
				// blinkCounter cycles from 0 to 19, and the prompt is drawn only for values 11 to
				// 19, which is 9 of every 20 frames.
				if (blinkCounter > 10) {
					graphics.drawImage(anyKeyImage, this.screenWidth - anyKeyImage.getWidth() >> 1, this.screenHeight - anyKeyImage.getHeight() - 10, 0);
				}
				blinkCounter += 1;
				if (blinkCounter == 20) {
					blinkCounter = 0;
				}
				break;
			case 6:
				drawBackground(graphics);
				drawLevel(1, graphics);
				System.out.println("1111++drawanykey++111");
				// drawLevel(1) draws one of the 54 steps per frame; after the last step it sets
				// finished, and control moves to case 5.
				if (finished) {
					state = 5;
					frameCounter = 0;
				}
				break;
			case 7:
				// Frees the splash images and goes back to case 2 to load the menu.
				state = 2;
				this.splash.releaseImages();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		frameCounter += 1;
	}
  
	/**
	 * Draws a bordered bar at barY filled barUnit pixels per load stage, with loadStage * 10
	 * percent centred; for example, stage 3 fills 66 pixels and prints 30%.
	 */
	private void drawProgress(Graphics graphics)
	{
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		graphics.setColor(5000268);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.setColor(0);
		graphics.drawRect(this.marginX, this.barY, this.screenWidth - (this.marginX << 1), 6);
		graphics.setColor(16777215);
		graphics.fillRect(this.marginX, this.barY + 1, this.barUnit * MenuScreen.loadStage, 5);
		graphics.drawString((new StringBuffer()).append(String.valueOf(MenuScreen.loadStage * 10)).append("%").toString(), this.screenWidth >> 1, this.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Tiles backImage in a 3x3 grid from the top-left corner, clipping each copy to its cell; the
	 * grid covers the screen only when the image is at least a third of the width and height.
	 */
	public final void drawBackground(Graphics graphics)
	{
		int width = backImage.getWidth();
		int height = backImage.getHeight();
		for (int column = 0; column < 3; column++) {
			for (int row = 0; row < 3; row++)
			{
				
					graphics.setClip(column * width, row * height, width, height);
					graphics.drawImage(backImage, column * width, row * height, 0);
				
			}
		}
	}

	/**
	 * Entry i loads /i.png only when its tileTable source index equals i; otherwise it reuses the
	 * Image already loaded for that source, so the source must be lower than i. With the current
	 * table only images 0 to 5 come from files, and entries 6, 7 and 8 share image 5.
	 */
	private void loadCardImages() {
		if (cardImages != null) {
			try {
				for (int i = 0; i < cardImages.length; i++) {
					int source = tileTable[1 + (i << 2)];
					if (source == i) {
						cardImages[i] = Image.createImage((new StringBuffer()).append("/").append(source).append(".png").toString());
					} else {
						cardImages[i] = cardImages[source];
					}
				}
			} catch (IOException e1) {
				System.out.println("create image wrong");
				e1.printStackTrace();
			}
		}
	}
	public final void drawLevel(int level, Graphics graphics) {
	      
		this.level = (byte) level;
		
		int  groupIndex = 1;
		// Each earlier level skips its step count and its steps: level 0 at index 1 holds 1 step,
		// so level 1 starts at 1 + 1 + 1 = 3, with 54 steps.
		for (int i = 0; i < this.level; i++) {
			groupIndex += sequenceTable[groupIndex];
			groupIndex++;
		}
		this.groupIndex = groupIndex;
		maxRound = sequenceTable[this.groupIndex];
		
		finished = false;
		// Reads the group for the current round before advancing it, so the last step is drawn in
		// the same call that sets finished; for level 1, round 1 reads index 4, which is group 6.
		int count= sequenceTable[(this.groupIndex + this.round)];
		if (round < maxRound) {
			round += 1;
		} else {
			finished = true;
		}
		groupIndex = 1;
		// Each group takes its count plus two slots (the count and the terminating 0); for
		// example, group 1 starts at 1 + 5 + 2 = 8.
		for (int i = 0; i < count; i++) {
			groupIndex += groupTable[groupIndex];
			groupIndex += 2;
		}
		this.tableOffset = groupIndex;
		
		
		int offsetX = 0;
		int offsetY = 0;
		int cnt = groupTable[this.tableOffset];
		for (int i = 0; i < cnt; i++) {
			// Image k's x and y are at tileTable[4k + 2] and [4k + 3], past the leading entry
			// count and the image's source index.
			int x = offsetX + tileTable[(groupTable[this.tableOffset + i + 1] << 2) + 2];
			int y = offsetY + tileTable[(groupTable[this.tableOffset + i + 1] << 2) + 1 + 2];
			// The last image of a group is drawn 10 pixels higher.
			if (i == cnt -1) {
				y -= 10;
			}
			graphics.setClip(x, y, cardImages[groupTable[this.tableOffset + i + 1]].getWidth(),
					cardImages[groupTable[this.tableOffset + i + 1]].getHeight());
			graphics.drawImage(cardImages[groupTable[this.tableOffset + i + 1]], x, y, 0);
		}
	}

	public final void drawStatic(Graphics graphics)
	{
		drawBackground(graphics);
	}
}
