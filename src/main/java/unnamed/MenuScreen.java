/*
 * Loads the game's shared UI images once into public static fields, then draws the title menu and
 * its sub-screens and moves between them on key presses. The constructor fills the statics;
 * drawScreen renders whatever screenState selects; handleKey changes screenState, menuIndex, the
 * volume, the text page and dialogText, and the next drawScreen shows the result. Frames and menu
 * bars are built by clipping single 16-pixel tiles out of the 3x3 sheet in boxImage. All layout
 * assumes a 240x320 screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.obranor.mj.MJmidlet;

public final class MenuScreen {
    public static Image txtBackImage;
    public static Image boxImage;
    public static Image leverImage;
    public static Image selectImage;

    /**
     * Loading progress, raised to 1, 3, 5 and 8 as the constructor finishes each group of images.
     */
    public static int loadStage = 0;

    private MahjongCanvas game;

    public static Image turnIcon;
    public static Image windImage; // 庄家标记
    private static Image zyImage; // 方向箭头
    public static Image arrowImage; // 翻页箭头
    public static Image chooseImage;
    public static Image readyImage;
    public static Image[] endingImages = new Image[2];
    public static Image[] counterImages = new Image[5];
    public static Image barImage; // 桌子图
    private static Image[] actorImages = new Image[4]; // 角色立绘
    public static Image[] expressionImages = new Image[4];
    public static Image[] sceneImages = new Image[5];
    public static Image[] cornerImages = new Image[2];
    public static Image[] cardImages = new Image[4];
    public static Image[] flashImages = new Image[2]; // 筹码
    public static Image[] downImages = new Image[3];
    public static Image[] zzImages = new Image[5];
    public static Image[] yyImages = new Image[5];
    public static Image[] leftStackImages = new Image[4];
    public static Image[] rightStackImages = new Image[4];
    public static Image[] markerImages = new Image[3];
    public static Image[] upImages = new Image[2];
    public static Image[] chuCardImages = new Image[2];
    public static Image optionsImage = null;
    private static Image exitImage = null;
    public static Image winBannerImage = null;
    public static Image huImage = null;
    public static Image bgImage = null;
    public static Image numImage = null;

    /**
     * Static, so only the first MenuScreen ever built loads images; later instances reuse the same
     * statics.
     */
    private static boolean needsLoad = true;
    static boolean busy = false;
    private static boolean shadowEnabled = true;
    public static int initialCount = 5;
    /**
     * Vertical offset that centres a font line inside the two-tile menu bar; drawScreen recomputes
     * it on each main-menu frame.
     */
    public static int textOffsetY = 0;
    /**
     * Gap in pixels between the menu label and each arrow; drawScreen switches it between 7 and 10
     * to make the arrows bob.
     */
    private static int cursorBob = 10;
    /**
     * Frame counter for the bob, counting 0 to 19 and wrapping.
     */
    private static int animTick = 0;
    /**
     * Width and height in 16-pixel tiles of the frame around the paged texts; 13 tiles are 208
     * pixels.
     */
    public static int frameTiles = 13;

    /**
     * Top of the text frame, 87 pixels plus a quarter of the font height.
     */
    public static int titleY = 87 + (Fonts.fontHeight >> 2);
    public static int frameX;
    /**
     * Selected main-menu entry. It is static, so the selection survives when a new MenuScreen is
     * created.
     */
    private static int menuIndex = 0;

    /**
     * Last text built by drawCenteredText, drawLeftText or drawNarrowText; each call replaces it.
     */
    static WrappedText currentText;

    static {frameX = 240 - 16 * frameTiles >> 1;}

    /**
     * Text shown by drawDialogText. It stays null until handleKey selects entry 2, 3 or 4, so
     * states 2 and 3 need it set first.
     */
    static WrappedText dialogText;
    /**
     * Characters per line for dialogText: the frame interior is (13 - 2) * 16 = 176 pixels,
     * divided by the font height used as a character width.
     */
    public static final int textWidth = (frameTiles - 2 << 4) / Fonts.fontHeight;
    /**
     * frameX is set by the static block above, and static initializers run in text order, so infoX
     * (16 + 16 = 32) and textBoxWidth see 16 rather than 0.
     */
    public static final int infoX = frameX + 16;
    public static final int infoY = titleY + 16;
    /**
     * Screen width less both frame margins less one tile each side: 240 - 32 - 32 = 176 pixels.
     */
    public static final int textBoxWidth = 240 - (frameX << 1) - 32;
    // -1 main menu, 1 sound settings, 2/3 paged text, 5 exit prompt, 6 exit screen
    private int screenState = -1;
    /**
     * When false, handleKey sets minIndex to 1, so entry 0 can't be reached or wrapped to.
     */
    public static boolean canWrapMenu = true;
    private boolean showLeftKey;
    private boolean showRightKey;
    /**
     * Lowest menu index reachable with left/right, refreshed from canWrapMenu on every key press.
     */
    private int minIndex;




    /**
     * Loads every image group in a fixed order while needsLoad is set. A missing file leaves its
     * field null, because loadImage logs and returns null.
     */
    public MenuScreen(MahjongCanvas game) {
        if (game != null) {
            this.game = game;
        }

        if (needsLoad) {
            optionsImage = MenuScreen.loadImage("/cpghnew.png");
            loadStage = 1;
            bgImage = MenuScreen.loadImage("/bgg2.png");
            numImage = MenuScreen.loadImage("/num.png");
            winBannerImage = MenuScreen.loadImage("/hule.png");
            huImage = MenuScreen.loadImage("/hu.png");
            MenuScreen.txtBackImage = MenuScreen.loadImage("/txtback.png");
            boxImage = MenuScreen.loadImage("/box.png");
            // index.png and lock.png are loaded but the results are not stored.
            MenuScreen.loadImage("/index.png");
            MenuScreen.windImage = MenuScreen.loadImage("/zhuang.png");
            MenuScreen.turnIcon = MenuScreen.loadImage("/pause.png");
            zyImage = MenuScreen.loadImage("/zy.png");
            MenuScreen.arrowImage = MenuScreen.loadImage("/ah.png");
            MenuScreen.leverImage = MenuScreen.loadImage("/lever.png");
            MenuScreen.loadImage("/lock.png");
            MenuScreen.chooseImage = MenuScreen.loadImage("/choose.png");
            selectImage = MenuScreen.loadImage("/light.png");
            readyImage = MenuScreen.loadImage("/ting.png");
            MenuScreen.barImage = MenuScreen.loadImage("/table2.png");
            loadStage = 3;

            for (int i = 0; i < endingImages.length; i++) {
                endingImages[i] = MenuScreen.loadImage("/win" + i + ".png");

            }

            for (int i = 0; i < 2; i++) {
                // Fills the first two counter slots in reverse: i = 0 loads t1.png and i = 1 loads
                // t0.png.
                counterImages[i] = MenuScreen.loadImage("/t" + (2 - i - 1) + ".png");

            }

            for (int i = 0; i < 3; i++) {
                // Slots 2 to 4 come from t00.png, t01.png and t02.png.
                counterImages[i + 2] = MenuScreen.loadImage("/t0" + i + ".png");

            }

            for (int i = 0; i < cornerImages.length; i++) {
                cornerImages[i] = MenuScreen.loadImage("/table" + i + ".png");

            }

            for (int i = 0; i < actorImages.length; i++) {
                actorImages[i] = MenuScreen.loadImage("/actor" + i + ".png");
            }

            for (int i = 0; i < expressionImages.length; i++) {
                expressionImages[i] = MenuScreen.loadImage("/eye" + i + ".png");
            }

            for (int i = 0; i < flashImages.length; i++) {
                flashImages[i] = MenuScreen.loadImage("/money" + i + ".png");
            }

            for (int i = 0; i < sceneImages.length; i++) {
                sceneImages[i] = MenuScreen.loadImage("/scene" + i + ".png");
            }

            loadStage = 5;

            // An exception here skips the rest of this block only; needsLoad is still cleared
            // below, so the skipped images are never retried.
            try {
                for (int i = 0; i < cardImages.length; i++) {
                    cardImages[i] = MenuScreen.loadImage("/card" + i + ".png");
                }

                for (int i = 0; i < downImages.length; i++) {
                    downImages[i] = MenuScreen.loadImage("/down" + i + ".png");
                }

                for (int i = 0; i < yyImages.length; i++) {
                    yyImages[i] = MenuScreen.loadImage("/YY" + i + ".png");
                }

                for (int i = 0; i < zzImages.length; i++) {
                    zzImages[i] = MenuScreen.loadImage("/ZZ" + i + ".png");
                }

                loadStage = 8;

                for (int i = 0; i < rightStackImages.length; i++) {
                    rightStackImages[i] = MenuScreen.loadImage("/YB" + i + ".png");
                }

                for (int i = 0; i < leftStackImages.length; i++) {
                    leftStackImages[i] = MenuScreen.loadImage("/ZB" + i + ".png");
                }

                for (int i = 0; i < upImages.length; i++) {
                    upImages[i] = MenuScreen.loadImage("/UP" + i + ".png");
                }

                for (int i = 0; i < markerImages.length; i++) {
                    markerImages[i] = MenuScreen.loadImage("/G" + i + ".png");
                }

                for (int i = 0; i < chuCardImages.length; i++) {
                    chuCardImages[i] = MenuScreen.loadImage("/chucard" + i + ".png");
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            needsLoad = false;
            // Asks the VM to reclaim the memory of the discarded and temporary loads.
            System.gc();
        }

    }

    /**
     * Draws s twice in shadowColor, one pixel down and one pixel down-right, then draws s in color
     * on top, giving a shadow to the lower right. Anchor 0 means top-left in MIDP, so centered
     * only chooses whether x is the text's centre or its left edge.
     */
    public static void drawShadowText(Graphics g, String s, int x, int y, int color, int shadowColor,
                                      boolean centered) {
        int anchor = Graphics.TOP | Graphics.HCENTER;
        g.setColor(shadowColor);

        if (!centered) {
            anchor = 0;
        }

        if (shadowEnabled) {
            g.drawString(s, x, y + 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
        }

        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Renders the screen for screenState, then always draws the soft-key images chosen by
     * showLeftKey and showRightKey. States 0 and 1 draw nothing here but those keys.
     */
    public final void drawScreen(Graphics graphics) {
        switch (screenState) {
            default:
                // The main menu, state -1, falls to default, as does any state without a case.
                showLeftKey = true;
                showRightKey = false;
                graphics.setClip(0, 0, 240, 320);
                MahjongCanvas.titleScreen.drawBackground(graphics);
                MahjongCanvas.titleScreen.drawLevel(0, graphics);
                System.out.println("222++drawanykey++222");

                // boxImage is a 3x3 sheet of 16-pixel tiles; cellWidth is one tile column and
                // boxHeight/3 one tile row. Each setClip limits drawing to one screen cell, and the
                // image is offset so the wanted tile falls into it.
                int cellWidth = boxImage.getWidth() / 3;
                int boxHeight = boxImage.getHeight();
                // Left end of the bar: top-left tile at y 288 and bottom-left tile at y 304. The
                // image is moved up by 32 so its third tile row falls in the clip.
                graphics.setClip(48, 288, cellWidth, boxHeight / 3);
                graphics.drawImage(boxImage, 48, 288, 0);
                graphics.setClip(48, 304, cellWidth, boxHeight / 3);
                graphics.drawImage(boxImage, 48, 272, 0);
                for (int i = 0; i < 7; i++) {
                    // Seven middle tiles at x 64 to 160. Each image origin is one tile left of its
                    // clip, so tile column 1 shows; for example, clip x 64 with image x 48.
                    graphics.setClip(48 + (i + 1 << 4), 288, cellWidth, boxHeight / 3);
                    graphics.drawImage(boxImage, 48 + i * 16, 288, 0);
                    graphics.setClip(48 + (i + 1 << 4), 304, cellWidth, boxHeight / 3);
                    graphics.drawImage(boxImage, 48 + i * 16, 272, 0);
                }

                graphics.setClip(176, 288, cellWidth, boxHeight / 3);
                // Right end at clip x 176: an image origin 32 pixels to the left puts tile column
                // 2 in the clip, closing the bar at x 192.
                graphics.drawImage(boxImage, 144, 288, 0);
                graphics.setClip(176, 304, cellWidth, boxHeight / 3);
                graphics.drawImage(boxImage, 144, 272, 0);

                graphics.setClip(48, 288, 240, boxHeight);
                // Shift binds looser than minus, so this is (2/3 of boxHeight - fontHeight) / 2. A
                // 48-pixel sheet and a 16-pixel font give (32 - 16) / 2 = 8.
                textOffsetY = (boxHeight << 1) / 3 - Fonts.fontHeight >> 1;

                int textY = 288 + MenuScreen.textOffsetY;
                // One particular entry label is drawn red (0xff0000) instead of yellow; both use
                // the dark-red shadow 0x5F0000.
                if (GameStrings.menuMain[menuIndex].equals("更多游戏")) {
                    MenuScreen.drawShadowText(graphics, GameStrings.menuMain[menuIndex], 120, textY, 0xff0000,
                            6225920, true);

                } else {
                    MenuScreen.drawShadowText(graphics, GameStrings.menuMain[menuIndex], 120, textY, 0xfff000,
                            6225920, true);

                }

                // Ticks 0 to 9 use a gap of 7 and ticks 10 to 19 a gap of 10, so the arrows jump 3
                // pixels every ten frames.
                if (animTick < 10) {
                    cursorBob = 7;

                } else {
                    cursorBob = 10;

                }

                if (++animTick == 20) {
                    animTick = 0;

                }

                int arrowWidth = zyImage.getWidth() / 2;
                int arrowHeight = zyImage.getHeight();
                // The left arrow sits cursorBob pixels left of the label, whose width is estimated
                // as sampleCharWidth times character count, not measured. The arrow image is two
                // frames side by side, arrowWidth pixels wide each.
                int leftArrowX = 120
                        - (Fonts.sampleCharWidth * GameStrings.menuMain[menuIndex].length() / 2)
                        - arrowWidth - cursorBob;
                int rightArrowX = 120
                        + (Fonts.sampleCharWidth * GameStrings.menuMain[menuIndex].length() / 2)
                        + cursorBob;
                // Centres the arrow in the two-tile bar the same way textOffsetY centres the text.
                int arrowY = (boxHeight << 1) / 3 - arrowHeight >> 1;
                graphics.setClip(leftArrowX, 288 + arrowY, arrowWidth, arrowHeight);
                // The image origin equals the clip origin, so only the left frame of the arrow
                // sheet shows.
                graphics.drawImage(zyImage, leftArrowX, 288 + arrowY, 0);
                graphics.setClip(rightArrowX, 288 + arrowY, arrowWidth, arrowHeight);
                // The right arrow is drawn shifted left by arrowWidth so that its second frame falls
                // in the clip.
                graphics.drawImage(zyImage, rightArrowX - arrowWidth, 288 + arrowY, 0);

                break;

            case 0:
            case 1:
                break;

            case 2:
                // Intro page: background, a 13x13 tile frame at (16, titleY), then the current
                // page of dialogText at (32, titleY + 16) with alignment 0.
                MahjongCanvas.titleScreen.drawStatic(graphics);
                drawFrame(graphics, frameX, titleY, true, frameTiles, frameTiles);
                drawDialogText(graphics, infoX, infoY, 0, 0xffffff, 1, (byte) 0, false);

                // currentPage counts from 0, so the first of three pages prints as "1/3" on the
                // bottom text line.
                String page = String.valueOf(WrappedText.currentPage + 1);
                String pageCount = String.valueOf(WrappedText.pageCount);

                graphics.setColor(255, 255, 255);
                graphics.drawString(page + "/" + pageCount, 120, 320 - Fonts.fontHeight, Graphics.TOP | Graphics.HCENTER);
                drawArrows(graphics, 100 - arrowImage.getWidth(), 140, 320 - arrowImage.getHeight());
                break;

            case 3:
                MahjongCanvas.titleScreen.drawStatic(graphics);
                drawFrame(graphics, frameX, titleY, true, frameTiles, frameTiles);
                // Same as state 2 except alignment 3, which drawDialogText uses to centre each
                // line.
                drawDialogText(graphics, infoX, infoY, 0, 0xffffff, 1, (byte) 3, false);

                String aboutPage = String.valueOf(WrappedText.currentPage + 1);
                String aboutPageCount = String.valueOf(WrappedText.pageCount);

                graphics.setColor(255, 255, 255);
                graphics.drawString(aboutPage + "/" + aboutPageCount, 120, 320 - Fonts.fontHeight, Graphics.TOP | Graphics.HCENTER);
                drawArrows(graphics, 100 - arrowImage.getWidth(), 140, 320 - arrowImage.getHeight());
                break;

            case 5:
                MahjongCanvas.titleScreen.drawStatic(graphics);
                // A bubble 190 pixels wide and two font lines high, centred on y 160, behind the
                // yellow exit question.
                drawBubble(graphics, 25, 160 - Fonts.fontHeight / 2, 190, Fonts.fontHeight << 1);
                graphics.setColor(0xfff000);
                graphics.drawString(GameStrings.exitConfirm, 120, 160, Graphics.TOP | Graphics.HCENTER);
                break;

            case 6:
                // The exit screen clears the screen itself and draws its own labels in the two
                // bottom corners; handleKey turns both soft-key flags off before entering it.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (exitImage == null)
                    exitImage = MenuScreen.loadImage("/exit.png");
                graphics.drawImage(exitImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(0xffffff);
                graphics.drawString("更多精彩游戏", 120, 135, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("尽在游戏频道", 120, 160, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("wap.portal.example", 120, 185, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("确认", 3, 317, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("退出", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
                break;

        }

        drawSoftKeys(graphics, showLeftKey, showRightKey);
    }

    /**
     * Draws a columns-by-rows frame of 16-pixel tiles with its top-left at (x, y), picking corner,
     * edge or centre tiles from the 3x3 sheet by clipping each cell and moving the image origin.
     * bgFlag first draws bgImage centred at the top of the screen. The clip is reset to the full
     * screen at the end, because callers draw on top. Example: 13 columns at x 16 span x 16 to
     * 224.
     */
    public static void drawFrame(Graphics g, int x, int y, boolean bgFlag, int columns, int rows) {
        int i = 0;
        g.setClip(0, 0, 240, 320);

        if (bgFlag) {
            g.drawImage(bgImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
        }
        int cellWidth = boxImage.getWidth() / 3;
        int boxHeight = boxImage.getHeight();
        g.setClip(x, y, cellWidth, boxHeight / 3);
        g.drawImage(boxImage, x, y, 0);
        g.setClip(x + (columns - 1 << 4), y, cellWidth, boxHeight / 3);
        // Top-right corner: shifting the image 32 pixels left of the clip shows tile column 2, row
        // 0.
        g.drawImage(boxImage, x + (columns - 1 << 4) - 32, y, 0);

        for (int j = 0; j < rows; j++) {
            // Left edges are drawn only for rows strictly between the first and last; all four
            // corners are drawn outside the loop.
            if (j > 0) {
                if (j < rows - 1) {
                    g.setClip(x, y + (j << 4), cellWidth, boxHeight / 3);
                    g.drawImage(boxImage, x, y + j * 16 - 16, 0);
                }
            }
            // Interior columns 1 to columns - 2. Row 0 uses tile row 0, middle rows tile row 1
            // (image moved up 16) and the last row tile row 2 (image moved up 32).
            for (i = 1; i < columns + 1 - 2; i++) {
                if (j == 0) {
                    g.setClip(x + (i << 4), y, cellWidth, boxHeight / 3);
                    g.drawImage(boxImage, x + (i - 1 << 4), y, 0);
                } else if (j > 0 && j < rows - 1) {
                    g.setClip(x + (i << 4), y + (j << 4), cellWidth, boxHeight / 3);
                    g.drawImage(boxImage, x + i * 16 - 16, y + (j << 4) - 16, 0);

                } else if (j == rows - 1) {
                    g.setClip(x + (i << 4), y + (rows - 1 << 4), cellWidth, boxHeight / 3);
                    g.drawImage(boxImage, x + (i << 4) - 16, (y + (rows - 1 << 4)) - 32, 0);

                }

            }

            if (j > 0 && j < rows - 1) {
                g.setClip(x + (columns - 1 << 4), y + (j << 4), cellWidth, boxHeight / 3);
                g.drawImage(boxImage, x + (columns - 1 << 4) - 32, y + j * 16 - 16, 0);
            }

        }

        g.setClip(x, y + (rows - 1 << 4), cellWidth, boxHeight / 3);
        // Bottom-left and bottom-right corners take tile row 2 and tile columns 0 and 2.
        g.drawImage(boxImage, x, (y + (rows - 1 << 4)) - 32, 0);
        g.setClip(x + (columns - 1 << 4), y + (rows - 1 << 4), cellWidth, boxHeight / 3);
        g.drawImage(boxImage, x + 16 * (columns - 1) - 32, (y + (rows - 1 << 4)) - 32, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Fits a frame around a box of the given size. width*10/16 counts tenths of a tile, and its
     * last digit spareTenths > 5 means the width leaves more than half a tile over, so the frame
     * gets an extra tile on each side and is shifted left by half of the spare space.
     */
    public static void drawBubble(Graphics g, int x, int y, int width, int height) {
        // Example: width 190 gives 1187/10 tenths of a tile, truncated to 118, so spareTenths is
        // 8. The offset is ((2 << 4) / 10 + 16) >> 1 = (3 + 16) >> 1 = 9, so the frame starts at x
        // 25 - 9 = 16 with 190/16 + 2 = 13 columns, spanning x 16 to 224, centred on 120.
        int tileTenths = width * 10 / 16;
        int spareTenths = tileTenths % 10;

        if (spareTenths > 5) {
            drawFrame(g, x - ((10 - spareTenths << 4) / 10 + 16 >> 1), y - 16, false, (width >> 4) + 2,
                    (height >> 4) + 2);

        } else {
            // With spare space of half a tile or less, the frame gets one extra tile and starts
            // half a tile up and left of the box.
            drawFrame(g, x - 8, y - 8, false, (width >> 4) + 1, (height >> 4) + 1);

        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Fills a dark grey rounded rectangle with corner arcs of 15 and outlines it in white at the
     * same size.
     */
    public static void drawRoundBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x4c4c4c);
        g.fillRoundRect(x, y, width, height, 15, 15);
        g.setColor(0xffffff);
        g.drawRoundRect(x, y, width, height, 15, 15);
    }

    /**
     * arrowImage stacks two frames vertically, each arrowHeight pixels high. The first frame is
     * drawn at x and the second at the fixed x = 140, both at row ay; which ones appear depends on
     * the current page.
     */
    public final void drawArrows(Graphics g, int x, int y, int ay) {
        // arrowHeight is half the sheet, so each draw shows one of the two stacked frames.
        int arrowWidth = arrowImage.getWidth();
        int arrowHeight = arrowImage.getHeight() >> 1;

        // Only on the first page when more pages follow: one arrow at x. The image is moved up by
        // arrowHeight, so its lower frame falls in the clip.
        if (WrappedText.currentPage == 0 && WrappedText.currentPage != WrappedText.pageCount - 1) {

            g.setClip(x, ay, arrowWidth, arrowHeight);
            g.drawImage(arrowImage, x, ay - arrowHeight, 0);

        } else if (WrappedText.currentPage != 0 || WrappedText.currentPage != WrappedText.pageCount - 1) {

            if (WrappedText.currentPage > 0 && WrappedText.currentPage < WrappedText.pageCount - 1) {
                g.setClip(x, ay, arrowWidth, arrowHeight);
                g.drawImage(arrowImage, x, ay - arrowHeight, 0);
            }

            g.setClip(140, ay, arrowWidth, arrowHeight);
            // The image origin equals the clip here, so the upper frame shows.
            g.drawImage(arrowImage, 140, ay, 0);

        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Wraps s to 240 - 2x pixels, giving equal left and right margins of x; x = 20 wraps at 200.
     * With fill, y is replaced so the block is centred vertically: 4 lines of 16 pixels start at
     * (320 - 64) / 2 = 128.
     */
    public static void drawCenteredText(Graphics g, String s, int x, int y, int column, int line,
                                        int style, byte align, boolean fill) {
        g.setClip(0, 0, 240, 320);
        currentText = new WrappedText(s, 240 - (x << 1), Fonts.fontHeight, 17,
                Fonts.font, false);
        currentText.setStyle((byte) 3, 0, 0xffffff, style);

        if (fill) {
            y = (320 - currentText.lines.length * Fonts.fontHeight) >> 1;

        }

        currentText.draw(g, x, y);
    }

    /**
     * Wraps s to textBoxWidth (176 pixels) and draws it at x 15, whatever x is passed.
     */
    public static void drawLeftText(Graphics g, String s, int x, int y, int column, int line, int style,
                                    byte align, boolean fill) {
        g.setClip(0, 0, 240, 320);
        currentText = new WrappedText(s, textBoxWidth, Fonts.fontHeight, 17,
                Fonts.font, false);
        currentText.setStyle((byte) 1, 0, 0xffffff, 1);
        currentText.draw(g, 15, y);
    }

    /**
     * Wraps s to a fixed width of 140 pixels and draws it at (x, y).
     */
    public static void drawNarrowText(Graphics g, String s, int x, int y, int column, int line, int style,
                                      byte align, boolean fill) {
        g.setClip(0, 0, 240, 320);
        currentText = new WrappedText(s, 140, Fonts.fontHeight, 17, Fonts.font,
                false);
        currentText.setStyle((byte) 0, 0, 0xffffff, 1);
        currentText.draw(g, x, y);
    }

    public static void drawDialogText(Graphics g, int x, int y, int column, int line, int style,
                                      byte align, boolean fill) {
        g.setClip(0, 0, 240, 320);
        dialogText.setStyle(align, 0, 0xffffff, 1);
        WrappedText text = dialogText;
        text.drawX = x;
        text.drawY = y;
        // A hidden text is skipped; otherwise drawCount is raised once per call, even if lines is
        // null.
        if (!text.hidden) {
            text.drawCount++;
            if (text.lines != null) {
                g.setFont(text.font);
                // only the lines of the current page are drawn
                for (int row = 0; row < WrappedText.linesPerPage; row++) {
                    int index = WrappedText.linesPerPage * WrappedText.currentPage + row;
                    if (index < text.lines.length) {
                        int lineX;
                        switch (text.alignment) {
                            case 1:
                                // Alignment 1 right-aligns each line within width, 3 centres it,
                                // and any other value leaves it at drawX.
                                lineX = text.drawX + text.width - text.font.stringWidth(text.lines[index]);
                                break;
                            case 3:
                                lineX = text.drawX + (text.width - text.font.stringWidth(text.lines[index]) >> 1);
                                break;
                            default:
                                lineX = text.drawX;
                                break;
                        }
                        WrappedText.drawStyledText(g, text.lines[index], lineX, text.drawY + text.lineSpacing * row,
                                text.color, text.styleMode, text.styleParam);
                    }
                }
            }
        }
    }

    /**
     * Draws the left and right soft-key images at the bottom corners. The right one is placed
     * using the width of image 0, so both images are expected to be the same size.
     */
    public static void drawSoftKeys(Graphics g, boolean showLeft, boolean showRight) {
        g.setClip(0, 0, 240, 320);
        int keyWidth = GameScreen.buttonImages[0].getWidth();
        int keyY = 320 - GameScreen.buttonImages[0].getHeight();

        if (showLeft) {
            g.drawImage(GameScreen.buttonImages[0], 0, keyY, 0);
        }

        if (showRight) {
            g.drawImage(GameScreen.buttonImages[1], 240 - keyWidth, keyY, 0);
        }

    }

    /**
     * Same placement as drawSoftKeys but always draws both, using images 2 and 3.
     */
    public static void drawSoftKeysAlt(Graphics g, boolean showLeft, boolean showRight) {
        g.setClip(0, 0, 240, 320);
        int keyWidth = GameScreen.buttonImages[0].getWidth();
        int keyY = 320 - GameScreen.buttonImages[0].getHeight();
        g.drawImage(GameScreen.buttonImages[2], 0, keyY, 0);
        g.drawImage(GameScreen.buttonImages[3], 240 - keyWidth, keyY, 0);
    }

    /**
     * Handles one key code, accepting both the negative device codes and the number-pad keys for
     * each direction. It only changes state; the next drawScreen shows the result.
     */
    public final void handleKey(int key) {

        if (MenuScreen.canWrapMenu) {
            minIndex = 0;
        } else {
            minIndex = 1;
        }

        System.gc();
        switch (key) {
            case -4:
            case Canvas.KEY_NUM6: // right
                if (screenState == 1) {
                    // Volume moves in steps of 2 and is pushed to the music player at once; 8 goes
                    // to 10, and presses at 10 do nothing.
                    if (MahjongCanvas.volume < 10) {
                        MahjongCanvas.volume += 2;
                        MahjongCanvas.mainMusic.setVolume(MahjongCanvas.volume, MahjongCanvas.mainMusic.player);
                    }
                } else if (screenState == -1) {
                    // With six menu entries and minIndex 0, presses go 0 to 2 to 3 to 4 to 5 and
                    // wrap to 0, never stopping on 1.
                    if (menuIndex < GameStrings.menuMain.length - 1) {
                        menuIndex++;

                        // entry 1 is skipped while browsing
                        if (menuIndex == 1) {
                            menuIndex++;

                        }

                    } else {
                        menuIndex = minIndex;

                    }
                }
                break;
            case -3:
            case Canvas.KEY_NUM4: // left
                if (screenState == 1) {
                    if (MahjongCanvas.volume > 0) {
                        MahjongCanvas.volume -= 2;
                        MahjongCanvas.mainMusic.setVolume(MahjongCanvas.volume, MahjongCanvas.mainMusic.player);
                    }
                } else if (screenState == -1) {
                    // Moving left skips entry 1 the same way, so 2 goes to 0. When minIndex is 1,
                    // 2 goes to 1 and wraps to the last entry on the next press.
                    if (menuIndex > minIndex) {
                        menuIndex--;

                        if (menuIndex == 1 && menuIndex > minIndex) {
                            menuIndex--;

                        }

                    } else {
                        menuIndex = GameStrings.menuMain.length - 1;

                    }

                }

                break;
            case -1:
            case Canvas.KEY_NUM2: // up
                // Paging only works in the two text states and stops at the first and last page
                // without wrapping.
                if (screenState == 2 || screenState == 3) {
                    if (WrappedText.currentPage > 0) {
                        WrappedText.currentPage--;
                        break;
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8: // down
                if (screenState == 2 || screenState == 3) {
                    if (WrappedText.currentPage < WrappedText.pageCount - 1) {
                        WrappedText.currentPage++;
                        break;
                    }
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5: // select
                if (screenState != -1) {
                    // On the exit prompt, select moves to the exit screen and hides both soft-key
                    // images.
                    if (screenState == 5) {
                        showLeftKey = false;
                        showRightKey = false;
                        screenState = 6;
                        break;
                    }

                    // Reached from state 6, or from state 2 when it was opened through entry 4,
                    // since menuIndex stays 4 there.
                    if (screenState == 6 || menuIndex == 4) {
                        MahjongCanvas.running = false;

                        try {
                            // MahjongCanvas.running is cleared first, so the game loop stops whether or not
                            // the link opens.
                            MJmidlet.midlet.platformRequest(MahjongCanvas.moreGamesUrl);
                            return;

                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();

                        }
                        return;
                    } else if (screenState == 1) {
                        if (MahjongCanvas.soundOn) {
                            MahjongCanvas.soundOn = false;
                        } else {
                            MahjongCanvas.soundOn = true;
                        }
                        break;
                    }

                    break;
                }

                // Only reached from the main menu. Entry 0 hands control to screen 3 with a fresh
                // GameProgress flagged as a new game, and returns at once.
                if (menuIndex == 0) {
                    MahjongCanvas.screenId = 3;
                    MahjongCanvas.progressScreen = new GameProgress();
                    GameProgress.newGame = true;
                    return;

                }

                if (menuIndex == 1) {
                    showLeftKey = true;
                    showRightKey = true;
                    screenState = 1;

                }

                if (menuIndex == 2) {
                    // Each text entry rebuilds dialogText, wrapped to the 176-pixel frame
                    // interior, before switching state.
                    dialogText = new WrappedText(GameStrings.gameIntro, textBoxWidth, Fonts.fontHeight,
                            textWidth, Fonts.font, false, (byte) 0);
                    showLeftKey = false;
                    showRightKey = true;
                    screenState = 2;

                }

                if (menuIndex == 3) {
                    dialogText = new WrappedText(GameStrings.aboutText, textBoxWidth, Fonts.fontHeight,
                            textWidth, Fonts.font, false, (byte) 0);
                    showLeftKey = false;
                    showRightKey = true;
                    screenState = 3;
                }

                if (menuIndex == 4) {
                    // Entry 4 reuses paged-text state 2 for its question, with both soft keys
                    // shown.
                    dialogText = new WrappedText("是否退出游戏，访问更多精彩游戏频道？", textBoxWidth,
                            Fonts.fontHeight, textWidth, Fonts.font, false, (byte) 0);
                    showLeftKey = true;
                    showRightKey = true;
                    screenState = 2;

                }

                if (menuIndex == 5) {
                    showLeftKey = true;
                    showRightKey = true;
                    screenState = 5;

                }
                break;

            case -7: // back
                // Back returns to the main menu from every sub-screen except the exit screen,
                // where it stops the game loop instead.
                if (screenState == 1 || screenState == 2
                        || screenState == 3
                        || screenState == 5) {

                    screenState = -1;
                    break;
                }

                if (screenState == 6) {
                    MahjongCanvas.running = false;
                }

                break;

            default:
                break;
        }

    }

    /**
     * Loads an image resource by path. On IOException it logs the name and the trace and returns
     * null.
     */
    private static Image loadImage(String name) {
        Image image = null;

        try {
            image = Image.createImage(name);
        } catch (IOException e) {
            System.out.println("It is err" + name);
            e.printStackTrace();
        }

        return image;
    }


}
