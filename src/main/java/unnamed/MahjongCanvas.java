/*
 * Runs a four-seat mahjong table on a fixed 240x320 canvas, where paint() is both the renderer and
 * the game loop. run() repaints every 40 ms, and paint dispatches on screenId and, on the table
 * screen, on phase, so drawing a phase also advances it. A turn goes from startTurn (draw from the
 * wall) to a discard, then resolveSelection and checkClaims (hu, kong, pong, chow), then either
 * applyMeld with the meld box and animation or phase 12 for the next seat. Seat 0 is the human,
 * driven by keyPressed; seats 1 to 3 act at once through HandChecker. Nearly all state is static
 * and shared, so each phase relies on fields set by the phase before it.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.obranor.mj.MJmidlet;

/** Mahjong(麻将) game canvas: table drawing, turn logic and key handling.
 */
public final class MahjongCanvas
		extends Canvas
		implements Runnable
{
	/**
	 * Thread created by startGame that runs the repaint loop in run(); it keeps looping while
	 * running is true.
	 */
	private static Thread         thread;
	/**
	 * Loop flag for run(). Once it turns false the loop ends and run asks the midlet to exit.
	 * hideNotify only sets the paused overlay while this is true.
	 */
	public static boolean         running;
	// the player has to pick a tile to discard
	private static boolean        playerTurn;
	// 1=title, 2=intro, 3=level screen, 4=pattern/result screen, 5=empty, 6=table, 7=pause menu
	public static int             screenId          = 0;
	// table state: 11=deal, 12=next turn, 13=player discard, 16=action menu, 17=discard after meld,
	// 18=discard resolution, 19=chow choice, 20=hu, 21=settlement, 22=fan list, 23=totals, 24=drawn game,
	// 26=meld box, 27=meld animation, 60=restore
	private static int            phase             = 0;
	/**
	 * Sub-screen inside screen 7. Values 1 and 2 select the paged intro text and the
	 * return-to-menu confirmation; any other value, normally -1, shows the pause menu.
	 */
	private static int            subScreenId       = -1;
	/**
	 * The wall. buildWall fills it with 136 tiles coded as suit*10+rank (honours 1-7, then 11-19,
	 * 21-29 and 31-39). Draws always take index 0, so the shuffled order is the draw order.
	 */
	private static MahjongHand    allTiles;
	/**
	 * The human's concealed hand, sized 14 so the 13 dealt tiles plus one drawn tile fit. Tile
	 * values divided by 10 index MenuScreen.cardImages and the remainder picks the frame.
	 */
	private static MahjongHand    handTiles;
	private static MahjongHand    eastTiles;
	private static MahjongHand    northTiles;
	private static MahjongHand    westTiles;
	/**
	 * Created in initGame; the hand checks in this class go through HandChecker's static methods.
	 */
	private static HandChecker    huChecker;
	/**
	 * Meld lists hold three tile values per pong or chow (a pong repeats its value, a chow stores
	 * start, start+1 and start+2). The kong lists hold one value per kong. applyMeld rebuilds both
	 * kinds from the hand after each claim.
	 */
	private static IntStack       ownMelds;
	private static IntStack       eastMelds;
	private static IntStack       northMelds;
	private static IntStack       westMelds;
	private static IntStack       ownKongs;
	private static IntStack       eastKongs;
	private static IntStack       northKongs;
	private static IntStack       westKongs;
	/**
	 * Tiles dealt per seat; also sets the cursor's right end and the deal layout.
	 */
	private static int            handSize;
	/**
	 * Drawing counters rather than true tile counts for the opponents. East and west start at 5
	 * and index their pile images, dropping by one per meld. North starts at handSize, and the
	 * player's count mirrors handTiles after sorting.
	 */
	private static int            ownHandCount      = 0;
	private static int            eastHandCount     = 0;
	private static int            northHandCount    = 0;
	private static int            westHandCount     = 0;
	/**
	 * Seat 0-3 that deals this round. buildWall refuses other values, continueAfterRound rotates
	 * it, and phase 11 starts play with this seat.
	 */
	private static int            dealerSeat;
	private static int            turnSeat          = -1; // 0=own; 1=east; 2=north; 3=west
	/**
	 * Seat whose discard is offered to the player, or 0 when the offer comes from the player's own
	 * draw. After a pass, selectAction copies it into turnSeat so phase 12 moves on to the seat
	 * after the discarder.
	 */
	private static int            pendingAction     = -1;
	/**
	 * Seat that claimed a tile or won; applyMeld, the hu and banner drawing, the result list and
	 * the settlement all follow it.
	 */
	private static int            activeSeat        = -1;
	private static int            actionType        = -1; // 1=hu; 2=kong; 3=pong; 4=chow
	/**
	 * Actions the player may take on the current tile; each pass that builds the menu clears them
	 * and then copies them into actionOptions.
	 */
	private static boolean        kongOption        = false;
	private static boolean        pongOption        = false;
	private static boolean        chowOption        = false;
	private static boolean        huOption          = false;
	/**
	 * Highlighted row in the chow choice: 0-1 when two runs are possible, 0-2 when three are.
	 */
	private static int            chowChoice        = 0;
	/**
	 * X position of the blinking pointer above the hand. The value 228 marks the separate
	 * drawn-tile slot at the right edge.
	 */
	private static int            cursorX           = 0;
	/**
	 * Menu flags for phase 16: index 0 chow, 1 pong, 2 kong, 3 hu, 4 pass. Every menu build sets
	 * index 4, so the cursor loops in keyPressed always find a stop.
	 */
	private static byte[]         actionOptions;
	/**
	 * Menu item under the cursor in phase 16, and the action selectAction carries out. 4 means
	 * pass; selectAction resets it to 4 after every choice.
	 */
	private static int            actionStage;
	/**
	 * Runs offered by HandChecker.checkChow, three values per run. A non-zero count of 3, 6 or 9
	 * means one, two or three runs, and that count drives drawChowChoice and the up/down keys.
	 */
	private static int[]          chowOptions;
	/**
	 * Result of findConcealedKongs for the player's 14-tile hand; entry 0 is the kong offered and
	 * declared.
	 */
	private static int[]          concealedKongs;
	/**
	 * Each row is a label with the pattern name and fan, the fan as a number string, then 14 tile
	 * values. dispatchCards deals indices 2 to 14 (13 tiles) to a rigged opponent, while the
	 * pattern screen shows all 14 from index 2.
	 */
	private static String[][]     fanPatterns       = {
			{ "七星不靠:24番", "24", "13", "16", "19", "31", "34", "37", "25", "1", "2", "3", "4", "5", "6", "7" },
			{ "全双刻:24番", "24", "16", "16", "16", "24", "24", "24", "28", "28", "28", "34", "34", "34", "38", "38" },
			{ "全小:24番", "24", "11", "11", "11", "13", "13", "13", "21", "21", "21", "22", "22", "22", "33", "33" },
			{ "一色三节高:24番", "24", "15", "15", "15", "16", "16", "16", "17", "17", "17", "37", "38", "39", "21", "21" },
			{ "一色三同顺:24番", "24", "15", "16", "17", "15", "16", "17", "15", "16", "17", "37", "38", "39", "21", "21" },
			{ "清一色:24番", "24", "21", "22", "23", "24", "24", "24", "25", "26", "27", "28", "28", "28", "29", "29" },
			{ "青龙:16番", "16", "11", "12", "13", "14", "15", "16", "17", "18", "19", "25", "26", "27", "5", "5" },
			{ "一色三步高:16番", "16", "11", "12", "13", "13", "14", "15", "15", "16", "17", "25", "26", "27", "5", "5" },
			{ "全带五:16番", "16", "13", "14", "15", "15", "16", "17", "34", "35", "36", "25", "25", "25", "35", "35" },
			{ "三色双龙会:16番", "16", "11", "12", "13", "17", "18", "19", "31", "32", "33", "37", "38", "39", "25", "25" },
			{ "三暗刻:16番", "16", "13", "13", "13", "17", "18", "19", "31", "31", "31", "5", "5", "5", "25", "25" },
			{ "三同刻:16番", "16", "13", "13", "13", "23", "23", "23", "33", "33", "33", "36", "37", "38", "5", "5" },
			{ "组合龙:12番", "12", "11", "14", "17", "32", "35", "38", "23", "26", "29", "25", "26", "27", "6", "6" },
			{ "大于五:12番", "12", "17", "18", "19", "36", "36", "36", "39", "39", "39", "26", "27", "28", "29", "29" } };
	/**
	 * Hand index under the cursor; -1 means nothing is selected, and then fire does not discard.
	 */
	private static int            selectedIndex     = -1;
	/**
	 * Index where the drawn tile was appended (13 on a hand without melds); the left/right keys
	 * treat it as the right end of the cycle.
	 */
	private static int            drawnIndex        = -1;
	/**
	 * Tile most recently drawn from the wall by whichever seat is on turn.
	 */
	private static int            drawnTile         = -1;
	/**
	 * Tile most recently thrown by a computer seat, and the one the player is asked about in phase
	 * 16.
	 */
	private static int            discardedTile     = -1;
	/**
	 * Tiles left in the wall, shown in the header. When a draw brings it to 0 and the drawer
	 * neither wins nor kongs, the round becomes a drawn game.
	 */
	private static int            wallCount         = 0;
	/**
	 * Fan ids from HandChecker.analyzeWin; a non-empty result means the tested tile completes the
	 * hand.
	 */
	private static IntStack       huResult;
	private static int            winningTile       = 0;
	/**
	 * Seat that threw the winning tile, or -1 for a self-drawn win; phase 21 uses it to decide who
	 * pays.
	 */
	private static int            discarderSeat     = 0;
	/**
	 * Per-fan values from FanCalculator.fanWeights; the last entry is the total used for payment
	 * and shown as the sum.
	 */
	private static int[]          fanScores         = null;
	private static Vector         fanNames;
	private static Random         rnd;
	/**
	 * Which of two taunt lines the waiting opponent says; re-rolled as 0 or 1 after each taunt.
	 */
	private static int            tauntIndex;
	/**
	 * Tile shown in the first cell of the action menu, or -1 for none.
	 */
	private static int            highlightTile;
	/**
	 * Each seat's discard history, sized 84; the table shows only the latest discard through the
	 * suit/rank fields below.
	 */
	private static MahjongHand    ownDiscards;
	private static MahjongHand    eastDiscards;
	private static MahjongHand    northDiscards;
	private static MahjongHand    westDiscards;
	public static GameScreen      titleScreen;
	public static MenuScreen      introScreen;
	public static GameProgress    progressScreen;
	/**
	 * Headlines scrolled in the top bar once the money label has been shown for 200 frames.
	 */
	private String[]              newsTicker        = { "您现在在麻将馆苦练雀攻，这是成为雀神的第一步。", "[新闻]龙雀居近日人头攒动，听说有高人现身。",
			"[新闻]皇家赌场中风云再起，雀无敌成为卫冕之王。" };
	/**
	 * X of the scrolling headline; it starts at the right screen edge and moves 2 px left per
	 * frame.
	 */
	private static int            tickerX           = 240;
	private static int            tickerIndex       = 0;
	/**
	 * Opponent figures: left is seat 3, middle seat 2 and right seat 1, matching how drawMeldAnim
	 * and the taunt code pick them.
	 */
	private static SpriteAnimator leftFigure        = null;
	private static SpriteAnimator middleFigure      = null;
	private static SpriteAnimator rightFigure       = null;
	private static SpriteSheet    leftSheet         = null;
	private static SpriteSheet    middleSheet       = null;
	private static SpriteSheet    rightSheet        = null;
	/**
	 * Six entries per level in the order data then image for the left, middle and right figure;
	 * initGame reads index currentLevel*6 plus 0 to 5.
	 */
	private static String[]       characterFiles    = { "/girl1.dat", "/girl1.png", "/boy1.dat", "/boy1.png", "/girl2.dat", "/girl2.png", "/girl3.dat",
			"/girl3.png", "/boy3.dat", "/boy3.png", "/boy5.dat", "/boy5.png", "/girl4.dat", "/girl4.png", "/girl2.dat", "/girl2.png", "/boy4.dat", "/boy4.png",
			"/girl1.dat", "/girl1.png", "/girl2.dat", "/girl2.png", "/boy5.dat", "/boy5.png" };
	private static Image[]        characterImages   = new Image[3];
	public static String          moreGamesUrl      = "http://portal.example/gamecms/go/jpgd";
	/**
	 * Layout of the pattern screen. panelWidth is 240-2*40 = 160 and panelHeight is 320-2*77 =
	 * 166, so the bubble is centred.
	 */
	private int                   bannerY           = 60;
	private int                   panelX            = 40;
	private int                   panelY            = 77;
	private int                   tileInset         = 8;
	private int                   panelWidth        = 240 - (panelX << 1);
	private int                   panelHeight       = 320 - (panelY << 1);
	private static int            bubbleWidth       = 110;
	private int                   blinkCounter      = 0;
	private int                   tileFaceOffset    = 13;
	private int                   northRowOffset    = 2;
	private int                   pileX             = 0;
	private int                   pileY             = 0;
	private int                   stackX            = 0;
	private int                   stackY            = 0;
	/**
	 * Pixels by which each side pile image overlaps the previous one in x and y, stepping the west
	 * and east piles up the screen.
	 */
	private int[]                 pileOverlapX      = { 10, 9, 7, 5 };
	private int[]                 pileOverlapY      = { 12, 12, 10, 9 };
	/**
	 * Overlaps used to stack the side meld images under a seat's pile.
	 */
	private int[]                 stackOverlapX     = { 9, 9, 14 };
	private int[]                 stackOverlapY     = { 4, 5, 5 };
	/**
	 * Width of one tile-back image, set in initGame; the hand, meld and cursor positions are
	 * multiples of it.
	 */
	private static int            tileWidth         = 0;
	/**
	 * Index 0 counts the player's three-tile melds and index 1 north's. Each meld shifts the
	 * player's hand right by three tile widths, and north's row draws these tiles as exposed.
	 */
	private static int[]          pongCounts        = { 0, 0 };
	/**
	 * Kongs, with the same indexing as pongCounts.
	 */
	private static int[]          kongCounts        = { 0, 0 };
	/**
	 * Index 0 is east and 1 is west: which side stack image gets the kong marker, set as 5 minus
	 * that seat's pile count.
	 */
	private static int[]          kongMarkers       = { 0, 0 };
	/**
	 * Shared frame counter for drawBlinkIcon; every pointer on screen bobs in step.
	 */
	private static int            blinkTick         = 0;
	private static int            blinkPeriod       = 10;
	/**
	 * Seat whose discard is being resolved, set by startTurn and awaitDiscard; resetSeatTile uses
	 * it to blank that seat's discard after a claim.
	 */
	private static int            lastAction        = -1;
	/**
	 * Set when the player is offered a kong that adds the drawn tile to an exposed pong, so
	 * selectAction picks the right kong branch.
	 */
	private static boolean        kongPending       = false;
	/**
	 * Marks a kong made from the seat's own tiles, where no discard needs clearing; drawMeldAnim
	 * then skips resetSeatTile once.
	 */
	private static boolean        claimPending      = false;
	/**
	 * Set while a concealed kong is on offer; on a pass it also tells selectAction that the drawn
	 * tile is already in the hand.
	 */
	private static boolean        concealedKongPending = false;
	/**
	 * Tile the player just threw; it is kept until claims are checked and reset to 0 when one is
	 * made.
	 */
	private int                   playerDiscard     = 0;
	/**
	 * All 34 tile kinds. After each player discard they are tried one by one to see whether any
	 * would complete the hand.
	 */
	private int[]                 allTileValues     = { 1, 2, 3, 4, 5, 6, 7, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32,
			33, 34, 35, 36, 37, 38, 39 };
	/**
	 * Shows the ready marker above the hand; recomputed after each player discard and cleared when
	 * a new deal is drawn.
	 */
	private static boolean        readyHand         = false;
	private int                   optionWidth       = 24;
	private int                   optionTileX       = 8;
	private int                   previousSeat      = 0;
	private static String         soundLabel        = "";
	private int                   menuTop           = 50;
	private int                   noticeWidth       = 180;
	private int                   noticeHeight      = 60;
	private int                   clearedLevel      = 0;
	/**
	 * Frames of the win banner in phase 21; at 30 the money is settled and the result list begins.
	 */
	private static int            winAnimCounter    = 0;
	/**
	 * Upward scroll of the fan list; it wraps once the whole list and the total have passed
	 * through the box.
	 */
	private static int            resultScroll      = 0;
	/**
	 * Frames the fresh discard has been shown. resolveSelection checks claims only when this
	 * reaches animLength (6), so the discard is visible before anyone reacts.
	 */
	private int                   animStep          = 0;
	private int                   animLength        = 6;
	/**
	 * Per seat, the position of the fresh (raised) discard and of the settled one. Seats 0 and 2
	 * compute a centred x instead of reading the x table.
	 */
	private int[][]               discardX          = { { 0, 0 }, { 200, 160 }, { 0, 0 }, { 20, 60 } };
	private int[][]               discardY          = { { 245, 225 }, { 180, 200 }, { 140, 175 }, { 180, 200 } };
	private int                   tileInsetX        = 3;
	private int                   centerInsetX      = 1;
	private int                   raisedInsetY      = 12;
	private int                   tileInsetY        = 4;
	/**
	 * Set by recordDiscard so paint draws the discard raised in a box until animStep reaches
	 * animLength.
	 */
	private boolean               ownDiscardFresh   = false;
	private boolean               eastDiscardFresh  = false;
	private boolean               northDiscardFresh = false;
	private boolean               westDiscardFresh  = false;
	/**
	 * Cycles 0-7 while any discard slot is marked as claimed; frames 0-3 show the first flash
	 * image and 4-7 the second.
	 */
	private int                   blinkFrame        = 0;
	/**
	 * Previous settled discard of each opponent, drawn under the fresh one; -1 means none yet this
	 * round.
	 */
	private static int            eastLastSuit      = -1;
	private static int            northLastSuit     = -1;
	private static int            westLastSuit      = -1;
	private static int            eastLastRank      = -1;
	private static int            northLastRank     = -1;
	private static int            westLastRank      = -1;
	/**
	 * Latest discard per seat split into suit and rank. Rank -1 hides the slot; suit 4 is written
	 * after a claim and makes paint show the flash image instead of a tile.
	 */
	private static int            ownDiscardSuit    = 0;
	private static int            ownDiscardRank    = -1;
	private static int            eastDiscardSuit   = 0;
	private static int            eastDiscardRank   = -1;
	private static int            northDiscardSuit  = 0;
	private static int            northDiscardRank  = -1;
	private static int            westDiscardSuit   = 0;
	private static int            westDiscardRank   = -1;
	/**
	 * Frame counter shared by the meld box and the meld animation: the box ends at tickLimit (15)
	 * and the animation at twice that (30).
	 */
	private int                   tickCount         = 0;
	private int                   tickLimit         = 15;
	/**
	 * Seat whose new meld the meld box is showing, with its meld and kong lists, set by
	 * setPendingSeat.
	 */
	private int                   pendingSeat;
	private IntStack              pendingLeft;
	private IntStack              pendingRight;
	/**
	 * Meld box positions for the west seat (index 0) and the east seat (index 1).
	 */
	private int[][]               meldBoxPositions  = { { 30, 140 }, { 170, 140 } };
	/**
	 * Tiles of the meld just made, drawn in the box and compared in drawMeldAnim to tell a chow
	 * from a pong.
	 */
	private int[]                 meldTiles         = new int[3];
	/**
	 * Meld and kong list sizes already shown per seat; the box appears only for a seat whose list
	 * has grown past these.
	 */
	private static int[]          shownMeldCounts   = { 0, 0, 0, 0 };
	private static int[]          shownKongCounts   = { 0, 0, 0, 0 };
	/**
	 * Pause in milliseconds, on the paint thread, after a computer seat discards.
	 */
	private long                  aiDelay           = 700L;
	/**
	 * Frames the money label has been shown; at 200 the top bar switches to the headline ticker.
	 */
	private int                   headerTicks       = 0;
	private boolean               paused            = false;
	private int                   idleAnimCounter   = 0;
	private int                   bobFrame          = 0;
	/**
	 * Expression frame per figure (left, middle, right) in a 15-frame strip, or -1 for none.
	 */
	private static int[]          expressions       = { -1, -1, -1 };
	/**
	 * Extra lift in pixels per opponent, indexed seat-1 (0 east/right, 1 north/middle, 2
	 * west/left); set to 10 while that opponent speaks.
	 */
	private static int[]          figureLift        = { 0, 0, 0 };
	/**
	 * Row and per-row choice of screen 5; menuSel values 0-3 also pick the row of the expression
	 * offset tables.
	 */
	private int                   menuRow           = 0;
	private int[]                 menuSel           = { 0, 1, 2 };
	private int[]                 figureY;
	/**
	 * Frames of the deal animation in phase 11: face-up for the first half of roundFrameLimit and
	 * face-down for the second, then play starts.
	 */
	private int                   roundFrame;
	private int                   roundFrameLimit;
	private int[][]               expressionOffsetX;
	private int[][]               expressionOffsetY;
	/**
	 * Opponent index 0-2 (seat minus one) who taunts a slow player.
	 */
	private static int            tauntSeat;
	/**
	 * Frames of the bouncing hu image; at 30 phase 20 gives way to 21.
	 */
	private int                   bounceTicks;
	private int                   bounceFrame;
	private int                   bounceOffset;
	/**
	 * Set when continueAfterRound refills a broke opponent; the totals box then shows a notice
	 * instead of the balances.
	 */
	private boolean               bankruptNotice;
	/**
	 * Phase that phase 60 restores after redrawing the header.
	 */
	private static int            returnState       = -1;
	/**
	 * Highlighted row in the pause menu.
	 */
	private static int            menuIndex         = -1;
	/**
	 * Last pressed key after getKeypadCode; keyReleased sets it to 0.
	 */
	private int                   lastKey;
	/**
	 * Height of the two black bars closing from top and bottom; past 160 they meet and drawCurtain
	 * switches to the next screen.
	 */
	private static int            curtainHeight     = 0;
	private static boolean        curtainActive     = false;
	/**
	 * Shows the level name bubble for 2 s when phase 12 is first entered after a deal; startTurn
	 * waits until it is gone.
	 */
	private static boolean        showLevelBanner   = false;
	private static int            messageIndex      = 0;
	private static int            patternIndex      = 0;
	private static boolean        restartFlag       = false;
	/**
	 * Start time shared by the level banner, the taunt timer and the curtain; 0 means not running.
	 * Each user zeroes it when done, and discarding resets the taunt timer.
	 */
	private static long           timerStart        = 0L;
	/**
	 * Set by the settlement when the player meets a level target; the curtain then shows the level
	 * intro or ending until continueAfterRound clears it.
	 */
	private static boolean        levelAdvanced     = false;
	private static boolean        levelNoticeShown  = false;
	/**
	 * Y of the scrolling credits; 1000 means they have not started, and the first frame moves them
	 * to 320.
	 */
	private static int            creditsY          = 0;
	public static boolean         soundOn           = false;
	private static boolean        discardHighlight  = false;
	private int                   highlightTicks;
	private static int            highlightLimit    = 8;
	public static byte            volume            = 6;
	public static MidiPlayer      mainMusic;

	public MahjongCanvas(int startScreen)
	{
		// Base y of the left, middle and right figures; figureLift is subtracted from these.
		figureY = new int[] { 160, 130, 160 };
		roundFrame = 0;
		roundFrameLimit = 30;
		// Four rows of x offsets, picked by menuSel, each with 15 columns, one per expression
		// frame.
		expressionOffsetX = new int[][] { { -1, -2, 3, 0, -2, 5, 0, -8, -1, -2, -5, -3, -1, -1, -1 },
				{ 1, 0, 0, 0, 0, 2, 0, -5, 2, 0, -2, -1, 1, 1, 1 },
				{ 11, 9, 14, 11, 10, 12, 11, 5, 11, 11, 4, 10, 11, 11, 11 },
				{ 4, 4, 0, 5, 3, 0, 4, 0, 4, 3, 0, 3, 4, 4, 6 } };
		// Y offsets matching expressionOffsetX row for row and column for column.
		expressionOffsetY = new int[][] { { 32, 34, 8, 25, 33, 19, -28, -26, 29, -16, -29, -18, 33, 38, -7 },
				{ 33, 39, 8, 28, 35, 24, -29, -28, 32, -21, -29, -22, 35, 41, -8 },
				{ 25, 28, 20, 21, 25, 15, -31, -28, 21, -22, -31, -22, 24, 30, -8 },
				{ 31, 35, 26, 24, 31, 20, -29, -25, 27, -20, -28, -21, 31, 36, -6 } };
		bounceTicks = 0;
		bounceFrame = 0;
		bounceOffset = 3;
		bankruptNotice = false;
		highlightTicks = 0;
		dealerSeat = 0;
		// The table layout uses the whole 240x320 screen, with no title or soft-key area.
		setFullScreenMode(true);
		screenId = 1;
		titleScreen = new GameScreen();
	}

	/**
	 * Sets up a match: new hands, meld lists, discard piles and wall, then loads the three
	 * opponent figures for GameProgress.currentLevel. MenuScreen images must already be loaded, as
	 * tileWidth is read from them. For gameState 0 it deals and enters phase 11; for 11 it resets
	 * progress and returns to the intro.
	 */
	public static void initGame()
	{
		selectedIndex = -1;
		playerTurn = false;
		huChecker = new HandChecker();
		rnd = new Random();
		winAnimCounter = 0;
		handSize = 13;
		handTiles = new MahjongHand(14);
		eastTiles = new MahjongHand(14);
		northTiles = new MahjongHand(14);
		westTiles = new MahjongHand(14);
		ownMelds = new IntStack(20);
		ownKongs = new IntStack(4);
		eastMelds = new IntStack(20);
		eastKongs = new IntStack(4);
		northMelds = new IntStack(20);
		northKongs = new IntStack(4);
		westMelds = new IntStack(20);
		westKongs = new IntStack(4);
		fanNames = new Vector();
		huResult = new IntStack(20);
		ownDiscards = new MahjongHand(84);
		eastDiscards = new MahjongHand(84);
		northDiscards = new MahjongHand(84);
		westDiscards = new MahjongHand(84);
		// Start the action menu on pass.
		actionStage = 4;
		winningTile = -1;
		discarderSeat = -1;
		highlightTile = -1;
		actionOptions = new byte[5];
		// Needs dealerSeat in 0-3; the constructor sets it to 0.
		buildWall();
		creditsY = 1000;
		tileWidth = MenuScreen.downImages[0].getWidth();
		ownDiscardRank = -1;
		eastDiscardRank = -1;
		northDiscardRank = -1;
		westDiscardRank = -1;
		for (int i = 0; i < pongCounts.length; i++)
			pongCounts[i] = 0;
		for (int i = 0; i < kongCounts.length; i++)
			kongCounts[i] = 0;
		for (int i = 0; i < shownMeldCounts.length; i++)
			shownMeldCounts[i] = 0;
		for (int i = 0; i < shownKongCounts.length; i++)
			shownKongCounts[i] = 0;
		for (int i = 0; i < kongMarkers.length; i++)
			kongMarkers[i] = 0;
		for (int i = 0; i < expressions.length; i++)
			expressions[i] = -1;
		characterImages[0] = null;
		characterImages[1] = null;
		characterImages[2] = null;
		leftSheet = null;
		middleSheet = null;
		rightSheet = null;
		leftFigure = null;
		middleFigure = null;
		rightFigure = null;
		try
		{
			// Image loading failures are only printed; the SpriteSheets below are still built from
			// whatever images loaded.
			characterImages[0] = Image.createImage(characterFiles[GameProgress.currentLevel * 6 + 1]);
			characterImages[1] = Image.createImage(characterFiles[GameProgress.currentLevel * 6 + 3]);
			characterImages[2] = Image.createImage(characterFiles[GameProgress.currentLevel * 6 + 5]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		leftSheet = new SpriteSheet(characterFiles[GameProgress.currentLevel * 6], characterImages[0]);
		middleSheet = new SpriteSheet(characterFiles[GameProgress.currentLevel * 6 + 2], characterImages[1]);
		rightSheet = new SpriteSheet(characterFiles[GameProgress.currentLevel * 6 + 4], characterImages[2]);
		leftFigure = new SpriteAnimator(leftSheet);
		middleFigure = new SpriteAnimator(middleSheet);
		rightFigure = new SpriteAnimator(rightSheet);
		// Level 4 is past the last table, so no deal starts here.
		if (GameProgress.currentLevel != 4)
		{
			if (GameProgress.gameState == 0)
			{
				restartFlag = false;
				dispatchCards();
				screenId = 6;
				phase = 11;
				return;
			}
			if (GameProgress.gameState == 11)
			{
				GameProgress.currentLevel = 0;
				GameProgress.gameState = 0;
				GameProgress.roundsLeft = 5;
				resetMatch(true);
				GameProgress.load("gameinfo");
				screenId = 2;
			}
		}
	}

	/**
	 * Fills the wall with four copies of each of the 34 tile kinds and shuffles it, reusing the
	 * same MahjongHand from round to round.
	 */
	private static void buildWall()
	{
		if (allTiles == null)
		{
			allTiles = new MahjongHand(136);
		}
		else
		{
			allTiles.setMaxNum(136);
		}
		// Same as dealerSeat being 0 to 3; any other value leaves the wall empty and only prints
		// an error.
		if (dealerSeat >= 0 && !(dealerSeat > 3 | dealerSeat == -1))
		{
			for (int i = 0; i < 4; i++)
			{
				for (int j = 1; j < 40; j++)
				{
					// Skips 10, 20 and 30 and the values 8 and 9, leaving honours 1-7 and three
					// suits of 1-9: 34 kinds, times 4 = 136.
					if ((j % 10 != 0) && (j != 8) && (j != 9))
					{
						allTiles.addTile(j);
					}
				}
			}
			// A wrong count leaves the wall unshuffled.
			if (allTiles.getCount() != 136)
			{
				System.out.println("牌数有错误");
				return;
			}
			allTiles.shuffle();
			return;
		}
		System.out.println("庄稼叫号有错误");
	}

	/**
	 * Turn order 0, 1, 2, 3 and back to 0.
	 */
	private static int nextSeat(int seat)
	{
		return seat == 3 ? 0 : seat + 1;
	}

	/**
	 * Draws an opponent's speech bubble next to its figure. Callers pass seats 1-3, since the text
	 * index is seat-1. In phase 13 the line comes from the taunts, otherwise from the replies used
	 * after a meld.
	 */
	private void drawSeatMessage(int message, int seat, Graphics g)
	{
		int startX = 0, startY = 0;
		if (seat == 1)
		{
			startX = 240 - bubbleWidth - 5 - 50;
			startY = 150;
		}
		else if (seat == 2)
		{
			// Shift binds after the subtraction: (240-110)>>1 = 65 centres the bubble.
			startX = 240 - bubbleWidth >> 1;
			startY = 130;
		}
		else if (seat == 3)
		{
			startX = 5;
			startY = 150;
		}
		int length;
		if (phase == 13)
		{
			length = GameStrings.taunts[seat - 1][message].length();
		}
		else
		{
			length = GameStrings.tauntReplies[seat - 1][message].length();
		}
		// Width is the character count times one sample character width, with three lines of
		// height.
		MenuScreen.drawRoundBox(g, startX, startY, length * Fonts.sampleCharWidth, 3 * Fonts.fontHeight + 4);
		if (phase == 13)
		{
			MenuScreen.drawNarrowText(g, GameStrings.taunts[seat - 1][message], startX + 5, startY + 2, 0, 0xffffff, 1, (byte) 0, false);
			return;
		}
		MenuScreen.drawNarrowText(g, GameStrings.tauntReplies[seat - 1][message], startX + 5, startY + 2, 0, 0xffffff, 1, (byte) 0, false);
	}

	/**
	 * Deals 13 tiles to each seat from the top of the wall. In about 4 of 1000 deals (roll 1-3)
	 * one opponent first receives the first 13 tiles of the current fan pattern, searched out of
	 * the wall. wallCount is then synced; a normal deal leaves 136-52 = 84.
	 */
	private static void dispatchCards()
	{
		// Math.abs of the remainder gives 0-999; only 0-3 reach the switch below, and 0 there is
		// an ordinary deal.
		int roll = Math.abs(rnd.nextInt() % 1000);
		if (roll <= 3)
		{
			// rarely one opponent gets the tiles of a fan pattern
			switch (roll)
			{
			case 0:
				for (int i = 0; i < 13; i++)
				{
					handTiles.addTile(allTiles.removeAt(0));
					eastTiles.addTile(allTiles.removeAt(0));
					northTiles.addTile(allTiles.removeAt(0));
					westTiles.addTile(allTiles.removeAt(0));
				}
				break;
			case 1:
				// Indices 2 to length-2 are the pattern's first 13 tiles; each is taken as the
				// first matching tile still in the wall.
				for (int i = 2; i < fanPatterns[patternIndex].length - 1; i++)
				{
					for (int j = 0; j < allTiles.getCount(); j++)
					{
						if (allTiles.TileAt(j) == Integer.parseInt(fanPatterns[patternIndex][i]))
						{
							eastTiles.addTile(allTiles.removeAt(j));
							break;
						}
					}
				}
				for (int i = 0; i < 13; i++)
				{
					handTiles.addTile(allTiles.removeAt(0));
					northTiles.addTile(allTiles.removeAt(0));
					westTiles.addTile(allTiles.removeAt(0));
				}
				break;
			case 2:
				for (int i = 2; i < fanPatterns[patternIndex].length - 1; i++)
				{
					for (int j = 0; j < allTiles.getCount(); j++)
					{
						if (allTiles.TileAt(j) == Integer.parseInt(fanPatterns[patternIndex][i]))
						{
							northTiles.addTile(allTiles.removeAt(j));
							break;
						}
					}
				}
				for (int i = 0; i < 13; i++)
				{
					handTiles.addTile(allTiles.removeAt(0));
					eastTiles.addTile(allTiles.removeAt(0));
					westTiles.addTile(allTiles.removeAt(0));
				}
				break;
			case 3:
				for (int i = 2; i < fanPatterns[patternIndex].length - 1; i++)
				{
					for (int j = 0; j < allTiles.getCount(); j++)
					{
						if (allTiles.TileAt(j) == Integer.parseInt(fanPatterns[patternIndex][i]))
						{
							westTiles.addTile(allTiles.removeAt(j));
							break;
						}
					}
				}
				for (int i = 0; i < 13; i++)
				{
					handTiles.addTile(allTiles.removeAt(0));
					eastTiles.addTile(allTiles.removeAt(0));
					northTiles.addTile(allTiles.removeAt(0));
				}
				break;
			default:
				break;
			}
		}
		else
		{
			for (int i = 0; i < 13; i++)
			{
				handTiles.addTile(allTiles.removeAt(0));
				eastTiles.addTile(allTiles.removeAt(0));
				northTiles.addTile(allTiles.removeAt(0));
				westTiles.addTile(allTiles.removeAt(0));
			}
		}
		wallCount = allTiles.getCount();
	}

	/**
	 * Closes two black bars by progressScreen.curtainStep per frame. Once they meet: without a
	 * level advance it deals the next round and clears the curtain; with one it keeps showing the
	 * level intro, or the ending art after level 3, until continueAfterRound clears levelAdvanced.
	 */
	private void drawCurtain(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, curtainHeight);
		g.fillRect(0, 320 - curtainHeight, 240, 320);
		if (curtainHeight > 160)
		{
			// Same start-or-reset choice as initGame, taken once the bars have met.
			if (!levelAdvanced)
			{
				if (GameProgress.currentLevel != 4)
				{
					if (GameProgress.gameState == 0)
					{
						restartFlag = false;
						dispatchCards();
						screenId = 6;
						phase = 11;
					}
					else if (GameProgress.gameState == 11)
					{
						GameProgress.currentLevel = 0;
						GameProgress.gameState = 0;
						GameProgress.roundsLeft = 5;
						resetMatch(true);
						GameProgress.load("gameinfo");
						screenId = 2;
					}
				}
				else
				{
					screenId = 4;
				}
				curtainHeight = 0;
				timerStart = 0L;
				curtainActive = false;
				return;
			}
			if (GameProgress.currentLevel < 4)
			{
				GameProgress.sceneIndex = GameProgress.currentLevel;
				progressScreen.drawLevelIntro(g);
			}
			else
			{
				// Shift binds after the subtraction, centring the ending image; the second image
				// is centred on the first and shown in 3 of every 6 frames.
				int imageX = 240 - MenuScreen.endingImages[0].getWidth() >> 1;
				int blinkX = imageX + (MenuScreen.endingImages[0].getWidth() - MenuScreen.endingImages[1].getWidth()) / 2;
				int blinkY = 160 + (MenuScreen.endingImages[0].getHeight() - MenuScreen.endingImages[1].getHeight()) / 2;
				drawBackground(g);
				g.drawImage(MenuScreen.endingImages[0], imageX, 160, 0);
				if (blinkCounter < 3)
				{
					g.drawImage(MenuScreen.endingImages[1], blinkX, blinkY, 0);
				}
				blinkCounter++;
				if (blinkCounter == 6)
				{
					blinkCounter = 0;
				}
			}
			// The second fire press after a level advance sets levelNoticeShown, and the advance
			// message then appears here.
			if (levelNoticeShown)
			{
				g.setClip(0, 0, 240, 320);
				if (GameProgress.currentLevel < 4)
				{
					messageIndex = 3;
				}
				else
				{
					messageIndex = 4;
				}
				MenuScreen.drawBubble(g, 0, 320 - Fonts.fontHeight * 5, 238, Fonts.fontHeight * 3);
				g.setColor(0xffffff);
				MenuScreen.drawCenteredText(g, GameStrings.resultMessages[messageIndex], MenuScreen.infoX, 320 - Fonts.fontHeight * 5 + 2, 0,
						0xffffff, 1, (byte) 3, false);
			}
			MenuScreen.drawSoftKeys(g, true, false);
			return;
		}
		curtainHeight += progressScreen.curtainStep;
	}

	/**
	 * Draws the player's money right-aligned 15 px from the edge, vertically centred in the top
	 * two thirds of the box image. Each call counts a frame towards the switch to the headline
	 * ticker.
	 */
	private void drawMoneyLabel(Graphics g)
	{
		g.setColor(0xffffff);
		int startY = (MenuScreen.boxImage.getHeight() / 3 << 1) - Fonts.fontHeight >> 1;
		int startX = 240 - Fonts.font.stringWidth(GameStrings.moneyLabel + " " + GameProgress.money[0]) - 15;
		g.drawString(GameStrings.moneyLabel + " " + GameProgress.money[0], startX, startY, Graphics.TOP | Graphics.LEFT);
		headerTicks++;
	}

	/**
	 * Draws the steady table: the player's hand backs, faces and cursor, then exposed melds at the
	 * left, the ready marker, north's row, and the stacked side piles for west and east. The hand
	 * starts three tile widths further right for each meld in pongCounts[0] and kongCounts[0]; for
	 * example one pong and one kong give 2 + 6*tileWidth.
	 */
	private void drawTable(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < ownHandCount; i++)
		{
			int cellHeight = MenuScreen.downImages[1].getHeight();
			int startX;
			if (pongCounts[0] == 0 && kongCounts[0] == 0)
			{
				startX = 2;
			}
			else
			{
				startX = 2 + (pongCounts[0] + kongCounts[0]) * tileWidth * 3;
			}
			int startY = 320 - (cellHeight << 1);
			g.drawImage(MenuScreen.downImages[1], startX + i * tileWidth, startY, 0);
			// A dark line closes the right edge of the last tile.
			if (i == ownHandCount - 1)
			{
				g.setColor(0);
				g.drawLine(startX + ownHandCount * tileWidth, startY + 1, startX + ownHandCount * tileWidth, startY + cellHeight - 3);
			}
		}
		for (int i = 0; i < ownHandCount; i++)
		{
			int suit = handTiles.TileAt(i) / 10;
			int rank = handTiles.TileAt(i) % 10;
			int faceHeight = MenuScreen.cardImages[suit].getHeight();
			int startX;
			if (pongCounts[0] == 0 && kongCounts[0] == 0)
			{
				startX = 3;
			}
			else
			{
				startX = 3 + (pongCounts[0] + kongCounts[0]) * tileWidth * 3;
			}
			int startY = 320 - (faceHeight << 1) - tileFaceOffset;
			// Each suit image is a strip of tile faces. Clipping to one tile cell and shifting the
			// strip left by rank*tileWidth shows only that rank's face.
			g.setClip(startX + i * tileWidth, startY, tileWidth, faceHeight);
			g.drawImage(MenuScreen.cardImages[suit], startX - rank * tileWidth + i * tileWidth, startY, 0);
		}
		// The selection frame is drawn only while a discard is being chosen.
		if (phase == 13 || phase == 17)
		{
			int selectWidth = MenuScreen.selectImage.getWidth();
			int selectHeight = MenuScreen.selectImage.getHeight();
			int cellHeight = MenuScreen.downImages[1].getHeight();
			int selectX = 2 + (pongCounts[0] + kongCounts[0]) * tileWidth * 3 + (tileWidth - selectWidth) / 2;
			int selectY = 320 - (cellHeight << 1) + (cellHeight - selectHeight) / 2;
			for (int i = 0; i < ownHandCount; i++)
			{
				if (selectedIndex == i)
				{
					g.setClip(0, 0, 240, 320);
					g.drawImage(MenuScreen.selectImage, selectX + selectedIndex * tileWidth, selectY, 0);
				}
			}
		}
		if (pongCounts[0] > 0 || kongCounts[0] > 0)
		{
			int kongCount = 0;
			if ((ownMelds == null || ownMelds.getSize() <= 0) && (ownKongs == null || ownKongs.getSize() <= 0))
			{
				return;
			}
			int meldCount = ownMelds.getSize();
			if (ownKongs != null && ownKongs.getSize() > 0)
			{
				kongCount = ownKongs.getSize();
			}
			int meldY = 320 - (MenuScreen.downImages[2].getHeight() << 1);
			int faceHeight = MenuScreen.cardImages[0].getHeight();
			int faceY = meldY + tileInsetY;
			if (meldCount > 0)
			{
				for (int i = 0; i < meldCount; i++)
				{
					g.setClip(0, 0, 240, 320);
					g.drawImage(MenuScreen.downImages[2], 0 + i * tileWidth, meldY, 0);
					int suit = ownMelds.getAt(i) / 10;
					int rank = ownMelds.getAt(i) % 10;
					g.setClip(0 + i * tileWidth, faceY, tileWidth, faceHeight);
					g.drawImage(MenuScreen.cardImages[suit], 0 - rank * tileWidth + i * tileWidth, faceY, 0);
				}
			}
			if (kongCount > 0)
			{
				int kongX = 0 + meldCount * tileWidth;
				int faceX = 0 + meldCount * tileWidth;
				for (int i = 0; i < kongCount; i++)
				{
					int suit = ownKongs.getAt(i) / 10;
					int rank = ownKongs.getAt(i) % 10;
					// A kong is drawn as three face-up tiles, with the fourth face-down on top of
					// the middle one.
					for (int j = 0; j < 3; j++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.downImages[2], kongX + i * 3 * tileWidth + j * tileWidth, meldY, 0);
						g.setClip(faceX + i * 3 * tileWidth + j * tileWidth, faceY, tileWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * tileWidth + i * 3 * tileWidth + j * tileWidth, faceY, 0);
					}
					g.setClip(0, 0, 240, 320);
					int topX = kongX + i * 3 * tileWidth + tileWidth;
					// the fourth kong tile lies face down on top of the middle one
					g.drawImage(MenuScreen.downImages[0], topX, meldY - 5, 0);
				}
			}
		}
		int readyY = 320 - (MenuScreen.downImages[1].getHeight() << 1) - MenuScreen.readyImage.getHeight();
		if (readyHand)
		{
			g.setClip(0, 0, 240, 320);
			g.drawImage(MenuScreen.readyImage, 2, readyY, 0);
		}
		g.setClip(0, 0, 240, 320);
		int upWidth = MenuScreen.upImages[0].getWidth();
		int upHeight = MenuScreen.upImages[0].getHeight();
		// North's row is centred for 13 tile widths; the shift binds after the subtraction.
		int rowX = 240 - upWidth * 13 >> 1;
		int rowY = 160 - northRowOffset;
		// Concealed north tiles are drawn first; three per meld are then drawn with the exposed
		// image.
		for (int i = 0; i < northHandCount - (pongCounts[1] + kongCounts[1]) * 3; i++)
		{
			g.drawImage(MenuScreen.upImages[0], rowX + i * upWidth, rowY, 0);
		}
		if (pongCounts[1] > 0)
		{
			for (int i = 0; i < pongCounts[1] * 3; i++)
			{
				g.drawImage(MenuScreen.upImages[1], rowX + (northHandCount - pongCounts[1] * 3) * upWidth + i * upWidth, rowY, 0);
			}
		}
		if (kongCounts[1] > 0)
		{
			int kongX = rowX + (northHandCount - pongCounts[1] * 3 - kongCounts[1] * 3) * upWidth;
			for (int i = 0; i < kongCounts[1] * 3; i++)
			{
				g.drawImage(MenuScreen.upImages[1], kongX + i * upWidth, rowY, 0);
				// Positions 1, 4, 7 and 10 are the middle tiles of up to four kongs, each marked
				// from above.
				if (i == 1 || i == 4 || i == 7 || i == 10)
				{
					g.drawImage(MenuScreen.markerImages[1], kongX + i * upWidth, rowY - 4, 0);
				}
			}
		}
		g.setColor(0);
		g.drawLine(rowX + upWidth * 13, rowY + 1, rowX + upWidth * 13, rowY + upHeight - 2);
		// One side stack image per meld: west's pile count starts at 5 and drops once per meld.
		if (westHandCount < 5)
		{
			for (int i = 0; i < 5 - westHandCount; i++)
			{
				if (i == 0)
				{
					stackX = 50;
					stackY = 176;
				}
				else
				{
					stackX = stackX - MenuScreen.leftStackImages[i].getWidth() + stackOverlapX[i - 1];
					stackY = stackY + MenuScreen.leftStackImages[i - 1].getHeight() - stackOverlapY[i - 1];
				}
				g.drawImage(MenuScreen.leftStackImages[i], stackX, stackY, 0);
				if (kongMarkers[1] > 0 && i == kongMarkers[1] - 1)
				{
					g.drawImage(MenuScreen.markerImages[2], stackX + 3 + i * (i + 3), stackY - 4, 0);
				}
			}
		}
		// Each pile image starts from the previous one's position, moving right and up by its size
		// minus the overlap tables.
		for (int i = 0; i < westHandCount; i++)
		{
			if (i == 0)
			{
				pileX = 1;
				pileY = 235;
			}
			else
			{
				pileX = pileX + MenuScreen.zzImages[i - 1].getWidth() - pileOverlapX[i - 1];
				pileY = pileY - MenuScreen.zzImages[i].getHeight() + pileOverlapY[i - 1];
			}
			g.drawImage(MenuScreen.zzImages[i], pileX, pileY, 0);
		}
		// Mirror of the west side, starting from the right edge.
		if (eastHandCount < 5)
		{
			for (int i = 0; i < 5 - eastHandCount; i++)
			{
				if (i == 0)
				{
					stackX = 190 - MenuScreen.rightStackImages[i].getWidth();
					stackY = 176;
				}
				else
				{
					stackX = stackX + MenuScreen.rightStackImages[i - 1].getWidth() - stackOverlapX[i - 1];
					stackY = stackY + MenuScreen.rightStackImages[i - 1].getHeight() - stackOverlapY[i - 1];
				}
				g.drawImage(MenuScreen.rightStackImages[i], stackX, stackY, 0);
				if (kongMarkers[0] > 0 && i == kongMarkers[0] - 1)
				{
					g.drawImage(MenuScreen.markerImages[0], stackX + 3, stackY - 4, 0);
				}
			}
		}
		for (int i = 0; i < eastHandCount; i++)
		{
			if (i == 0)
			{
				pileX = 239 - MenuScreen.yyImages[i].getWidth();
				pileY = 235;
			}
			else
			{
				pileX = pileX - MenuScreen.yyImages[i].getWidth() + pileOverlapX[i - 1];
				pileY = pileY - MenuScreen.yyImages[i].getHeight() + pileOverlapY[i - 1];
			}
			g.drawImage(MenuScreen.yyImages[i], pileX, pileY, 0);
		}
	}

	/**
	 * Drawn during the deal in phase 11: the player's hand right-aligned in handSize slots,
	 * face-up for the first half of roundFrameLimit and face-down after, with the opponents' rows
	 * and piles without melds.
	 */
	private void drawTableCompact(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		if (roundFrame < roundFrameLimit / 2)
		{
			for (int i = 0; i < ownHandCount; i++)
			{
				int imgWidth = MenuScreen.downImages[1].getWidth();
				int imgHeight = MenuScreen.downImages[1].getHeight();
				int startX = 2 + (handSize - ownHandCount) * imgWidth;
				int startY = 320 - (imgHeight << 1);
				g.drawImage(MenuScreen.downImages[1], startX + i * imgWidth, startY, 0);
				if (i == ownHandCount - 1)
				{
					g.setColor(0);
					g.drawLine(2 + handSize * imgWidth, startY + 1, 2 + handSize * imgWidth, startY + imgHeight - 3);
				}
			}
			for (int i = 0; i < ownHandCount; i++)
			{
				int suit = handTiles.TileAt(i) / 10;
				int rank = handTiles.TileAt(i) % 10;
				int faceWidth = MenuScreen.cardImages[suit].getWidth() / 10;
				int faceHeight = MenuScreen.cardImages[suit].getHeight();
				int startX = 3 + (handSize - ownHandCount) * faceWidth;
				int startY = 320 - (faceHeight << 1) - tileFaceOffset;
				g.setClip(startX + i * faceWidth, startY, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], startX - rank * faceWidth + i * faceWidth, startY, 0);
			}
		}
		else
		{
			for (int i = 0; i < ownHandCount; i++)
			{
				int imgWidth = MenuScreen.downImages[0].getWidth();
				int startY = 320 - (MenuScreen.downImages[0].getHeight() << 1);
				g.drawImage(MenuScreen.downImages[0], 2 + i * imgWidth, startY, 0);
			}
		}
		g.setClip(0, 0, 240, 320);
		int upWidth = MenuScreen.upImages[0].getWidth();
		int upHeight = MenuScreen.upImages[0].getHeight();
		int rowX = 240 - upWidth * 13 >> 1;
		int rowY = 160 - northRowOffset;
		for (int i = 0; i < northHandCount; i++)
		{
			g.drawImage(MenuScreen.upImages[0], rowX + i * upWidth, rowY, 0);
		}
		g.setColor(0);
		g.drawLine(rowX + upWidth * 13, rowY + 1, rowX + upWidth * 13, rowY + upHeight - 2);
		for (int i = 0; i < westHandCount; i++)
		{
			if (i == 0)
			{
				pileX = 1;
				pileY = 235;
			}
			else
			{
				pileX = pileX + MenuScreen.zzImages[i - 1].getWidth() - pileOverlapX[i - 1];
				pileY = pileY - MenuScreen.zzImages[i].getHeight() + pileOverlapY[i - 1];
			}
			g.drawImage(MenuScreen.zzImages[i], pileX, pileY, 0);
		}
		for (int i = 0; i < eastHandCount; i++)
		{
			if (i == 0)
			{
				pileX = 239 - MenuScreen.yyImages[i].getWidth();
				pileY = 235;
			}
			else
			{
				pileX = pileX - MenuScreen.yyImages[i].getWidth() + pileOverlapX[i - 1];
				pileY = pileY - MenuScreen.yyImages[i].getHeight() + pileOverlapY[i - 1];
			}
			g.drawImage(MenuScreen.yyImages[i], pileX, pileY, 0);
		}
		// A new deal starts without the ready marker.
		readyHand = false;
	}

	/**
	 * Draws the pointer, moving it 2 px down for the second half of each blinkPeriod; with period
	 * 10, frames 0-4 are high and 5-9 low.
	 */
	public static void drawBlinkIcon(Graphics g, int x, int y)
	{
		if (blinkTick < blinkPeriod / 2)
		{
			g.drawImage(MenuScreen.chooseImage, x, y, 0);
		}
		else
		{
			g.drawImage(MenuScreen.chooseImage, x, y + 2, 0);
		}
		if (++blinkTick == blinkPeriod)
		{
			blinkTick = 0;
		}
	}

	/**
	 * Moves the turn to the next seat and draws a tile for it. A self-drawn win comes first, then
	 * a kong, then the drawn-game check, so the last tile of the wall can still win or kong. The
	 * player then gets the action menu (phase 16) or the discard cursor (phase 13); a computer
	 * seat wins, kongs, or discards at once into phase 18.
	 */
	private void startTurn()
	{
		lastAction = turnSeat = nextSeat(turnSeat);
		switch (turnSeat)
		{
		case 0:
		{
			drawnTile = allTiles.removeAt(0);
			wallCount--;
			System.out.println("南方canHu");
			// The flag true means the drawn tile is tested as a self-drawn win. If it wins, the
			// menu offers hu and pass, with pendingAction 0 so a pass returns to the player's own
			// discard.
			if ((huResult = HandChecker.analyzeWin(handTiles, drawnTile, true, false, false, 1, 1)).getSize() > 0)
			{
				loadScores(huResult);
				huOption = false;
				chowOption = false;
				pongOption = false;
				kongOption = false;
				pendingAction = 0;
				winningTile = drawnTile;
				discarderSeat = -1;
				highlightTile = drawnTile;
				huOption = true;
				clearBytes(actionOptions);
				if (chowOption)
				{
					actionOptions[0] = 1;
				}
				if (pongOption)
				{
					actionOptions[1] = 1;
				}
				if (kongOption)
				{
					actionOptions[2] = 1;
				}
				if (huOption)
				{
					actionOptions[3] = 1;
				}
				actionOptions[4] = 1;
				actionStage = 4;
				phase = 16;
				return;
			}
			// This kong check runs only once the player has exposed melds, i.e. adding the drawn
			// tile to an exposed pong. The tile is not yet in the hand, and kongPending tells
			// selectAction to use it.
			if (ownMelds != null && ownMelds.getSize() > 0 && HandChecker.canKong(handTiles, drawnTile, true))
			{
				huOption = false;
				chowOption = false;
				pongOption = false;
				kongOption = false;
				highlightTile = drawnTile;
				pendingAction = 0;
				claimPending = true;
				kongOption = true;
				clearBytes(actionOptions);
				if (chowOption)
				{
					actionOptions[0] = 1;
				}
				if (pongOption)
				{
					actionOptions[1] = 1;
				}
				if (kongOption)
				{
					actionOptions[2] = 1;
				}
				if (huOption)
				{
					actionOptions[3] = 1;
				}
				actionOptions[4] = 1;
				actionStage = 4;
				kongPending = true;
				phase = 16;
				return;
			}
			if (wallCount == 0)
			{
				phase = 24;
				return;
			}
			cursorX = 228;
			// The drawn tile is appended last and preselected, so pressing fire at once throws it
			// back.
			selectedIndex = drawnIndex = handTiles.getCount();
			handTiles.addTile(drawnTile);
			// Runs on all 14 tiles, so a concealed kong may use the drawn tile or four already
			// held.
			int[] kongs = HandChecker.findConcealedKongs(handTiles);
			if (concealedKongs != null)
			{
				concealedKongs = null;
			}
			if (kongs != null && countNonZero(kongs) > 0)
			{
				claimPending = true;
				concealedKongPending = true;
				huOption = false;
				chowOption = false;
				pongOption = false;
				kongOption = false;
				concealedKongs = kongs;
				highlightTile = kongs[0];
				pendingAction = 0;
				kongOption = true;
				clearBytes(actionOptions);
				if (chowOption)
				{
					actionOptions[0] = 1;
				}
				if (pongOption)
				{
					actionOptions[1] = 1;
				}
				if (kongOption)
				{
					actionOptions[2] = 1;
				}
				if (huOption)
				{
					actionOptions[3] = 1;
				}
				actionOptions[4] = 1;
				actionStage = 4;
				phase = 16;
				return;
			}
			phase = 13;
			playerTurn = true;
			return;
		}
		case 1:
			System.out.println("东方canHu");
			drawnTile = allTiles.removeAt(0);
			wallCount--;
			if ((huResult = HandChecker.analyzeWin(eastTiles, drawnTile, true, false, false, 1, 1)).getSize() > 0)
			{
				loadScores(huResult);
				activeSeat = 1;
				winningTile = drawnTile;
				discarderSeat = -1;
				phase = 20;
				return;
			}
			// A computer seat kongs at once. Its pile loses an image and the marker goes on the
			// matching stack: a count of 5 becomes 4 and marker 1.
			if (HandChecker.canKong(eastTiles, drawnTile, false))
			{
				actionType = 2;
				activeSeat = 1;
				claimPending = true;
				eastTiles.minKong(drawnTile, false);
				eastHandCount--;
				kongMarkers[0] = 5 - eastHandCount;
				applyMeld(actionType);
				return;
			}
			if (wallCount == 0)
			{
				phase = 24;
				return;
			}
			// The drawn tile joins the hand before HandChecker chooses the discard.
			eastTiles.addTile(drawnTile);
			eastTiles.sortTiles();
			discardedTile = eastTiles.removeAt(HandChecker.pickDiscard(eastTiles));
			phase = 18;
			return;
		case 2:
			System.out.println("北方canHu");
			drawnTile = allTiles.removeAt(0);
			wallCount--;
			if ((huResult = HandChecker.analyzeWin(northTiles, drawnTile, true, false, false, 1, 1)).getSize() > 0)
			{
				loadScores(huResult);
				phase = 20;
				winningTile = drawnTile;
				discarderSeat = -1;
				activeSeat = 2;
				return;
			}
			if (HandChecker.canKong(northTiles, drawnTile, false))
			{
				actionType = 2;
				activeSeat = 2;
				claimPending = true;
				northTiles.minKong(drawnTile, false);
				kongCounts[1]++;
				applyMeld(actionType);
				return;
			}
			if (wallCount == 0)
			{
				phase = 24;
				return;
			}
			northTiles.addTile(drawnTile);
			northTiles.sortTiles();
			discardedTile = northTiles.removeAt(HandChecker.pickDiscard(northTiles));
			phase = 18;
			return;
		case 3:
			System.out.println("西方canHu");
			drawnTile = allTiles.removeAt(0);
			wallCount--;
			if ((huResult = HandChecker.analyzeWin(westTiles, drawnTile, true, false, false, 1, 1)).getSize() > 0)
			{
				loadScores(huResult);
				phase = 20;
				winningTile = drawnTile;
				discarderSeat = -1;
				activeSeat = 3;
				return;
			}
			if (HandChecker.canKong(westTiles, drawnTile, false))
			{
				actionType = 2;
				activeSeat = 3;
				claimPending = true;
				westTiles.minKong(drawnTile, false);
				westHandCount--;
				kongMarkers[1] = 5 - westHandCount;
				applyMeld(actionType);
				return;
			}
			if (wallCount == 0)
			{
				phase = 24;
				return;
			}
			westTiles.addTile(drawnTile);
			westTiles.sortTiles();
			discardedTile = westTiles.removeAt(HandChecker.pickDiscard(westTiles));
			phase = 18;
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the seat that just claimed a pong or chow discard. The player gets phase 17 with the
	 * cursor on the last of 14 slots, under the canvas lock. A computer seat throws at once and
	 * goes to phase 18, with lastAction marking it as the discarder.
	 */
	private void awaitDiscard()
	{
		switch (turnSeat)
		{
		case 0:
			cursorX = 14 * tileWidth - 10;
			selectedIndex = handTiles.getCount() - 1;
			synchronized (this)
			{
				phase = 17;
				playerTurn = true;
				notify();
			}
			break;
		case 1:
			discardedTile = eastTiles.removeAt(HandChecker.pickDiscard(eastTiles));
			lastAction = turnSeat;
			phase = 18;
			return;
		case 2:
			discardedTile = northTiles.removeAt(HandChecker.pickDiscard(northTiles));
			lastAction = turnSeat;
			phase = 18;
			return;
		case 3:
			discardedTile = westTiles.removeAt(HandChecker.pickDiscard(westTiles));
			lastAction = turnSeat;
			phase = 18;
			break;
		default:
			break;
		}
	}

	/**
	 * Called on each frame of phase 18. First it records the discard: for the player it removes
	 * the selected tile, sorts, and tests the ready state; for a computer seat it records
	 * discardedTile once and pauses aiDelay. Once paint has shown the fresh discard for animLength
	 * frames, it checks claims and either hands over to applyMeld or moves to phase 12.
	 */
	private void resolveSelection()
	{
		if (selectedIndex != -1 && playerTurn)
		{
			playerDiscard = handTiles.TileAt(selectedIndex);
			recordDiscard(playerDiscard);
			handTiles.removeAt(selectedIndex);
			handTiles.sortTiles();
			ownHandCount = handTiles.getCount();
			// the hand is ready when any tile would complete it
			for (int i = 0; i < allTileValues.length; i++)
			{
				huResult = HandChecker.analyzeWin(handTiles, allTileValues[i], false, false, false, 1, 1);
				readyHand = huResult.getSize() > 0;
				if (readyHand)
				{
					break;
				}
			}
			// Clearing playerTurn under the lock means later phase-18 frames skip this branch and
			// only wait for the animation.
			synchronized (this)
			{
				playerTurn = false;
				notify();
			}
		}
		else if ((turnSeat == 1 || turnSeat == 2 || turnSeat == 3) && animStep == 0)
		{
			recordDiscard(discardedTile);
			sleepMillis(aiDelay);
		}
		// turnSeat 0 means the player discarded, so the player's tile is offered to the three
		// other seats.
		if (turnSeat != 1 && turnSeat != 2 && turnSeat != 3)
		{
			if (animStep == animLength && checkClaims(0, playerDiscard))
			{
				applyMeld(actionType);
				playerDiscard = 0;
				return;
			}
		}
		else if (animStep == animLength && checkClaims(lastAction, discardedTile))
		{
			applyMeld(actionType);
			return;
		}
		if (animStep == animLength)
		{
			phase = 12;
		}
	}

	/**
	 * Draws the chow choice as two or three rows of three tiles in a bubble, with a red frame
	 * around the row at chowChoice; a single run never reaches this phase.
	 */
	private void drawChowChoice(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0x96bef9);
		int cardWidth = MenuScreen.chuCardImages[1].getWidth();
		int cardHeight = MenuScreen.chuCardImages[1].getHeight();
		MenuScreen.drawBubble(g, 240 - cardWidth * 4 >> 1, 320 - cardHeight * 4 >> 1, cardWidth * 4, cardHeight * 4);
		if (countNonZero(chowOptions) == 6)
		{
			int startX = 240 - cardWidth * 3 >> 1;
			int startY = 320 - cardHeight * 2 >> 1;
			int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
			int faceHeight = MenuScreen.cardImages[0].getHeight();
			for (int i = 0; i < 3; i++)
			{
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.chuCardImages[1], startX + i * cardWidth, startY, 0);
				int suit = chowOptions[i] / 10;
				int rank = chowOptions[i] % 10;
				g.setClip(startX + i * cardWidth + 3, startY + 5, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], startX + 3 + i * cardWidth - rank * faceWidth, startY + 5, 0);
			}
			for (int i = 3; i < 6; i++)
			{
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.chuCardImages[1], startX + (i - 3) * cardWidth, startY + cardHeight, 0);
				int suit = chowOptions[i] / 10;
				int rank = chowOptions[i] % 10;
				g.setClip(startX + (i - 3) * cardWidth + 3, startY + cardHeight + 5, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], startX + 3 + (i - 3) * cardWidth - rank * faceWidth, startY + cardHeight + 5, 0);
			}
			g.setClip(0, 0, 240, 320);
			g.setColor(0xf63110);
			g.drawRect(startX, startY + chowChoice * cardHeight, cardWidth * 3, cardHeight);
			return;
		}
		if (countNonZero(chowOptions) == 9)
		{
			int startX = 240 - cardWidth * 3 >> 1;
			int startY = 320 - cardHeight * 3 >> 1;
			int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
			int faceHeight = MenuScreen.cardImages[0].getHeight();
			for (int i = 0; i < 3; i++)
			{
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.chuCardImages[1], startX + i * cardWidth, startY, 0);
				int suit = chowOptions[i] / 10;
				int rank = chowOptions[i] % 10;
				g.setClip(startX + i * cardWidth + 3, startY + 5, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], startX + 3 + i * cardWidth - rank * faceWidth, startY + 5, 0);
			}
			for (int i = 3; i < 6; i++)
			{
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.chuCardImages[1], startX + (i - 3) * cardWidth, startY + cardHeight, 0);
				int suit = chowOptions[i] / 10;
				int rank = chowOptions[i] % 10;
				g.setClip(startX + (i - 3) * cardWidth + 3, startY + cardHeight + 5, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], startX + 3 + (i - 3) * cardWidth - rank * faceWidth, startY + cardHeight + 5, 0);
			}
			for (int i = 6; i < 9; i++)
			{
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.chuCardImages[1], startX + (i - 6) * cardWidth, startY + cardHeight * 2, 0);
				int suit = chowOptions[i] / 10;
				int rank = chowOptions[i] % 10;
				g.setClip(startX + (i - 6) * cardWidth + 3, startY + cardHeight * 2 + 5, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], startX + 3 + (i - 6) * cardWidth - rank * faceWidth, startY + cardHeight * 2 + 5, 0);
			}
			g.setClip(0, 0, 240, 320);
			g.setColor(0xf63110);
			g.drawRect(startX, startY + chowChoice * cardHeight, cardWidth * 3, cardHeight);
		}
	}

	/**
	 * After a claim or kong, makes the claimant the seat on turn and rebuilds its meld and kong
	 * lists from the hand's getKongs, getPongs and getChows. It then sets the meld box to show the
	 * new meld in phase 26. Hu (action 1) does nothing here.
	 */
	private void applyMeld(int action)
	{
		// The seat that was on turn before the claimant took over.
		previousSeat = turnSeat;
		turnSeat = activeSeat;
		if (action == 2 || action == 3 || action == 4 || action == 5)
		{
			switch (activeSeat)
			{
			case 0:
			{
				if (ownMelds != null)
					ownMelds.reset();
				if (ownKongs != null)
					ownKongs.reset();
				IntStack kongs = handTiles.getKongs();
				for (int i = 0; i < kongs.getSize(); i++)
				{
					ownKongs.push(kongs.getAt(i));
				}
				IntStack pongs = handTiles.getPongs();
				for (int i = 0; i < pongs.getSize(); i++)
				{
					ownMelds.push(pongs.getAt(i));
					ownMelds.push(pongs.getAt(i));
					ownMelds.push(pongs.getAt(i));
				}
				IntStack chows = handTiles.getChows();
				for (int i = 0; i < chows.getSize(); i++)
				{
					ownMelds.push(chows.getAt(i));
					ownMelds.push(chows.getAt(i) + 1);
					ownMelds.push(chows.getAt(i) + 2);
				}
				phase = 26;
				// Counts and sorting are updated before the box is drawn.
				setPendingSeat(0, ownMelds, ownKongs);
				// Clears the stacks returned by the hand after their values are copied.
				if (kongs != null)
					kongs.reset();
				if (pongs != null)
					pongs.reset();
				if (chows != null)
					chows.reset();
				break;
			}
			case 1:
			{
				if (eastMelds != null)
					eastMelds.reset();
				if (eastKongs != null)
					eastKongs.reset();
				IntStack kongs = eastTiles.getKongs();
				for (int i = 0; i < kongs.getSize(); i++)
				{
					eastKongs.push(kongs.getAt(i));
				}
				IntStack pongs = eastTiles.getPongs();
				for (int i = 0; i < pongs.getSize(); i++)
				{
					eastMelds.push(pongs.getAt(i));
					eastMelds.push(pongs.getAt(i));
					eastMelds.push(pongs.getAt(i));
				}
				IntStack chows = eastTiles.getChows();
				for (int i = 0; i < chows.getSize(); i++)
				{
					eastMelds.push(chows.getAt(i));
					eastMelds.push(chows.getAt(i) + 1);
					eastMelds.push(chows.getAt(i) + 2);
				}
				phase = 26;
				setPendingSeat(1, eastMelds, eastKongs);
				if (kongs != null)
					kongs.reset();
				if (pongs != null)
					pongs.reset();
				if (chows != null)
					chows.reset();
				break;
			}
			case 2:
			{
				if (northMelds != null)
					northMelds.reset();
				if (northKongs != null)
					northKongs.reset();
				IntStack kongs = northTiles.getKongs();
				for (int i = 0; i < kongs.getSize(); i++)
				{
					northKongs.push(kongs.getAt(i));
				}
				IntStack pongs = northTiles.getPongs();
				for (int i = 0; i < pongs.getSize(); i++)
				{
					northMelds.push(pongs.getAt(i));
					northMelds.push(pongs.getAt(i));
					northMelds.push(pongs.getAt(i));
				}
				IntStack chows = northTiles.getChows();
				for (int i = 0; i < chows.getSize(); i++)
				{
					northMelds.push(chows.getAt(i));
					northMelds.push(chows.getAt(i) + 1);
					northMelds.push(chows.getAt(i) + 2);
				}
				phase = 26;
				setPendingSeat(2, northMelds, northKongs);
				if (kongs != null)
					kongs.reset();
				if (pongs != null)
					pongs.reset();
				if (chows != null)
					chows.reset();
				break;
			}
			case 3:
			{
				if (westMelds != null)
					westMelds.reset();
				if (westKongs != null)
					westKongs.reset();
				IntStack kongs = westTiles.getKongs();
				for (int i = 0; i < kongs.getSize(); i++)
				{
					westKongs.push(kongs.getAt(i));
				}
				IntStack pongs = westTiles.getPongs();
				for (int i = 0; i < pongs.getSize(); i++)
				{
					westMelds.push(pongs.getAt(i));
					westMelds.push(pongs.getAt(i));
					westMelds.push(pongs.getAt(i));
				}
				IntStack chows = westTiles.getChows();
				for (int i = 0; i < chows.getSize(); i++)
				{
					westMelds.push(chows.getAt(i));
					westMelds.push(chows.getAt(i) + 1);
					westMelds.push(chows.getAt(i) + 2);
				}
				phase = 26;
				setPendingSeat(3, westMelds, westKongs);
				if (kongs != null)
					kongs.reset();
				if (pongs != null)
					pongs.reset();
				if (chows != null)
					chows.reset();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Performs the action highlighted in phase 16: 0 chow, 1 pong, 2 kong, 3 hu, 4 pass. Melds go
	 * through applyMeld; hu goes to phase 20. A pass returns to the discarder's order or, when the
	 * offer came from the player's own draw, to choosing a discard. It always ends with the menu
	 * back on pass.
	 */
	private void selectAction()
	{
		if (actionStage == 0)
		{
			activeSeat = 0;
			actionType = 4;
			// One possible run (three non-zero entries) melds at once; two or three runs first
			// open the chow choice. The chow is counted in pongCounts[0], which counts every
			// three-tile meld for the layout.
			if (countNonZero(chowOptions) != 6 && countNonZero(chowOptions) != 9)
			{
				handTiles.addTile(discardedTile);
				handTiles.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
				for (int i = 0; i < 3; i++)
				{
					meldTiles[i] = chowOptions[i];
				}
				pongCounts[0]++;
				applyMeld(actionType);
			}
			else
			{
				chowChoice = 0;
				phase = 19;
			}
		}
		else if (actionStage == 1)
		{
			activeSeat = 0;
			actionType = 3;
			pongCounts[0]++;
			handTiles.pong(discardedTile);
			for (int i = 0; i < 3; i++)
			{
				meldTiles[i] = discardedTile;
			}
			applyMeld(actionType);
		}
		else if (actionStage == 2)
		{
			activeSeat = 0;
			actionType = 2;
			// Three kong sources: a concealed kong from the hand, adding the drawn tile to an
			// exposed pong, or claiming the discard.
			if (concealedKongPending && concealedKongs != null && countNonZero(concealedKongs) > 0)
			{
				handTiles.concealedKong(concealedKongs[0]);
				concealedKongs[0] = 0;
				concealedKongs[1] = 0;
				concealedKongs[2] = 0;
				concealedKongPending = false;
				kongCounts[0]++;
			}
			else if (kongPending)
			{
				handTiles.minKong(drawnTile, kongPending);
				kongPending = false;
			}
			else
			{
				kongCounts[0]++;
				handTiles.minKong(discardedTile, kongPending);
			}
			applyMeld(actionType);
		}
		else if (actionStage == 3)
		{
			activeSeat = 0;
			// If the offer was a self-drawn win, winningTile already equals drawnTile; otherwise
			// the discard completes the hand.
			if (winningTile != drawnTile)
			{
				winningTile = discardedTile;
			}
			phase = 20;
			actionStage = 4;
		}
		else if (actionStage == 4)
		{
			discarderSeat = -1;
			claimPending = true;
			claimPending = false;
			// A discard offer: turnSeat becomes the discarder, so phase 12's startTurn moves on to
			// the seat after it.
			if (pendingAction != 0)
			{
				turnSeat = pendingAction;
				phase = 12;
			}
			else if (pendingAction == 0)
			{
				cursorX = 228;
				// For a concealed kong offer the drawn tile was already added before the kong
				// search, so it must not be appended twice.
				if (!concealedKongPending)
				{
					selectedIndex = drawnIndex = handTiles.getCount();
					handTiles.addTile(drawnTile);
				}
				else if (concealedKongPending)
				{
					concealedKongPending = false;
				}
				phase = 13;
				playerTurn = true;
			}
		}
		actionStage = 4;
	}

	/**
	 * Draws the pause menu, one framed row per GameStrings.menuPause entry, with the row at
	 * menuIndex in highlight colours.
	 */
	private void drawMainMenu(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0xff00);
		if (soundOn)
		{
			soundLabel = " 开";
		}
		else
		{
			soundLabel = " 关";
		}
		titleScreen.drawBackground(g);
		int menuPicWidth = MenuScreen.txtBackImage.getWidth();
		int menuPicHeight = MenuScreen.txtBackImage.getHeight() / 2;
		int startX = 240 - menuPicWidth >> 1;
		for (int i = 0; i < GameStrings.menuPause.length; i++)
		{
			MenuScreen.drawFrame(g, startX, menuTop + i * (menuPicHeight + MenuScreen.initialCount), false, 8, 2);
			g.setClip(startX, menuTop + i * (menuPicHeight + MenuScreen.initialCount), menuPicWidth, menuPicHeight);
			if (i == -2)
			{
				if (i == menuIndex)
					MenuScreen.drawShadowText(g, GameStrings.menuPause[i] + " " + soundLabel, 120, menuTop + i
							* (menuPicHeight + MenuScreen.initialCount) + MenuScreen.textOffsetY, 0xfff000, 0x5f0000, true);
				else
					MenuScreen.drawShadowText(g, GameStrings.menuPause[i] + " " + soundLabel, 120, menuTop + i
							* (menuPicHeight + MenuScreen.initialCount) + MenuScreen.textOffsetY, 0xffffff, 0, true);
			}
			else if (i == menuIndex)
				MenuScreen.drawShadowText(g, GameStrings.menuPause[i], 120, menuTop + i
						* (menuPicHeight + MenuScreen.initialCount) + MenuScreen.textOffsetY, 0xfff000, 0x5f0000, true);
			else
				MenuScreen.drawShadowText(g, GameStrings.menuPause[i], 120, menuTop + i
						* (menuPicHeight + MenuScreen.initialCount) + MenuScreen.textOffsetY, 0xffffff, 0, true);
		}
		MenuScreen.drawSoftKeys(g, true, true);
	}

	/**
	 * Draws the round result: the fan list scrolling upward inside a bubble, ending in the total
	 * from the last fanScores entry, then the winner's melds at the top and hand below with the
	 * winning tile 5 px apart. The winner's name and, for a win on a discard, the discarder are
	 * written as labels.
	 */
	private void drawResultList(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.setFont(Fonts.font);
		int boxHeight = Fonts.fontHeight * 6 - 27;
		int boxY = 320 - (MenuScreen.downImages[1].getHeight() << 1) - boxHeight - 10;
		int textY = boxY + boxHeight - 10;
		MenuScreen.drawBubble(g, 40, boxY, 160, boxHeight);
		g.setClip(40, boxY, 160, boxHeight - 8);
		if (fanNames != null && fanNames.size() > 0)
		{
			for (int i = 0; i < fanNames.size(); i++)
			{
				g.drawString(fanNames.elementAt(i).toString() + ":" + fanScores[i], 50, textY - resultScroll, Graphics.TOP | Graphics.LEFT);
				textY += Fonts.fontHeight;
			}
			if (fanNames.size() % 2 == 0)
			{
				g.drawString(GameStrings.totalLabel + fanScores[fanScores.length - 1], 120, textY - resultScroll, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				g.drawString(GameStrings.totalLabel + fanScores[fanScores.length - 1], 120, textY - resultScroll, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Wraps once the scroll has passed the box height plus one line per fan and one for the
		// total.
		if (++resultScroll > boxHeight + (fanNames.size() + 1) * Fonts.fontHeight)
		{
			resultScroll = 0;
		}
		g.setClip(0, 0, 240, 320);
		int nameIndex = 0;
		int handCount = 0;
		int meldCount = 0;
		int kongCount = 0;
		int cellWidth = MenuScreen.downImages[2].getWidth();
		int cellHeight = MenuScreen.downImages[2].getHeight();
		int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
		int faceHeight = MenuScreen.cardImages[0].getHeight();
		switch (activeSeat)
		{
		case 0:
		{
			// Seat names are stored in reverse seat order: east uses index 2, north 1 and west 0.
			nameIndex = 0;
			if (ownMelds != null)
			{
				meldCount = ownMelds.getSize();
			}
			if (ownKongs != null)
			{
				kongCount = ownKongs.getSize();
			}
			if (handTiles != null)
			{
				handCount = handTiles.getCount();
			}
			if (ownMelds != null && meldCount > 0)
			{
				for (int i = 0; i < meldCount; i++)
				{
					int suit = ownMelds.getAt(i) / 10;
					int rank = ownMelds.getAt(i) % 10;
					g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, 34, 0);
					g.setClip(0 + i * cellWidth + 1, 36, faceWidth, faceHeight);
					g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, 36, 0);
					g.setClip(0, 0, 240, 320);
				}
			}
			if (ownKongs != null && kongCount > 0)
			{
				int kongX = 0 + meldCount * cellWidth;
				for (int i = 0; i < kongCount; i++)
				{
					// On the result screen each kong shows all four tiles, four cells per kong
					// after the melds.
					for (int j = 0; j < 4; j++)
					{
						int suit = ownKongs.getAt(i) / 10;
						int rank = ownKongs.getAt(i) % 10;
						g.drawImage(MenuScreen.downImages[2], kongX + (i << 2) * cellWidth + j * cellWidth, 34, 0);
						g.setClip(kongX + (i << 2) * cellWidth + j * cellWidth + 1, 36, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], kongX + (i << 2) * cellWidth + j * cellWidth - rank * faceWidth + 1, 36, 0);
						g.setClip(0, 0, 240, 320);
					}
				}
			}
			for (int i = 0; i < handCount; i++)
			{
				int suit = handTiles.TileAt(i) / 10;
				int rank = handTiles.TileAt(i) % 10;
				g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, cellHeight + 34 + 5, 0);
				g.setClip(0 + i * cellWidth + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, cellHeight + 34 + 5 + 2, 0);
				g.setClip(0, 0, 240, 320);
			}
			int suit = winningTile / 10;
			int rank = winningTile % 10;
			g.drawImage(MenuScreen.downImages[2], 0 + handCount * cellWidth + 5, cellHeight + 34 + 5, 0);
			g.setClip(0 + handCount * cellWidth + 5 + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
			g.drawImage(MenuScreen.cardImages[suit], 0 + handCount * cellWidth - rank * faceWidth + 5 + 1, cellHeight + 34 + 5 + 2, 0);
			g.setClip(0, 0, 240, 320);
			break;
		}
		case 1:
		{
			nameIndex = 2;
			if (eastMelds != null)
			{
				meldCount = eastMelds.getSize();
			}
			if (eastKongs != null)
			{
				kongCount = eastKongs.getSize();
			}
			if (eastTiles != null)
			{
				handCount = eastTiles.getCount();
			}
			if (eastMelds != null && meldCount > 0)
			{
				for (int i = 0; i < meldCount; i++)
				{
					int suit = eastMelds.getAt(i) / 10;
					int rank = eastMelds.getAt(i) % 10;
					g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, 34, 0);
					g.setClip(0 + i * cellWidth + 1, 36, faceWidth, faceHeight);
					g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, 36, 0);
					g.setClip(0, 0, 240, 320);
				}
			}
			if (eastKongs != null && kongCount > 0)
			{
				int kongX = 0 + meldCount * cellWidth;
				for (int i = 0; i < kongCount; i++)
				{
					for (int j = 0; j < 4; j++)
					{
						int suit = eastKongs.getAt(i) / 10;
						int rank = eastKongs.getAt(i) % 10;
						g.drawImage(MenuScreen.downImages[2], kongX + (i << 2) * cellWidth + j * cellWidth, 34, 0);
						g.setClip(kongX + (i << 2) * cellWidth + j * cellWidth + 1, 36, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], kongX + (i << 2) * cellWidth + j * cellWidth - rank * faceWidth + 1, 36, 0);
						g.setClip(0, 0, 240, 320);
					}
				}
			}
			for (int i = 0; i < handCount; i++)
			{
				int suit = eastTiles.TileAt(i) / 10;
				int rank = eastTiles.TileAt(i) % 10;
				g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, cellHeight + 34 + 5, 0);
				g.setClip(0 + i * cellWidth + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, cellHeight + 34 + 5 + 2, 0);
				g.setClip(0, 0, 240, 320);
			}
			int suit = winningTile / 10;
			int rank = winningTile % 10;
			g.drawImage(MenuScreen.downImages[2], 0 + handCount * cellWidth + 5, cellHeight + 34 + 5, 0);
			g.setClip(0 + handCount * cellWidth + 5 + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
			g.drawImage(MenuScreen.cardImages[suit], 0 + handCount * cellWidth - rank * faceWidth + 5 + 1, cellHeight + 34 + 5 + 2, 0);
			g.setClip(0, 0, 240, 320);
			break;
		}
		case 2:
		{
			if (northMelds != null)
			{
				meldCount = northMelds.getSize();
			}
			if (northKongs != null)
			{
				kongCount = northKongs.getSize();
			}
			if (northTiles != null)
			{
				handCount = northTiles.getCount();
			}
			nameIndex = 1;
			if (northMelds != null && meldCount > 0)
			{
				for (int i = 0; i < meldCount; i++)
				{
					int suit = northMelds.getAt(i) / 10;
					int rank = northMelds.getAt(i) % 10;
					g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, 34, 0);
					g.setClip(0 + i * cellWidth + 1, 36, faceWidth, faceHeight);
					g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, 36, 0);
					g.setClip(0, 0, 240, 320);
				}
			}
			if (northKongs != null && kongCount > 0)
			{
				int kongX = 0 + meldCount * cellWidth;
				for (int i = 0; i < kongCount; i++)
				{
					for (int j = 0; j < 4; j++)
					{
						int suit = northKongs.getAt(i) / 10;
						int rank = northKongs.getAt(i) % 10;
						g.drawImage(MenuScreen.downImages[2], kongX + (i << 2) * cellWidth + j * cellWidth, 34, 0);
						g.setClip(kongX + (i << 2) * cellWidth + j * cellWidth + 1, 36, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], kongX + (i << 2) * cellWidth + j * cellWidth - rank * faceWidth + 1, 36, 0);
						g.setClip(0, 0, 240, 320);
					}
				}
			}
			for (int i = 0; i < handCount; i++)
			{
				int suit = northTiles.TileAt(i) / 10;
				int rank = northTiles.TileAt(i) % 10;
				g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, cellHeight + 34 + 5, 0);
				g.setClip(0 + i * cellWidth + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, cellHeight + 34 + 5 + 2, 0);
				g.setClip(0, 0, 240, 320);
			}
			int suit = winningTile / 10;
			int rank = winningTile % 10;
			g.drawImage(MenuScreen.downImages[2], 0 + handCount * cellWidth + 5, cellHeight + 34 + 5, 0);
			g.setClip(0 + handCount * cellWidth + 5 + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
			g.drawImage(MenuScreen.cardImages[suit], 0 + handCount * cellWidth - rank * faceWidth + 5 + 1, cellHeight + 34 + 5 + 2, 0);
			g.setClip(0, 0, 240, 320);
			break;
		}
		case 3:
		{
			if (westMelds != null)
			{
				meldCount = westMelds.getSize();
			}
			if (westKongs != null)
			{
				kongCount = westKongs.getSize();
			}
			if (westTiles != null)
			{
				handCount = westTiles.getCount();
			}
			nameIndex = 0;
			if (westMelds != null && meldCount > 0)
			{
				for (int i = 0; i < meldCount; i++)
				{
					int suit = westMelds.getAt(i) / 10;
					int rank = westMelds.getAt(i) % 10;
					g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, 34, 0);
					g.setClip(0 + i * cellWidth + 1, 36, faceWidth, faceHeight);
					g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, 36, 0);
					g.setClip(0, 0, 240, 320);
				}
			}
			if (westKongs != null && kongCount > 0)
			{
				int kongX = 0 + meldCount * cellWidth;
				for (int i = 0; i < kongCount; i++)
				{
					for (int j = 0; j < 4; j++)
					{
						int suit = westKongs.getAt(i) / 10;
						int rank = westKongs.getAt(i) % 10;
						g.drawImage(MenuScreen.downImages[2], kongX + (i << 2) * cellWidth + j * cellWidth, 34, 0);
						g.setClip(kongX + (i << 2) * cellWidth + j * cellWidth + 1, 36, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], kongX + (i << 2) * cellWidth + j * cellWidth - rank * faceWidth + 1, 36, 0);
						g.setClip(0, 0, 240, 320);
					}
				}
			}
			for (int i = 0; i < handCount; i++)
			{
				int suit = westTiles.TileAt(i) / 10;
				int rank = westTiles.TileAt(i) % 10;
				g.drawImage(MenuScreen.downImages[2], 0 + i * cellWidth, cellHeight + 34 + 5, 0);
				g.setClip(0 + i * cellWidth + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
				g.drawImage(MenuScreen.cardImages[suit], 0 + i * cellWidth - rank * faceWidth + 1, cellHeight + 34 + 5 + 2, 0);
				g.setClip(0, 0, 240, 320);
			}
			int suit = winningTile / 10;
			int rank = winningTile % 10;
			g.drawImage(MenuScreen.downImages[2], 0 + handCount * cellWidth + 5, cellHeight + 34 + 5, 0);
			g.setClip(0 + handCount * cellWidth + 5 + 1, cellHeight + 34 + 5 + 2, faceWidth, faceHeight);
			g.drawImage(MenuScreen.cardImages[suit], 0 + handCount * cellWidth - rank * faceWidth + 5 + 1, cellHeight + 34 + 5 + 2, 0);
			g.setClip(0, 0, 240, 320);
			break;
		}
		default:
			break;
		}
		g.setColor(0xffffff);
		g.setFont(Fonts.font);
		int labelY = 30 - Fonts.fontHeight >> 1;
		labelY += 3;
		if (activeSeat != 0)
			MenuScreen.drawLeftText(g, GameStrings.seatNames[nameIndex] + " 胡", 15, labelY, 0, 0xffffff, 1, (byte) 1, false);
		else
			MenuScreen.drawLeftText(g, GameStrings.playerLabel + " 胡", 15, labelY, 0, 0xffffff, 1, (byte) 1, false);
		// 3 - seat gives the same name order as above: seat 1 gives 2, seat 2 gives 1 and seat 3
		// gives 0.
		if (discarderSeat != -1 && discarderSeat != 0)
		{
			g.drawString(GameStrings.seatNames[3 - discarderSeat] + "点炮", 15, labelY, Graphics.TOP | Graphics.LEFT);
		}
		else if (discarderSeat == 0)
		{
			g.drawString(GameStrings.playerLabel + "点炮", 15, labelY, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xff00);
		MenuScreen.drawSoftKeys(g, true, false);
	}

	/** Checks whether any seat can claim the tile discarded by fromSeat: hu, then kong, then pong, then chow. */
	private boolean checkClaims(int fromSeat, int tile)
	{
		highlightTile = tile;
		actionType = -1;
		// Each scan visits the three seats after fromSeat in turn order; fromSeat 1 checks 2, 3,
		// then 0. The priority order is hu, kong, pong, then chow. Of the computer players, the
		// first that can win takes the hu.
		huLoop:
		for (int seat = fromSeat; nextSeat(seat) != fromSeat; seat = nextSeat(seat))
		{
			switch (nextSeat(seat))
			{
			case 0:
				System.out.print("checkHu-case 0:--canHu");
				huOption = false;
				chowOption = false;
				pongOption = false;
				kongOption = false;
				// The player's win opens the menu along with any kong and pong on the same tile;
				// chow is added only when the tile came from seat 3, the seat just before the
				// player.
				if ((huResult = HandChecker.analyzeWin(handTiles, tile, false, false, false, 1, 1)).getSize() > 0)
				{
					loadScores(huResult);
					pendingAction = fromSeat;
					discarderSeat = fromSeat;
					huOption = true;
					if (HandChecker.canKong(handTiles, tile, false))
					{
						kongOption = true;
						kongPending = false;
					}
					if (HandChecker.canPong(handTiles, tile))
					{
						pongOption = true;
					}
					if (fromSeat == 3)
					{
						if (chowOptions != null)
						{
							chowOptions = null;
						}
						int[] options;
						if ((options = HandChecker.checkChow(handTiles, tile)) != null && countNonZero(options) > 0)
						{
							chowOptions = options;
							chowOption = true;
						}
					}
					clearBytes(actionOptions);
					if (chowOption)
					{
						actionOptions[0] = 1;
					}
					if (pongOption)
					{
						actionOptions[1] = 1;
					}
					if (kongOption)
					{
						actionOptions[2] = 1;
					}
					if (huOption)
					{
						actionOptions[3] = 1;
					}
					actionOptions[4] = 1;
					// Stopping here skips computer seats later in the order. Phase is tested
					// before actionType below, so this menu also wins over a computer hu found
					// earlier in the scan.
					phase = 16;
					break huLoop;
				}
				break;
			case 1:
				System.out.print("checkHu-case 1:--canHu");
				// The actionType test keeps the first computer winner in turn order and ignores
				// later ones.
				if (actionType != 1 && (huResult = HandChecker.analyzeWin(eastTiles, tile, false, false, false, 1, 1)).getSize() > 0)
				{
					loadScores(huResult);
					actionType = 1;
					activeSeat = 1;
					winningTile = tile;
				}
				break;
			case 2:
				System.out.print("checkHu-case 2:--canHu");
				if (actionType != 1 && (huResult = HandChecker.analyzeWin(northTiles, tile, false, false, false, 1, 1)).getSize() > 0)
				{
					loadScores(huResult);
					actionType = 1;
					activeSeat = 2;
					winningTile = tile;
				}
				break;
			case 3:
				System.out.print("checkHu-case 3:--canHu");
				if (actionType != 1 && (huResult = HandChecker.analyzeWin(westTiles, tile, false, false, false, 1, 1)).getSize() > 0)
				{
					loadScores(huResult);
					activeSeat = 3;
					actionType = 1;
					winningTile = tile;
				}
				break;
			default:
				break;
			}
		}
		if (phase == 16)
		{
			return true;
		}
		if (actionType == 1)
		{
			discarderSeat = fromSeat;
			phase = 20;
			return true;
		}
		actionType = -1;
		activeSeat = -1;
		kongLoop:
		for (int seat = fromSeat; nextSeat(seat) != fromSeat; seat = nextSeat(seat))
		{
			switch (nextSeat(seat))
			{
			case 0:
				huOption = false;
				chowOption = false;
				pongOption = false;
				kongOption = false;
				// The player is offered a kong only through the menu, with kongPending cleared so
				// selectAction takes the claimed discard.
				if (HandChecker.canKong(handTiles, tile, false))
				{
					pendingAction = fromSeat;
					kongOption = true;
					kongPending = false;
					if (HandChecker.canPong(handTiles, tile))
					{
						pongOption = true;
					}
					if (fromSeat == 3)
					{
						if (chowOptions != null)
						{
							chowOptions = null;
						}
						int[] options;
						if ((options = HandChecker.checkChow(handTiles, tile)) != null && countNonZero(options) > 0)
						{
							chowOptions = options;
							chowOption = true;
						}
					}
					clearBytes(actionOptions);
					if (chowOption)
					{
						actionOptions[0] = 1;
					}
					if (pongOption)
					{
						actionOptions[1] = 1;
					}
					if (kongOption)
					{
						actionOptions[2] = 1;
					}
					if (huOption)
					{
						actionOptions[3] = 1;
					}
					actionOptions[4] = 1;
					phase = 16;
					break kongLoop;
				}
				break;
			case 1:
				// Computer kongs are applied to the hand as soon as they are found, updating the
				// pile and kong marker as in startTurn.
				if (HandChecker.canKong(eastTiles, tile, false))
				{
					actionType = 2;
					activeSeat = 1;
					eastTiles.minKong(tile, false);
					eastHandCount--;
					kongMarkers[0] = 5 - eastHandCount;
				}
				break;
			case 2:
				if (HandChecker.canKong(northTiles, tile, false))
				{
					actionType = 2;
					activeSeat = 2;
					// North's row counts kongs instead of losing a pile image.
					kongCounts[1]++;
					northTiles.minKong(tile, false);
				}
				break;
			case 3:
				if (HandChecker.canKong(westTiles, tile, false))
				{
					actionType = 2;
					activeSeat = 3;
					westTiles.minKong(tile, false);
					westHandCount--;
					kongMarkers[1] = 5 - westHandCount;
				}
				break;
			default:
				break;
			}
		}
		if (phase == 16)
		{
			return true;
		}
		if (actionType == 2)
		{
			return true;
		}
		actionType = -1;
		activeSeat = -1;
		pongLoop:
		for (int seat = fromSeat; nextSeat(seat) != fromSeat; seat = nextSeat(seat))
		{
			switch (nextSeat(seat))
			{
			case 0:
				huOption = false;
				chowOption = false;
				pongOption = false;
				kongOption = false;
				// A pong offer may also include a chow when the discard came from seat 3.
				if (HandChecker.canPong(handTiles, tile))
				{
					pendingAction = fromSeat;
					pongOption = true;
					if (fromSeat == 3)
					{
						if (chowOptions != null)
						{
							chowOptions = null;
						}
						int[] options;
						if ((options = HandChecker.checkChow(handTiles, tile)) != null && countNonZero(options) > 0)
						{
							chowOptions = options;
							chowOption = true;
						}
					}
					clearBytes(actionOptions);
					if (chowOption)
					{
						actionOptions[0] = 1;
					}
					if (pongOption)
					{
						actionOptions[1] = 1;
					}
					if (kongOption)
					{
						actionOptions[2] = 1;
					}
					if (huOption)
					{
						actionOptions[3] = 1;
					}
					actionOptions[4] = 1;
					phase = 16;
					break pongLoop;
				}
				break;
			case 1:
				// The computer pong is taken at once, and meldTiles is filled for the meld box.
				if (HandChecker.canPong(eastTiles, tile))
				{
					actionType = 3;
					activeSeat = 1;
					eastTiles.pong(tile);
					for (int i = 0; i < 3; i++)
					{
						meldTiles[i] = tile;
					}
				}
				break;
			case 2:
				if (HandChecker.canPong(northTiles, tile))
				{
					actionType = 3;
					activeSeat = 2;
					northTiles.pong(tile);
					for (int i = 0; i < 3; i++)
					{
						meldTiles[i] = tile;
					}
				}
				break;
			case 3:
				if (HandChecker.canPong(westTiles, tile))
				{
					actionType = 3;
					activeSeat = 3;
					westTiles.pong(tile);
					for (int i = 0; i < 3; i++)
					{
						meldTiles[i] = tile;
					}
				}
				break;
			default:
				break;
			}
		}
		if (phase == 16)
		{
			return true;
		}
		if (actionType == 3)
		{
			return true;
		}
		// only the next seat may chow
		int chowSeat = nextSeat(fromSeat);
		activeSeat = -1;
		if (chowOptions != null)
		{
			chowOptions = null;
		}
		switch (chowSeat)
		{
		case 0:
		{
			huOption = false;
			chowOption = false;
			pongOption = false;
			kongOption = false;
			if (chowOptions != null)
			{
				chowOptions = null;
			}
			int[] options;
			if ((options = HandChecker.checkChow(handTiles, tile)) != null && countNonZero(options) > 0)
			{
				// Chow offers to the player only come from seat 3, so a pass resumes play after
				// seat 3.
				pendingAction = 3;
				chowOptions = options;
				chowOption = true;
				clearBytes(actionOptions);
				if (chowOption)
				{
					actionOptions[0] = 1;
				}
				if (pongOption)
				{
					actionOptions[1] = 1;
				}
				if (kongOption)
				{
					actionOptions[2] = 1;
				}
				if (huOption)
				{
					actionOptions[3] = 1;
				}
				actionOptions[4] = 1;
				actionStage = 4;
				phase = 16;
			}
			break;
		}
		case 1:
		{
			int[] options;
			if ((options = HandChecker.checkChow(eastTiles, tile)) != null && countNonZero(options) > 0)
			{
				chowOptions = options;
				actionType = 4;
				activeSeat = 1;
				eastTiles.addTile(tile);
				// The claimed tile is added to the hand before the run is removed as a chow.
				eastTiles.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
				for (int i = 0; i < 3; i++)
				{
					meldTiles[i] = chowOptions[i];
				}
			}
			break;
		}
		case 2:
		{
			int[] options;
			if ((options = HandChecker.checkChow(northTiles, tile)) != null && countNonZero(options) > 0)
			{
				chowOptions = options;
				actionType = 4;
				activeSeat = 2;
				northTiles.addTile(tile);
				northTiles.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
				for (int i = 0; i < 3; i++)
				{
					meldTiles[i] = chowOptions[i];
				}
			}
			break;
		}
		case 3:
		{
			int[] options;
			if ((options = HandChecker.checkChow(westTiles, tile)) != null && countNonZero(options) > 0)
			{
				chowOptions = options;
				actionType = 4;
				activeSeat = 3;
				westTiles.addTile(tile);
				westTiles.chow(chowOptions[0], chowOptions[1], chowOptions[2]);
				for (int i = 0; i < 3; i++)
				{
					meldTiles[i] = chowOptions[i];
				}
			}
			break;
		}
		default:
			break;
		}
		if (phase == 16)
		{
			return true;
		}
		if (actionType == 4)
		{
			return true;
		}
		return false;
	}

	private static void clearBytes(byte[] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			data[i] = 0;
		}
	}

	/**
	 * Stores the discard for the seat on turn and marks it fresh so paint shows it raised for
	 * animLength frames.
	 */
	private void recordDiscard(int tile)
	{
		if (turnSeat == 0)
		{
			ownDiscards.addTile(tile);
			ownDiscardSuit = tile / 10;
			ownDiscardRank = tile % 10;
			ownDiscardFresh = true;
			return;
		}
		if (turnSeat == 1)
		{
			eastDiscards.addTile(tile);
			eastDiscardSuit = tile / 10;
			eastDiscardRank = tile % 10;
			eastDiscardFresh = true;
			return;
		}
		if (turnSeat == 2)
		{
			northDiscards.addTile(tile);
			northDiscardSuit = tile / 10;
			northDiscardRank = tile % 10;
			northDiscardFresh = true;
			return;
		}
		if (turnSeat == 3)
		{
			westDiscards.addTile(tile);
			westDiscardSuit = tile / 10;
			westDiscardRank = tile % 10;
			westDiscardFresh = true;
		}
	}

	/**
	 * After a claim, sets the discarder's slot (lastAction) to suit 4 and rank 0 so paint shows
	 * the flash image instead of the taken tile, then pauses 300 ms on the paint thread.
	 */
	private void resetSeatTile()
	{
		int seat = lastAction;
		if (seat == 3)
		{
			westDiscardRank = 0;
			westDiscardSuit = 4;
		}
		else if (seat == 0)
		{
			ownDiscardRank = 0;
			ownDiscardSuit = 4;
		}
		else if (seat == 1)
		{
			eastDiscardRank = 0;
			eastDiscardSuit = 4;
		}
		else if (seat == 2)
		{
			northDiscardRank = 0;
			northDiscardSuit = 4;
		}
		sleepMillis(300L);
	}

	/**
	 * Phase 27: the claiming opponent plays reaction sequence 3 or 4, picked at random each frame,
	 * raises its figure, and says reply 0 for a chow or 1 for a matching meld. The player's own
	 * melds skip straight to the end. At 30 ticks a kong sends the claimant back to draw a
	 * replacement; a pong or chow clears the taken discard and the claimant must discard.
	 */
	private void drawMeldAnim(Graphics g)
	{
		int roll = Math.abs(rnd.nextInt() % 2);
		switch (pendingSeat)
		{
		case 1:
			rightFigure.setSequence(roll == 0 ? 4 : 3);
			break;
		case 2:
			middleFigure.setSequence(roll == 0 ? 4 : 3);
			break;
		case 3:
			leftFigure.setSequence(roll == 0 ? 4 : 3);
			break;
		default:
			break;
		}
		if (pendingSeat > 0)
		{
			if (meldTiles[0] != meldTiles[1])
			{
				drawSeatMessage(0, pendingSeat, g);
			}
			else
			{
				drawSeatMessage(1, pendingSeat, g);
			}
			figureLift[pendingSeat - 1] = 10;
			tickCount++;
		}
		else
		{
			// The player has no figure, so the animation ends on its first frame.
			tickCount = tickLimit << 1;
		}
		if (tickCount >= tickLimit << 1)
		{
			switch (actionType)
			{
			case 2:
				if (claimPending)
				{
					claimPending = false;
				}
				else
				{
					resetSeatTile();
				}
				// Stepping turnSeat back one seat makes phase 12's startTurn land on the kong's
				// owner again: owner 2 gives 1, then 2.
				turnSeat = turnSeat > 0 ? turnSeat - 1 : 3;
				phase = 12;
				break;
			case 3:
				resetSeatTile();
				awaitDiscard();
				break;
			case 4:
				resetSeatTile();
				awaitDiscard();
				break;
			default:
				break;
			}
			switch (pendingSeat)
			{
			case 1:
				rightFigure.setSequence(0);
				break;
			case 2:
				middleFigure.setSequence(0);
				break;
			case 3:
				leftFigure.setSequence(0);
				break;
			default:
				break;
			}
			for (int i = 0; i < 3; i++)
			{
				meldTiles[i] = 0;
			}
			if (pendingSeat > 0)
			{
				figureLift[pendingSeat - 1] = 0;
			}
			tickCount = 0;
			pendingSeat = -1;
			pendingLeft = null;
			pendingRight = null;
			previousSeat = -1;
		}
	}

	/**
	 * Phase 26: shows the seat's newest meld in a box, or its newest kong when the meld list has
	 * not grown. After tickLimit frames it records the shown counts and moves to phase 27.
	 * tickCount is not reset here, so the animation continues from 15 toward 30.
	 */
	private void drawMeldBox(Graphics g, int seat, IntStack melds, IntStack kongs)
	{
		int kongCount = 0;
		if (melds != null && melds.getSize() > 0 || kongs != null && kongs.getSize() > 0)
		{
			int meldCount = melds.getSize();
			if (kongs != null && kongs.getSize() > 0)
			{
				kongCount = kongs.getSize();
			}
			switch (seat)
			{
			case 0:
			{
				int cardWidth = MenuScreen.chuCardImages[1].getWidth();
				int cardHeight = MenuScreen.chuCardImages[1].getHeight();
				int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
				int faceHeight = MenuScreen.cardImages[0].getHeight();
				if (meldCount > shownMeldCounts[0])
				{
					int startX = 240 - cardWidth * 3 >> 1;
					int startY = 320 - MenuScreen.downImages[1].getHeight() * 3;
					MenuScreen.drawRoundBox(g, startX - 5, startY - 5, cardWidth * 3 + 10, cardHeight + 10);
					for (int i = 0; i < 3; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], startX + i * cardWidth, startY, 0);
						int suit = meldTiles[i] / 10;
						int rank = meldTiles[i] % 10;
						int faceX = startX + tileInsetX;
						int faceY = startY + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
					break;
				}
				if (kongCount > shownKongCounts[0])
				{
					int startX = 240 - (cardWidth << 2) >> 1;
					int startY = 320 - MenuScreen.downImages[1].getHeight() * 3;
					MenuScreen.drawRoundBox(g, startX - 5, startY - 5, (cardWidth << 2) + 10, cardHeight + 10);
					for (int i = 0; i < 4; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], startX + i * cardWidth, startY, 0);
						// The entry at the shown count is the first kong not yet shown.
						int suit = kongs.getAt(shownKongCounts[seat]) / 10;
						int rank = kongs.getAt(shownKongCounts[seat]) % 10;
						int faceX = startX + tileInsetX;
						int faceY = startY + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
				}
				break;
			}
			case 1:
			{
				int cardWidth = MenuScreen.chuCardImages[1].getWidth();
				int cardHeight = MenuScreen.chuCardImages[1].getHeight();
				int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
				int faceHeight = MenuScreen.cardImages[0].getHeight();
				if (meldCount > shownMeldCounts[1])
				{
					int boxX = meldBoxPositions[1][0] - 5;
					int boxY = meldBoxPositions[1][1] - 5;
					int boxWidth = cardWidth * 3 + 10;
					int boxHeight = cardHeight + 10;
					MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
					drawBlinkIcon(g, boxX + cardWidth * 3, boxY + boxHeight);
					for (int i = 0; i < 3; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], meldBoxPositions[1][0] + i * cardWidth, meldBoxPositions[1][1], 0);
						int suit = meldTiles[i] / 10;
						int rank = meldTiles[i] % 10;
						int faceX = meldBoxPositions[1][0] + tileInsetX;
						int faceY = meldBoxPositions[1][1] + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
					break;
				}
				if (kongCount > shownKongCounts[1])
				{
					// The east kong box grows one tile to the left so it stays on screen.
					int boxX = meldBoxPositions[1][0] - 5 - cardWidth;
					int boxY = meldBoxPositions[1][1] - 5;
					int boxWidth = (cardWidth << 2) + 10;
					int boxHeight = cardHeight + 10;
					MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
					drawBlinkIcon(g, boxX + (cardWidth << 2), boxY + boxHeight);
					for (int i = 0; i < 4; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], meldBoxPositions[1][0] + (i - 1) * cardWidth, meldBoxPositions[1][1], 0);
						int suit = kongs.getAt(shownKongCounts[seat]) / 10;
						int rank = kongs.getAt(shownKongCounts[seat]) % 10;
						int faceX = meldBoxPositions[1][0] + tileInsetX - cardWidth;
						int faceY = meldBoxPositions[1][1] + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
				}
				break;
			}
			case 2:
			{
				int cardWidth = MenuScreen.chuCardImages[1].getWidth();
				int cardHeight = MenuScreen.chuCardImages[1].getHeight();
				int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
				int faceHeight = MenuScreen.cardImages[0].getHeight();
				if (meldCount > shownMeldCounts[2])
				{
					int startX = 240 - cardWidth * 3 >> 1;
					int startY = 160 - cardHeight;
					int boxX = startX - 5;
					int boxY = startY - 5;
					int boxWidth = cardWidth * 3 + 10;
					int boxHeight = cardHeight + 10;
					MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
					drawBlinkIcon(g, 240 - MenuScreen.chooseImage.getWidth() >> 1, boxY + boxHeight);
					for (int i = 0; i < 3; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], startX + i * cardWidth, startY, 0);
						int suit = meldTiles[i] / 10;
						int rank = meldTiles[i] % 10;
						int faceX = startX + tileInsetX;
						int faceY = startY + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
					break;
				}
				if (kongCount > shownKongCounts[2])
				{
					int startX = 240 - (cardWidth << 2) >> 1;
					int startY = 160 - cardHeight;
					int boxX = startX - 5;
					int boxY = startY - 5;
					int boxWidth = (cardWidth << 2) + 10;
					int boxHeight = cardHeight + 10;
					MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
					drawBlinkIcon(g, 240 - MenuScreen.chooseImage.getWidth() >> 1, boxY + boxHeight);
					for (int i = 0; i < 4; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], startX + i * cardWidth, startY, 0);
						int suit = kongs.getAt(shownKongCounts[seat]) / 10;
						int rank = kongs.getAt(shownKongCounts[seat]) % 10;
						int faceX = startX + tileInsetX;
						int faceY = startY + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
				}
				break;
			}
			case 3:
			{
				int cardWidth = MenuScreen.chuCardImages[1].getWidth();
				int cardHeight = MenuScreen.chuCardImages[1].getHeight();
				int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
				int faceHeight = MenuScreen.cardImages[0].getHeight();
				if (meldCount > shownMeldCounts[3])
				{
					int boxX = meldBoxPositions[0][0] - 5;
					int boxY = meldBoxPositions[0][1] - 5;
					int boxWidth = cardWidth * 3 + 10;
					int boxHeight = cardHeight + 10;
					MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
					drawBlinkIcon(g, boxX + 10, boxY + boxHeight);
					for (int i = 0; i < 3; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], meldBoxPositions[0][0] + i * cardWidth, meldBoxPositions[0][1], 0);
						int suit = meldTiles[i] / 10;
						int rank = meldTiles[i] % 10;
						int faceX = meldBoxPositions[0][0] + tileInsetX;
						int faceY = meldBoxPositions[0][1] + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
					break;
				}
				if (kongCount > shownKongCounts[3])
				{
					int boxX = meldBoxPositions[0][0] - 5;
					int boxY = meldBoxPositions[0][1] - 5;
					int boxWidth = (cardWidth << 2) + 10;
					int boxHeight = cardHeight + 10;
					MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
					drawBlinkIcon(g, boxX + 10, boxY + boxHeight);
					for (int i = 0; i < 4; i++)
					{
						g.setClip(0, 0, 240, 320);
						g.drawImage(MenuScreen.chuCardImages[1], meldBoxPositions[0][0] + i * cardWidth, meldBoxPositions[0][1], 0);
						int suit = kongs.getAt(shownKongCounts[seat]) / 10;
						int rank = kongs.getAt(shownKongCounts[seat]) % 10;
						int faceX = meldBoxPositions[0][0] + tileInsetX;
						int faceY = meldBoxPositions[0][1] + tileInsetY;
						g.setClip(faceX + i * cardWidth, faceY, faceWidth, faceHeight);
						g.drawImage(MenuScreen.cardImages[suit], faceX - rank * faceWidth + i * cardWidth, faceY, 0);
					}
				}
				break;
			}
			default:
				break;
			}
			tickCount++;
			if (tickCount == tickLimit)
			{
				shownMeldCounts[seat] = meldCount;
				if (kongCount > 0)
				{
					shownKongCounts[seat] = kongCount;
				}
				phase = 27;
			}
		}
	}

	/**
	 * Updates the seat's hand count and stores the seat and its lists for drawMeldBox.
	 */
	private void setPendingSeat(int seat, IntStack melds, IntStack kongs)
	{
		switch (seat)
		{
		case 0:
			updateHandCount(0);
			pendingSeat = seat;
			pendingLeft = melds;
			pendingRight = kongs;
			return;
		case 1:
			updateHandCount(1);
			pendingSeat = seat;
			pendingLeft = melds;
			pendingRight = kongs;
			return;
		case 2:
			updateHandCount(2);
			pendingSeat = seat;
			pendingLeft = melds;
			pendingRight = kongs;
			return;
		case 3:
			updateHandCount(3);
			pendingSeat = seat;
			pendingLeft = melds;
			pendingRight = kongs;
			break;
		default:
			break;
		}
	}

	/**
	 * After a meld: the player's count is re-read and the hand sorted. East and west lose one pile
	 * image per pong or chow. North counts the meld in pongCounts[1], since its row draws exposed
	 * tiles. Kong counts are handled where the kong is made.
	 */
	private void updateHandCount(int seat)
	{
		switch (seat)
		{
		case 0:
			ownHandCount = handTiles.getCount();
			handTiles.sortTiles();
			return;
		case 1:
			if (actionType != 3 && actionType != 4)
			{
				break;
			}
			eastHandCount--;
			return;
		case 2:
			if (actionType != 3 && actionType != 4)
			{
				break;
			}
			pongCounts[1]++;
			return;
		case 3:
			if (actionType != 3 && actionType != 4)
			{
				break;
			}
			westHandCount--;
			break;
		default:
			break;
		}
	}

	/**
	 * Pauses the calling thread; an interrupt just ends the pause early.
	 */
	private static void sleepMillis(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
		}
	}

	/**
	 * Counts non-zero entries; null or empty gives 0. Used to read how many chow runs and
	 * concealed kongs were found.
	 */
	private static int countNonZero(int[] data)
	{
		int count = 0;
		if (data != null && data.length > 0)
		{
			for (int i = 0; i < data.length; i++)
			{
				if (data[i] != 0)
				{
					count++;
				}
			}
			return count;
		}
		return 0;
	}

	private void drawBackdrop(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		MenuScreen.drawFrame(g, 0, 0, false, 15, 2);
	}

	/**
	 * Draws the wall label and the tiles left at the top left.
	 */
	private static void drawHeader(Graphics g)
	{
		g.setColor(0xffffff);
		int startY = 30 - Fonts.fontHeight >> 1;
		int numStartX = 15 + Fonts.font.stringWidth(GameStrings.wallLabel) + 3;
		g.drawString(GameStrings.wallLabel, 15, startY, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(wallCount), numStartX, startY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Fills fanScores and fanNames from a win result. fanNames must exist: initGame and
	 * continueAfterRound create it, and resetMatch sets it to null.
	 */
	private static void loadScores(IntStack result)
	{
		fanScores = FanCalculator.fanWeights(result);
		if (fanNames != null)
		{
			fanNames.removeAllElements();
		}
		for (int i = 0; i < result.getSize(); i++)
		{
			fanNames.addElement(FanCalculator.fanName(result.getAt(i)));
		}
	}

	/**
	 * Renders one frame and, on the table screen, advances the game. The phases that resolve
	 * discards, start turns, settle money and finish animations all run from here. It is called
	 * every 40 ms from run() on the loop thread.
	 */
	public final void paint(Graphics g)
	{
		if (paused)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("按中心键或者数", 120, 160 - g.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
			g.drawString("字键5继续游戏", 120, 160, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		g.setFont(Fonts.font);
		g.setClip(0, 0, 240, 320);
		switch (screenId)
		{
		case 1:
			titleScreen.paint(g);
			return;
		case 2:
			if (introScreen != null)
			{
				introScreen.drawScreen(g);
				return;
			}
			break;
		case 3:
			progressScreen.draw(g);
			return;
		case 4:
		{
			drawBackground(g);
			if (GameProgress.currentLevel == 4)
			{
				// scrolling credits after the last level
				if (creditsY == 1000)
				{
					// First credits frame: start just below the screen.
					creditsY = 320;
				}
				messageIndex = 2;
				g.setColor(0xffffff);
				MenuScreen.drawCenteredText(g, GameStrings.resultMessages[messageIndex], MenuScreen.infoX, creditsY, 0, 0xffffff, 0, (byte) 3, false);
				// Moves up 3 px a frame until the text has left, with its height estimated as 18
				// px per 10 characters plus 30; the game then resets to the intro.
				if ((creditsY -= 3) <= -(18 * (GameStrings.resultMessages[messageIndex].length() / 10) + 30))
				{
					GameProgress.currentLevel = 0;
					GameProgress.gameState = 0;
					GameProgress.roundsLeft = 5;
					resetMatch(true);
					screenId = 2;
				}
				return;
			}
			if (GameProgress.gameState == 11)
			{
				int boxHeight = Fonts.fontHeight * 3;
				messageIndex = 1;
				drawNotice(g, GameStrings.resultMessages[messageIndex], 150, boxHeight);
				MenuScreen.drawSoftKeys(g, true, true);
				return;
			}
			// The pattern screen shows 14 tile backs and then the pattern's 14 faces, index 2
			// onward.
			for (int i = 2; i < fanPatterns[patternIndex].length; i++)
			{
				int startX = 240 - MenuScreen.downImages[1].getWidth() * 14 >> 1;
				int imgWidth = MenuScreen.downImages[1].getWidth();
				g.drawImage(MenuScreen.downImages[1], startX + (i - 2) * imgWidth, 10, 0);
				if (i == fanPatterns[patternIndex].length - 1)
				{
					g.setColor(0);
					g.drawLine(startX + MenuScreen.downImages[1].getWidth() * 14, 11, startX + MenuScreen.downImages[1].getWidth() * 14,
							10 + MenuScreen.downImages[1].getHeight() - 3);
				}
			}
			for (int i = 2; i < fanPatterns[patternIndex].length; i++)
			{
				int suit = Integer.parseInt(fanPatterns[patternIndex][i]) / 10;
				int rank = Integer.parseInt(fanPatterns[patternIndex][i]) % 10;
				int startX = (240 - MenuScreen.cardImages[suit].getWidth() / 10 * 14) / 2 + 1;
				int startY = 10 + tileInset;
				int faceWidth = MenuScreen.cardImages[suit].getWidth() / 10;
				g.setClip(startX + (i - 2) * faceWidth, startY, faceWidth, MenuScreen.cardImages[suit].getHeight());
				g.drawImage(MenuScreen.cardImages[suit], startX - rank * faceWidth + (i - 2) * faceWidth, startY, 0);
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(MenuScreen.bgImage, 0, bannerY, 0);
			MenuScreen.drawBubble(g, panelX, panelY, panelWidth, panelHeight);
			messageIndex = 0;
			MenuScreen.drawCenteredText(g, GameStrings.resultMessages[messageIndex], panelX + 5, panelY + Fonts.fontHeight, 0, 0xffffff, 1, (byte) 3,
					false);
			g.setColor(0xffffff);
			int nameLength = fanPatterns[patternIndex][0].indexOf(":") + 1;
			String fanName = fanPatterns[patternIndex][0].substring(0, nameLength);
			int digitWidth = MenuScreen.numImage.getWidth() / 10;
			int nameX = GameProgress.centerX(fanPatterns[patternIndex][0], digitWidth);
			int nameY = panelY + (Fonts.fontHeight << 2) + Fonts.fontHeight / 2;
			MenuScreen.drawShadowText(g, fanName, nameX, nameY, 0xfff000, 0x5f0000, false);
			// The two characters after the colon are the fan: for the first row nameLength is 5
			// and substring(5, 7) gives 24.
			int fanValue = Integer.parseInt(fanPatterns[patternIndex][0].substring(nameLength, nameLength + 2));
			int digitX = nameX + nameLength * Fonts.sampleCharWidth;
			int digitY = nameY - MenuScreen.numImage.getHeight() + Fonts.fontHeight;
			if (fanValue >= 10)
			{
				g.setClip(digitX, digitY, MenuScreen.numImage.getWidth() / 10, MenuScreen.numImage.getHeight());
				// Digit images are 16 px wide, so shifting left by digit<<4 shows one digit.
				g.drawImage(MenuScreen.numImage, digitX - (fanValue / 10 << 4), digitY, 0);
				g.setClip(digitX + 16, digitY, MenuScreen.numImage.getWidth() / 10, MenuScreen.numImage.getHeight());
				g.drawImage(MenuScreen.numImage, digitX + 16 - (fanValue % 10 << 4), digitY, 0);
			}
			g.setClip(nameX + nameLength * Fonts.sampleCharWidth + (digitWidth << 1), nameY, Fonts.sampleCharWidth, Fonts.fontHeight);
			g.drawString("番", nameX + nameLength * Fonts.sampleCharWidth + (digitWidth << 1), nameY, 0);
			g.setClip(0, 0, 240, 320);
			g.setColor(255, 255, 255);
			MenuScreen.drawSoftKeys(g, true, true);
			return;
		}
		case 5:
			return;
		case 6:
			// Phases that fill the screen with their own art skip the table drawing.
			if (phase != 11 && phase != 20 && phase != 21 && phase != 23 && phase != 25 && phase != 22)
			{
				drawBackground(g);
				drawTable(g);
				int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
				int faceHeight = MenuScreen.cardImages[0].getHeight();
				int boxWidth = MenuScreen.chuCardImages[0].getWidth() + 10;
				int boxHeight = MenuScreen.chuCardImages[0].getHeight() + 10;
				// own discard
				if (ownDiscardRank != -1)
				{
					// For animLength frames the discard is drawn large and raised in a box. After
					// that it is drawn small in its settled slot, or flashing once a claim has
					// marked its suit 4.
					if (ownDiscardFresh)
					{
						int cardX = 240 - MenuScreen.chuCardImages[0].getWidth() >> 1;
						int boxX = cardX - 5;
						int boxY = discardY[0][0] - 5;
						if (ownDiscardSuit < 4)
						{
							MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
							g.drawImage(MenuScreen.chuCardImages[0], cardX, discardY[0][0], 0);
							int faceX = (240 - faceWidth) / 2 + centerInsetX;
							int faceY = discardY[0][0] + raisedInsetY;
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[ownDiscardSuit], faceX - ownDiscardRank * faceWidth, faceY, 0);
						}
						if (animStep < animLength)
						{
							animStep++;
						}
						else
						{
							ownDiscardFresh = false;
							animStep = 0;
							discardHighlight = true;
						}
					}
					else
					{
						g.setClip(0, 0, 240, 320);
						if (ownDiscardSuit < 4)
						{
							int cardX = 240 - MenuScreen.chuCardImages[1].getWidth() >> 1;
							g.drawImage(MenuScreen.chuCardImages[1], cardX, discardY[0][1], 0);
						}
						int faceX = (240 - faceWidth) / 2 + centerInsetX;
						int faceY = discardY[0][1] + tileInsetY;
						if (ownDiscardSuit < 4)
						{
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[ownDiscardSuit], faceX - ownDiscardRank * faceWidth, faceY, 0);
						}
						else
						{
							int flashX0 = 240 - MenuScreen.flashImages[0].getWidth() >> 1;
							int flashX1 = 240 - MenuScreen.flashImages[1].getWidth() >> 1;
							if (blinkFrame < 4)
							{
								g.drawImage(MenuScreen.flashImages[0], flashX0, faceY, 0);
							}
							else
							{
								g.drawImage(MenuScreen.flashImages[1], flashX1, faceY, 0);
							}
						}
					}
					g.setClip(0, 0, 240, 320);
				}
				// east discard
				if (eastDiscardRank != -1)
				{
					if (eastDiscardFresh)
					{
						int boxX = discardX[1][0] - 5;
						int boxY = discardY[1][0] - 5;
						if (eastDiscardSuit < 4)
						{
							MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
							g.drawImage(MenuScreen.chuCardImages[0], discardX[1][0], discardY[1][0], 0);
							int faceX = discardX[1][0] + tileInsetX;
							int faceY = discardY[1][0] + raisedInsetY;
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[eastDiscardSuit], faceX - eastDiscardRank * faceWidth, faceY, 0);
						}
						// While a fresh east discard is shown, the previous settled one remains
						// visible below it.
						if (eastLastSuit != -1)
						{
							g.setClip(0, 0, 240, 320);
							if (eastLastSuit < 4)
							{
								g.drawImage(MenuScreen.chuCardImages[1], discardX[1][1], discardY[1][1], 0);
							}
							int faceX = discardX[1][1] + tileInsetX;
							int faceY = discardY[1][1] + tileInsetY;
							if (eastLastSuit < 4)
							{
								g.setClip(faceX, faceY, faceWidth, faceHeight);
								g.drawImage(MenuScreen.cardImages[eastLastSuit], faceX - eastLastRank * faceWidth, faceY, 0);
							}
							else if (blinkFrame < 4)
							{
								g.drawImage(MenuScreen.flashImages[0], faceX, faceY, 0);
							}
							else
							{
								g.drawImage(MenuScreen.flashImages[1], faceX + 5, faceY, 0);
							}
						}
						if (animStep < animLength)
						{
							animStep++;
						}
						else
						{
							eastDiscardFresh = false;
							animStep = 0;
							discardHighlight = true;
						}
					}
					else
					{
						g.setClip(0, 0, 240, 320);
						if (eastDiscardSuit < 4)
						{
							g.drawImage(MenuScreen.chuCardImages[1], discardX[1][1], discardY[1][1], 0);
						}
						int faceX = discardX[1][1] + tileInsetX;
						int faceY = discardY[1][1] + tileInsetY;
						if (eastDiscardSuit < 4)
						{
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[eastDiscardSuit], faceX - eastDiscardRank * faceWidth, faceY, 0);
							// Remembered as the previous discard for the next fresh one.
							eastLastSuit = eastDiscardSuit;
							eastLastRank = eastDiscardRank;
						}
						else if (blinkFrame < 4)
						{
							g.drawImage(MenuScreen.flashImages[0], faceX, faceY, 0);
						}
						else
						{
							g.drawImage(MenuScreen.flashImages[1], faceX + 5, faceY, 0);
						}
					}
					g.setClip(0, 0, 240, 320);
				}
				// north discard
				if (northDiscardRank != -1)
				{
					if (northDiscardFresh)
					{
						int cardX = 240 - MenuScreen.chuCardImages[0].getWidth() >> 1;
						int boxX = cardX - 5;
						int boxY = discardY[2][0] - 5;
						if (northDiscardSuit < 4)
						{
							MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
							g.drawImage(MenuScreen.chuCardImages[0], cardX, discardY[2][0], 0);
							int faceX = (240 - faceWidth) / 2 + centerInsetX;
							int faceY = discardY[2][0] + raisedInsetY;
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[northDiscardSuit], faceX - northDiscardRank * faceWidth, faceY, 0);
						}
						if (northLastSuit != -1)
						{
							g.setClip(0, 0, 240, 320);
							if (northLastSuit < 4)
							{
								int lastX = 240 - MenuScreen.chuCardImages[1].getWidth() >> 1;
								g.drawImage(MenuScreen.chuCardImages[1], lastX, discardY[2][1], 0);
							}
							int faceX = (240 - faceWidth) / 2 + centerInsetX;
							int faceY = discardY[2][1] + tileInsetY;
							if (northLastSuit < 4)
							{
								g.setClip(faceX, faceY, faceWidth, faceHeight);
								g.drawImage(MenuScreen.cardImages[northLastSuit], faceX - northLastRank * faceWidth, faceY, 0);
							}
							else
							{
								int flashX0 = 240 - MenuScreen.flashImages[0].getWidth() >> 1;
								int flashX1 = 240 - MenuScreen.flashImages[1].getWidth() >> 1;
								if (blinkFrame < 4)
								{
									g.drawImage(MenuScreen.flashImages[0], flashX0, faceY, 0);
								}
								else
								{
									g.drawImage(MenuScreen.flashImages[1], flashX1, faceY, 0);
								}
							}
						}
						if (animStep < animLength)
						{
							animStep++;
						}
						else
						{
							northDiscardFresh = false;
							animStep = 0;
							discardHighlight = true;
						}
					}
					else
					{
						g.setClip(0, 0, 240, 320);
						if (northDiscardSuit < 4)
						{
							int cardX = 240 - MenuScreen.chuCardImages[1].getWidth() >> 1;
							g.drawImage(MenuScreen.chuCardImages[1], cardX, discardY[2][1], 0);
						}
						int faceX = (240 - faceWidth) / 2 + centerInsetX;
						int faceY = discardY[2][1] + tileInsetY;
						if (northDiscardSuit < 4)
						{
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[northDiscardSuit], faceX - northDiscardRank * faceWidth, faceY, 0);
							northLastSuit = northDiscardSuit;
							northLastRank = northDiscardRank;
						}
						else
						{
							int flashX0 = 240 - MenuScreen.flashImages[0].getWidth() >> 1;
							int flashX1 = 240 - MenuScreen.flashImages[1].getWidth() >> 1;
							if (blinkFrame < 4)
							{
								g.drawImage(MenuScreen.flashImages[0], flashX0, faceY, 0);
							}
							else
							{
								g.drawImage(MenuScreen.flashImages[1], flashX1, faceY, 0);
							}
						}
					}
					g.setClip(0, 0, 240, 320);
				}
				// west discard
				if (westDiscardRank != -1)
				{
					if (westDiscardFresh)
					{
						int boxX = discardX[3][0] - 5;
						int boxY = discardY[3][0] - 5;
						if (westDiscardSuit < 4)
						{
							MenuScreen.drawRoundBox(g, boxX, boxY, boxWidth, boxHeight);
							g.drawImage(MenuScreen.chuCardImages[0], discardX[3][0], discardY[3][0], 0);
							int faceX = discardX[3][0] + tileInsetX;
							int faceY = discardY[3][0] + raisedInsetY;
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[westDiscardSuit], faceX - westDiscardRank * faceWidth, faceY, 0);
						}
						if (westLastSuit != -1)
						{
							g.setClip(0, 0, 240, 320);
							if (westLastSuit < 4)
							{
								g.drawImage(MenuScreen.chuCardImages[1], discardX[3][1], discardY[3][1], 0);
							}
							int faceX = discardX[3][1] + tileInsetX;
							int faceY = discardY[3][1] + tileInsetY;
							if (westLastSuit < 4)
							{
								g.setClip(faceX, faceY, faceWidth, faceHeight);
								g.drawImage(MenuScreen.cardImages[westLastSuit], faceX - westLastRank * faceWidth, faceY, 0);
							}
							else if (blinkFrame < 4)
							{
								g.drawImage(MenuScreen.flashImages[0], faceX, faceY, 0);
							}
							else
							{
								g.drawImage(MenuScreen.flashImages[1], faceX + 5, faceY, 0);
							}
						}
						if (animStep < animLength)
						{
							animStep++;
						}
						else
						{
							westDiscardFresh = false;
							animStep = 0;
							discardHighlight = true;
						}
					}
					else
					{
						g.setClip(0, 0, 240, 320);
						if (westDiscardSuit < 4)
						{
							g.drawImage(MenuScreen.chuCardImages[1], discardX[3][1], discardY[3][1], 0);
						}
						int faceX = discardX[3][1] + tileInsetX;
						int faceY = discardY[3][1] + tileInsetY;
						if (westDiscardSuit < 4)
						{
							g.setClip(faceX, faceY, faceWidth, faceHeight);
							g.drawImage(MenuScreen.cardImages[westDiscardSuit], faceX - westDiscardRank * faceWidth, faceY, 0);
							westLastSuit = westDiscardSuit;
							westLastRank = westDiscardRank;
						}
						else if (blinkFrame < 4)
						{
							g.drawImage(MenuScreen.flashImages[0], faceX, faceY, 0);
						}
						else
						{
							g.drawImage(MenuScreen.flashImages[1], faceX + 5, faceY, 0);
						}
					}
					g.setClip(0, 0, 240, 320);
				}
				// discardHighlight is set when a discard settles and clears after highlightLimit
				// frames.
				if ((westDiscardRank != -1 || northDiscardRank != -1 || eastDiscardRank != -1 || ownDiscardRank != -1) && discardHighlight)
				{
					highlightTicks++;
					if (highlightTicks == highlightLimit)
					{
						discardHighlight = false;
						highlightTicks = 0;
					}
				}
				if (ownDiscardSuit > 3 || eastDiscardSuit > 3 || northDiscardSuit > 3 || westDiscardSuit > 3)
				{
					blinkFrame++;
					if (blinkFrame == 8)
					{
						blinkFrame = 0;
					}
				}
				drawBackdrop(g);
				// After 200 frames of money label, the headlines scroll; once the last one has
				// gone past, the money label returns.
				if (headerTicks < 200)
				{
					drawMoneyLabel(g);
					drawHeader(g);
				}
				else
				{
					g.setColor(0xffffff);
					int tickerY = (MenuScreen.boxImage.getHeight() / 3 << 1) - Fonts.fontHeight >> 1;
					tickerX -= 2;
					g.setClip(16, tickerY, 208, 32);
					g.drawString(newsTicker[tickerIndex] + " ", tickerX, tickerY, Graphics.TOP | Graphics.LEFT);
					if (tickerX < -Fonts.font.stringWidth(newsTicker[tickerIndex]))
					{
						tickerX = 240;
						if (tickerIndex < newsTicker.length)
						{
							tickerIndex++;
						}
						if (tickerIndex >= newsTicker.length)
						{
							tickerIndex = 0;
							headerTicks = 0;
						}
					}
				}
				g.setColor(0xffffff);
				int windFrame = 0;
				// Maps the dealer seat to a frame of the wind strip, drawn next to frame 0, which
				// is always shown.
				switch (dealerSeat)
				{
				case 0:
					windFrame = 2;
					break;
				case 1:
					windFrame = 1;
					break;
				case 2:
					windFrame = 4;
					break;
				case 3:
					windFrame = 3;
					break;
				default:
					break;
				}
				int windWidth = MenuScreen.windImage.getWidth() / 5;
				int windHeight = MenuScreen.windImage.getHeight();
				int fixedX = 240 - windWidth * 3;
				int dealerX = 240 - windWidth - 3;
				int windY = 320 - MenuScreen.cornerImages[1].getHeight() + (MenuScreen.cornerImages[1].getHeight() - windHeight) / 2;
				g.setClip(fixedX, windY, windWidth, windHeight);
				g.drawImage(MenuScreen.windImage, fixedX, windY, 0);
				g.setClip(dealerX, windY, windWidth, windHeight);
				g.drawImage(MenuScreen.windImage, dealerX - windFrame * windWidth, windY, 0);
				g.setClip(0, 0, 240, 320);
			}
			switch (phase)
			{
			case 11:
				drawBackground(g);
				drawBackdrop(g);
				drawMoneyLabel(g);
				drawHeader(g);
				// Fresh per-round counts: the side piles start at 5 images and north at a full
				// row.
				ownHandCount = handSize;
				animStep = 0;
				ownDiscardFresh = eastDiscardFresh = northDiscardFresh = westDiscardFresh = false;
				eastHandCount = 5;
				northHandCount = handSize;
				westHandCount = 5;
				drawTableCompact(g);
				showLevelBanner = true;
				// The turn starts one seat before the dealer so startTurn's nextSeat lands on the
				// dealer: dealer 0 gives 3, then 0.
				turnSeat = dealerSeat != 0 ? dealerSeat - 1 : 3;
				if (roundFrame == roundFrameLimit)
				{
					handTiles.sortTiles();
					phase = 12;
					roundFrame = 0;
				}
				roundFrame++;
				return;
			case 12:
				// startTurn waits until the level banner has been shown for 2 s.
				if (showLevelBanner)
				{
					if (timerStart == 0L)
					{
						timerStart = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - timerStart < 2000L)
					{
						String levelStr = null;
						// clearedLevel is the highest cleared level; the pass condition line is
						// shown when it equals currentLevel, for example level 0 with nothing
						// cleared.
						if (GameProgress.cleared[2] == 1)
							clearedLevel = 3;
						else if (GameProgress.cleared[1] == 1)
							clearedLevel = 2;
						else if (GameProgress.cleared[0] == 1)
							clearedLevel = 1;
						else
							clearedLevel = 0;
						switch (GameProgress.currentLevel)
						{
						case 0:
							if (clearedLevel == 0)
							{
								levelStr = GameStrings.menuMahjongHouses[0] + "\n" + GameStrings.passConditions[0];
								break;
							}
							levelStr = GameStrings.menuMahjongHouses[0];
							break;
						case 1:
							if (clearedLevel == 1)
							{
								levelStr = GameStrings.menuMahjongHouses[1] + "\n" + GameStrings.passConditions[1];
								break;
							}
							levelStr = GameStrings.menuMahjongHouses[1];
							break;
						case 2:
							if (clearedLevel == 2)
							{
								levelStr = GameStrings.menuMahjongHouses[2] + "\n" + GameStrings.passConditions[2];
								break;
							}
							levelStr = GameStrings.menuMahjongHouses[2];
							break;
						case 3:
							if (clearedLevel == 3)
							{
								levelStr = GameStrings.menuMahjongHouses[3] + "\n" + GameStrings.passConditions[3];
								break;
							}
							levelStr = GameStrings.menuMahjongHouses[3];
							break;
						default:
							break;
						}
						int bx = 240 - noticeWidth >> 1;
						MenuScreen.drawBubble(g, bx, 320 - noticeHeight >> 1, noticeWidth, noticeHeight);
						int strWidth = Fonts.font.substringWidth(levelStr, 0, levelStr.length());
						MenuScreen.drawCenteredText(g, levelStr, bx + (noticeWidth - strWidth) / 2, 0, 0, 0xffffff, 1, (byte) 3, true);
						return;
					}
					timerStart = 0L;
					showLevelBanner = false;
					return;
				}
				// Each frame that finds phase 12 starts a new turn.
				startTurn();
				return;
			case 13:
			{
				g.setColor(0xffffff);
				g.setClip(0, 0, 240, 320);
				int cellWidth = MenuScreen.downImages[1].getWidth();
				int cellHeight = MenuScreen.downImages[1].getHeight();
				int cellX = 240 - cellWidth - 1;
				int cellY = 320 - (cellHeight << 1);
				// The drawn tile sits in its own slot at the right edge, apart from the sorted
				// hand.
				g.drawImage(MenuScreen.downImages[1], cellX, cellY, 0);
				g.setColor(0);
				g.drawLine(239, cellY + 1, 239, cellY + cellHeight - 3);
				int suit = drawnTile / 10;
				int rank = drawnTile % 10;
				int faceWidth = MenuScreen.cardImages[suit].getWidth() / 10;
				MenuScreen.cardImages[suit].getHeight();
				g.setClip(cellX, cellY, cellWidth, cellHeight);
				g.drawImage(MenuScreen.cardImages[suit], cellX - faceWidth * rank + 1, cellY + 8, 0);
				g.setClip(0, 0, 240, 320);
				drawBlinkIcon(g, cursorX, 250);
				if (timerStart == 0L)
				{
					timerStart = System.currentTimeMillis();
				}
				// an opponent taunts the player after a long wait
				if (System.currentTimeMillis() - timerStart > 5000L)
				{
					figureLift[tauntSeat] = 10;
					drawSeatMessage(tauntIndex, tauntSeat + 1, g);
					switch (tauntSeat + 1)
					{
					case 1:
						rightFigure.setSequence(5);
						break;
					case 2:
						middleFigure.setSequence(5);
						break;
					case 3:
						leftFigure.setSequence(5);
						break;
					default:
						break;
					}
				}
				if (System.currentTimeMillis() - timerStart > 6500L)
				{
					switch (tauntSeat + 1)
					{
					case 1:
						rightFigure.setSequence(0);
						break;
					case 2:
						middleFigure.setSequence(0);
						break;
					case 3:
						leftFigure.setSequence(0);
						break;
					default:
						break;
					}
					figureLift[tauntSeat] = 0;
					tauntIndex = Math.abs(rnd.nextInt() % 2);
					tauntSeat = Math.abs(rnd.nextInt() % 3);
					timerStart = 0L;
				}
				MenuScreen.turnIcon.getWidth();
				int iconHeight = MenuScreen.turnIcon.getHeight();
				int iconY = 320 - MenuScreen.cornerImages[1].getHeight() + (MenuScreen.cornerImages[1].getHeight() - iconHeight) / 2;
				g.drawImage(MenuScreen.turnIcon, 3, iconY, 0);
				return;
			}
			case 15:
				return;
			case 16:
			{
				// The options image holds two halves; the normal top half is drawn first, then one
				// cell of the highlighted lower half is clipped in at x = menuX +
				// 24*(actionStage+1) + 8, e.g. pass (4) at menuX + 128.
				int menuWidth = MenuScreen.optionsImage.getWidth();
				int menuHeight = MenuScreen.optionsImage.getHeight() >> 1;
				int menuX = 240 - menuWidth >> 1;
				int menuY = 320 - (MenuScreen.downImages[0].getHeight() << 1) - menuHeight;
				g.setClip(menuX, menuY, menuWidth, menuHeight);
				g.drawImage(MenuScreen.optionsImage, menuX, menuY - menuHeight, 0);
				g.setClip(menuX + optionWidth * (actionStage + 1) + 8, menuY, optionWidth, menuHeight);
				g.drawImage(MenuScreen.optionsImage, menuX, menuY, 0);
				g.setClip(0, 0, 240, 320);
				if (highlightTile != -1)
				{
					int faceWidth = MenuScreen.cardImages[0].getWidth() / 10;
					int faceHeight = MenuScreen.cardImages[0].getHeight();
					int suit = highlightTile / 10;
					int rank = highlightTile % 10;
					int cellX = menuX + optionTileX;
					int cellY = menuY + (menuHeight - MenuScreen.downImages[2].getHeight()) / 2;
					g.drawImage(MenuScreen.downImages[2], cellX, cellY, 0);
					g.setClip(cellX, cellY + 3, faceWidth, faceHeight);
					g.drawImage(MenuScreen.cardImages[suit], cellX - faceWidth * rank, cellY + 2, 0);
				}
				return;
			}
			case 17:
				g.setClip(0, 0, 240, 320);
				drawBlinkIcon(g, cursorX, 250);
				return;
			case 18:
				resolveSelection();
				return;
			case 19:
				drawChowChoice(g);
				return;
			case 20:
			{
				// The hu image bounces 3 px every 3 frames near the winner's seat for 30 frames,
				// then phase 21 starts.
				drawBackground(g);
				int huX = 0;
				int huY = 0;
				if (activeSeat == 0)
				{
					huX = 240 - MenuScreen.huImage.getWidth() >> 1;
					huY = 260 + bounceOffset;
				}
				else if (activeSeat == 1)
				{
					huX = 240 - MenuScreen.huImage.getWidth() - 20;
					huY = 160 + bounceOffset;
				}
				else if (activeSeat == 2)
				{
					huX = 240 - MenuScreen.huImage.getWidth() >> 1;
					huY = 100 + bounceOffset;
				}
				else if (activeSeat == 3)
				{
					huX = 20;
					huY = 160 + bounceOffset;
				}
				g.drawImage(MenuScreen.huImage, huX, huY, 0);
				bounceTicks++;
				if (bounceTicks == 30)
				{
					bounceTicks = 0;
					phase = 21;
				}
				bounceFrame++;
				if (bounceFrame < 3)
				{
					bounceOffset = 0;
				}
				else
				{
					bounceOffset = 3;
				}
				if (bounceFrame == 6)
				{
					bounceFrame = 0;
				}
				return;
			}
			case 21:
				drawBackground(g);
				// For 30 frames the win banner is drawn on the winner's side; then the money is
				// settled once and phase 22 shows the fan list.
				if (++winAnimCounter < 30)
				{
					g.setClip(0, 0, 240, 320);
					switch (activeSeat)
					{
					case 0:
					{
						int bannerTop = 320 - MenuScreen.winBannerImage.getHeight();
						g.drawImage(MenuScreen.winBannerImage, 120, bannerTop, Graphics.TOP | Graphics.HCENTER);
						break;
					}
					case 1:
					{
						int bannerLeft = 240 - MenuScreen.winBannerImage.getWidth();
						g.drawImage(MenuScreen.winBannerImage, bannerLeft, 160, 0);
						break;
					}
					case 2:
						g.drawImage(MenuScreen.winBannerImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
						break;
					case 3:
						g.drawImage(MenuScreen.winBannerImage, 0, 160, 0);
						return;
					default:
						return;
					}
				}
				else
				{
					winAnimCounter = 0;
					phase = 22;
					resultScroll = 0;
					// Payment is the total fan times 100.
					int moneyVal = fanScores[fanScores.length - 1];
					// A win on a discard: only the discarder pays the winner.
					if (discarderSeat != -1)
					{
						// the discarding seat pays the winner
						switch (discarderSeat)
						{
						case 0:
							if (activeSeat == 1)
							{
								GameProgress.money[0] -= moneyVal * 100;
								GameProgress.money[1] += moneyVal * 100;
							}
							if (activeSeat == 2)
							{
								GameProgress.money[0] -= moneyVal * 100;
								GameProgress.money[2] += moneyVal * 100;
							}
							if (activeSeat == 3)
							{
								GameProgress.money[0] -= moneyVal * 100;
								GameProgress.money[3] += moneyVal * 100;
							}
							break;
						case 1:
							if (activeSeat == 0)
							{
								GameProgress.money[1] -= moneyVal * 100;
								GameProgress.money[0] += moneyVal * 100;
							}
							if (activeSeat == 2)
							{
								GameProgress.money[1] -= moneyVal * 100;
								GameProgress.money[2] += moneyVal * 100;
							}
							if (activeSeat == 3)
							{
								GameProgress.money[1] -= moneyVal * 100;
								GameProgress.money[3] += moneyVal * 100;
							}
							break;
						case 2:
							if (activeSeat == 0)
							{
								GameProgress.money[2] -= moneyVal * 100;
								GameProgress.money[0] += moneyVal * 100;
							}
							if (activeSeat == 1)
							{
								GameProgress.money[2] -= moneyVal * 100;
								GameProgress.money[1] += moneyVal * 100;
							}
							if (activeSeat == 3)
							{
								GameProgress.money[2] -= moneyVal * 100;
								GameProgress.money[3] += moneyVal * 100;
							}
							break;
						case 3:
							if (activeSeat == 0)
							{
								GameProgress.money[3] -= moneyVal * 100;
								GameProgress.money[0] += moneyVal * 100;
							}
							if (activeSeat == 1)
							{
								GameProgress.money[3] -= moneyVal * 100;
								GameProgress.money[1] += moneyVal * 100;
							}
							if (activeSeat == 2)
							{
								GameProgress.money[3] -= moneyVal * 100;
								GameProgress.money[2] += moneyVal * 100;
							}
							break;
						default:
							break;
						}
					}
					else
					{
						// self-drawn win: every other seat pays
						switch (activeSeat)
						{
						case 0:
							GameProgress.money[0] += moneyVal * 100 * 3;
							GameProgress.money[1] -= moneyVal * 100;
							GameProgress.money[2] -= moneyVal * 100;
							GameProgress.money[3] -= moneyVal * 100;
							break;
						case 1:
							GameProgress.money[1] += moneyVal * 100 * 3;
							GameProgress.money[0] -= moneyVal * 100;
							GameProgress.money[2] -= moneyVal * 100;
							GameProgress.money[3] -= moneyVal * 100;
							break;
						case 2:
							GameProgress.money[2] += moneyVal * 100 * 3;
							GameProgress.money[0] -= moneyVal * 100;
							GameProgress.money[1] -= moneyVal * 100;
							GameProgress.money[3] -= moneyVal * 100;
							break;
						case 3:
							GameProgress.money[3] += moneyVal * 100 * 3;
							GameProgress.money[0] -= moneyVal * 100;
							GameProgress.money[1] -= moneyVal * 100;
							GameProgress.money[2] -= moneyVal * 100;
							break;
						default:
							break;
						}
					}
					// Balances are clamped at 0; a player balance of 0 means the match is lost.
					if (GameProgress.money[1] <= 0)
					{
						GameProgress.money[1] = 0;
					}
					if (GameProgress.money[2] <= 0)
					{
						GameProgress.money[2] = 0;
					}
					if (GameProgress.money[3] <= 0)
					{
						GameProgress.money[3] = 0;
					}
					if (GameProgress.money[0] <= 0)
					{
						GameProgress.money[0] = 0;
						GameProgress.gameState = 11;// 显示失败界面
					}
					switch (GameProgress.currentLevel)// 满足过关条件后进入下一关
					{
					case 0:
						// The level targets are 45000, 50000, 55000 and 70000, each with rounds
						// left. A first clear unlocks the next level and sets levelAdvanced.
						if (GameProgress.roundsLeft > 0 && GameProgress.money[0] >= 45000)
						{
							if (GameProgress.cleared[0] == 0)
							{
								GameProgress.currentLevel = 1;
								GameProgress.cleared[0] = 1;
								GameProgress.unlockNext();
								levelAdvanced = true;
							}
						}
						else if (GameProgress.roundsLeft > 0 && GameProgress.money[0] > 0)
						{
						}
						else
						{
							GameProgress.gameState = 11;// 显示失败界面
						}
						break;
					case 1:
						if (GameProgress.roundsLeft > 0 && GameProgress.money[0] >= 50000)
						{
							if (GameProgress.cleared[1] == 0)
							{
								GameProgress.currentLevel = 2;
								GameProgress.cleared[1] = 1;
								GameProgress.unlockNext();
								levelAdvanced = true;
							}
						}
						else if (GameProgress.roundsLeft > 0 && GameProgress.money[0] > 0)
						{
						}
						else
						{
							GameProgress.gameState = 11;// 显示失败界面
						}
						break;
					case 2:
						if (GameProgress.roundsLeft > 0 && GameProgress.money[0] >= 55000)
						{
							if (GameProgress.cleared[2] == 0)
							{
								GameProgress.currentLevel = 3;
								GameProgress.cleared[2] = 1;
								GameProgress.unlockNext();
								levelAdvanced = true;
							}
						}
						else if (GameProgress.roundsLeft > 0 && GameProgress.money[0] > 0)
						{
						}
						else
						{
							GameProgress.gameState = 11;// 显示失败界面
						}
						break;
					case 3:// 第四关
						if (GameProgress.roundsLeft > 0 && GameProgress.money[0] >= 70000)
						{
							GameProgress.currentLevel = 4;
							levelAdvanced = true;
						}
						else if (GameProgress.roundsLeft > 0 && GameProgress.money[0] > 0)
						{
						}
						else
						{
							GameProgress.gameState = 11;// 显示失败界面
						}
						break;
					default:
						break;
					}
				}
				return;
			case 22:
				drawBackground(g);
				drawBackdrop(g);
				chowOption = false;
				huOption = false;
				kongOption = false;
				pongOption = false;
				drawResultList(g);
				return;
			case 23:
			{
				drawBackground(g);
				// While the curtain runs, it replaces the totals box.
				if (curtainActive)
				{
					drawCurtain(g);
					return;
				}
				int boxHeight = Fonts.fontHeight * 6;
				int boxY = 320 - (MenuScreen.downImages[1].getHeight() << 1) - boxHeight;
				int textY = boxY + Fonts.fontHeight;
				MenuScreen.drawBubble(g, 40, boxY, 160, boxHeight);
				g.setColor(0xffffff);
				if (bankruptNotice)
				{
					MenuScreen.drawCenteredText(g, GameStrings.propHints[10], 45, boxY + 10, 0, 0xffffff, 1, (byte) 3, false);
					return;
				}
				g.drawString(GameStrings.playerLabel + ": " + GameProgress.money[0], 50, textY, Graphics.TOP | Graphics.LEFT);
				// Balances follow the reversed seat-name order: money[1] is east with name 2.
				g.drawString(GameStrings.seatNames[2] + ": " + GameProgress.money[1], 50, textY + Fonts.fontHeight, Graphics.TOP | Graphics.LEFT);
				g.drawString(GameStrings.seatNames[1] + ": " + GameProgress.money[2], 50, textY + (Fonts.fontHeight << 1), Graphics.TOP | Graphics.LEFT);
				g.drawString(GameStrings.seatNames[0] + ": " + GameProgress.money[3], 50, textY + Fonts.fontHeight * 3, Graphics.TOP | Graphics.LEFT);
				MenuScreen.drawSoftKeys(g, true, false);
				return;
			}
			case 24:
			{
				chowOption = false;
				huOption = false;
				kongOption = false;
				pongOption = false;
				try
				{
					// Sleeps 1.2 s on the paint thread every frame of the drawn-game notice.
					Thread.sleep(1200L);
				}
				catch (Exception e)
				{
				}
				int boxHeight = Fonts.fontHeight * 3;
				MenuScreen.drawBubble(g, 95, 320 - boxHeight >> 1, 50, boxHeight);
				g.setColor(0xffffff);
				g.drawString("流局", 120, 160 - Fonts.fontHeight, Graphics.TOP | Graphics.HCENTER);
				MenuScreen.drawSoftKeys(g, true, true);
				return;
			}
			case 26:
				drawMeldBox(g, pendingSeat, pendingLeft, pendingRight);
				return;
			case 27:
				drawMeldAnim(g);
				return;
			case 60:
				g.setClip(0, 0, 240, 320);
				// Redraws the header area, then returns to the saved phase.
				g.fillRect(76, 135, 89, 61);
				drawHeader(g);
				phase = returnState;
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (subScreenId)
			{
			case 1:
			{
				titleScreen.drawBackground(g);
				MenuScreen.drawFrame(g, MenuScreen.frameX, MenuScreen.titleY, false, MenuScreen.frameTiles, MenuScreen.frameTiles);
				MenuScreen.drawDialogText(g, MenuScreen.infoX, MenuScreen.infoY, 0, 0xffffff, 1, (byte) 3, false);
				String page = String.valueOf(WrappedText.currentPage + 1);
				String pageCount = String.valueOf(WrappedText.pageCount);
				g.setColor(255, 255, 255);
				g.drawString(page + "/" + pageCount, 120, 320 - Fonts.fontHeight, Graphics.TOP | Graphics.HCENTER);
				int arrowX = 100 - MenuScreen.arrowImage.getWidth();
				int arrowY = 320 - MenuScreen.arrowImage.getHeight();
				introScreen.drawArrows(g, arrowX, 140, arrowY);
				MenuScreen.drawSoftKeys(g, false, true);
				return;
			}
			case 2:
			{
				int showY = 160 - Fonts.fontHeight / 2;
				int boxHeight = Fonts.fontHeight << 1;
				titleScreen.drawBackground(g);
				MenuScreen.drawBubble(g, 30, showY, 180, boxHeight);
				g.setClip(30, showY, 180, boxHeight);
				MenuScreen.drawShadowText(g, GameStrings.returnConfirm, 120, 160, 0xfff000, 0x5f0000, true);
				MenuScreen.drawSoftKeys(g, true, true);
				return;
			}
			default:
				drawMainMenu(g);
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Draws the scene for GameProgress.sceneIndex, the three opponent figures lifted by figureLift
	 * with any expression overlay, then the bottom scenery, bar and corner pieces. Expressions 0
	 * and 4 bob 1 px up in the second half of each 10-frame bobFrame cycle.
	 */
	private void drawBackground(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int lift = 0;
		try
		{
			g.drawImage(MenuScreen.sceneImages[GameProgress.sceneIndex + 1], 0, 0, 0);
		}
		catch (Exception e)
		{
			System.out.println((GameProgress.currentLevel + 1) + "  OpponentScreen.lun + 1");
		}
		// Re-rolled to 0-99 each frame, except that values 4, 8 and 12 count up by one instead.
		if (idleAnimCounter != 4 && idleAnimCounter != 8 && idleAnimCounter != 12)
		{
			idleAnimCounter = Math.abs(rnd.nextInt() % 100);
		}
		else
		{
			idleAnimCounter++;
		}
		// figureLift is indexed by seat minus one, so the left figure (west) uses index 2.
		int leftY = figureY[0] - figureLift[2];
		g.setClip(0, 0, 240, 320);
		leftFigure.setPosition(37, leftY);
		leftFigure.update();
		leftFigure.paint(g);
		if (expressions[0] != -1)
		{
			if (expressions[0] == 0 || expressions[0] == 4)
			{
				if (bobFrame < 5)
				{
					lift = 0;
				}
				else
				{
					lift = -1;
				}
			}
			drawExpression(g, 37, leftY + lift, 0);
		}
		int middleY = figureY[1] - figureLift[1];
		middleFigure.setPosition(120, middleY);
		middleFigure.update();
		middleFigure.paint(g);
		if (expressions[1] != -1)
		{
			if (expressions[1] == 0 || expressions[1] == 4)
			{
				if (bobFrame < 5)
				{
					lift = 0;
				}
				else
				{
					lift = -1;
				}
			}
			drawExpression(g, 120, middleY + lift, 1);
		}
		int rightY = figureY[2] - figureLift[0];
		rightFigure.setPosition(203, rightY);
		rightFigure.update();
		rightFigure.paint(g);
		if (expressions[2] != -1)
		{
			if (expressions[2] == 0 || expressions[2] == 4)
			{
				if (bobFrame < 5)
				{
					lift = 0;
				}
				else
				{
					lift = -1;
				}
			}
			drawExpression(g, 203, rightY + lift, 2);
		}
		bobFrame++;
		if (bobFrame == 10)
		{
			bobFrame = 0;
		}
		g.drawImage(MenuScreen.sceneImages[0], 0, 320 - MenuScreen.sceneImages[0].getHeight(), 0);
		int cornerWidth = MenuScreen.cornerImages[0].getWidth();
		MenuScreen.cornerImages[0].getHeight();
		int barY = 320 - MenuScreen.barImage.getHeight();
		g.drawImage(MenuScreen.barImage, 0, barY, 0);
		g.drawImage(MenuScreen.barImage, MenuScreen.barImage.getWidth(), barY, 0);
		g.drawImage(MenuScreen.barImage, MenuScreen.barImage.getWidth() << 1, barY, 0);
		int cornerY = 320 - MenuScreen.cornerImages[0].getHeight();
		g.drawImage(MenuScreen.cornerImages[0], 0, cornerY, 0);
		g.drawImage(MenuScreen.cornerImages[1], 240 - cornerWidth, cornerY, 0);
	}

	/**
	 * Draws one 15-frame expression strip frame for figure index, placed by the offset row from
	 * menuSel and the column for that expression.
	 */
	private void drawExpression(Graphics g, int baseX, int baseY, int index)
	{
		int frameWidth = MenuScreen.expressionImages[0].getWidth() / 15;
		int frameHeight = MenuScreen.expressionImages[0].getHeight();
		int x = baseX + expressionOffsetX[menuSel[index]][expressions[index]];
		int y = baseY + expressionOffsetY[menuSel[index]][expressions[index]];
		g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(MenuScreen.expressionImages[0], x - expressions[index] * frameWidth, y, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws a frame centred on screen, height/16 tile rows tall, with the text centred inside.
	 */
	public static void drawNotice(Graphics g, String text, int width, int height)
	{
		g.setClip(0, 0, 240, 320);
		int startX = 240 - width >> 1;
		MenuScreen.drawFrame(g, startX, 320 - height >> 1, false, 15, height >> 4);
		MenuScreen.drawCenteredText(g, text, startX + 5, 0, 0, 0xffffff, 1, (byte) 3, true);
	}

	/**
	 * Clears one round's state: timers, meld and kong lists, win results, discards, wall and
	 * hands, and optionally GameProgress. fanNames and fanScores are set to null, so they must be
	 * recreated before the next loadScores, as continueAfterRound does.
	 */
	private static void resetMatch(boolean resetProgress)
	{
		if (timerStart != 0L)
		{
			timerStart = 0L;
		}
		if (winAnimCounter != 0)
		{
			winAnimCounter = 0;
		}
		if (resetProgress)
		{
			GameProgress.reset();
		}
		if (ownMelds != null)
			ownMelds.reset();
		if (eastMelds != null)
			eastMelds.reset();
		if (northMelds != null)
			northMelds.reset();
		if (westMelds != null)
			westMelds.reset();
		if (ownKongs != null)
			ownKongs.reset();
		if (eastKongs != null)
			eastKongs.reset();
		if (northKongs != null)
			northKongs.reset();
		if (westKongs != null)
			westKongs.reset();
		if (huResult != null)
			huResult.reset();
		if (fanNames != null)
		{
			for (int i = 0; i < fanNames.size(); i++)
			{
				fanNames.setElementAt(null, i);
			}
			fanNames = null;
		}
		if (ownDiscards != null)
			ownDiscards.clear();
		if (eastDiscards != null)
			eastDiscards.clear();
		if (northDiscards != null)
			northDiscards.clear();
		if (westDiscards != null)
			westDiscards.clear();
		if (fanScores != null)
		{
			for (int i = 0; i < fanScores.length; i++)
			{
				fanScores[i] = 0;
			}
			fanScores = null;
		}
		if (chowOptions != null)
			chowOptions = null;
		if (concealedKongs != null)
			concealedKongs = null;
		if (allTiles != null)
			allTiles.clear();
		if (handTiles != null)
			handTiles.clear();
		if (eastTiles != null)
			eastTiles.clear();
		if (northTiles != null)
			northTiles.clear();
		if (westTiles != null)
			westTiles.clear();
		eastLastSuit = -1;
		northLastSuit = -1;
		westLastSuit = -1;
		eastLastRank = -1;
		northLastRank = -1;
		westLastRank = -1;
		System.gc();
		try
		{
			Thread.sleep(100L);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Saves progress unless the match is in the lost state 11.
	 */
	private static void saveProgress()
	{
		if (GameProgress.gameState != 11)
		{
			GameProgress.save();
		}
	}

	/** Maps QWERTY letter keys onto the keypad codes. */
	public final int getKeypadCode(int keyCode)
	{
		// Besides the letter keys, pound and star are swapped; other codes pass through unchanged.
		switch (keyCode)
		{
		case KEY_POUND:
		case 106:
			return KEY_STAR;
		case KEY_STAR:
		case 117:
			return KEY_POUND;
		case KEY_NUM0:
		case 109:
			return KEY_NUM0;
		case KEY_NUM1:
		case 114:
			return KEY_NUM1;
		case KEY_NUM2:
		case 116:
			return KEY_NUM2;
		case KEY_NUM3:
		case 121:
			return KEY_NUM3;
		case KEY_NUM4:
		case 102:
			return KEY_NUM4;
		case KEY_NUM5:
		case 103:
			return KEY_NUM5;
		case KEY_NUM6:
		case 104:
			return KEY_NUM6;
		case KEY_NUM7:
		case 118:
			return KEY_NUM7;
		case KEY_NUM8:
		case 98:
			return KEY_NUM8;
		case KEY_NUM9:
		case 110:
			return KEY_NUM9;
		default:
			return keyCode;
		}
	}

	/**
	 * Handles a key for the current screen. On the table it moves the hand cursor, the action menu
	 * cursor or the chow row, and fire confirms a discard, an action or a chow, or moves the round
	 * on. Key codes first go through getKeypadCode, and while paused only -5 or 5 resume.
	 */
	public final void keyPressed(int keyCode)
	{
		lastKey = getKeypadCode(keyCode);
		if (paused)
		{
			if (lastKey == -5 || lastKey == KEY_NUM5)
			{
				paused = false;
			}
			return;
		}
		switch (screenId)
		{
		case 1:
			if (GameScreen.state == 3)
			{
				// Both sound choices free the splash images, create the intro screen and the three
				// music players, and move the title to state 4; only soundOn differs.
				if (lastKey == -6 || lastKey == -5 || lastKey == KEY_NUM5)
				{
					soundOn = true;
					GameScreen.state = 4;
					GameScreen.bgImage = null;
					for (int i = 0; i < GameScreen.splashImages.length; i++)
					{
						if (GameScreen.splashImages[i] != null)
						{
							GameScreen.splashImages[i] = null;
						}
					}
					GameScreen.splashImages = null;
					for (int i = 0; i < GameScreen.splashFrames.length; i++)
					{
						if (GameScreen.splashFrames[i] != null)
						{
							GameScreen.splashFrames[i] = null;
						}
					}
					GameScreen.splashFrames = null;
					GameScreen.titleImages[0] = null;
					System.gc();
					introScreen = new MenuScreen(MJmidlet.cavas);
					mainMusic = new MidiPlayer(this, "main");
					new MidiPlayer(this, "win");
					new MidiPlayer(this, "lost");
					MenuScreen.loadStage = 10;
					repaint();
					serviceRepaints();
					return;
				}
				if (lastKey == -7)
				{
					soundOn = false;
					GameScreen.state = 4;
					GameScreen.bgImage = null;
					for (int i = 0; i < GameScreen.splashImages.length; i++)
					{
						if (GameScreen.splashImages[i] != null)
						{
							GameScreen.splashImages[i] = null;
						}
					}
					GameScreen.splashImages = null;
					for (int i = 0; i < GameScreen.splashFrames.length; i++)
					{
						if (GameScreen.splashFrames[i] != null)
						{
							GameScreen.splashFrames[i] = null;
						}
					}
					GameScreen.splashFrames = null;
					GameScreen.titleImages[0] = null;
					System.gc();
					introScreen = new MenuScreen(MJmidlet.cavas);
					mainMusic = new MidiPlayer(this, "main");
					new MidiPlayer(this, "win");
					new MidiPlayer(this, "lost");
					MenuScreen.loadStage = 10;
					repaint();
					serviceRepaints();
				}
				return;
			}
			// On the last title state any key opens the intro.
			if (GameScreen.state == 5 && lastKey != 0)
			{
				GameScreen.state = 0;
				titleScreen.frameCounter = 0;
				screenId = 2;
				GameScreen.anyKeyImage = null;
				for (int i = 0; i < GameScreen.cardFaceImages.length; i++)
				{
					GameScreen.cardFaceImages[i] = null;
				}
				System.gc();
			}
			return;
		case 2:
			if (introScreen != null)
			{
				introScreen.handleKey(lastKey);
			}
			return;
		case 3:
			progressScreen.keyPressed(lastKey);
			return;
		case 4:
			if (lastKey == KEY_NUM5 || lastKey == -6 || lastKey == -5)
			{
				// After the credits, fire resets the match and returns to the intro.
				if (GameProgress.currentLevel == 4)
				{
					GameProgress.currentLevel = 0;
					GameProgress.gameState = 0;
					GameProgress.roundsLeft = 5;
					resetMatch(true);
					screenId = 2;
					return;
				}
				// After a loss, fire restarts from level 0 with a fresh match.
				if (GameProgress.gameState == 11)
				{
					GameProgress.currentLevel = 0;
					GameProgress.gameState = 0;
					GameProgress.roundsLeft = 5;
					resetMatch(true);
					GameProgress.load("gameinfo");
					GameProgress.prepareMatch();
					initGame();
					return;
				}
				if (GameProgress.gameState != 11 && GameProgress.currentLevel != 4)
				{
					restartFlag = false;
					dispatchCards();
					screenId = 6;
					phase = 11;
				}
				return;
			}
			if (lastKey == -7 && GameProgress.currentLevel != 4)
			{
				if (GameProgress.gameState == 0)
				{
					restartFlag = false;
					dispatchCards();
					screenId = 6;
					phase = 11;
					return;
				}
				if (GameProgress.gameState == 11)
				{
					GameProgress.currentLevel = 0;
					GameProgress.gameState = 0;
					GameProgress.roundsLeft = 5;
					resetMatch(true);
					GameProgress.load("gameinfo");
					screenId = 2;
				}
			}
			return;
		case 5:
			if (lastKey == KEY_NUM5 || lastKey == -5)
			{
				// menuRow cycles 0, 1, 2, and the left/right keys cycle the chosen row's value
				// from 0 to 3.
				if (menuRow < 2)
				{
					menuRow++;
					return;
				}
				menuRow = 0;
				return;
			}
			if (lastKey == KEY_NUM4 || lastKey == -3)
			{
				if (menuSel[menuRow] > 0)
				{
					menuSel[menuRow]--;
					return;
				}
				menuSel[menuRow] = 3;
				return;
			}
			if (lastKey == KEY_NUM6 || lastKey == -4)
			{
				if (menuSel[menuRow] < 3)
				{
					menuSel[menuRow]++;
					return;
				}
				menuSel[menuRow] = 0;
				return;
			}
			if (lastKey == -6 && GameProgress.currentLevel != 4)
			{
				if (GameProgress.gameState == 0)
				{
					restartFlag = false;
					dispatchCards();
					screenId = 6;
					phase = 11;
					return;
				}
				if (GameProgress.gameState == 11)
				{
					GameProgress.currentLevel = 0;
					GameProgress.gameState = 0;
					GameProgress.roundsLeft = 5;
					resetMatch(true);
					GameProgress.load("gameinfo");
					screenId = 2;
				}
			}
			return;
		case 6:
		{
			int key = lastKey;
			if (key == -3 || key == KEY_NUM4)
			{
				// left
				if (playerTurn && phase != 16 && phase != 17)
				{
					// From the leftmost tile the cursor wraps to the drawn tile at 228; from the
					// drawn tile it jumps to the last sorted tile.
					if (selectedIndex <= 0)
					{
						cursorX = 228;
						selectedIndex = drawnIndex;
						return;
					}
					if (cursorX != 228)
					{
						cursorX -= tileWidth;
						selectedIndex--;
						return;
					}
					cursorX = handSize * tileWidth - 10;
					if (drawnIndex >= 10)
					{
						selectedIndex = handTiles.getCount() - 2;
					}
					if (drawnIndex < 10)
					{
						selectedIndex = drawnIndex - 1;
					}
				}
				else if (phase == 17)
				{
					// In phase 17 there is no separate drawn slot; the cursor moves over 14 tiles
					// and wraps to the last.
					int count = handTiles.getCount();
					if (selectedIndex <= 0)
					{
						cursorX = 14 * tileWidth - 10;
						selectedIndex = count - 1;
						return;
					}
					cursorX -= tileWidth;
					selectedIndex--;
				}
				else if (phase == 16 && actionStage >= 0)
				{
					// move to the previous available action
					do
					{
						// Walks back to the previous available action; stepping below 0 wraps to
						// pass (4).
						if (actionStage-- < 0)
						{
							return;
						}
						if (actionStage == -1)
						{
							actionStage = 4;
							return;
						}
					}
					while (actionOptions[actionStage] != 1 || actionOptions[actionStage] != 1);
				}
				return;
			}
			if (key == -4 || key == KEY_NUM6)
			{
				// right
				if (playerTurn && phase != 16 && phase != 17)
				{
					int count = handTiles.getCount();
					if (selectedIndex >= drawnIndex)
					{
						// Wrapping to tile 0 puts the cursor at (14 - count + 1)*tileWidth - 10;
						// with 14 tiles that is tileWidth - 10.
						cursorX = (14 - count) * tileWidth + tileWidth - 10;
						selectedIndex = 0;
						return;
					}
					if (selectedIndex == drawnIndex - 1)
					{
						cursorX = 228;
						selectedIndex = drawnIndex;
					}
					else
					{
						cursorX += tileWidth;
						selectedIndex++;
					}
				}
				else if (phase == 17)
				{
					int count = handTiles.getCount();
					if (selectedIndex >= count - 1)
					{
						cursorX = (14 - count) * tileWidth + tileWidth - 10;
						selectedIndex = 0;
						return;
					}
					cursorX += tileWidth;
					selectedIndex++;
				}
				else if (phase == 16 && actionStage <= 4)
				{
					// move to the next available action
					while (actionStage++ < 5)
					{
						if (actionStage == 5)
						{
							actionStage = -1;
							continue;
						}
						if (actionOptions[actionStage] == 1 && actionOptions[actionStage] == 1)
						{
							return;
						}
					}
				}
				return;
			}
			if (key == -1 || key == KEY_NUM2)
			{
				if (phase == 19)
				{
					// Up moves the chow row back, wrapping 0 to the last of the two or three rows.
					chowChoice--;
					if (countNonZero(chowOptions) == 6)
					{
						if (chowChoice == -1)
						{
							chowChoice = 1;
						}
						return;
					}
					if (countNonZero(chowOptions) == 9 && chowChoice == -1)
					{
						chowChoice = 2;
					}
				}
				return;
			}
			if (key == -2 || key == KEY_NUM8)
			{
				if (phase == 19)
				{
					chowChoice++;
					if (countNonZero(chowOptions) == 6)
					{
						if (chowChoice == 2)
						{
							chowChoice = 0;
						}
						return;
					}
					if (countNonZero(chowOptions) == 9 && chowChoice == 3)
					{
						chowChoice = 0;
					}
				}
				return;
			}
			if (key == -5 || key == KEY_NUM5)
			{
				if (phase == 23)
				{
					continueAfterRound();
				}
				else if (playerTurn && phase != 16 && phase != 17)
				{
					// A discard needs a selection; it clears the taunt timer and any taunt figure,
					// and phase 18 then resolves it.
					if (selectedIndex != -1)
					{
						timerStart = 0L;
						System.out.println("press fire");
						phase = 18;
						switch (tauntSeat + 1)
						{
						case 1:
							rightFigure.setSequence(0);
							break;
						case 2:
							middleFigure.setSequence(0);
							break;
						case 3:
							leftFigure.setSequence(0);
							break;
						default:
							break;
						}
						figureLift[tauntSeat] = 0;
					}
				}
				else if (phase == 16)
				{
					selectAction();
				}
				else if (phase == 17)
				{
					if (selectedIndex != -1)
					{
						phase = 18;
					}
				}
				else if (phase == 19)
				{
					// Copies the chosen run into entries 0-2 and zeroes entries 3-7. The non-zero
					// count then is neither 6 nor 9, so selectAction melds at once: choice 1
					// copies entries 3-5 to 0-2.
					switch (chowChoice)
					{
					case 0:
						for (int i = 3; i < 8; i++)
						{
							chowOptions[i] = 0;
						}
						break;
					case 1:
						chowOptions[0] = chowOptions[3];
						chowOptions[1] = chowOptions[4];
						chowOptions[2] = chowOptions[5];
						for (int i = 3; i < 8; i++)
						{
							chowOptions[i] = 0;
						}
						break;
					case 2:
						chowOptions[0] = chowOptions[6];
						chowOptions[1] = chowOptions[7];
						chowOptions[2] = chowOptions[8];
						for (int i = 3; i < 8; i++)
						{
							chowOptions[i] = 0;
						}
						break;
					default:
						break;
					}
					actionStage = 0;
					selectAction();
				}
				// From the fan list or a drawn game, fire shows the totals and clears the round.
				if (phase == 24 || phase == 22)
				{
					phase = 23;
					resetMatch(false);
				}
				return;
			}
			if (key == -6)
			{
				// The -6 key during the player's discard opens the pause menu on its first row.
				if (screenId == 6 && phase == 13)
				{
					menuIndex = 0;
					screenId = 7;
					subScreenId = -1;
					return;
				}
				if (phase == 24 || phase == 22)
				{
					phase = 23;
					resetMatch(false);
					return;
				}
				if (phase == 23)
				{
					continueAfterRound();
				}
				return;
			}
			if (key == -7 && phase == 24)
			{
				phase = 23;
				resetMatch(false);
			}
			return;
		}
		case 7:
			switch (subScreenId)
			{
			case 1:
				if (lastKey == -7)
				{
					subScreenId = -1;
					return;
				}
				// Pages the intro text, staying within the first and last page.
				if (lastKey == -1 || lastKey == KEY_NUM2)
				{
					if (WrappedText.currentPage > 0)
					{
						WrappedText.currentPage--;
					}
					return;
				}
				if ((lastKey == KEY_NUM8 || lastKey == -2) && WrappedText.currentPage < WrappedText.pageCount - 1)
				{
					WrappedText.currentPage++;
				}
				return;
			case 2:
				// Confirming returns to the intro with a fully reset match.
				if (lastKey == KEY_NUM5 || lastKey == -6 || lastKey == -5)
				{
					selectedIndex = -1;
					GameProgress.currentLevel = 0;
					GameProgress.roundsLeft = 5;
					GameProgress.gameState = 0;
					resetMatch(true);
					screenId = 2;
					return;
				}
				if (lastKey == -7)
				{
					subScreenId = -1;
				}
				return;
			default:
				if (lastKey == KEY_NUM5 || lastKey == -6 || lastKey == -5)
				{
					if (menuIndex == 0)
					{
						screenId = 6;
						subScreenId = -1;
						return;
					}
					// Row -2 is the sound toggle.
					if (menuIndex == -2)
					{
						if (soundOn)
						{
							soundOn = false;
							return;
						}
						soundOn = true;
						return;
					}
					if (menuIndex == 1)
					{
						MenuScreen.dialogText = new WrappedText(GameStrings.gameIntro, MenuScreen.textBoxWidth, Fonts.fontHeight,
								MenuScreen.textWidth, Fonts.font, false, (byte) 0);
						subScreenId = 1;
						return;
					}
					if (menuIndex == 2)
					{
						subScreenId = 2;
					}
					return;
				}
				if (lastKey == -7)
				{
					screenId = 6;
					subScreenId = -1;
					return;
				}
				if (lastKey == -1 || lastKey == KEY_NUM2)
				{
					if (menuIndex > 0)
					{
						menuIndex--;
						return;
					}
					menuIndex = GameStrings.menuPause.length - 1;
					return;
				}
				if (lastKey == KEY_NUM8 || lastKey == -2)
				{
					if (menuIndex < GameStrings.menuPause.length - 1)
					{
						menuIndex++;
						return;
					}
					menuIndex = 0;
				}
				return;
			}
		default:
			break;
		}
	}

	/** Starts the next round, or shows the level-change notice, after the totals screen. */
	private void continueAfterRound()
	{
		// Steps through the end of a round. With all opponents solvent it resets the round,
		// rotates the dealer, rebuilds the wall and starts the curtain, which deals. After a level
		// advance, one press shows the notice and the next resets all balances to 20000, saves and
		// lets the curtain deal. A broke opponent is refilled first, with a notice.
		if (curtainActive && levelAdvanced && levelNoticeShown)
		{
			if (levelAdvanced)
			{
				GameProgress.money[0] = 20000;
				GameProgress.money[1] = 20000;
				GameProgress.money[2] = 20000;
				GameProgress.money[3] = 20000;
				saveProgress();
			}
			levelAdvanced = false;
			levelNoticeShown = false;
			return;
		}
		if (curtainActive && levelAdvanced && !levelNoticeShown)
		{
			levelNoticeShown = true;
			return;
		}
		if (!curtainActive)
		{
			if (GameProgress.money[1] > 0 && GameProgress.money[2] > 0 && GameProgress.money[3] > 0)
			{
				bankruptNotice = false;
				saveProgress();
				resetMatch(false);
				// The dealer rotates each round before the wall is rebuilt.
				int newDealer = dealerSeat = nextSeat(dealerSeat);
				handTiles.setMaxNum(14);
				eastTiles.setMaxNum(14);
				northTiles.setMaxNum(14);
				westTiles.setMaxNum(14);
				ownMelds.init(20);
				eastMelds.init(20);
				northMelds.init(20);
				westMelds.init(20);
				ownKongs.init(4);
				eastKongs.init(4);
				northKongs.init(4);
				westKongs.init(4);
				fanNames = new Vector();
				huResult.init(20);
				ownDiscards.setMaxNum(84);
				eastDiscards.setMaxNum(84);
				northDiscards.setMaxNum(84);
				westDiscards.setMaxNum(84);
				dealerSeat = newDealer;
				handSize = 13;
				clearBytes(actionOptions);
				actionStage = 4;
				winningTile = -1;
				discarderSeat = -1;
				highlightTile = -1;
				buildWall();
				tileWidth = MenuScreen.downImages[0].getWidth();
				ownDiscardRank = -1;
				eastDiscardRank = -1;
				northDiscardRank = -1;
				westDiscardRank = -1;
				for (int i = 0; i < pongCounts.length; i++)
				{
					pongCounts[i] = 0;
				}
				for (int i = 0; i < kongCounts.length; i++)
				{
					kongCounts[i] = 0;
				}
				for (int i = 0; i < shownMeldCounts.length; i++)
				{
					shownMeldCounts[i] = 0;
				}
				for (int i = 0; i < shownKongCounts.length; i++)
				{
					shownKongCounts[i] = 0;
				}
				for (int i = 0; i < kongMarkers.length; i++)
				{
					kongMarkers[i] = 0;
				}
				curtainActive = true;
			}
			else
			{
				// a broke opponent is refilled
				bankruptNotice = true;
				// Only balances at 0 or below are refilled to 20000; the next press then finds all
				// opponents solvent.
				if (GameProgress.money[1] <= 0)
				{
					GameProgress.money[1] = 20000;
				}
				if (GameProgress.money[2] <= 0)
				{
					GameProgress.money[2] = 20000;
				}
				if (GameProgress.money[3] <= 0)
				{
					GameProgress.money[3] = 20000;
				}
			}
		}
	}

	protected final void keyReleased(int keyCode)
	{
		lastKey = 0;
	}

	/**
	 * Shows the paused overlay when the canvas is hidden, and moves the table to the pause menu
	 * unless the round is already in its end screens.
	 */
	public final void hideNotify()
	{
		if (running)
		{
			paused = true;
		}
		if (screenId == 6 && phase != 22 && phase != 24 && phase != 23 && phase != 25)
		{
			screenId = 7;
			subScreenId = -1;
			menuIndex = 0;
		}
	}

	public final void showNotify()
	{
	}

	/**
	 * Repaints and waits for each frame to finish about every 40 ms; because paint drives the
	 * game, this loop is the game clock.
	 */
	public final void run()
	{
		while (running)
		{
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(40L);
			}
			catch (InterruptedException e)
			{
			}
		}
		MJmidlet.midlet.exit();
	}

	/**
	 * Sets running under the canvas lock and starts the repaint thread.
	 */
	public final void startGame()
	{
		synchronized (this)
		{
			running = true;
		}
		(thread = new Thread(this)).start();
	}
}
