/*
 * Plays a splash sequence one frame per draw call. The first 24 calls show a static title screen.
 * After that, each call renders one row of drawScript over a centred background and moves to the
 * next row. Images come from resourcePaths by matching index and are loaded in the constructor.
 * frameIndex is static, so every instance shares the script position.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash animation driven by a fixed script of frames; when the script ends it resets and sets
 * GameScreen.state to 7.
 */
public final class SplashScreen {
	/**
	 * Codes that tell a column with image index 5 which picture to draw, compared by value in
	 * draw.
	 */
	private int[] codes;
	/**
	 * Horizontal centre of each of the three columns, measured from the background's left edge.
	 */
	private int[] columnX;
	private int introFrame;
	/**
	 * Vertical offsets added to the column centre line (y + 100) for ordinary images; offsets[6]
	 * is the resting position.
	 */
	private int offsets[];
	private Image[] images;
	// each row starts with an image index and y offset pair for each of the three columns
	private int[][] drawScript;
	private static int stepTime = 40;
	private static String[] resourcePaths = {
		"/logo0.png",
		"/logo1.png",
		"/logo2.png",
		"/logo3.png",
		"/logo4.png",
		"/logo5.png",
		"/lbg.png",
		"/gameLogo.png",
		"/logo51.png",
		"/logo52.png",
	};
	/**
	 * Static, so the script position survives a new SplashScreen and is shared by all instances.
	 */
	private static int frameIndex = 0;
	
	public SplashScreen() {
		images = new Image[10];
		columnX = new int[]{35, 88, 140};

		offsets = new int[]{ 16, 14, 5, 1, -3, -2, 2 };
		codes = new int[]{18, 15, -2, 0};
		
		drawScript = new int[][] {
			{ 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
			
			{ 2, offsets[2], 0, offsets[2], 1, offsets[2], stepTime },
			{ 2, offsets[1], 0, offsets[1], 1, offsets[1], stepTime },
			{ 2, offsets[0], 0, offsets[0], 1, offsets[0], stepTime, 2 },

			{ -1, codes[0], -1, codes[0], -1, codes[0], stepTime },
			{ -1, codes[0], 5, codes[0], -1, codes[0], stepTime },
			{ -1, codes[0], 5, codes[1], -1, codes[0], stepTime },
			{ -1, codes[0], 5, codes[2], -1, codes[0], stepTime },
			{ -1, codes[0], 5, codes[3], -1, codes[0], stepTime },
			{ -1, codes[0], 5, codes[0], -1, codes[0], stepTime },
			{ -1, codes[0], 5, codes[1], 5, codes[0], stepTime, 1 },
			{ -1, codes[0], 5, codes[2], 5, codes[1], stepTime },

			{ 5, codes[0], 5, codes[3], 5, codes[2], stepTime },
			{ 5, codes[1], 5, codes[0], 5, codes[3], stepTime },
			{ 5, codes[2], 5, codes[1], 5, codes[0], stepTime },
			{ 5, codes[3], 5, codes[2], 5, codes[1], stepTime },
			{ 5, codes[0], 5, codes[3], 5, codes[2], stepTime },
			{ 5, codes[1], 5, codes[0], 5, codes[3], stepTime },

			{ 5, codes[2], 2, offsets[0], 5, codes[0], stepTime },
			{ 5, codes[3], 2, offsets[1], 5, codes[1], stepTime },
			{ 5, codes[0], 2, offsets[2], 5, codes[2], stepTime },
			{ 5, codes[1], 2, offsets[3], 5, codes[3], stepTime },
			{ 5, codes[2], 2, offsets[4], 5, codes[0], stepTime },
			{ 5, codes[3], 2, offsets[5], 5, codes[1], stepTime },

			{ 3, offsets[0], 2, offsets[6], 5, codes[2], stepTime },
			{ 3, offsets[1], 2, offsets[6], 5, codes[3], stepTime },
			{ 3, offsets[2], 2, offsets[6], 5, codes[0], stepTime },
			{ 3, offsets[3], 2, offsets[6], 5, codes[1], stepTime },
			{ 3, offsets[4], 2, offsets[6], 5, codes[2], stepTime },
			{ 3, offsets[5], 2, offsets[6], 5, codes[3], stepTime },

			{ 4, offsets[0], 2, offsets[6], 3, offsets[6], stepTime },
			{ 4, offsets[1], 2, offsets[6], 3, offsets[6], stepTime },
			{ 4, offsets[2], 2, offsets[6], 3, offsets[6], stepTime },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 },
		};

		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadImages();
		introFrame = 0;
	}
	
	public final void loadImages() {
		try {
			// Only null slots load, so a repeat call retries; an IOException ends the loop and
			// leaves later slots null.
			for(int i = 0; i < images.length; i++) {
				if(images[i] == null) {
					images[i] = Image.createImage(resourcePaths[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void draw(Graphics g) {
		if(introFrame < 24) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(images[7], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(images[2], 120, 180, Graphics.TOP | Graphics.HCENTER);
			introFrame++;
		} else {
			// Centres the background on a 240x320 area; e.g. a 200-pixel-wide image gives x = 20.
			int x = (240 - images[6].getWidth()) >> 1, y = (320 - images[6].getHeight()) >> 1;

			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(images[6], x, y, Graphics.TOP | Graphics.LEFT);

			for(int i = 0; i < 3; i++) {
				// Even entries of a row are image indexes; -1 leaves that column blank for the
				// frame.
				if(drawScript[frameIndex][i<<1] != -1) {
					int xOffset = columnX[i];
					// Images 3 and 4 ignore their own column and draw at the left or right column
					// position.
					if(drawScript[frameIndex][i<<1] == 3) xOffset = columnX[0];
					else if(drawScript[frameIndex][i<<1] == 4) xOffset = columnX[2];
					if(drawScript[frameIndex][i<<1] == 5) {
						// Shifts the middle and right columns one pixel left for the two
						// top-anchored images.
						int[] specialOffsets = new int[]{0, -1, -1};
						int code = drawScript[frameIndex][(i<<1) + 1];
						// Image index 5 picks by code: codes[0] draws images[8] at y + 73,
						// codes[1] draws images[5] centred at y + 100, codes[2] draws images[9] at
						// y + 72, and codes[3] draws nothing; e.g. codes[2] in column 0 puts
						// images[9] at x + 35.
						if(code == codes[0]) {
							g.drawImage(images[8], x + xOffset + specialOffsets[i], y + 73, Graphics.TOP | Graphics.HCENTER);
						} else if(code == codes[1]) {
							g.drawImage(images[drawScript[frameIndex][i<<1]], x + xOffset, y + 100, Graphics.VCENTER | Graphics.HCENTER);
						} else if(code == codes[2]) {
							g.drawImage(images[9], x + xOffset + specialOffsets[i], y + 72, Graphics.TOP | Graphics.HCENTER);
						}
					} else {
						// E.g. image 2 with offsets[0] in column 1 is centred at x + 88, y + 116.
						g.drawImage(images[drawScript[frameIndex][i<<1]], x + xOffset, y + 100 + drawScript[frameIndex][(i<<1) + 1], Graphics.VCENTER | Graphics.HCENTER);
					}
				}
			}

			if(++frameIndex >= drawScript.length) {
				frameIndex = 0;
				GameScreen.state = 7;
			}
		}
	}
	
	public final void releaseImages() {
		images = null;
		System.gc();
	}
}
