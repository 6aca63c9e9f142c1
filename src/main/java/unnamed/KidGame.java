/*
 * Runs a phone platform game on a GameCanvas, driven by one thread that draws a frame and then
 * sleeps. Each frame draws either the level (state 4) or one of the other screens picked by the
 * byte state: splash 0, high-score table 1, title menu 2, stage setup 3, score entry 5, info 6,
 * story 8, ending 9 and frame loading 10. Key callbacks only set static pressed flags, which the
 * frame code reads on its next pass; demo playback sets the same flags from a file. Nearly all
 * data is static and shared: an 8 by 256 tile map, three object lists, the player, images and
 * saved progress, which loadScores and saveScores exchange with a SaveStore. loadResources must
 * run before any menu or level code, because it creates the buffers, lists and player that code
 * uses.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas is its own Runnable for the game loop and its own CommandListener for the nickname
 * form shown after a qualifying score.
 */
public final class KidGame extends GameCanvas implements Runnable, CommandListener {
    /**
     * Indexed by string id; loadResources fills ids 1 to 14 from the localized text file, so index
     * 0 stays null.
     */
    public static final StringBuffer[] locStrings = new StringBuffer[15];
    static Startup startup;
    static Display display;
    /**
     * Set in run from the canvas's off-screen graphics and kept static so the static draw helpers
     * can reach it; it is null until the thread has started.
     */
    static Graphics graphics = null;
    /**
     * The loop in run keeps going only while this still names the running thread, so setting it to
     * null ends the loop after the current frame.
     */
    private static Thread gameThread;
    public static boolean running = false;
    public static PngLoader resources;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean needRedraw;
    /**
     * Pressed flags set by keyPressed, cleared by keyReleased, and overwritten record by record by
     * startDemo while a demo plays.
     */
    public static boolean LEFT_PRESSED = false;
    public static boolean RIGHT_PRESSED = false;
    public static boolean UP_PRESSED = false;
    public static boolean FIRE_PRESSED = false;
    public static boolean DOWN_PRESSED = false;
    public static boolean demoMode;
    /**
     * Frames left before startDemo reads the next input record.
     */
    public static int demoFrames;
    /**
     * Edge latch for fire: a press acts once and the latch blocks repeats until the key is
     * released or a screen clears it.
     */
    public static boolean fireHeld = false;
    public static long frameStart;
    public static long frameEnd;
    public static long splashStart;
    public static long fpsStart;
    public static int frameCount;
    public static int tickCount;
    public static int fps;
    /**
     * Screen selector read by run and renderState; changed only from the frame thread or under the
     * canvas lock.
     */
    public static byte state;
    /**
     * True once a stage has been set up; it lets the menu's first entry resume play directly
     * instead of reloading saved progress.
     */
    public static boolean continueAvailable;
    static Random rng;
    /**
     * Menu entries run from minChoice to maxChoice (4). minChoice becomes 1 when there is nothing
     * to continue, which hides the first entry.
     */
    public static byte minChoice;
    public static byte menuIndex;
    public static byte maxChoice;
    /**
     * Up and down latches make a held direction move the menu cursor once, not once per frame.
     */
    static boolean upLatch = false;
    static boolean downLatch = false;
    /**
     * Countdown on the menu screen; the title strip loop also uses it to hold each tile value.
     */
    static int tileTimer;
    /**
     * Turned on by the menu once the measured rate is above 16 frames per second after 30 menu
     * ticks; it switches play to the layered background.
     */
    public static boolean parallaxEnabled = false;
    /**
     * Ring of the last four number keys; checkCheatCode compares it with fixed codes.
     */
    public static byte[] cheatKeys;
    public static byte cheatIndex;
    public static boolean cheatUnlocked;
    public static boolean cheatActive = false;
    /**
     * Five scores ordered from highest at index 0, with parallel names.
     */
    public static int[] highScores;
    /**
     * Row of the newest table entry, which drawHighScores blinks; 10 matches no row.
     */
    public static int highScoreSlot;
    public static String[] highScoreNames;
    public static int blinkTimer;
    static Image kidSprite;
    static Image blockSprite;
    static Image fontImage;
    static Image fxImage;
    static Image menuBuffer;
    static Image[] tileImages;
    static Image[] frameImages;
    static Image tileBuffer;
    static Image tileBuffer2;
    /**
     * Eight rows of 256 columns, indexed as column + (row << 8), for 2048 bytes in all. Values
     * above 45 are spawn markers that renderGame replaces as they come on screen.
     */
    public static byte[] tileMap;
    /**
     * During play this counts 3 down to 0, and animated tiles step when it is 3, so once every
     * fourth frame. The ending screen reuses it as the kid's frame.
     */
    static byte animPhase;
    /**
     * Block order for random mode. Only the first eight entries are rewritten and read by
     * layOutStage.
     */
    static byte[] randomOrder = new byte[]{2, 4, 1, 3, 7, 0, 5, 6, 8};
    static int bgColor;
    static int fgColor;
    /**
     * One row per level of offsets into that level's world file, one offset per frame image loaded
     * in state 10.
     */
    static int[][] levelOffsets;
    /**
     * camX is the first visible map column, and viewY is the screen y of map row 0.
     */
    public static int camX;
    public static int viewY;
    /**
     * Tiles needed to cover the screen width with one spare; set once in loadResources.
     */
    public static int columnCount;
    public static int cullX;
    /**
     * Player x at which the camera stops following and pins to the map's right end; derived in
     * loadResources.
     */
    static int scrollLimit;
    /**
     * Sub-tile pixel shift of the map, 0 to -15, added to every drawn column.
     */
    static int scrollOffset;
    static int bgScroll;
    /**
     * Screen y of the parallax strip. It moves half as far as viewY when the player climbs near
     * the top.
     */
    static int hudY;
    /**
     * Title strip scroll: mapColumn is the first column shown, and pixelOffset drifts 2 pixels per
     * frame within one tile.
     */
    static int mapColumn;
    static int pixelOffset;
    static int animTimer;
    /**
     * restartLevel runs when this reaches 100. startLevelAt sets it to 0 and restartLevel sets it
     * to 10.
     */
    static int resetTimer;
    /**
     * Frames left to show the level name banner after a stage starts.
     */
    static int bannerTimer;
    /**
     * Bob of the selected menu icon. Starting at 0 going up, it climbs to 3, turns, falls to -4
     * and turns again.
     */
    static int bobOffset;
    static int bobDir;
    /**
     * Byte offset of the next 5-byte record in the demo file; a demo starts at 1.
     */
    static int demoOffset;
    /**
     * Level 1 to 4 and stage 1 to 4 being played. The level picks the resource files and the stage
     * picks the block order in layOutStage.
     */
    static int currentLevel;
    static int currentStage;
    /**
     * Which 8-column block loadBlockMap copies next; restartLevel steps it through 0 to 3.
     */
    static byte mapIndex;
    static boolean randomMode;
    static int bestLevel;
    static int bestStage;
    /**
     * Progress that the menu's continue entry loads when no game is in memory. saveScores writes
     * it only outside random mode.
     */
    static int savedLevel;
    static int savedStage;
    /**
     * When set, state 10 reloads the tile sheets and parallax strip before loading frames.
     */
    static boolean levelReload;
    public static Player player;
    public static ObjectList projectiles;
    public static ObjectList enemies;
    public static ObjectList particles;
    /**
     * Frames the level needs and frames loaded so far, one per tick in state 10.
     */
    public static int levelFrameCount;
    public static int framesLoaded;
    private static NicknameForm nameForm;
    private static ScoreSubmitter scoreSubmitter;
    static String playerName;
    /**
     * Key codes the soft-key check compares against; 0 disables the check. They are set in the
     * static initializer.
     */
    public static int softKeyLeft;
    public static int softKeyRight;

    /**
     * Passing false to GameCanvas keeps the normal key events, so keyPressed and keyReleased are
     * called.
     */
    public KidGame() throws IOException {
        super(false);

        continueAvailable = false;
        state = 0;
        maxChoice = 4;
        needRedraw = true;
        splashStart = System.currentTimeMillis();
        // The random source is seeded with the splash start time, so each launch gives different
        // random-mode stages.
        rng = new Random(splashStart);
        graphics = null;
        gameThread = null;
    }

    /**
     * Sets full-screen mode before reading the size, so width and height cover the whole display.
     */
    public final void init() {
        super.setFullScreenMode(true);
        screenWidth = super.getWidth();
        screenHeight = super.getHeight();
        resources = new PngLoader("/pal");

        // The submitter is created and configured only once, even if init runs again.
        if (scoreSubmitter == null) {
            scoreSubmitter = new ScoreSubmitter();
            ScoreSubmitter.setPlayerId(1);
            ScoreSubmitter.setPassword("YOUR_PASSWORD");
            ScoreSubmitter.setGameId(19);
        }

        // Loads saved progress before the thread starts, because loadResources copies savedLevel
        // and savedStage when the splash ends.
        loadScores();
        demoMode = false;
        this.startThread();
    }

    /**
     * Starts a thread only when none is recorded. commandAction calls this again after
     * checkHighScore has stopped the loop by nulling gameThread.
     */
    public final void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            running = true;
            gameThread.start();
        }
    }

    /**
     * Only clears the flags. The thread notices at its next loop check and ends after finishing
     * the current frame.
     */
    public static final void stopThread() {
        running = false;
        gameThread = null;
    }

    /**
     * Each pass draws under the canvas lock, flushes, updates the frame-rate count and then sleeps
     * to keep a pace of about 46 ms per frame.
     */
    public final void run() {
        graphics = super.getGraphics();
        fpsStart = System.currentTimeMillis();
        fps = 0;
        tickCount = 0;
        Thread thread = Thread.currentThread();

        while (gameThread == thread && running) {
            frameStart = System.currentTimeMillis();
            // Key handlers that change the state take the same lock, so they wait for the frame.
            synchronized (this) {
                if (state == 4) {
                    this.renderGame();
                } else {
                    this.renderState();
                }
            }

            super.flushGraphics();
            frameEnd = System.currentTimeMillis();
            // fps is the number of frames counted in the last window of just over a second. Before
            // the first window ends it is 0.
            if (frameEnd - fpsStart > 1000L) {
                fpsStart = System.currentTimeMillis();
                fps = frameCount;
                frameCount = 0;
            } else {
                ++frameCount;
            }

            // A frame under 44 ms sleeps for the rest of 46, so a 10 ms frame sleeps 36 ms. A
            // slower frame still sleeps 2 ms so the key threads get time.
            int sleepTime;
            if (frameEnd - frameStart < 44L) {
                sleepTime = 46 - (int) (frameEnd - frameStart);
            } else {
                sleepTime = 2;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Draws and updates one frame of every screen except play. Most screens redraw fully each
     * frame, while the info and story screens draw once, when needRedraw is set.
     */
    public final void renderState() {
        int x;
        switch (state) {
            case 0:
                // The size is read again each splash frame, in case the full-screen switch has not
                // yet taken effect.
                screenWidth = super.getWidth();
                screenHeight = super.getHeight();
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);

                try {
                    graphics.drawImage(Image.createImage("/lg"), (screenWidth >> 1) - 36, (screenHeight >> 1) - 22, 0);
                } catch (IOException ex) {
                }

                // After 2 seconds from construction the splash loads every resource and moves to
                // the menu. Because showMenu sets state 2, this runs only once.
                if (frameEnd - splashStart > 2000L) {
                    this.loadResources();
                    showMenu();
                }
                break;
            // High-score table screen: blinkTimer cycles 24 down to 0, and drawHighScores hides
            // the newest row while the timer is 15 or more.
            case 1:
                x = screenWidth >> 1;
                drawBackground();
                if (blinkTimer > 0) {
                    --blinkTimer;
                } else {
                    blinkTimer = 24;
                }

                drawHighScores();
                int col = columnCount;

                // A row of 16-pixel pieces cut from the font image at y 100 across the screen.
                while (--col >= 0) {
                    graphics.setClip(col << 4, 100, 16, 7);
                    graphics.drawImage(fontImage, col << 4, 68, 20);
                }

                graphics.setClip(x - 8, 84, 16, 16);
                graphics.drawImage(fontImage, -120 + x, 58, 20);
                // The overlay on the centre icon shows only while blinkTimer is under 6, which
                // makes it blink.
                if (blinkTimer < 6) {
                    graphics.setClip(x - 5, 85, 10, 6);
                    graphics.drawImage(fontImage, -101 + x, 50, 20);
                }

                // When the table's time runs out, the attract demo plays level 1.1.
                if (animTimer < 65) {
                    ++animTimer;
                } else {
                    animTimer = 0;
                    randomMode = false;
                    currentLevel = 1;
                    currentStage = 1;
                    levelReload = true;
                    player.reset();
                    demoMode = true;
                    state = 3;
                }

                // Fire returns to the menu. fireHeld stops that same press from also picking a
                // menu entry.
                if (FIRE_PRESSED && !fireHeld) {
                    fireHeld = true;
                    animTimer = 0;
                    state = 2;
                }
                break;
            // Title menu: a scrolling map strip, the title art, five bobbing entry icons and the
            // label of the selected entry. It goes to the high-score table after 65 frames without
            // input.
            case 2:
                // Counts menu frames, so parallax is judged only after the rate has settled.
                ++tickCount;
                drawBackground();
                if (animTimer < 65) {
                    ++animTimer;
                } else {
                    animTimer = 0;
                    state = 1;
                }

                if (tileTimer > 0) {
                    --tileTimer;
                } else {
                    tileTimer = 24;
                }

                int rowIndex = screenHeight;
                int row = 8;

                // scrolling map strip behind the title menu
                while (--row >= 0) {
                    rowIndex -= 16;
                    if (rowIndex < screenHeight) {
                        int accX = (columnCount << 4) + pixelOffset;
                        int colIndex = columnCount;

                        while (--colIndex >= 0) {
                            accX -= 16;
                            int flatIndex = mapColumn + colIndex + (row << 8);
                            tileTimer = tileMap[flatIndex];
                            if (tileTimer > 10 && tileTimer < 15 && animPhase == 3) {
                                ++tileTimer;
                                if (tileTimer == 15) {
                                    tileTimer = 11;
                                }
                            }

                            if (tileTimer > 36 && tileTimer < 41 && animPhase == 3) {
                                ++tileTimer;
                                if (tileTimer == 41) {
                                    tileTimer = 37;
                                }
                            }

                            if (tileTimer > 40) {
                                tileTimer = 0;
                            }

                            // A tile value t draws glyph t-1 from sheet (t-1)>>3 at column
                            // (t-1)&7. For tile 12, glyph 11 is in sheet 1 at column 3, so the
                            // sheet is shifted left 48 pixels. Values 0 and those above 40 draw
                            // nothing.
                            if (tileTimer != 0) {
                                graphics.setClip(accX, rowIndex, 16, 16);
                                --tileTimer;
                                graphics.drawImage(tileImages[tileTimer >> 3], accX - ((tileTimer & 7) << 4), rowIndex, 20);
                            }
                        }
                    }
                }

                // The strip moves 2 pixels per frame. Once the offset passes -16 it shifts one
                // whole column and adds 16 back, and it wraps to column 0 near the map's end.
                pixelOffset -= 2;
                if (pixelOffset < -16) {
                    ++mapColumn;
                    if (mapColumn > 250 - columnCount) {
                        mapColumn = 0;
                    }

                    pixelOffset += 16;
                }

                x = screenWidth >> 1;
                // The top 128 by 64 pixels of menuBuffer, which showMenu filled with the title
                // art, are drawn centred.
                graphics.setClip(x - 64, 0, 128, 64);
                graphics.drawImage(menuBuffer, x - 64, 0, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                bobOffset += bobDir;
                if (bobOffset >= 3) {
                    bobDir = -1;
                } else if (bobOffset < -3) {
                    bobDir = 1;
                }

                // The continue icon is drawn only when minChoice is 0, and then the other four
                // entries move 8 pixels right to make room. The selected entry uses the bobbing
                // offset and a different sprite cell.
                if (menuIndex == 0) {
                    graphics.setClip(-48 + x, 80 + bobOffset, 16, 16);
                    graphics.drawImage(menuBuffer, -48 + x, 16 + bobOffset, 20);
                } else if (minChoice == 0) {
                    graphics.setClip(-48 + x, 80, 16, 16);
                    graphics.drawImage(menuBuffer, -112 + x, 16, 20);
                }

                if (minChoice == 0) {
                    x += 8;
                }

                if (menuIndex == 1) {
                    graphics.setClip(-36 + x, 80 + bobOffset, 16, 16);
                    graphics.drawImage(menuBuffer, -52 + x, 16 + bobOffset, 20);
                } else {
                    graphics.setClip(-36 + x, 80, 16, 16);
                    graphics.drawImage(menuBuffer, -116 + x, 16, 20);
                }

                if (menuIndex == 2) {
                    graphics.setClip(-16 + x, 80 + bobOffset, 16, 16);
                    graphics.drawImage(fxImage, -112 + x, -32 + 80 + bobOffset, 20);
                } else {
                    graphics.setClip(-16 + x, 80, 16, 16);
                    graphics.drawImage(fxImage, -128 + x, -32 + 80, 20);
                }

                if (menuIndex == 3) {
                    graphics.setClip(2 + x, 80 + bobOffset, 16, 16);
                    graphics.drawImage(menuBuffer, -30 + x, 16 + bobOffset, 20);
                } else {
                    graphics.setClip(2 + x, 80, 16, 16);
                    graphics.drawImage(menuBuffer, -94 + x, 16, 20);
                }

                if (menuIndex == 4) {
                    graphics.setClip(22 + x, 80 + bobOffset, 16, 16);
                    graphics.drawImage(menuBuffer, -26 + x, 16 + bobOffset, 20);
                } else {
                    graphics.setClip(22 + x, 80, 16, 16);
                    graphics.drawImage(menuBuffer, -90 + x, 16, 20);
                }

                // The label under the icons follows the cursor. With no game in memory, the first
                // entry shows the same string as the new-game entry.
                switch (menuIndex) {
                    case 0:
                        if (continueAvailable) {
                            drawText(locStrings[5].toString(), -1, 70);
                        } else {
                            drawText(locStrings[6].toString(), -1, 70);
                        }
                        break;
                    case 1:
                        drawText(locStrings[6].toString(), -1, 70);
                        break;
                    case 2:
                        drawText(locStrings[2].toString(), -1, 70);
                        break;
                    case 3:
                        drawText(locStrings[4].toString(), -1, 70);
                        break;
                    default:
                        drawText(locStrings[7].toString(), -1, 70);
                }

                // Left works like up and right like down. Any movement resets the idle timer,
                // which delays the switch to the high-score table.
                if (!UP_PRESSED && !LEFT_PRESSED) {
                    upLatch = false;
                } else if (!upLatch) {
                    if (menuIndex > minChoice) {
                        --menuIndex;
                    }

                    upLatch = true;
                    animTimer = 0;
                }

                if (!DOWN_PRESSED && !RIGHT_PRESSED) {
                    downLatch = false;
                } else if (!downLatch) {
                    if (menuIndex < maxChoice) {
                        ++menuIndex;
                    }

                    downLatch = true;
                    animTimer = 0;
                }

                if (FIRE_PRESSED && !fireHeld) {
                    fireHeld = true;
                    switch (menuIndex) {
                        // With a game in memory, continue returns straight to play; at stage 4 the
                        // level images are reloaded first. Otherwise it sets up the saved level
                        // and stage through state 3.
                        case 0:
                            if (continueAvailable) {
                                System.gc();
                                if (currentStage == 4) {
                                    this.loadLevelImages();
                                }

                                needRedraw = true;
                                state = 4;
                            } else {
                                randomMode = false;
                                currentLevel = savedLevel;
                                currentStage = savedStage;
                                player.reset();
                                levelReload = true;
                                state = 3;
                            }
                            break;
                        // A new game starts at 1.1 and first shows the story pages in state 8,
                        // with the info sheet loaded into menuBuffer for their artwork.
                        case 1:
                            randomMode = false;
                            currentLevel = 1;
                            currentStage = 1;
                            mapIndex = 0;
                            levelReload = true;
                            player.reset();
                            resources.drawResource("/info", menuBuffer, 0, 0);
                            menuIndex = 0;
                            state = 8;
                            needRedraw = true;
                            break;
                        case 2:
                            // Random mode picks level 1 to 4, stage 1 to 2 and a block order. The
                            // shift pair clears the sign bit, so the modulo is never negative; for
                            // example a negative nextInt still yields a level from 1 to 4.
                            randomMode = true;
                            currentLevel = 1 + (rng.nextInt() << 1 >>> 1) % 4;
                            currentStage = 1 + (rng.nextInt() << 1 >>> 1) % 2;
                            levelReload = true;

                            for (int i = 0; i < 8; ++i) {
                                randomOrder[i] = (byte) ((rng.nextInt() << 1 >>> 1) % 7);
                            }

                            player.reset();
                            state = 3;
                            break;
                        // The info screen redraws once from the info sheet, and fire returns to
                        // the menu.
                        case 3:
                            resources.drawResource("/info", menuBuffer, 0, 0);
                            state = 6;
                            needRedraw = true;
                            menuIndex = 0;
                            animTimer = 0;
                            break;
                        default:
                            startup.shutdown();
                    }
                }

                // Parallax is switched on once and never switched off here.
                if (fps > 16 && tickCount > 30) {
                    parallaxEnabled = true;
                }
                break;
            // Stage setup: clears objects, reloads the kid sprite, lays out the eight map blocks
            // and hands over to state 10 to load the enemy frames. Pressed flags are cleared so a
            // key held through the menu does not act in the level.
            case 3:
                clearSprites();
                System.gc();
                loadKidSprite();
                // levelFrameCount is the number of resource offsets for the level. State 10 loads
                // one frame image per tick until every offset has been loaded.
                levelFrameCount = levelOffsets[currentLevel - 1].length;
                framesLoaded = 0;
                state = 10;
                layOutStage();
                scrollOffset = 0;
                animPhase = 0;
                continueAvailable = true;
                bannerTimer = 20;
                LEFT_PRESSED = false;
                RIGHT_PRESSED = false;
                UP_PRESSED = false;
                DOWN_PRESSED = false;
                // The attract demo starts at the first record, after the file's leading byte.
                if (demoMode) {
                    demoOffset = 1;
                    this.startDemo();
                }
                break;
            case 5:
                // Waits for the score submitter. The text it reports becomes the table name, cut
                // to six characters to fit the table, then the table is saved and the menu shown.
                if (scoreSubmitter.finished) {
                    highScoreNames[highScoreSlot] = scoreSubmitter.message;
                    if (highScoreNames[highScoreSlot].length() > 6) {
                        highScoreNames[highScoreSlot] = highScoreNames[highScoreSlot].substring(0, 6);
                    }

                    this.saveScores();
                    this.showMenu();
                    return;
                }

                this.drawBackground();
                this.drawText(locStrings[13].toString(), -1, 16);
                x = columnCount;

                while (--x >= 0) {
                    graphics.setClip(x << 4, 100, 16, 7);
                    graphics.drawImage(fontImage, x << 4, 68, 20);
                }

                int w = screenWidth >> 1;
                graphics.setClip(w - 8, 84, 16, 16);
                graphics.drawImage(fontImage, -120 + w, 58, 20);
                break;
            // Static info screen: each clipped draw copies one piece of the info sheet in
            // menuBuffer to a fixed place around a 128-pixel column centred on screen.
            case 6:
                if (needRedraw) {
                    x = (screenWidth >> 1) - 64;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setClip((screenWidth >> 1) - 20, 1, 41, 6);
                    graphics.drawImage(menuBuffer, (screenWidth >> 1) - 38, -41, 20);
                    graphics.setClip(x + 0, 10, 32, 16);
                    graphics.drawImage(menuBuffer, 0 + x, 10, 20);
                    graphics.setClip(35 + x, 10, 21, 18);
                    graphics.drawImage(menuBuffer, 35 + x, -16 + 10, 20);
                    col = 3;

                    while (--col >= 0) {
                        graphics.setClip(x + (col << 4), 29, 16, 8);
                        graphics.drawImage(menuBuffer, -48 + x + (col << 4), 29, 20);
                    }

                    graphics.setClip(64 + x, 10, 26, 5);
                    graphics.drawImage(menuBuffer, 64 + x, -25, 20);
                    graphics.setClip(64 + x, 16, 24, 5);
                    graphics.drawImage(menuBuffer, -26 + 64 + x, -19, 20);
                    graphics.setClip(98 + x, 16, 26, 5);
                    graphics.drawImage(menuBuffer, -51 + 98 + x, -19, 20);
                    graphics.setClip(64 + x, 24, 49, 11);
                    graphics.drawImage(menuBuffer, -78 + 64 + x, -11, 20);
                    graphics.setClip(11 + x, 53, 17, 16);
                    graphics.drawImage(menuBuffer, -15 + 11 + x, 53, 20);
                    graphics.setClip(30 + x, 57, 7, 7);
                    graphics.drawImage(menuBuffer, -32 + 30 + x, 41, 20);
                    graphics.setClip(23 + x, 40, 19, 5);
                    graphics.drawImage(menuBuffer, -48 + 23 + x, 23, 20);
                    graphics.setClip(34 + x, 46, 6, 6);
                    graphics.drawImage(menuBuffer, -26 + 34 + x, 30, 20);
                    graphics.setClip(47 + x, 44, 6, 8);
                    graphics.drawImage(menuBuffer, -112 + 47 + x, 44, 20);
                    graphics.setClip(42 + x, 53, 16, 16);
                    graphics.drawImage(menuBuffer, -32 + 42 + x, 53, 20);
                    graphics.setClip(61 + x, 57, 7, 7);
                    graphics.drawImage(menuBuffer, -41 + 61 + x, 41, 20);
                    graphics.setClip(72 + x, 55, 16, 16);
                    graphics.drawImage(menuBuffer, -64 + 72 + x, 55, 20);
                    graphics.setClip(77 + x, 41, 31, 5);
                    graphics.drawImage(menuBuffer, -69 + 77 + x, 24, 20);
                    graphics.setClip(86 + x, 48, 5, 5);
                    graphics.drawImage(menuBuffer, -27 + 86 + x, 25, 20);
                    graphics.setClip(102 + x, 55, 20, 5);
                    graphics.drawImage(menuBuffer, -102 + 102 + x, 38, 20);
                    graphics.setClip(103 + x, 48, 5, 5);
                    graphics.drawImage(menuBuffer, -27 + 103 + x, 19, 20);

                    col = 6;
                    while (--col >= 0) {
                        graphics.setClip(8 + x + (col << 4), 70, 16, 8);
                        graphics.drawImage(menuBuffer, -48 + 8 + x + (col << 4), 70, 20);
                    }

                    graphics.setClip(14 + x, 84, 16, 17);
                    graphics.drawImage(menuBuffer, -18 + 14 + x, 36, 20);
                    graphics.setClip(18 + x, 75, 6, 8);
                    graphics.drawImage(menuBuffer, -112 + 18 + x, 75, 20);
                    graphics.setClip(32 + x, 85, 18, 30);
                    graphics.drawImage(menuBuffer, 32 + x, 44, 20);
                    graphics.setClip(14 + x, 106, 16, 16);
                    graphics.drawImage(menuBuffer, -96 + 14 + x, 106, 20);

                    col = 3;
                    while (--col >= 0) {
                        graphics.setClip(3 + x + (col << 4), 121, 16, 8);
                        graphics.drawImage(menuBuffer, -48 + 3 + x + (col << 4), 121, 20);
                    }

                    graphics.setClip(68 + x, 78, 13, 12);
                    graphics.drawImage(menuBuffer, -80 + 68 + x, 78, 20);
                    graphics.setClip(84 + x, 80, 38, 5);
                    graphics.drawImage(menuBuffer, -33 + 84 + x, 55, 20);
                    needRedraw = false;
                }

                if (FIRE_PRESSED && !fireHeld) {
                    fireHeld = true;
                    this.showMenu();
                }
                break;
            // Story pages 0 to 3 before a new game. Fire moves to the next page, and after the
            // last page it goes to state 3 to set up level 1.1.
            case 8:
                if (needRedraw) {
                    switch (menuIndex) {
                        case 0:
                            this.drawBackground();
                            this.drawBottomTiles();
                            this.drawSelectIcons();
                            this.drawStory(0);
                            break;
                        case 1:
                            this.drawBackground();
                            this.drawBottomTiles();
                            this.drawSelectIcons();
                            this.drawStory(1);
                            break;
                        case 2:
                            this.drawBackground();
                            this.drawBottomTiles();
                            this.drawKidIcon();
                            this.drawSelectIconsAlt();
                            this.drawStory(2);
                            break;
                        case 3:
                            x = (screenWidth >> 1) - 64;
                            this.drawBackground();
                            this.drawBottomTiles();
                            graphics.setClip(x + 16, screenHeight - 32, 16, 16);
                            graphics.drawImage(kidSprite, x + 0, screenHeight - 32 + -16, 20);
                            this.drawStory(3);
                    }

                    needRedraw = false;
                }

                // Unlike the page art, the prompt is drawn every frame.
                this.drawText("PRESS 5", -1, screenHeight - 8);
                if (FIRE_PRESSED && !fireHeld) {
                    fireHeld = true;
                    if (menuIndex < 3) {
                        ++menuIndex;
                        needRedraw = true;
                    } else {
                        fireHeld = true;
                        state = 3;
                    }
                } else if (!FIRE_PRESSED) {
                    fireHeld = false;
                }
                break;
            // Ending pages 4 to 7, shown after the final stage. Beside them the kid sprite picks a
            // random frame 0 to 2 every four frames; after the last page fire returns to the menu.
            case 9:
                if (needRedraw) {
                    this.drawBackground();
                    this.drawBottomTiles();
                    this.drawSelectIcons();
                    this.drawStory(4 + menuIndex);
                }

                x = (screenWidth >> 1) - 48;
                graphics.setClip(x, screenHeight - 32, 16, 16);
                graphics.drawImage(kidSprite, -(animPhase << 4) + x, screenHeight - 32, 20);
                ++animTimer;
                if (animTimer > 3) {
                    animTimer = 0;
                    animPhase = (byte) ((rng.nextInt() << 1 >>> 1) % 3);
                }

                if (FIRE_PRESSED && !fireHeld) {
                    fireHeld = true;
                    if (menuIndex < 3) {
                        ++menuIndex;
                        needRedraw = true;
                    } else {
                        fireHeld = true;
                        this.showMenu();
                    }
                } else if (!FIRE_PRESSED) {
                    fireHeld = false;
                }
                break;
            // Loads one enemy frame image per tick so the progress bar can be redrawn between
            // loads, then starts play when all of them are in.
            case 10:
                if (levelReload) {
                    loadLevelImages();
                    levelReload = false;
                }

                levelFrameCount = levelOffsets[currentLevel - 1].length;
                // Frames are stored from index 22 downward, so framesLoaded 0 fills slot 22 and
                // the last of 23 offsets fills slot 0.
                frameImages[22 - framesLoaded] = resources.loadImageAt("/world" + currentLevel + ".dat", levelOffsets[currentLevel - 1][framesLoaded]);
                drawBackground();
                drawText(locStrings[8].toString(), -1, screenHeight >> 1);
                switch (currentLevel) {
                    case 1:
                        drawText(locStrings[9].toString(), -1, 24 + (screenHeight >> 1));
                        break;
                    case 2:
                        drawText(locStrings[10].toString(), -1, 24 + (screenHeight >> 1));
                        break;
                    case 3:
                        drawText(locStrings[11].toString(), -1, 24 + (screenHeight >> 1));
                        break;
                    case 4:
                        drawText(locStrings[12].toString(), -1, 24 + (screenHeight >> 1));
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.drawRect((screenWidth >> 1) + -41, 7 + (screenHeight >> 1), 82, 7);
                graphics.setClip(-8 + (screenWidth >> 1), -18 + (screenHeight >> 1), 16, 16);
                graphics.drawImage(fontImage, -88 + (screenWidth >> 1), -42 + (screenHeight >> 1), 20);
                int barWidth = 0;

                // the first step divides by zero and leaves the bar empty
                try {
                    // Integer math gives framesLoaded*100/levelFrameCount, then 100 divided by
                    // that, then 80 divided again. At progress 0 the innermost term is 0 and the
                    // division throws, so the catch leaves the bar at 0 width. With 23 frames
                    // and progress 11 the percent is 47, 100/47 is 2 and the width is 40.
                    barWidth = 80 / (100 / (framesLoaded * 1000 / (levelFrameCount * 10)));
                } catch (Exception ex) {
                }

                graphics.setClip(-40 + (screenWidth >> 1), 8 + (screenHeight >> 1), barWidth, 7);
                graphics.drawImage(fontImage, -40 + (screenWidth >> 1), -25 + (screenHeight >> 1), 20);
                ++framesLoaded;
                if (framesLoaded >= levelFrameCount) {
                    state = 4;
                }
        }

    }

    /**
     * Draws and steps one frame of play. It sets the camera from the player, applies input to the
     * player's speed, updates player, enemies and projectiles, draws the visible tiles while
     * turning spawn markers into objects, and then draws particles, messages and the status line.
     */
    public final void renderGame() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The map is 8 rows of 16 pixels, so 128 pixels, and sits at the bottom of the screen.
        // Above y 32 the view follows the player down; at posY 20 the map moves down 12 pixels and
        // the parallax strip 6.
        viewY = screenHeight - 128;
        hudY = viewY;
        if (player.posY < 32) {
            viewY -= -32 + player.posY;
            hudY -= -32 + player.posY >> 1;
        }

        // The layered background fills the sky colour above the strip and the ground colour below
        // it, then repeats the two strip images across the screen.
        if (parallaxEnabled) {
            graphics.setColor(fgColor);
            graphics.fillRect(0, 0, screenWidth, hudY);
            graphics.setColor(bgColor);
            graphics.fillRect(0, hudY + 16, screenWidth, 112);
            int accX = (bgScroll >> 1) + (columnCount << 4);
            int col = columnCount;

            while (--col >= 0) {
                accX -= 16;
                graphics.drawImage(tileBuffer, accX, hudY, 20);
                graphics.drawImage(tileBuffer2, accX, 80 + hudY, 20);
            }
        } else {
            graphics.setColor(bgColor);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        // Counts 3, 2, 1, 0 and then resets to 3. animTimer wraps after 100.
        if (animPhase > 0) {
            --animPhase;
        } else {
            animPhase = 3;
            ++animTimer;
            if (animTimer > 100) {
                animTimer = 0;
            }
        }

        // Keeps the player a little left of the centre column; it is clamped at column 0. At
        // scrollLimit the camera pins to the last columns, and the offsets align the map's right
        // edge with the screen's right edge.
        camX = (player.posX >> 4) - (columnCount >> 1) + 2;
        if (camX < 0) {
            camX = 0;
        } else if (player.posX >= scrollLimit) {
            camX = 256 - columnCount;
            scrollOffset = -16 + (screenWidth - (screenWidth >> 4 << 4));
            bgScroll = -16 + (screenWidth - (screenWidth >> 4 << 4));
        } else {
            // Below the limit the shift is the player's position within a tile, so posX 100 gives
            // column 6 with a -4 pixel shift. The background uses a 32-pixel period halved when
            // drawn.
            scrollOffset = -(player.posX & 15);
            bgScroll = -(player.posX & 31);
        }

        cullX = camX;
        int i = 0;
        int effY = 0;
        int effX = 0;
        // Up on the ground starts a jump with fallSpeed -13 and accel 1. Holding up counts
        // jumpTimer, and releasing it before 10 sets accel back to 2.
        if (UP_PRESSED) {
            if (player.onGround) {
                player.fallSpeed = -13;
                player.accel = 1;
            }

            ++player.jumpTimer;
        } else if (player.jumpTimer < 10) {
            player.accel = 2;
        }

        // Pressing against the current direction sets skidding and, on the ground, puts out a dust
        // particle. While wasHit is set, left and right are ignored and the speed decays as if no
        // key were held.
        if (LEFT_PRESSED && !player.wasHit) {
            if (player.moveSpeed > 0) {
                player.skidding = true;
                if (player.onGround) {
                    particles.add(new Particle(player.posX, player.posY, 0));
                }
            }

            if (player.moveSpeed >= -player.maxSpeed) {
                --player.moveSpeed;
            }
        } else if (RIGHT_PRESSED && !player.wasHit) {
            if (player.moveSpeed < 0) {
                player.skidding = true;
                if (player.onGround) {
                    particles.add(new Particle(player.posX, player.posY, 0));
                }
            }

            if (player.moveSpeed <= player.maxSpeed) {
                ++player.moveSpeed;
            }
        } else if (player.moveSpeed <= 0 && player.moveSpeed <= player.maxSpeed) {
            if (player.moveSpeed >= 0 && player.moveSpeed >= -player.maxSpeed) {
                player.wasHit = false;
            } else {
                if (player.onGround) {
                    particles.add(new Particle(player.posX, player.posY, 0));
                }

                player.skidding = true;
                ++player.moveSpeed;
            }
        } else {
            if (player.onGround) {
                particles.add(new Particle(player.posX, player.posY, 0));
            }

            player.skidding = true;
            --player.moveSpeed;
        }

        // Down, once the exit door has been touched, respawns the player at the last checkpoint.
        if (DOWN_PRESSED && player.atExit) {
            startLevelAt(player.checkpointX, player.checkpointY);
        }

        // Any exception from the updates skips the rest of this block, including drawing the kid,
        // but the tile pass below still runs.
        try {
            player.update();
            // Keeps the player at least 4 pixels from the map's left edge.
            if (player.posX < 4) {
                player.posX = 4;
            }

            // A death countdown reaching 1 respawns the player at the last checkpoint.
            if (player.deathTimer == 1) {
                startLevelAt(player.checkpointX, player.checkpointY);
            }

            this.updateEnemies();
            this.updateProjectiles();
            // effY holds the player's screen x and effX its screen y, which is clamped so the
            // sprite is not drawn above the screen top.
            effY = player.posX - ((camX << 4) - scrollOffset);
            if ((effX = viewY + player.posY) < 0) {
                effX = 0;
            }

            // Past column 254, that is at posX 4080 or more, the stage is over. Random mode picks
            // another random stage; normal play moves to the next stage or level and saves
            // progress.
            if (player.posX >> 4 > 254) {
                if (randomMode) {
                    currentLevel = 1 + (rng.nextInt() << 1 >>> 1) % 4;
                    currentStage = 1 + (rng.nextInt() << 1 >>> 1) % 2;
                    levelReload = true;

                    for (i = 0; i < 8; ++i) {
                        randomOrder[i] = (byte) ((rng.nextInt() << 1 >>> 1) % 7);
                    }

                    state = 3;
                } else {
                    ++currentStage;
                    // Finishing stage 4 of level 4 ends the game with the ending (state 9) and the
                    // alternate kid sprite. Progress resets to 1.1, which saveScores below stores.
                    if (currentStage == 5 && currentLevel == 4) {
                        continueAvailable = false;
                        resources.drawResource("/info", menuBuffer, 0, 0);
                        kidSprite = resources.loadImage("/dkid");
                        currentLevel = 1;
                        currentStage = 1;
                        menuIndex = 0;
                        animPhase = 0;
                        animTimer = 0;
                        state = 9;
                        needRedraw = true;
                    } else if (currentStage > 4) {
                        currentStage = 1;
                        ++currentLevel;
                        levelReload = true;
                        if (currentLevel > 4) {
                            currentLevel = 1;
                        }

                        bestLevel = 5;
                        bestStage = 4;
                        state = 3;
                    } else {
                        state = 3;
                    }

                    this.saveScores();
                }
            }

            // The kid is drawn only every fourth blink timer value, which makes it flash.
            if (player.lives != 0 && player.blinkTimer % 4 == 0) {
                graphics.setClip(effY, effX, 16, 16);
                graphics.drawImage(kidSprite, effY + -player.animFrame, effX + -player.spriteOffset, 20);
            }
        } catch (Exception ex) {
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Tile pass, bottom row first. Only rows that reach the screen are drawn, and each column
        // is camX plus its on-screen index.
        effY = viewY + 128;
        i = 8;

        while (--i >= 0) {
            effY -= 16;
            if (effY < screenHeight) {
                effX = (columnCount << 4) + scrollOffset;
                int colIndex = columnCount;

                while (--colIndex >= 0) {
                    effX -= 16;
                    int col = camX + colIndex;
                    int flatIndex = col + (i << 8);
                    byte tile;
                    if ((tile = tileMap[flatIndex]) > 10 && tile < 15 && animPhase == 3) {
                        ++tile;
                        if (tile == 15) {
                            tile = 11;
                        }
                    }

                    if (tile > 36 && tile < 41 && animPhase == 3) {
                        ++tile;
                        if (tile == 41) {
                            tile = 37;
                        }
                    }

                    // tiles above 45 are spawn markers, replaced by objects as they scroll in
                    if (tile > 45) {
                        if (tile > 56 && tile < 71 && currentStage > 1) {
                            tile -= 11;
                        }

                        switch (tile) {
                            case 46:
                                enemies.add(new Enemy(col, i, (byte) 0, 0, 0, false));
                                break;
                            case 47:
                                enemies.add(new Enemy(col, i, (byte) 1, 0, 0, false));
                                break;
                            case 48:
                                // This marker leaves the animated tile 37 behind instead of
                                // clearing it.
                                if (col >= cullX) {
                                    enemies.add(new Enemy(col, i, (byte) 9, 0, 0, false));
                                    tile = 37;
                                }
                                break;
                            case 49:
                                enemies.add(new Enemy(col, i, (byte) 2, 0, 0, false));
                                break;
                            case 50:
                                enemies.add(new Enemy(col, i, (byte) 6, 0, 0, false));
                                break;
                            case 51:
                                enemies.add(new Enemy(col, i, (byte) 7, 0, 0, false));
                                // This marker takes on the tile from the row below instead of
                                // becoming empty.
                                tile = tileMap[flatIndex + 256];
                                break;
                            case 52:
                                enemies.add(new Enemy(col, i, (byte) 10, 0, 0, false));
                                break;
                            case 53:
                                enemies.add(new Enemy(col, i, (byte) 12, 0, 0, false));
                                break;
                            case 54:
                                // This marker spawns only in levels 1 and 2.
                                if (currentLevel == 1) {
                                    enemies.add(new Enemy(col, i, (byte) 3, 0, 0, false));
                                } else if (currentLevel == 2) {
                                    enemies.add(new Enemy(col, i, (byte) 8, 0, 0, false));
                                }
                                break;
                            case 55:
                                enemies.add(new Enemy(col, i, (byte) 5, 0, 0, false));
                                break;
                            case 56:
                                enemies.add(new Enemy(col, i, (byte) 0, 0, 0, true));
                                break;
                            case 71:
                                enemies.add(new Enemy(col, i, (byte) 13, 0, 0, false));
                                break;
                            case 72:
                                enemies.add(new Enemy(col, i, (byte) 11, 0, 0, false));
                        }

                        if (tile > 45) {
                            tile = 0;
                        }
                    }

                    // Writing the result back means each marker spawns its object once. A later
                    // respawn or restart rebuilds the map, and with it the markers.
                    tileMap[flatIndex] = tile;
                    // Tile 41 within the first five visible columns becomes the checkpoint that
                    // deaths and the exit return to. Values 41 to 45 are then treated as empty and
                    // not drawn.
                    if (tile == 41 && colIndex < 5) {
                        player.checkpointX = col;
                        player.checkpointY = i;
                    }

                    if (tile > 40) {
                        tile = 0;
                    }

                    if (tile != 0) {
                        graphics.setClip(effX, effY, 16, 16);
                        tile = (byte) (tile - 1);
                        graphics.drawImage(tileImages[tile >> 3], effX - ((tile & 7) << 4), effY, 20);
                    }
                }
            }
        }

        // Particles are drawn after the tiles, so they appear in front of them.
        this.updateParticles();
        if (player.posX >> 4 > 252) {
            this.drawText(locStrings[3].toString(), -1, (screenHeight >> 1) - 4);
        }

        // On game over the message rises as deathTimer counts down. Once the timer is under 2,
        // normal play goes on to the high-score check and random mode goes straight back to the
        // menu.
        if (player.lives == 0) {
            this.drawText(locStrings[1].toString(), -1, (screenHeight >> 1) - player.deathTimer);
            if (player.deathTimer < 2) {
                if (!randomMode) {
                    this.checkHighScore();
                } else {
                    continueAvailable = false;
                    this.showMenu();
                }
            }
        }

        if (bannerTimer > 0) {
            --bannerTimer;
            switch (currentLevel) {
                case 1:
                    this.drawText(locStrings[9].toString(), -1, (screenHeight >> 1) - 16);
                    break;
                case 2:
                    this.drawText(locStrings[10].toString(), -1, (screenHeight >> 1) - 16);
                    break;
                case 3:
                    this.drawText(locStrings[11].toString(), -1, (screenHeight >> 1) - 16);
                    break;
                case 4:
                    this.drawText(locStrings[12].toString(), -1, (screenHeight >> 1) - 16);
            }

            if (randomMode) {
                this.drawText(locStrings[2].toString(), -1, (screenHeight >> 1) - 4);
            } else {
                this.drawText(currentLevel + "." + currentStage, -1, (screenHeight >> 1) - 4);
            }
        }

        // Status line: an icon at the left, a lives digit, five score digits from the centre, and
        // an icon with two bonus digits at the right. Digits are 8-pixel cells on the font image's
        // second row, so digit d is at x offset d*8.
        graphics.setClip(0, 0, 8, 8);
        graphics.drawImage(fontImage, 0, 0, 20);
        graphics.setClip(10, 0, 8, 8);
        graphics.drawImage(fontImage, 10 - (player.lives << 3), -8, 20);
        effY = (screenWidth >> 1) - 20;

        for (i = 0; i < 5; ++i) {
            graphics.setClip(effY, 0, 8, 8);
            graphics.drawImage(fontImage, effY - (player.scoreDigits[i] << 3), -8, 20);
            effY += 8;
        }

        effY = screenWidth - 26;
        graphics.setClip(effY, 0, 8, 8);
        graphics.drawImage(fontImage, effY - 48, 0, 20);
        effY += 10;
        graphics.setClip(effY, 0, 8, 8);
        graphics.drawImage(fontImage, effY - (player.bonusDigits[0] << 3), -8, 20);
        effY += 8;
        graphics.setClip(effY, 0, 8, 8);
        graphics.drawImage(fontImage, effY - (player.bonusDigits[1] << 3), -8, 20);
        // Each demo frame counts down the current record and reads the next one when it runs out.
        // A death or a fire press ends the demo.
        if (demoMode) {
            this.drawText("DEMO", -1, screenHeight >> 1);
            if (player.deathTimer > 0 || FIRE_PRESSED) {
                // A fire that ends the demo must not also pick a menu entry.
                fireHeld = FIRE_PRESSED;
                continueAvailable = false;
                this.showMenu();
                return;
            }

            if (demoFrames > 1) {
                --demoFrames;
            } else {
                this.startDemo();
            }
        }
    }

    /**
     * Ignored on the splash screen while the loop runs. Either soft key leaves for the menu. A
     * demo reacts only to fire. Otherwise keys set the direction flags, and number keys act like a
     * keypad cross: 1 up-left, 2 up, 3 up-right, 4 left, 5 fire, 6 right, 7 down-left, 8 down, 9
     * down-right.
     */
    protected final void keyPressed(int keyCode) {
        if (state != 0 || !running) {
            if (softKeyLeft != 0 && keyCode == softKeyLeft) {
                this.showMenu();
            }

            if (softKeyRight != 0 && keyCode == softKeyRight) {
                this.showMenu();
            }

            if (demoMode) {
                if (this.getGameAction(keyCode) == FIRE) {
                    FIRE_PRESSED = true;
                }

                if (keyCode == KEY_NUM5) {
                    FIRE_PRESSED = true;
                }

            } else {
                // On the menu, star empties the cheat buffer and pound checks it, so a code counts
                // only when its four keys follow a star.
                if (state == 2) {
                    if (keyCode == KEY_STAR) {
                        cheatIndex = 0;
                    } else if (keyCode == KEY_POUND) {
                        this.checkCheatCode();
                    }
                }

                switch (this.getGameAction(keyCode)) {
                    case UP:
                        UP_PRESSED = true;
                        break;
                    case LEFT:
                        LEFT_PRESSED = true;
                        break;
                    case RIGHT:
                        RIGHT_PRESSED = true;
                        break;
                    case DOWN:
                        DOWN_PRESSED = true;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        break;
                    case FIRE:
                        FIRE_PRESSED = true;
                }

                // number keys also fill the four-key cheat buffer
                if (keyCode == KEY_NUM1) {
                    LEFT_PRESSED = true;
                    UP_PRESSED = true;
                    cheatKeys[cheatIndex] = 1;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM2) {
                    UP_PRESSED = true;
                    cheatKeys[cheatIndex] = 2;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM3) {
                    RIGHT_PRESSED = true;
                    UP_PRESSED = true;
                    cheatKeys[cheatIndex] = 3;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM4) {
                    LEFT_PRESSED = true;
                    cheatKeys[cheatIndex] = 4;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM5) {
                    FIRE_PRESSED = true;
                    cheatKeys[cheatIndex] = 5;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM6) {
                    RIGHT_PRESSED = true;
                    cheatKeys[cheatIndex] = 6;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM7) {
                    LEFT_PRESSED = true;
                    DOWN_PRESSED = true;
                    cheatKeys[cheatIndex] = 7;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM8) {
                    DOWN_PRESSED = true;
                    cheatKeys[cheatIndex] = 8;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

                if (keyCode == KEY_NUM9) {
                    RIGHT_PRESSED = true;
                    DOWN_PRESSED = true;
                    cheatKeys[cheatIndex] = 9;
                    ++cheatIndex;
                    if (cheatIndex > 3) {
                        cheatIndex = 0;
                    }
                }

            }
        }
    }

    /**
     * Mirrors keyPressed, clearing the same flags. Releasing fire also clears the fireHeld latch.
     */
    protected final void keyReleased(int keyCode) {
        if (state != 0 || !running) {
            // Star during play leaves for the menu. Holding the canvas lock makes the switch wait
            // until the current frame has finished drawing.
            if (keyCode == KEY_STAR && state == 4) {
                synchronized (this) {
                    this.showMenu();
                }
            }

            if (demoMode) {
                if (this.getGameAction(keyCode) == FIRE) {
                    FIRE_PRESSED = false;
                }

                if (keyCode == KEY_NUM5) {
                    FIRE_PRESSED = false;
                }

            } else {
                switch (this.getGameAction(keyCode)) {
                    case UP:
                        UP_PRESSED = false;
                        break;
                    case LEFT:
                        LEFT_PRESSED = false;
                        break;
                    case RIGHT:
                        RIGHT_PRESSED = false;
                        break;
                    case DOWN:
                        DOWN_PRESSED = false;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        break;
                    case FIRE:
                        FIRE_PRESSED = false;
                        fireHeld = false;
                }

                if (keyCode == KEY_NUM1) {
                    LEFT_PRESSED = false;
                    UP_PRESSED = false;
                }

                if (keyCode == KEY_NUM2) {
                    UP_PRESSED = false;
                }

                if (keyCode == KEY_NUM3) {
                    RIGHT_PRESSED = false;
                    UP_PRESSED = false;
                }

                if (keyCode == KEY_NUM4) {
                    LEFT_PRESSED = false;
                }

                if (keyCode == KEY_NUM5) {
                    FIRE_PRESSED = false;
                    fireHeld = false;
                }

                if (keyCode == KEY_NUM6) {
                    RIGHT_PRESSED = false;
                }

                if (keyCode == KEY_NUM7) {
                    LEFT_PRESSED = false;
                    DOWN_PRESSED = false;
                }

                if (keyCode == KEY_NUM8) {
                    DOWN_PRESSED = false;
                }

                if (keyCode == KEY_NUM9) {
                    RIGHT_PRESSED = false;
                    DOWN_PRESSED = false;
                }

            }
        }
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    /**
     * Leaving play keeps continueAvailable set, so the menu can resume the same game.
     */
    public final void pauseGame() {
        if (state == 4) {
            this.showMenu();
        }

    }

    /**
     * Walks backwards so that removing an entry does not skip the next one. scrollX is the map x
     * of the screen's left edge and turns map coordinates into screen coordinates.
     */
    public static final void updateProjectiles() {
        int scrollX = (camX << 4) - scrollOffset;
        int index = projectiles.size;

        while (--index >= 0) {
            Projectile proj;
            if ((proj = (Projectile) projectiles.get(index)) != null) {
                proj.move(scrollX);
                // The box passed starts 2 pixels below the player's position and is 20 by 10.
                if (proj.collides(player.posX, player.posY + 2, 20, 10, 1)) {
                    // Type 4 is a pickup that adds to the bonus counter and switches the player
                    // sprite, instead of killing the player.
                    if (proj.type == 4) {
                        player.addBonus(2, 5);
                        player.powerUp();
                        loadKidSprite();
                    } else {
                        player.onDeath();
                    }
                }

                if (proj.finished) {
                    projectiles.remove(index);
                } else {
                    int drawX;
                    // A projectile is drawn from the block sheet using its own size and sheet
                    // cell.
                    if (proj.visible) {
                        drawX = proj.posX - scrollX;
                        int drawY = proj.posY + viewY;
                        graphics.setClip(drawX, drawY, proj.hitW, proj.hitH);
                        graphics.drawImage(blockSprite, drawX - proj.sheetX, drawY - proj.sheetY, 20);
                    }

                    if (proj.finished) {
                        projectiles.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Updates each enemy against the player. An enemy whose update returns false is marked
     * inactive and not drawn. A finished enemy adds score and is removed.
     */
    public static final void updateEnemies() {
        int scrollX = (camX << 4) - scrollOffset;
        int index = enemies.size;

        while (--index >= 0) {
            Enemy enemy;
            if ((enemy = (Enemy) enemies.get(index)) != null) {
                if (!enemy.update(player)) {
                    enemy.activated = false;
                }

                if (enemy.finished) {
                    player.addScore(0, 0, 0, 2, 5);
                    enemies.remove(index);
                } else {
                    int drawX;
                    if (enemy.activated) {
                        drawX = enemy.posX - scrollX;
                        int drawY = enemy.posY + viewY;
                        graphics.setClip(drawX, drawY, 16, enemy.visibleHeight);
                        // Kind 13 comes from the block sheet; every other kind uses the frame
                        // image at its frame index plus its facing.
                        if (enemy.kind == 13) {
                            graphics.drawImage(blockSprite, drawX - 32, drawY, 20);
                        } else {
                            graphics.drawImage(frameImages[enemy.frame + enemy.facing], drawX, drawY, 20);
                        }
                    }
                }
            }
        }

        // Checked once per frame after all enemies have updated.
        if (resetTimer == 100) {
            restartLevel();
        }

    }

    /**
     * A particle is drawn while advance returns true and it is not finished; otherwise it is
     * removed. Frames are 16-pixel cells across the effects sheet.
     */
    public static final void updateParticles() {
        int scrollX = (camX << 4) - scrollOffset;
        int index = particles.size;

        while (--index >= 0) {
            Particle particle;
            if ((particle = (Particle) particles.get(index)) != null) {
                if (particle.advance() && !particle.finished) {
                    int drawX = particle.posX - scrollX;
                    int drawY = particle.posY + viewY;
                    graphics.setClip(drawX, drawY, 16, particle.height);
                    graphics.drawImage(fxImage, drawX - (particle.frame << 4), drawY - particle.sheetY, 20);
                } else {
                    particles.remove(index);
                }
            }
        }
    }

    public static final void clearSprites() {
        projectiles.clear();
        enemies.clear();
        particles.clear();
    }

    /**
     * An x of -1 centres the text: five characters on a 128-pixel screen put the last glyph at x
     * 76 and the first at 44, a span centred on 64. Any other x puts the first glyph at x + 8.
     */
    public static final void drawText(String text, int x, int y) {
        int length = text.length();
        int drawX;
        if (x == -1) {
            drawX = (screenWidth >> 1) + (length - 1 << 2) + -4;
        } else {
            drawX = x + (length << 3);
        }

        int index = length;

        // drawn right to left; the font image holds 16 glyphs of 8x8 per row
        while (--index >= 0) {
            char ch;
            // Line feeds and spaces draw nothing but still take a cell. Characters above 64 are
            // shifted by 33 and the rest by 32, so '!' is glyph 1 and 'A' is glyph 32, which is
            // the first cell of the third row.
            if ((ch = text.charAt(index)) != 10 && ch != 32) {
                char glyph;
                if (ch > 64) {
                    glyph = (char) (ch - 33);
                } else {
                    glyph = (char) (ch - 32);
                }

                graphics.setClip(drawX, y, 8, 8);
                graphics.drawImage(fontImage, drawX - ((glyph & 15) << 3), y - (glyph >> 4 << 3), 20);
            }

            drawX -= 8;
        }

    }

    /**
     * Clears the whole map and loads one 8-column block into columns 128 to 135, then places the
     * player at column 128, row 0. Each call takes the next of four blocks.
     */
    public static final void restartLevel() {
        clearSprites();
        System.gc();

        int row = 8;
        while (--row >= 0) {
            int col = 256;
            while (--col >= 0) {
                tileMap[col + (row << 8)] = 0;
            }
        }

        loadBlockMap(mapIndex);
        player.spawn(128, 0);
        scrollOffset = 0;
        ++mapIndex;
        if (mapIndex > 3) {
            mapIndex = 0;
        }

        resetTimer = 10;
    }

    /**
     * The two parallax images are cut from one strip image, 16 pixels per level, so level 1 starts
     * at x 0 and level 2 at x 16; the lower one is taken 16 pixels further down. Five tile sheets
     * are then loaded, along with the level's sky and ground colours.
     */
    public static final void loadLevelImages() {
        System.gc();
        tileBuffer.getGraphics().drawImage(resources.loadImage("/para"), 16 - (currentLevel << 4), 0, 20);
        tileBuffer2.getGraphics().drawImage(resources.loadImage("/para"), 16 - (currentLevel << 4), -16, 20);
        tileImages[0] = resources.loadImage("/t" + currentLevel + "1");
        tileImages[1] = resources.loadImage("/t" + currentLevel + "2");
        tileImages[2] = resources.loadImage("/t" + currentLevel + "3");
        tileImages[3] = resources.loadImage("/t" + currentLevel + "4");
        tileImages[4] = resources.loadImage("/t" + currentLevel + "5");
        switch (currentLevel) {
            case 1:
                fgColor = 170;
                bgColor = 10013694;
                break;
            case 2:
                fgColor = 2522522;
                bgColor = 15197887;
                break;
            case 3:
                fgColor = 7736320;
                bgColor = 16698763;
                break;
            // Level 4 uses the same colours as level 1.
            case 4:
                fgColor = 170;
                bgColor = 10013694;
        }

        System.gc();
    }

    /**
     * Rebuilds the stage so used-up markers come back, then puts the player at the given tile.
     * That tile is cleared, so a marker there does not spawn again.
     */
    public static final void startLevelAt(int column, int row) {
        clearSprites();
        System.gc();
        resetTimer = 0;
        layOutStage();
        player.spawn(column, row);
        tileMap[column + (row << 8)] = 0;
    }

    public static final void layOutStage() {
        // Stage 2 and stage 4 lay out the eight 32-column file blocks in these fixed orders. Stage
        // 3 reverses them, and random mode uses randomOrder.
        int[] order = new int[]{2, 4, 1, 3, 7, 0, 5, 6};
        int[] alt = new int[]{7, 3, 2, 4, 1, 0, 5, 6};

        // Each of the eight 32-column slots of the map is filled from one block of the level's map
        // file.
        int row;
        for (row = 0; row < 8; ++row) {
            if (randomMode) {
                loadMapTiles(randomOrder[row], row);
            } else {
                switch (currentStage) {
                    case 1:
                        loadMapTiles(row, row);
                        break;
                    case 2:
                        loadMapTiles(order[row], row);
                        break;
                    case 3:
                        loadMapTiles(7 - row, row);
                        break;
                    case 4:
                        loadMapTiles(alt[row], row);
                }
            }
        }

        // tile 41 marks the player's start position
        row = 8;
        // Only the first 32 columns are searched. Scanning from the bottom right, the last match,
        // the topmost and leftmost 41, decides the spawn point.
        while (--row >= 0) {
            int col = 32;
            while (--col >= 0) {
                if (tileMap[col + (row << 8)] == 41) {
                    player.spawn(col, row);
                }
            }
        }

        animTimer = 0;
    }

    /**
     * The level's map file holds rows of 256 bytes. This copies file columns fileIdx*32 to
     * fileIdx*32+31 of each row into map columns tileIdx*32 onward, so fileIdx 2 and tileIdx 1
     * copy file columns 64 to 95 into map columns 32 to 63.
     */
    public static final void loadMapTiles(int fileIdx, int tileIdx) {
        int col = 0;
        int y = 0;
        int fileX = fileIdx << 5;
        int tileStart;
        int tileX = tileStart = tileIdx << 5;

        try {
            InputStream is = KidGame.class.getResourceAsStream("/m" + currentLevel + ".map");

            int v;
            while ((v = is.read()) >= 0) {
                if (col >= fileX && col < fileX + 32) {
                    tileMap[tileX + (y << 8)] = (byte) v;
                    ++tileX;
                    // Goes back to the slot's first column after 32 bytes, so each file row lands
                    // at the start of the same slot in the next map row.
                    if (tileX == tileStart + 32) {
                        tileX = tileStart;
                    }
                }

                if (++col == 256) {
                    col = 0;
                    ++y;
                }
            }

            is.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }

    }

    /**
     * The block file holds rows of 32 bytes. This copies the 8 columns fileIdx*8 to fileIdx*8+7 of
     * each row into map columns 128 to 135; fileIdx 3 copies file columns 24 to 31.
     */
    public static final void loadBlockMap(int fileIdx) {
        int col = 0;
        int y = 0;
        int fileX = fileIdx << 3;
        int tileX = 128;

        try {
            InputStream is = KidGame.class.getResourceAsStream("/w" + currentLevel + "b.map");

            int v;
            while ((v = is.read()) >= 0) {
                if (col >= fileX && col < fileX + 8) {
                    tileMap[tileX + (y << 8)] = (byte) v;
                    if (++tileX == 136) {
                        tileX = 128;
                    }
                }

                if (++col == 32) {
                    col = 0;
                    ++y;
                }
            }

            is.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }

    }

    /**
     * The record holds five score and name pairs, then best level, best stage, saved level, saved
     * stage and the player's name, written in the same order by saveScores. When nothing is stored
     * yet, defaults of 1000 and level 1.1 are written.
     */
    public static final void loadScores() {
        SaveStore store = new SaveStore("Dkid2");
        highScores = new int[5];
        highScoreNames = new String[5];
        highScoreSlot = 0;

        try {
            if (store.load()) {
                for (int i = 0; i < 5; ++i) {
                    highScores[i] = store.input.readInt();
                    // Names are kept in lowercase; drawHighScores turns them to uppercase for
                    // display.
                    highScoreNames[i] = store.input.readUTF().toLowerCase();
                }

                bestLevel = store.input.readInt();
                bestStage = store.input.readInt();
                savedLevel = store.input.readInt();
                savedStage = store.input.readInt();
                playerName = store.input.readUTF();
            } else {
                for (int i = 0; i < 5; ++i) {
                    highScores[i] = 1000;
                    highScoreNames[i] = "pix";
                    store.output.writeInt(1000);
                    store.output.writeUTF("pix");
                }

                playerName = "";
                bestLevel = 1;
                bestStage = 1;
                savedLevel = 1;
                savedStage = 1;
                store.output.writeInt(bestLevel);
                store.output.writeInt(bestStage);
                store.output.writeInt(savedLevel);
                store.output.writeInt(savedStage);
                store.output.writeUTF(playerName);
                store.save();
            }
        } catch (Exception ex) {
        }

        store.close();
    }

    /**
     * Writes the whole record again from the in-memory table and progress, keeping the field order
     * loadScores expects.
     */
    public static final void saveScores() {
        // Best progress rises only in normal mode. A higher level takes its stage as the best; on
        // the same level, the stage is compared.
        if (currentLevel >= bestLevel && !randomMode) {
            if (currentLevel > bestLevel || currentStage > bestStage) {
                bestStage = currentStage;
            }
            bestLevel = currentLevel;
        }

        // Random mode never changes the saved progress that continue uses.
        if (!randomMode) {
            savedLevel = currentLevel;
            savedStage = currentStage;
        }

        SaveStore store = new SaveStore("Dkid2");

        try {
            for (int i = 0; i < 5; ++i) {
                store.output.writeInt(highScores[i]);
                store.output.writeUTF(highScoreNames[i]);
            }

            store.output.writeInt(bestLevel);
            store.output.writeInt(bestStage);
            store.output.writeInt(savedLevel);
            store.output.writeInt(savedStage);
            store.output.writeUTF(playerName);
            store.save();
        } catch (Exception ex) {
        }

        store.close();
    }

    /**
     * Scores are padded with zeros to seven digits, so 1000 shows as 0001000...PIX, one row per 8
     * pixels starting at y 32.
     */
    public static final void drawHighScores() {
        drawText("HI-SCORES:", -1, 12);

        int i = 5;
        while (--i >= 0) {
            // the freshly entered score blinks
            if (i == highScoreSlot && blinkTimer >= 15) {
                continue;
            }

            String score = Integer.toString(highScores[i]);
            while (score.length() < 7) {
                score = "0" + score;
            }

            drawText((score + "..." + highScoreNames[i]).toUpperCase(), -1, 32 + (i << 3));
        }

    }

    /**
     * The loop runs from the bottom, so the slot ends at the highest row the score ties or beats.
     * With a table of 5000, 4000, 3000, 2000, 1000 a score of 3500 takes slot 2. Any cheat used
     * keeps the score out of the table.
     */
    public final void checkHighScore() {
        highScoreSlot = 10;
        boolean qualifies = false;
        continueAvailable = false;

        int i;
        for (i = 4; i >= 0; --i) {
            if (player.score >= highScores[i]) {
                qualifies = true;
                highScoreSlot = i;
            }
        }

        if (cheatActive) {
            qualifies = false;
        }

        if (qualifies) {
            // Rows from the slot down move one place lower, and the old last row drops off.
            for (i = 3; i >= highScoreSlot; --i) {
                highScores[i + 1] = highScores[i];
                highScoreNames[i + 1] = highScoreNames[i];
            }

            highScores[highScoreSlot] = player.score;
            highScoreNames[highScoreSlot] = "";
            // Stops the game loop and shows the name form; commandAction restarts the loop in
            // state 5.
            state = 5;
            running = false;
            gameThread = null;
            nameForm = new NicknameForm(playerName);
            nameForm.setCommandListener(this);
            startup.display.setCurrent(nameForm);
        } else {
            saveScores();
            showMenu();
        }

    }

    /**
     * Creates the shared buffers, images, strings, map and object lists, then sets up the saved
     * level so the menu's scrolling strip has a map to show. It runs once, when the splash ends.
     */
    public final void loadResources() {
        cheatKeys = new byte[4];
        cheatUnlocked = false;
        tileImages = new Image[5];
        frameImages = new Image[24];
        tileBuffer = Image.createImage(16, 16);
        tileBuffer2 = Image.createImage(16, 48);
        menuBuffer = Image.createImage(128, 80);
        System.gc();
        blockSprite = resources.loadImage("/bs");
        fontImage = resources.loadImage("/ft");
        fxImage = resources.loadImage("/fx");

        for (int i = 1; i < 15; ++i) {
            locStrings[i] = new StringBuffer(readLocalizedString("/loc", i));
        }

        tileMap = new byte[2048];
        // Screen columns plus spares: a 176-pixel screen gives (192 >> 4) + 1 = 13.
        columnCount = (screenWidth + 16 >> 4) + 1;
        resetCamera();
        // 4064 is column 254 in pixels. The limit subtracts half the screen and twice the width
        // left over after whole tiles. When the width is a multiple of 16 the remainder mod 16 is
        // also removed; 176 pixels gives 4064 - 88 = 3976, minus 8, so 3968.
        scrollLimit = 4064 - (screenWidth >> 1) - (screenWidth - (screenWidth >> 4 << 4) << 1);
        if ((screenWidth & 15) == 0) {
            scrollLimit -= 4064 - (screenWidth >> 1) & 15;
        }

        player = new Player();
        projectiles = new ObjectList();
        enemies = new ObjectList();
        particles = new ObjectList();
        currentLevel = savedLevel;
        currentStage = savedStage;
        loadKidSprite();
        loadLevelImages();
        layOutStage();
    }

    /**
     * Draws the title art into menuBuffer, which the story and info screens overwrite, and resets
     * the strip and cursor. The continue entry shows when saved progress is past 1.1 or a game is
     * in memory.
     */
    public static final void showMenu() {
        System.gc();
        resources.drawResource("/tit", menuBuffer, 0, 0);
        tileTimer = 12;
        mapColumn = 0;
        pixelOffset = 0;
        if (savedLevel > 1 || savedStage > 1 || continueAvailable) {
            minChoice = 0;
        } else {
            minChoice = 1;
        }

        menuIndex = minChoice;
        animTimer = 0;
        bobOffset = 0;
        bobDir = 1;
        state = 2;
        demoMode = false;
        System.gc();
    }

    public static final void resetCamera() {
        viewY = screenHeight - 128;
    }

    /**
     * The old sprite is dropped before the new one loads. An invulnerable player gets the other
     * sprite sheet.
     */
    public static final void loadKidSprite() {
        kidSprite = null;
        if (player.invulnerable) {
            kidSprite = resources.loadImage("/spkid");
        } else {
            kidSprite = resources.loadImage("/kid");
        }

        System.gc();
    }

    /**
     * Each code is four number keys entered after a star and checked with pound. Any match sets
     * cheatActive, which keeps the score out of the table; the first also sets cheatUnlocked and
     * the second powers up the player.
     */
    public final void checkCheatCode() {
        if (cheatKeys[0] == 6 && cheatKeys[1] == 6 && cheatKeys[2] == 6 && cheatKeys[3] == 2) {
            cheatActive = true;
            cheatUnlocked = true;
            vibrate(100);
        }

        if (cheatKeys[0] == 9 && cheatKeys[1] == 8 && cheatKeys[2] == 6 && cheatKeys[3] == 6) {
            cheatActive = true;
            player.powerUp();
            loadKidSprite();
            vibrate(100);
        }

        if (cheatKeys[0] == 7 && cheatKeys[1] == 6 && cheatKeys[2] == 6 && cheatKeys[3] == 7) {
            cheatActive = true;
            // 4080 is column 255 in pixels, past the 254-column finish and still on the map, so the
            // stage ends on the next frame.
            player.posX = 4080;
            vibrate(100);
        }

    }

    /**
     * Pages in the story file are separated by '%', and each '%' counts pageNum down by one.
     * Characters are drawn only while it is 0, and reading stops once the next page begins or the
     * text reaches 16 pixels above the bottom.
     */
    public static final void drawStory(int pageNum) {
        int x = (screenWidth >> 1) - 64;
        int y = 64;

        try {
            InputStream is = KidGame.class.getResourceAsStream("/story");
            int v = is.read();

            // '%' separates pages, '#' starts a new line
            while (v > -1 && pageNum >= 0) {
                if (v == 37) {
                    --pageNum;
                }

                if (pageNum == 0) {
                    if (v == 35) {
                        x = (screenWidth >> 1) - 72;
                        y += 8;
                    } else if (v != 32 && v != 37) {
                        if (v > 64) {
                            v -= 33;
                        } else {
                            v -= 32;
                        }

                        graphics.setClip(x, y, 8, 8);
                        graphics.drawImage(fontImage, x - ((v & 15) << 3), y - (v >> 4 << 3), 20);
                    }

                    x += 8;
                }

                if (y > screenHeight - 16) {
                    v = -1;
                } else {
                    v = is.read();
                }
            }

            is.close();
        } catch (IOException ex) {
        }

    }

    /**
     * Opens the demo file again for each record and skips to demoOffset. Reaching the end of the
     * file returns to the menu.
     */
    public static final void startDemo() {
        int v = 0;

        try {
            InputStream is = KidGame.class.getResourceAsStream("/demo1.dem");
            is.skip(demoOffset);

            // each record: frame count, then left, right, down and up flags
            if ((v = is.read()) > -1) {
                demoFrames = v;
                LEFT_PRESSED = is.read() == 1;
                RIGHT_PRESSED = is.read() == 1;
                DOWN_PRESSED = is.read() == 1;
                UP_PRESSED = is.read() == 1;
                demoOffset += 5;
                demoMode = true;
            } else {
                continueAvailable = false;
                showMenu();
            }

            is.close();
        } catch (IOException ex) {
        }

    }

    /**
     * Fixed-colour top band and lower fill, with a row of 16 by 11 pieces from the font image in
     * the 11-pixel gap between them.
     */
    public static final void drawBackground() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(2522522);
        graphics.fillRect(0, 0, screenWidth, 38);
        graphics.setColor(15197887);
        graphics.fillRect(0, 49, screenWidth, screenHeight - 49);
        int tileX = screenWidth;

        int col = columnCount;
        while (--col >= 0) {
            tileX -= 16;
            graphics.setClip(tileX, 38, 16, 11);
            graphics.drawImage(fontImage, -96 + tileX, 14, 20);
        }

    }

    /**
     * A 128-pixel row of ground tiles centred along the bottom, with different end pieces, plus
     * two 32 by 16 pieces above it, all taken from menuBuffer.
     */
    public static final void drawBottomTiles() {
        int baseX = (screenWidth >> 1) - 64;
        int baseY = screenHeight - 48;
        graphics.setClip(baseX, baseY + 32, 16, 16);
        graphics.drawImage(menuBuffer, baseX + -48, baseY + -32, 20);
        graphics.setClip(baseX + 112, baseY + 32, 16, 16);
        graphics.drawImage(menuBuffer, baseX + 112 + -80, baseY + -32, 20);

        int i = 7;
        while (--i >= 1) {
            graphics.setClip(baseX + (i << 4), baseY + 32, 16, 16);
            graphics.drawImage(menuBuffer, baseX + (i << 4) + -64, baseY + -32, 20);
        }

        graphics.setClip(baseX + 64, baseY + 16, 32, 16);
        graphics.drawImage(menuBuffer, baseX + 0, baseY + -32, 20);
        graphics.setClip(baseX, baseY, 32, 16);
        graphics.drawImage(menuBuffer, baseX + -64, baseY + -48, 20);
    }

    public static final void drawKidIcon() {
        int i = screenWidth >> 1;
        int baseY = screenHeight - 48;
        graphics.setClip(i + 28, baseY + 0, 32, 32);
        graphics.drawImage(menuBuffer, i + -96 + 28, -48 + baseY, 20);
    }

    /**
     * Three 14 by 13 icons from menuBuffer above the ground row; the other variant takes them from
     * a different sheet row and height.
     */
    public static final void drawSelectIcons() {
        int i = screenWidth >> 1;
        int baseY = screenHeight - 48;

        graphics.setClip(i - 32, baseY + 22, 14, 13);
        graphics.drawImage(menuBuffer, i - 66, -61 + (baseY + 22), 20);

        graphics.setClip(i - 10, baseY + 22, 14, 13);
        graphics.drawImage(menuBuffer, i - 44, -61 + (baseY + 22), 20);

        graphics.setClip(i + 4, baseY + 22, 14, 13);
        graphics.drawImage(menuBuffer, i - 30, -61 + (baseY + 22), 20);
    }

    public static final void drawSelectIconsAlt() {
        int i = screenWidth >> 1;
        int baseY = screenHeight - 48;

        graphics.setClip(i - 32, baseY + 19, 14, 13);
        graphics.drawImage(menuBuffer, i - 66, -48 + (baseY + 19), 20);

        graphics.setClip(i - 10, baseY + 18, 14, 13);
        graphics.drawImage(menuBuffer, i - 44, -48 + (baseY + 18), 20);

        graphics.setClip(i + 4, baseY + 18, 14, 13);
        graphics.drawImage(menuBuffer, i - 30, -48 + (baseY + 18), 20);
    }

    /**
     * Only the form's OK command is handled: the canvas comes back, the entered name is kept for
     * the next form, and the new table score is prepared for sending.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == NicknameForm.okCommand) {
            startup.display.setCurrent(this);
            playerName = NicknameForm.nicknameField.getString();
            nameForm = null;
            ScoreSubmitter.prepareSubmit(playerName, highScores[highScoreSlot], Integer.toString(highScores[highScoreSlot]));
            // The submitter starts a new worker that posts the prepared score. State 5 then waits
            // for it to report finished.
            scoreSubmitter.restart();
            state = 5;
            this.startThread();
        }

    }

    /**
     * Any exception from the display is ignored.
     */
    public static final void vibrate(int time) {
        try {
            display.vibrate(time);
        } catch (Exception ex) {
        }

    }

    /**
     * Returns entry id of the text file, where entries are separated by line feeds or '|'. Id 1 is
     * the text before the first separator, and id 3 is the text after the second. Carriage returns
     * and NUL characters are dropped.
     */
    public final String readLocalizedString(String file, int id) {
        InputStream is = null;
        InputStreamReader isr = null;
        StringBuffer accum = null;
        boolean collecting = false;
        boolean done = false;
        int index = 1;

        try {
            if ((is = this.getClass().getResourceAsStream(file)) == null) {
                throw new Exception("File Does Not Exist");
            }

            // Tries several spellings of the UTF-8 charset name and falls back to the platform
            // default.
            try {
                isr = new InputStreamReader(is, "UTF8");
            } catch (Exception ex1) {
                try {
                    isr = new InputStreamReader(is, "UTF-8");
                } catch (Exception ex2) {
                    try {
                        isr = new InputStreamReader(is, "utf-8");
                    } catch (Exception ex3) {
                        try {
                            isr = new InputStreamReader(is, "utf8");
                        } catch (Exception ex4) {
                            isr = new InputStreamReader(is);
                        }
                    }
                }
            }

            accum = new StringBuffer();
            // After the decrement, 0 means the first entry, so collecting starts at once.
            // Otherwise collecting starts at the separator whose running count equals the
            // decremented id.
            if (--id == 0) {
                collecting = true;
            }

            // entries are separated by newlines or '|'
            int cursor;
            while ((cursor = isr.read()) > -1 && !done) {
                char ch;
                if ((ch = (char) cursor) == '\n' || cursor == 124) {
                    if (collecting) {
                        done = true;
                    } else if (index == id) {
                        collecting = true;
                    }

                    ++index;
                } else if (collecting && (ch != '\n' && cursor != 124 && cursor != 10 && cursor != 13 && cursor != 0)) {
                    accum.append(ch);
                }
            }

            isr.close();
        } catch (Exception ex) {
            System.out.println(ex);
        }

        return accum.toString();
    }

    static {
        // Each level has 23 offsets, matching the frame slots 0 to 22 that state 10 fills.
        levelOffsets = new int[][]{{0, 191, 381, 576, 747, 921, 1089, 1244, 1450, 1656, 1873, 2063, 2256, 2447, 2640, 2814, 2989, 3155, 3345, 3537, 3729, 3921, 4114}, {0, 172, 357, 512, 652, 793, 939, 1099, 1295, 1493, 1689, 1864, 2040, 2212, 2390, 2558, 2746, 2935, 3108, 3285, 3457, 3629, 3802}, {0, 167, 329, 484, 672, 856, 1006, 1163, 1326, 1494, 1687, 1862, 2027, 2202, 2367, 2583, 2792, 3001, 3192, 3380, 3569, 3761, 3945}, {0, 172, 357, 552, 728, 900, 1068, 1223, 1429, 1635, 1852, 2035, 2220, 2405, 2589, 2773, 2949, 3130, 3328, 3526, 3725, 3922, 4121}};
        KidGame.softKeyLeft = -21;
        KidGame.softKeyRight = -22;
    }
}
