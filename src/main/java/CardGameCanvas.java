/*
 * Runs a three-seat card game with bidding, a landlord seat, in-round items, an item bag, a shop
 * and a prize wheel, all on one full-screen canvas. The constructor starts a thread whose run loop
 * updates the logic for the current `state` and, during play, the nested `currentScreen`. It then
 * calls repaint and serviceRepaints and sleeps out the rest of a 70 ms frame. keyPressed only
 * marks slots in the static keyStates array, which the loop reads and empties with clearKeyStates
 * once it has acted. paint draws from the same fields, and setScreen switches `state` and loads
 * that screen's images. The static seats, cardImages and cursorImage are shared with HandView and
 * CardUtil.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all screen, round and shop state as instance fields plus a few statics. The constructor
 * stores itself in `instance` before the game thread starts, so code reached from that thread can
 * find the canvas.
 */
public final class CardGameCanvas extends Canvas implements Runnable {
    /**
     * Sheet of text glyphs that drawImageRegion cuts into 32×16 or wider cells, picked by srcX and
     * srcY; for example srcX 64, srcY 0 selects the third cell of the first row. Loaded at load
     * step 2.
     */
    private Image hanziImage = null;
    /**
     * Set together with a doubled scoreMultiplier whenever a played hand has type 5. paint then
     * steps through frames 0 to 7 of the strip, clears the flag and drops bomb0Image so the next
     * animation reloads it.
     */
    private boolean showBomb0 = false;
    /**
     * Works like showBomb0, but for hands of type 6 and using bomb2Image.
     */
    private boolean showBomb2 = false;
    /**
     * Set, without doubling the multiplier, when a type-1 hand of five or more cards is played.
     * Its strip has nine 105-pixel frames instead of eight 150-pixel ones.
     */
    private boolean showBomb3 = false;

    /**
     * The three loading-animation frames, drawn in turn while state is 0; updateRoleSelect sets
     * the entries to null once they are no longer needed.
     */
    private Image[] loadingImages = null;
    /**
     * Eleven button images loaded in the constructor, so they already exist when the menu, help,
     * role-select, bag and result screens draw them.
     */
    private Image[] buttonImages = null;
    private Image dialogImage = null;
    /**
     * Shared pointer image. drawRegion rotates it for the help-page up arrow and for the
     * pause-menu pointer, and it is drawn unrotated as the bid cursor and the help down arrow.
     */
    public static Image cursorImage = null;
    /**
     * Three main-menu images: the cover, the blinking arrows and a vertical strip of 13-pixel menu
     * labels. setScreen(2) loads them and setCoverLoaded(false) drops them when help or role
     * select opens.
     */
    private Image[] coverImages = null;
    /**
     * Splash images for state 77. paint loads them on its first pass, and the first key press
     * releases them.
     */
    private Image mainMenuCover;
    private Image mainMenuOverlay;
    private Image[] helpImages = null;
    /**
     * First wrapped help line shown. The run loop only keeps it from going below zero;
     * drawHelpPage caps it at the last full page.
     */
    private int helpScrollOffset = 0;
    /**
     * Six role-select layers. Entries 0 to 2 are the role pictures indexed by selectedIndex, 3 and
     * 5 are drawn first at (0, 0), and 4 is the arrow. setScreen loads them for states 4, 44, 55
     * and 123, and updateItemBag sets them to null.
     */
    private Image[] roleSelectImages = null;

    private String introText = "游戏介绍：\n可以选择人物角色，每个人物角色都有特殊属性，会随机带出道具卡片，使用道具卡片，会增加你在牌局的胜算，当然你也可以到商店中，用游戏币来购买这些道具卡片，其中商店的神秘幸运轮盘，会给你带来什么样的惊喜呢？快去体验吧！游戏结束后，可以继续游戏，也可以去道具包中使用自己的神秘道具。按键提示：\n左软键: 确定键\n右软键: 返回键\n提取纸牌：2键、上键\n放下纸牌：8键、下键\n向右移动：右键、6键\n向左移动：左键、4键\n出牌：5键、导航中键\n";
    private String publisherText = "发行商:\n示例发行有限公司\n客服电话及邮箱:\n000-00000000\nsupport@publisher.example\n";
    /**
     * Nine item-bag images. As paint uses them, 0 and 6 are the bag and shop scrolls, 1 to 5 the
     * five item cards, 7 is drawn before each count and 8 is the cursor.
     */
    private Image[] scrollImages = null;
    /**
     * Wheel background (index 0) and the lit-sector images 1 to 7 that drawWheelSector places
     * around it.
     */
    private Image[] wheelImages = null;
    private Image bomb1Image = null;
    private Image bomb0Image = null;
    private Image bomb2Image = null;
    private Image bomb3Image = null;
    /**
     * Bid bar images. Index 1 is the full bar; index 0 is the lit copy, which drawBidMenu shows
     * only through the selected slot's clip.
     */
    private Image[] bidImages = null;
    private Image scoreBoardImage = null;
    /**
     * Role picked on the role-select screen, 0 to 2. It also picks the opponents' portraits and
     * the player's row on the result screen.
     */
    private int selectedIndex = 0;
    /**
     * Number of owned item kinds listed in the last painted bag frame; updateItemBag wraps
     * shopCursor within 0 to this minus one.
     */
    private int visibleItemCount = 0;
    /**
     * Written by updateItemBag as highlightedItem + 1 when an item is spent to start a round.
     */
    public static int selectedSeat = 0;
    /**
     * Item kind under the bag cursor, written by paint on each bag frame. 5 means none, because
     * only indices 0 to 4 exist.
     */
    private static int highlightedItem = 5;
    /**
     * Owned count of each of the five bag items. Role select grants one of item 0, 1 or 2, the
     * shop and the wheel add more, and spending one removes it.
     */
    private int[] itemCounts = new int[5];
    /**
     * True from the end of bidding until the round's coins are banked on screen 13; paint draws
     * the landlord hat only while it is set.
     */
    public static boolean landlordChosen = false;
    private Image landlordHatImage = null;
    private String gameUrl = "http://www.channel.example/go";
    /**
     * Rebuilt by drawHelpPage on every paint from the page text.
     */
    private String[] wrappedLines;
    /**
     * Proportional face, plain style, small size (64, 0 and 8 in the Font constants), used for
     * help pages and plain text prompts.
     */
    private static Font textFont = Font.getFont(64, 0, 8);
    /**
     * Starts true and is cleared by the first paint, so keyPressed records nothing before a frame
     * has been drawn.
     */
    private boolean inputBlocked = true;
    private Image[] extraImages = null;
    /**
     * Frame counter of the main menu. Frames 1 to 4 show the cover alone and frames 5 to 9 add the
     * arrows, then it restarts, so the arrows blink.
     */
    private int introFrame;
    private Image[] spareImages = null;
    private Image backgroundImage = null;
    private Image helpBackground = null;
    public static Image giveUpImage = null;
    private Image cornerImage = null;
    private Image[] resultImages = null;
    public static Image cardImages[] = null;
    /**
     * Top-left corner of dialogImage for every drawDialog call. It is set when a game starts from
     * the menu or from state 102, centered across and 5 pixels above center down, e.g. (320 - 60 -
     * 10) / 2 = 125 for a 60-pixel-high dialog.
     */
    private static int dialogX;
    private static int dialogY;
    /**
     * Set to the Graphics passed to paint at the start of each drawing pass; helpers that use it
     * are only called from paint.
     */
    private static Graphics currentGraphics;
    /**
     * Ticks spent in state 1; tickIdleCheck leaves that state after 25 ticks or on a key press.
     */
    private static int idleTicks = 0;
    // one slot per logical key, set by keyPressed and cleared after handling
    private static byte[] keyStates = new byte[19];
    private static byte[] keyStateBuffer = new byte[19];
    /**
     * Main-menu cursor, 0 to 4 for the five menuItems entries. paint shifts the label strip up 13
     * pixels per step, so only the chosen label shows in the clip.
     */
    private int menuIndex = 0;
    /**
     * Speed of the deal animation: card n of the player's hand appears once cardFrame / 2 reaches
     * n, so dealing 17 cards takes 34 ticks.
     */
    private int framesPerCard = 2;
    /**
     * Tick count of the deal animation on screen 2. It is reset when dealing ends and when
     * returning to the menu from state 58.
     */
    private int cardFrame = 0;
    /**
     * Ticks screen 0 has waited before the active AI seat acts; each hand-over to screen 0 resets
     * it.
     */
    private int waitTicks = 0;
    /**
     * With a limit of 6 the AI acts on the 7th tick of screen 0, about 490 ms at 70 ms per frame.
     */
    private int waitLimit = 6;
    /**
     * Shared counter for the pause screens 3, 4, 6, 10 and 17. With resultWaitLimit 6 most of them
     * end on the 7th tick; screen 17 uses twice the limit and ends on the 13th.
     */
    private int waitCounter = 0;
    private int resultWaitLimit = 6;
    /**
     * Shared counter for the dialog screens 8, 9 and 12; a screen ends on the tick the counter
     * passes 16.
     */
    private int animLimit = 16;
    private int animCounter = 0;
    /**
     * Seat whose turn it is, 0 for the player and 1 or 2 for the AI seats; -1 before bidding has
     * finished.
     */
    private int activeSeat = -1;
    /**
     * Seat that played lastHand. When it equals activeSeat, everyone else passed and that seat
     * leads freely; 0 means the player holds the table.
     */
    private int lastSeat = -1;
    /**
     * Bid menu cursor, 0 to 3; the bid is 3 minus the cursor, and slot 3 turns into a pass.
     */
    private int menuSelection = 0;
    public static CardGameCanvas instance;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Seat 0 is the player; seats 1 and 2 are the AI seats named by seatNames, drawn on the right
     * and on the left.
     */
    public static HandView[] seats = {new HandView(0), new HandView(1), new HandView(2)};
    /**
     * Names compared by drawDialog on screen 12 to pick the landlord's name glyphs.
     */
    private String[] seatNames = {"玩家", "下家", "上家",};
    private int savedScreen;
    /**
     * First seat to empty its hand, or -1 while the round is still running; only the first winner
     * is recorded.
     */
    private int winnerSeat;
    private int roundOutcome;
    /**
     * -1 until bidding ends; then the seat that received landlordCards, used for the hat and by
     * updateSeatScores.
     */
    public int landlordSeat;
    /**
     * The three extra cards the landlord receives, stored in the same suit * 100 + value form that
     * CardUtil.addCard takes.
     */
    public static int[] landlordCards = new int[3];
    /**
     * Hand the next play must beat. A fresh Hand(0, 0, 0) is used when the player leads, so any
     * valid hand beats it.
     */
    private Hand lastHand;
    /**
     * Winning bid, 1 to 3, that scales every round score.
     */
    private int bidAmount;
    /**
     * Starts at 1 and doubles for each type-5 or type-6 hand played in the round; for example, two
     * such hands make it 4.
     */
    private int scoreMultiplier;
    /**
     * Portraits, card-count badges and digit strips loaded at load step 6. In numImages[2] the
     * 10-pixel cell at srcX 100 is drawn before negative values and the one at srcX 110 before the
     * others.
     */
    private Image[] roleImages;
    private Image[] numCardImages;
    private Image[] numImages;
    /**
     * Player's coin balance. MoneyStore reads it in the constructor and saves it after a round is
     * banked or an in-round item is bought.
     */
    private int coins;
    /**
     * Prices and remaining uses of the three in-round items. Index 0 is used with the key in slot
     * 18 ('*'), 1 with slot 5 ('0') and 2 with slot 17 ('#').
     */
    private int[] itemPrices;
    private int[] itemUses;
    /**
     * State of screen 14. In pick mode the vertical keys move selectedItem (0 to 2); otherwise
     * they move shopSubIndex (0 to 1) until a purchase is confirmed.
     */
    private int selectedItem;
    private boolean itemPickMode;
    private int shopSubIndex;
    private boolean itemConfirmed;
    /**
     * Pause-menu cursor on screen 7, wrapped within 0 to 3 and reset to 0 after each choice.
     */
    private int exitMenuIndex;
    /**
     * Counts menu ticks while idleLimit exceeds menuThreshold; a key press on the menu resets it.
     */
    private int idleCounter;
    private boolean pausedFlag;
    private String infoText;
    /**
     * Frame timing: run records the start time, measures after the paint and sleeps the rest of
     * the 70 ms interval.
     */
    private long frameStartTime;
    private long frameElapsed;
    private long frameInterval;
    /**
     * The run loop continues while this is non-zero; the constructor sets it to 1 before starting
     * the thread.
     */
    private int running;
    /**
     * Top-level screen: 0 loading, 2 main menu, 3 play, 4 and 44 text pages, 58, 64, 65, 66 and 68
     * prompts, 77 splash, 123 role select, 124 item bag. Both run and paint switch on it.
     */
    private int state;
    /**
     * Sub-screen while state is 3, e.g. 0 AI turn, 1 player turn, 2 dealing, 7 pause menu, 11
     * results, 16 bidding. It picks both the logic step and the overlay paint draws.
     */
    private int currentScreen;
    private static Thread gameThread = null;
    /**
     * Loading step, counted up once per tick in state 0; steps 2 to 7 load one group of images
     * each and step 8 opens the splash.
     */
    private int loadStep;
    /**
     * Counts up from 60 to 92, one per paint.
     */
    private int menuFrame;
    /**
     * idleCounter only counts while idleLimit is above this value; idleLimit starts at 240 and is
     * set back to 240 on menu keys.
     */
    private int menuThreshold;
    private int idleLimit;
    private String[] menuItems;
    private int defaultSelection;
    private String[] pauseMenuItems;
    private static Font dialogFont;
    private static Font buttonFont;
    private String[] helpTexts;
    private int helpLimit;
    private String backLabel;
    private int backLabelWidth;
    private int fontHeight;
    /**
     * Info dialog geometry on screen 19. The box starts 23 pixels from each side and 33 from the
     * top, so the inner area is 240 - 46 = 194 by 320 - 66 = 254 pixels; dialogTextY is the
     * scrolling top of the text.
     */
    private int dialogLeft;
    private int dialogTextY;
    private int dialogTop;
    private int dialogInnerWidth;
    private int dialogInnerHeight;
    private int spacing;
    private int rowHeight;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelTextX;
    private static Font menuFont;
    /**
     * Left edge of a centered 146-pixel panel, (240 - 146) / 2 = 47.
     */
    private static int centerX;
    private int leftTextX;
    private int buttonY;
    /**
     * Cleared by hideNotify during play and set again by the next key press; while false, paint
     * covers the screen with a pause notice.
     */
    private boolean hasFocus;
    private int loadingFrame;
    /**
     * Cycles 0 to 4 on each splash paint; the overlay is drawn on steps 0 to 2, so it blinks three
     * frames on and two off.
     */
    private byte menuAnimStep;
    private int cardAnimFrame;
    /**
     * Set to 1 while the up or down key is held on a help page; drawHelpPage moves that arrow 4
     * pixels outwards, and keyReleased clears the flag.
     */
    private int helpScrollUp;
    private int helpScrollDown;
    private Image lastImage;
    private Image exitImage;
    /**
     * True when help was opened from the pause menu, so the back key returns to play instead of
     * the main menu. It is cleared after that back key.
     */
    public static boolean resumeFlag;
    /**
     * Frame index shared by the bomb animations and the result-screen animation; each animation
     * sets it back to 0 when it finishes.
     */
    private int bombFrame;
    private byte animStep;
    /**
     * Item bag mode: 0 lists owned items, 1 is the shop, 2 the prize wheel.
     */
    private int shopMode;
    /**
     * Counts paints while the wheel spins; its value modulo 4 picks which three sectors light up.
     */
    private int wheelFrame;
    /**
     * wheelSpinning is true between the first and second confirm press. wheelSpun then stays true,
     * so the result sector keeps showing.
     */
    private boolean wheelSpun;
    private boolean wheelSpinning;
    /**
     * Sector 0 to 11 the wheel stopped on, chosen by CardUtil.randomInt and mapped to a prize in
     * updateItemBag.
     */
    private int wheelResult;
    /**
     * Row under the cursor in the bag or the shop; also picks which price glyphs the shop shows.
     */
    private int shopCursor;

    static {
        // The three fonts use the system face, plain style and small size (0, 0 and 8 in the Font
        // constants). centerX is derived here from the 240-pixel width.
        Font.getFont(0, 0, 8);
        dialogFont = Font.getFont(0, 0, 8);
        buttonFont = Font.getFont(0, 0, 8);
        menuFont = Font.getFont(0, 0, 8);
        centerX = (screenWidth - 146) / 2;
        resumeFlag = false;
    }

    /**
     * Sets defaults, loads the loading frames, dialog and buttons, then reads the saved coins and
     * starts the game thread. The images must exist before the thread starts, because the first
     * paints in state 0 draw loading frames and the menu logic reads dialogImage.
     */
    public CardGameCanvas() {
        savedScreen = 0;
        winnerSeat = -1;
        roundOutcome = 0;
        landlordSeat = -1;
        lastHand = new Hand(0, 0, 0);
        bidAmount = 0;
        scoreMultiplier = 1;
        roleImages = null;
        numCardImages = null;
        numImages = null;
        coins = 0;
        itemPrices = new int[]{30, 25, 20,};
        itemUses = new int[]{1, 1, 1,};
        selectedItem = 0;
        itemPickMode = false;
        shopSubIndex = 0;
        itemConfirmed = false;
        exitMenuIndex = 0;
        idleCounter = 0;
        pausedFlag = false;
        infoText = "偷牌:(按#键使用)\n将其他两家最大的一张手牌和你手中最小的手牌交换;\n换牌:(按0键使用)\n三家手牌混到一起重新洗牌后再按照原先各家手牌数量发给各家;\n炸弹:(按*键使用)\n能管所有牌型";
        // 70 ms per frame gives at most about 14 logic ticks per second.
        frameInterval = 70L;
        running = 0;
        state = 0;
        currentScreen = 2;
        loadStep = 0;
        menuFrame = 60;
        menuThreshold = 86;
        // Starts at 240, above menuThreshold 86, so idleCounter counts from the first menu tick.
        idleLimit = screenWidth;
        menuItems = new String[]{"开始游戏", "游戏帮助", "游戏关于", "更多游戏", "游戏退出",};
        defaultSelection = 2;
        pauseMenuItems = new String[]{"继续游戏", "使用道具",};
        menuFont.charsWidth(pauseMenuItems[0].toCharArray(), 0, pauseMenuItems[0].length());
        menuFont.getHeight();
        helpTexts = new String[]{"将其他两家最大的一张手牌和你手中最小的手牌交换,<右软键返回>", "三家手牌混到一起重新洗牌，之后再按照原先各家手牌数量发给各家,<右软键返回>", "这个炸弹道具可以在牌局进行中使用，牌形大小比普通四张牌组成的炸弹大，比大小王组成的炸弹小,道具炸弹不作分数翻倍计算,<右软键返回>",};
        helpLimit = 6;
        backLabel = "返回";
        backLabelWidth = buttonFont.stringWidth(backLabel);
        fontHeight = buttonFont.getHeight();
        dialogLeft = 23;
        dialogTextY = 66;
        dialogTop = 33;
        dialogInnerWidth = screenWidth - (dialogLeft << 1);
        dialogInnerHeight = screenHeight - (dialogTop << 1);
        spacing = 42;
        rowHeight = 16;
        panelWidth = 100;
        // Seven 16-pixel rows give a 112-pixel panel; with width 100 its left edge is (240 - 100)
        // / 2 = 70 and its text starts 13 pixels in, at 83.
        panelHeight = rowHeight * 7;
        panelX = (screenWidth - panelWidth) / 2;
        panelTextX = panelX + 13;
        leftTextX = centerX + 10;
        buttonFont.getHeight();
        // Centers a line of buttonFont in a 30-pixel bar at y 282 and moves it 6 pixels down; a
        // 14-pixel font, for example, gives 282 + 8 + 6 = 296.
        buttonY = 282 + ((30 - buttonFont.getHeight()) / 2) + 6;
        hasFocus = true;
        loadingFrame = 0;
        cardAnimFrame = 0;
        helpScrollUp = 0;
        helpScrollDown = 0;
        bombFrame = 0;
        shopMode = 0;
        wheelFrame = 0;
        wheelSpun = false;
        wheelSpinning = false;
        shopCursor = 0;
        // The canvas asks for full screen, but layout stays fixed at 240×320 whatever size the
        // device reports.
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        this.running = 1;
        this.loadingImages = new Image[3];
        // Fills the three loading frames from /loading_0.png to /loading_2.png; a failed load gets
        // loadImage's 2×2 blank image.
        for (int i = 0; i < this.loadingImages.length; i++) {
            loadingImages[i] = loadImage(new StringBuffer().append("/loading_").append(i).append(".png").toString());
        }
        this.loadImages();
        instance = this;
        this.state = 0;
        MoneyStore store = new MoneyStore();
        // Coins are read before the thread starts, so the first frames already see the saved
        // balance; the store is closed only after the start.
        coins = store.loadValue();
        (gameThread = new Thread(this)).start();
        store.closeStore();
    }

    protected final void paint(Graphics canvasGraphics) {
        // Each paint starts from a black screen; every state then draws over it.
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        canvasGraphics.setFont(textFont);
        // Counts paints from 60 up to 92 and then stops.
        if (menuFrame < 92) {
            menuFrame++;
        }
        // menuFrame starts at 60 and stops at 92, so the branch always runs.
        if (menuFrame >= 60) {
            // Drawing at least one frame unblocks keyPressed.
            inputBlocked = false;
            // A Graphics is only valid during the paint it is handed to.
            currentGraphics = canvasGraphics;
            switch (this.state) {
                case 0: {
                    CardGameCanvas self = this;
                    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                    currentGraphics.setColor(0xFFFFFF);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    // The 199×64 loading frame is centered at ((240 - 199) / 2, (320 - 64) / 2) =
                    // (20, 128).
                    currentGraphics.drawImage(self.loadingImages[self.loadingFrame], ((screenWidth - 199) / 2), ((screenHeight - 64) / 2), 0);
                    // Cycles the frame index 0, 1, 2 on each paint.
                    self.loadingFrame++;
                    if (self.loadingFrame > 2) {
                        self.loadingFrame = 0;
                    }
                    break;
                }
                case 2: {
                    Graphics graphics = canvasGraphics;
                    CardGameCanvas self = this;
                    introFrame++;
                    // Frames 1 to 4 show the cover alone; frames 5 to 9 also show the arrow image
                    // and its copy rotated by 180 degrees (transform 3) below it. The counter
                    // restarts after 9.
                    if (introFrame <= 4) {
                        graphics.drawImage(self.coverImages[0], 0, 0, 20);
                    } else if (introFrame > 4) {
                        graphics.drawImage(self.coverImages[0], 0, 0, 20);
                        graphics.drawImage(self.coverImages[1], screenWidth / 2, screenHeight - 50, 17);
                        graphics.drawRegion(self.coverImages[1], 0, 0, 16, 13, 3, screenWidth / 2, screenHeight - 14, 17);
                    }
                    if (introFrame > 8) {
                        introFrame = 0;
                    }
                    // Only a 53×13 window is visible. The label strip is drawn 13 pixels higher
                    // per menuIndex, so menuIndex 2 moves it up 26 pixels and shows the third
                    // label.
                    graphics.setClip((screenWidth - 53) / 2, screenHeight - 32, 53, 13);
                    graphics.drawImage(self.coverImages[2], (screenWidth - 53) / 2, (screenHeight - 32) - (13 * self.menuIndex), 0);
                    break;
                }
                case 3: {
                    currentGraphics.setClip(0, 0, 240, 320);
                    currentGraphics.drawImage(backgroundImage, 0, 0, 20);
                    Graphics caseGraphics = currentGraphics;
                    CardGameCanvas self = this;
                    currentGraphics.setFont(buttonFont);
                    currentGraphics.setColor(0);
                    // The score board sits over the background; a negative balance gets the minus
                    // cell at x 25 before its absolute value is drawn.
                    currentGraphics.drawImage(self.scoreBoardImage, 0, 0, 0);
                    if (self.coins < 0) {
                        drawImageRegion(caseGraphics, self.numImages[2], 25, 20, 100, 0, 10, 19);
                    }
                    self.drawScore(caseGraphics, 37, 20, Math.abs(self.coins));
                    // Bid and multiplier are drawn at the top right with the same three-digit
                    // routine.
                    self.drawScore(caseGraphics, 200, 8, self.bidAmount);
                    self.drawScore(caseGraphics, 200, 27, self.scoreMultiplier);
                    // the two opponents' portraits are the roles following the player's one
                    // Example: selectedIndex 2 gives portrait 0 on the right and portrait 1 on the
                    // left.
                    int rightRole = self.selectedIndex + 1 > 2 ? 0 : self.selectedIndex + 1;
                    int leftRole = rightRole + 1 > 2 ? 0 : rightRole + 1;
                    caseGraphics.setClip(176, 100, 64, 156);
                    // Transform 2 mirrors the right opponent's portrait so both portraits face the
                    // table.
                    caseGraphics.drawRegion(self.roleImages[rightRole], 0, 0, 64, 156, 2, 176, 100, 0);
                    caseGraphics.setClip(0, 100, 64, 156);
                    caseGraphics.drawImage(self.roleImages[leftRole], 0, 100, 0);
                    caseGraphics.setClip(40, 250, 34, 19);
                    caseGraphics.drawImage(self.numCardImages[0], 40, 250, 0);
                    caseGraphics.setClip(170, 250, 34, 19);
                    caseGraphics.drawImage(self.numCardImages[1], 170, 250, 0);
                    // Seat 1's card count is drawn on the right as exactly two digits, including a
                    // leading zero, so 5 cards show as 05.
                    int size = seats[1].cards.size();
                    int[] digits = new int[2];
                    digits[0] = size / 10;
                    digits[1] = size % 10;
                    for (int d = 0; d < 2; d++) {
                        if (digits[d] >= 0) {
                            drawImageRegion(caseGraphics, self.numImages[1], 180 + d * 10, 253, 10 * digits[d], 0, 10, 11);
                        }
                    }
                    // Seat 2's count is drawn the same way on the left, from strip 0.
                    int size1 = seats[2].cards.size();
                    int[] digits1 = new int[2];
                    digits1[0] = size1 / 10;
                    digits1[1] = size1 % 10;
                    for (int d1 = 0; d1 < 2; d1++) {
                        if (digits1[d1] >= 0) {
                            drawImageRegion(caseGraphics, self.numImages[0], 45 + d1 * 10, 253, digits1[d1] * 10, 0, 10, 11);
                        }
                    }
                    // The hat marks the landlord seat.
                    if (landlordChosen) {
                        switch (self.landlordSeat) {
                            case 0:
                                caseGraphics.setClip(5, screenHeight - 40, 17, 17);
                                caseGraphics.drawImage(self.landlordHatImage, 5, screenHeight - 40, 0);
                                break;
                            case 1:
                                caseGraphics.setClip(200, 80, 17, 17);
                                caseGraphics.drawImage(self.landlordHatImage, 200, 80, 0);
                                break;
                            case 2:
                                caseGraphics.setClip(20, 80, 17, 17);
                                caseGraphics.drawImage(self.landlordHatImage, 20, 80, 0);
                                break;
                            default:
                                break;
                        }
                    }
                    // While dealing, a card sprite jumps between three spots around the deck, one
                    // spot per paint, going by cardAnimFrame modulo 3.
                    if (self.currentScreen == 2) {
                        caseGraphics.setClip(110, 220, 23, 21);
                        caseGraphics.drawImage(cardImages[1], 110, 220, 20);
                        caseGraphics.setClip(0, 0, screenWidth, screenHeight);
                        self.cardAnimFrame++;

                        switch (self.cardAnimFrame % 3) {
                            case 0:
                                caseGraphics.setClip(0, 0, screenWidth, screenHeight);
                                caseGraphics.drawImage(cardImages[2], 140, 220, 20);
                                break;
                            case 1:
                                caseGraphics.setClip(0, 0, screenWidth, screenHeight);
                                caseGraphics.drawImage(cardImages[2], 110, 250, 20);
                                break;
                            case 2:
                                caseGraphics.setClip(0, 0, screenWidth, screenHeight);
                                caseGraphics.drawImage(cardImages[2], 80, 220, 20);
                                break;
                            default:
                                break;
                        }
                    }

                    // Each seat's last played cards are drawn in the middle.
                    for (int i2 = 0; i2 < 3; i2++) {
                        seats[i2].drawPlayedArea(canvasGraphics);
                    }

                    // The hands are hidden during dealing (2), the pause menu (7) and the
                    // deal-intro dialogs (8 and 9).
                    if ((currentScreen != 2) && (currentScreen != 8) && (currentScreen != 9) && (currentScreen != 7)) {
                        seats[0].drawHand(currentGraphics);
                        seats[1].drawStackLeft(currentGraphics);
                        seats[2].drawStackRight(currentGraphics);
                    }
                    // Bomb frames come from a horizontal strip: frame n sits at srcX 150 * n. The
                    // 200 ms sleep runs inside paint, so serviceRepaints in run waits for it and
                    // each animation frame lengthens that tick.
                    if (showBomb0) {
                        if (bomb0Image == null) {
                            bomb0Image = loadImage("/cartoon/bomb_0.png");
                        }
                        drawImageRegion(currentGraphics, bomb0Image, 45, 85, 150 * bombFrame, 0, 150, 150);

                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        bombFrame++;
                        // After frame 7 the flag is cleared and the image dropped, so the next
                        // type-5 hand reloads it.
                        if (bombFrame > 7) {
                            bombFrame = 0;
                            showBomb0 = false;

                            if ((!showBomb0) && (bomb0Image != null)) {
                                bomb0Image = null;
                            }
                        }
                    }
                    if (showBomb2) {
                        if (bomb2Image == null) {
                            bomb2Image = loadImage("/cartoon/bomb_2.png");
                        }

                        drawImageRegion(currentGraphics, bomb2Image, 45, 85, 150 * bombFrame, 0, 150, 150);

                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        bombFrame++;
                        if (bombFrame > 7) {
                            bombFrame = 0;
                            showBomb2 = false;

                            if ((!showBomb2) && (bomb2Image != null)) {
                                bomb2Image = null;
                            }
                        }
                    }
                    if (showBomb3) {
                        if (bomb3Image == null) {
                            bomb3Image = loadImage("/cartoon/bomb_3.png");
                        }

                        // This strip has 105×94 frames, drawn at x 76 to stay centered, and runs
                        // one frame longer, up to frame 8.
                        drawImageRegion(currentGraphics, bomb3Image, 76, 85, 105 * bombFrame, 0, 105, 94);

                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        bombFrame++;
                        if (bombFrame > 8) {
                            bombFrame = 0;
                            showBomb3 = false;

                            if ((!showBomb3) && (bomb3Image != null)) {
                                bomb3Image = null;
                            }
                        }
                    }
                    // The corner image is clipped to its own size at the bottom-left and drawn 9
                    // pixels left of the edge.
                    canvasGraphics.setClip(0, screenHeight - cornerImage.getHeight(), cornerImage.getWidth(), cornerImage.getHeight());
                    currentGraphics.drawImage(cornerImage, -9, screenHeight - cornerImage.getHeight(), 20);

                    switch (currentScreen) {
                        case 2:
                            // The card being dealt is cardFrame / 2. Every three cards remove one
                            // copy of the deck stack; for example, cardFrame 10 gives card 5 and
                            // (5 + 1) / 3 = 2 removed copies.
                            if (((this.cardFrame / this.framesPerCard) < seats[0].cards.size())) {
                                int removedCopies = ((this.cardFrame / this.framesPerCard + 1) / 3);

                                drawDeckStack(currentGraphics, removedCopies);

                                seats[0].drawDealing(currentGraphics, this.cardFrame / this.framesPerCard);
                            }
                            break;

                        case 3:
                            // An empty display vector means seat 1 passed, so the pass dialog is
                            // drawn; otherwise its played cards and card stack are redrawn on top.
                            if (seats[1].displaySuits.size() == 0) {
                                drawDialog(canvasGraphics, dialogX, dialogY);
                                break;
                            }
                            seats[1].drawPlayedArea(canvasGraphics);
                            seats[1].drawStackLeft(currentGraphics);
                            break;

                        case 4:
                            if (seats[2].displaySuits.size() == 0) {
                                drawDialog(canvasGraphics, dialogX, dialogY);
                                break;
                            }
                            seats[2].drawPlayedArea(currentGraphics);
                            seats[2].drawStackRight(currentGraphics);
                            break;

                        // Screen 6 shows all three hands face up.
                        case 6:
                            seats[0].drawHand(currentGraphics);
                            seats[1].drawHand(currentGraphics);
                            seats[2].drawHand(currentGraphics);
                            break;

                        // Pause menu. The pointer moves 25 pixels per exitMenuIndex step, and
                        // transform 5 turns the cursor by 90 degrees.
                        case 7: {
                            CardGameCanvas self3 = this;
                            currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                            currentGraphics.drawImage(self3.backgroundImage, 0, 0, 20);
                            currentGraphics.drawImage(self3.resultImages[4], (screenWidth - 117) / 2, (screenHeight - 127) / 2, 0);
                            currentGraphics.setClip(((screenWidth - 117) / 2) + 90, ((screenHeight - 127) / 2) + 20 + (self3.exitMenuIndex * 25), 14, 13);
                            currentGraphics.drawRegion(cursorImage, 0, 0, 14, 13, 5, ((screenWidth - 117) / 2) + 90, ((screenHeight - 127) / 2) + 20 + (self3.exitMenuIndex * 25), 0);
                            break;
                        }

                        // The dialog shows only while animCounter is below animLimit, which leaves
                        // one final tick without it.
                        case 9:
                            if (this.animCounter < this.animLimit) {
                                drawDialog(canvasGraphics, dialogX, dialogY);
                            }
                            break;

                        case 10:
                            drawDialog(canvasGraphics, dialogX, dialogY);
                            break;

                        case 11: {
                            // roundOutcome 1 means the player's side won.
                            CardGameCanvas self3 = this;
                            if (bomb1Image == null) {
                                self3.bomb1Image = loadImage("/cartoon/bomb_1.png");
                            }

                            // bx and by center the result panel; every result-screen offset is
                            // measured from them.
                            int bx = (screenWidth - self3.resultImages[0].getWidth()) / 2;
                            int by = (screenHeight - self3.resultImages[0].getHeight()) / 2;

                            currentGraphics.setClip(bx, by, self3.resultImages[0].getWidth(), self3.resultImages[0].getHeight());
                            currentGraphics.drawImage(self3.resultImages[0], bx, by, 20);

                            switch (roundOutcome) {
                                case 0:
                                    currentGraphics.drawImage(self3.resultImages[1], bx + 30, by + 10, 20);
                                    break;

                                case 1:
                                    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                                    // bomb1Image is a strip of 240-pixel-wide frames drawn at a
                                    // negative x, so frame n starts at x -240 * n. The 100 ms
                                    // sleep slows this animation inside paint.
                                    currentGraphics.drawImage(self3.bomb1Image, 0 - 240 * self3.bombFrame, 0, 0);
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }

                                    self3.bombFrame++;
                                    if (self3.bombFrame > 7) {
                                        self3.bombFrame = 0;
                                    }

                                    currentGraphics.drawImage(self3.resultImages[2], bx + 30, by + 10, 20);
                                    break;

                                default:
                                    break;
                            }

                            // Rows are 28 pixels apart and ordered by role. The player's row is
                            // selectedIndex, seat 1's row is the next index and seat 2's the one
                            // after, wrapping past 2, so selectedIndex 2 puts seat 1 in row 0.
                            int selectedIdx = self3.selectedIndex;
                            if (seats[0].roundScore < 0) {
                                // srcX 100 picks the cell drawn for negative scores and srcX 110
                                // the one for other scores; the absolute value follows 12 pixels
                                // to the right.
                                drawImageRegion(currentGraphics, self3.numImages[2], 138, 142 + (selectedIdx * 28), 100, 0, 10, 19);
                            } else {
                                drawImageRegion(currentGraphics, self3.numImages[2], 138, 142 + (selectedIdx * 28), 110, 0, 10, 19);
                            }
                            self3.drawScore(currentGraphics, 150, 142 + (selectedIdx * 28), Math.abs(seats[0].roundScore));

                            // The player's row gets the highlight frame; its 26-pixel step differs
                            // from the 28-pixel score rows.
                            currentGraphics.setClip(bx + 5, 135 + (selectedIdx * 26), 113, 32);
                            currentGraphics.drawImage(self3.resultImages[3], bx + 5, 135 + (selectedIdx * 26), 0);

                            int nextIdx = selectedIdx < 2 ? selectedIdx + 1 : 0;
                            if (seats[1].roundScore < 0) {
                                drawImageRegion(currentGraphics, self3.numImages[2], 138, 142 + (nextIdx * 28), 100, 0, 10, 19);
                            } else {
                                drawImageRegion(currentGraphics, self3.numImages[2], 138, 142 + (nextIdx * 28), 110, 0, 10, 19);
                            }
                            self3.drawScore(currentGraphics, 150, 142 + (nextIdx * 28), Math.abs(seats[1].roundScore));

                            int afterIdx = nextIdx < 2 ? nextIdx + 1 : 0;
                            if (seats[2].roundScore < 0) {
                                drawImageRegion(currentGraphics, self3.numImages[2], 138, 142 + (afterIdx * 28), 100, 0, 10, 19);
                            } else {
                                drawImageRegion(currentGraphics, self3.numImages[2], 138, 142 + (afterIdx * 28), 110, 0, 10, 19);
                            }
                            self3.drawScore(currentGraphics, 150, 142 + (afterIdx * 28), Math.abs(seats[2].roundScore));

                            currentGraphics.setClip(0, screenHeight - 20, screenWidth, 20);
                            currentGraphics.setColor(11222020);
                            currentGraphics.fillRect(0, screenHeight - 20, screenWidth, 20);
                            // The bottom bar carries the two soft-key buttons that screen 11
                            // handles.
                            currentGraphics.drawImage(self3.buttonImages[5], 0, screenHeight - 18, 0);
                            currentGraphics.drawImage(self3.buttonImages[1], screenWidth - 30, screenHeight - 18, 0);
                            break;
                        }

                        case 12: {
                            if (this.animCounter < this.animLimit) {
                                drawDialog(canvasGraphics, dialogX, dialogY);
                            }
                            break;
                        }

                        case 13:
                            drawDialog(canvasGraphics, dialogX, dialogY);
                            break;

                        case 16:
                            drawBidMenu(currentGraphics);
                            break;

                        case 17:
                            drawDialog(canvasGraphics, dialogX, dialogY);
                            break;

                        case 19: {
                            CardGameCanvas self2 = this;
                            // Outlines the dialog box, fills it inside the border and draws the
                            // scrolling item description from dialogTextY, which updateInfoDialog
                            // moves.
                            currentGraphics.setClip(self2.dialogLeft, self2.dialogTop, self2.dialogInnerWidth + 2, self2.dialogInnerHeight + 2);
                            currentGraphics.setColor(0xFFFFFF);
                            currentGraphics.drawRect(self2.dialogLeft, self2.dialogTop, self2.dialogInnerWidth + 1, self2.dialogInnerHeight + 1);
                            currentGraphics.setColor(1341610);
                            currentGraphics.fillRect(self2.dialogLeft + 2, self2.dialogTop + 2, self2.dialogInnerWidth - 2, self2.dialogInnerHeight - 2);
                            TextWrap.drawWrappedText(currentGraphics, new StringBuffer().append(self2.infoText).append("\n按任意键继续").toString(), self2.dialogLeft + 3, self2.dialogTextY, self2.dialogInnerWidth, 20, 16773565, dialogFont);
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                case 4:
                    // State 4 shows the game introduction with heading image 0, and state 44 the
                    // publisher page with heading image 1.
                    drawHelpPage(canvasGraphics, introText, 0);
                    break;

                case 44:
                    drawHelpPage(canvasGraphics, publisherText, 1);
                    break;

                case 58: {
                    Graphics graphics = canvasGraphics;
                    canvasGraphics.drawRect(0, 0, screenWidth, screenHeight);
                    graphics.setFont(textFont);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    // Asks whether to go back to the main menu; the confirm label sits bottom-left
                    // and the back label bottom-right, matching the key handling of state 58.
                    graphics.drawString("是否返回主菜单？", screenWidth >> 1, screenHeight >> 1, 17);
                    graphics.drawString("确认", 1, screenHeight - 1, 36);
                    graphics.drawString("返回", screenWidth - 1, screenHeight - 1, 40);
                    break;
                }

                case 64: {
                    Graphics graphics = canvasGraphics;
                    CardGameCanvas self33 = this;

                    try {
                        // The image is loaded on first use; if loading throws, the exception is
                        // ignored and lastImage stays as it was.
                        if (self33.lastImage == null) {
                            self33.lastImage = Image.createImage("/last.png");
                        }
                    } catch (Exception ex) {
                    }

                    graphics.drawRect(0, 0, screenWidth, screenHeight);
                    graphics.setFont(textFont);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(self33.lastImage, 0, 0, 0);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("访问游戏频道", screenWidth >> 1, (screenHeight >> 1) - 10, 17);
                    graphics.drawString("并退出游戏?", screenWidth >> 1, (screenHeight >> 1) + 10, 17);

                    graphics.drawString("确定", 1, screenHeight - 1, 36);
                    graphics.drawString("返回", screenWidth - 1, screenHeight - 1, 40);
                    break;
                }

                case 65: {
                    Graphics graphics = canvasGraphics;
                    CardGameCanvas self33 = this;
                    graphics.drawRect(0, 0, screenWidth, screenHeight);
                    graphics.setFont(textFont);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(self33.exitImage, 0, 0, 0);
                    graphics.setColor(255, 255, 255);
                    // Closing screen shown before leaving the game; handleExitDialog handles its
                    // two keys.
                    graphics.drawString("更多精彩游戏", screenWidth >> 1, (screenHeight >> 1) - 22, 17);
                    graphics.drawString("尽在游戏频道", screenWidth >> 1, screenHeight >> 1, 17);
                    graphics.drawString("wap.channel.example", screenWidth >> 1, (screenHeight >> 1) + 22, 17);
                    graphics.drawString("确定", 1, screenHeight - 1, 36);
                    graphics.drawString("退出", screenWidth - 1, screenHeight - 1, 40);
                    break;
                }

                case 66:
                    // The main-menu quit (66) and in-game quit (68) prompts draw the same screen
                    // but handle keys differently in run.
                    drawQuitDialog(canvasGraphics);
                    break;

                case 68:
                    drawQuitDialog(canvasGraphics);
                    break;

                case 77: {
                    Graphics graphics = canvasGraphics;
                    CardGameCanvas self33 = this;
                    try {
                        if (self33.mainMenuCover == null) {
                            self33.mainMenuCover = Image.createImage("/mainmenu/cover_0.png");
                        }
                        if (self33.mainMenuOverlay == null) {
                            self33.mainMenuOverlay = Image.createImage("/aryjks.png");
                        }
                    } catch (Exception ex) {
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(self33.mainMenuCover, 0, 0, 20);
                    graphics.setColor(16707698);
                    // The pre-increment runs before the modulo, so the step goes 1, 2, 3, 4, 0,
                    // and the overlay is visible three frames out of five.
                    self33.menuAnimStep = (byte) (++self33.menuAnimStep % 5);
                    if (self33.menuAnimStep < 3) {
                        graphics.drawImage(self33.mainMenuOverlay, screenWidth >> 1, screenHeight - 18, 33);
                    }
                    break;
                }

                case 123: {
                    Graphics graphics = canvasGraphics;
                    CardGameCanvas self33 = this;
                    // animStep cycles through 0 to 5, and the two arrows show on three of every
                    // six paints.
                    animStep = (byte) (++self33.animStep % 6);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(self33.roleSelectImages[5], 0, 0, 0);
                    graphics.drawImage(self33.roleSelectImages[3], 0, 0, 0);
                    graphics.drawImage(self33.roleSelectImages[self33.selectedIndex], 0, 0, 0);
                    if (self33.animStep < 3) {
                        graphics.drawImage(self33.roleSelectImages[4], 40, 60, 0);
                        // The right arrow is the left arrow mirrored (transform 2), drawn at x
                        // 168.
                        graphics.drawRegion(self33.roleSelectImages[4], 0, 0, 32, 27, 2, 168, 60, 0);
                    }
                    graphics.drawImage(self33.buttonImages[7], 5, screenHeight - 16 - 5, 0);
                    graphics.drawImage(self33.buttonImages[2], screenWidth - 35, screenHeight - 16 - 5, 0);
                    break;
                }

                case 124: {
                    Graphics graphics = canvasGraphics;
                    CardGameCanvas self33 = this;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(self33.backgroundImage, 0, 0, 0);
                    graphics.drawImage(self33.scoreBoardImage, 0, 0, 0);
                    if (self33.coins < 0) {
                        drawImageRegion(graphics, self33.numImages[2], 25, 20, 100, 0, 10, 19);
                    }
                    self33.drawScore(graphics, 37, 20, Math.abs(self33.coins));

                    // Opponent portraits rotate as in play: selectedIndex 0 puts role 1 on the
                    // right and role 2 on the left.
                    int selectedRole = self33.selectedIndex + 1;
                    int roleUp = selectedRole > 2 ? 0 : selectedRole;
                    int roleDown = roleUp + 1;
                    selectedRole = roleDown > 2 ? 0 : roleDown;

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawRegion(self33.roleImages[roleUp], 0, 0, 64, 156, 2, 176, 100, 0);
                    currentGraphics.drawImage(self33.roleImages[selectedRole], 0, 100, 0);

                    switch (self33.shopMode) {
                        case 0: {
                            graphics.drawImage(self33.scrollImages[0], 50, 60, 0);
                            graphics.drawImage(self33.buttonImages[3], 0, screenHeight - 18, 0);
                            graphics.drawImage(self33.buttonImages[8], (screenWidth / 2) - 15, screenHeight - 18, 0);
                            graphics.drawImage(self33.buttonImages[6], screenWidth - 30, screenHeight - 18, 0);

                            // only items the player owns are listed; 5 means no item is under
                            // the cursor
                            int slotY1 = 0;
                            highlightedItem = 5;
                            for (int itemLoopIndex = 0; itemLoopIndex < 5; itemLoopIndex++) {
                                if (self33.itemCounts[itemLoopIndex] != 0) {
                                    // Each owned item takes the next 24-pixel row, so items with a
                                    // zero count leave no gap; the count is drawn after the
                                    // marker.
                                    graphics.setClip(75, 98 + slotY1 * 24, 75, 20);
                                    graphics.drawImage(self33.scrollImages[itemLoopIndex + 1], 70, 98 + slotY1 * 24, 0);
                                    graphics.drawImage(self33.scrollImages[7], 136, 102 + slotY1 * 24, 0);
                                    self33.drawScore(graphics, 149, 100 + slotY1 * 24, self33.itemCounts[itemLoopIndex]);
                                    if (slotY1 == self33.shopCursor) {
                                        graphics.setClip(160, 100 + 25 * self33.shopCursor, 18, 16);
                                        graphics.drawImage(self33.scrollImages[8], 160, 102 + 25 * self33.shopCursor, 0);
                                        highlightedItem = itemLoopIndex;
                                    }
                                    slotY1++;
                                }
                            }

                            // visibleItemCount sets the cursor range in updateItemBag.
                            self33.visibleItemCount = slotY1;
                            break;
                        }

                        // Shop mode lists all five items and shows price glyphs for the item under
                        // shopCursor, cut from the glyph sheet at y 268.
                        case 1: {
                            graphics.drawImage(self33.scrollImages[6], 52, 60, 0);
                            for (int cardIdx = 0; cardIdx < 5; cardIdx++) {
                                graphics.drawImage(self33.scrollImages[cardIdx + 1], 87, 98 + cardIdx * 25, 0);
                            }
                            graphics.drawImage(self33.scrollImages[8], 153, 100 + 25 * self33.shopCursor, 0);
                            graphics.setColor(0);
                            graphics.drawImage(self33.dialogImage, 58, 253, 0);
                            graphics.setColor(0);
                            switch (self33.shopCursor) {
                                case 0:
                                    drawImageRegion(graphics, self33.hanziImage, 63, 268, 0, 48, 80, 16);
                                    drawImageRegion(graphics, self33.hanziImage, 143, 268, 0, 64, 32, 16);
                                    break;
                                case 1:
                                    drawImageRegion(graphics, self33.hanziImage, 63, 268, 0, 48, 80, 16);
                                    drawImageRegion(graphics, self33.hanziImage, 143, 268, 32, 64, 32, 16);
                                    break;
                                case 2:
                                    drawImageRegion(graphics, self33.hanziImage, 63, 268, 0, 48, 80, 16);
                                    drawImageRegion(graphics, self33.hanziImage, 143, 268, 0, 80, 32, 16);
                                    break;
                                case 3:
                                    drawImageRegion(graphics, self33.hanziImage, 63, 268, 0, 48, 80, 16);
                                    drawImageRegion(graphics, self33.hanziImage, 143, 268, 32, 80, 32, 16);
                                    break;
                                case 4:
                                    drawImageRegion(graphics, self33.hanziImage, 71, 268, 0, 96, 96, 16);
                                    break;
                                default:
                                    break;
                            }
                            graphics.setClip(0, screenHeight - 18, 240, 18);
                            graphics.drawImage(self33.buttonImages[3], 0, screenHeight - 18, 0);
                            graphics.drawImage(self33.buttonImages[2], screenWidth - 30, screenHeight - 18, 0);
                            break;
                        }

                        case 2: {
                            graphics.drawImage(self33.wheelImages[0], 17, 60, 0);

                            // While spinning, every paint lights three sectors four apart (k, k +
                            // 4 and k + 8 for k = wheelFrame % 4), so the lit ring rotates.
                            if (self33.wheelSpinning) {
                                switch (self33.wheelFrame % 4) {
                                    case 0:
                                        self33.drawWheelSector(graphics, 0);
                                        self33.drawWheelSector(graphics, 4);
                                        self33.drawWheelSector(graphics, 8);
                                        break;
                                    case 1:
                                        self33.drawWheelSector(graphics, 1);
                                        self33.drawWheelSector(graphics, 5);
                                        self33.drawWheelSector(graphics, 9);
                                        break;
                                    case 2:
                                        self33.drawWheelSector(graphics, 2);
                                        self33.drawWheelSector(graphics, 6);
                                        self33.drawWheelSector(graphics, 10);
                                        break;
                                    case 3:
                                        self33.drawWheelSector(graphics, 3);
                                        self33.drawWheelSector(graphics, 7);
                                        self33.drawWheelSector(graphics, 11);
                                        break;
                                    default:
                                        break;
                                }
                                graphics.drawImage(self33.buttonImages[10], (screenWidth - 30) / 2, screenHeight - 18, 0);
                                self33.wheelFrame++;
                            } else {
                                // After a spin stops, only the result sector stays lit, and the
                                // spin button changes back to buttonImages[9].
                                if (self33.wheelSpun) {
                                    self33.drawWheelSector(graphics, self33.wheelResult);
                                }
                                graphics.drawImage(self33.buttonImages[9], (screenWidth - 30) / 2, screenHeight - 18, 0);
                            }

                            graphics.drawImage(self33.buttonImages[2], 0, screenHeight - 18, 0);
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // Drawn over whatever the state painted, so a paused game shows only the notice until a
        // key restores focus.
        if (hasFocus == false) {
            canvasGraphics.setColor(0);
            canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
            canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
            canvasGraphics.setColor(0xffffff);
            canvasGraphics.setFont(textFont);
            canvasGraphics.drawString("游戏暂停", screenWidth >> 1, (screenHeight >> 1) - 22, 17);
            canvasGraphics.drawString("按任意键返回", screenWidth >> 1, screenHeight >> 1, 17);
        }
    }

    public final void run() {
        // hasFocus is checked when the loop starts. Losing focus later does not stop the loop,
        // but play (state 3) stands still until a key restores focus.
        if (hasFocus) {
            while (running != 0) {
                this.frameStartTime = System.currentTimeMillis();
                CardGameCanvas self = this;
                switch (self.state) {

                    case 0: {
                        CardGameCanvas self1 = self;
                        // loadStep is incremented before the switch, so step 1 loads nothing and
                        // each later step runs once. Step 8 leaves state 0 for the splash, which
                        // ends loading.
                        int tempState = ++self.loadStep;
                        switch (tempState) {

                            case 2:
                                self1.hanziImage = loadImage("/goble_pic/hanzi.png");
                                self1.backgroundImage = loadImage("/goble_pic/bg.png");
                                break;

                            case 3:
                                cursorImage = loadImage("/goble_pic/mk.png");
                                giveUpImage = loadImage("/giveup.png");
                                break;

                            case 4:
                                self1.scoreBoardImage = loadImage("/goble_pic/gamescore.png");
                                self1.cornerImage = loadImage("/m.png");
                                break;

                            case 5:
                                self1.resultImages = new Image[5];
                                // tempState is reused as the loop index after the switch has
                                // chosen its case.
                                for (tempState = 0; tempState < self1.resultImages.length; tempState++) {
                                    self1.resultImages[tempState] = loadImage(new StringBuffer().append("/newgame/result_").append(tempState).append(".png").toString());
                                }
                                break;

                            case 6:
                                self1.roleImages = new Image[3];
                                self1.numCardImages = new Image[2];
                                self1.numImages = new Image[3];

                                for (tempState = 0; tempState < self1.roleImages.length; tempState++) {
                                    self1.roleImages[tempState] = loadImage(new StringBuffer().append("/goble_pic/role_").append(tempState).append(".png").toString());
                                }

                                for (tempState = 0; tempState < self1.numCardImages.length; tempState++) {
                                    self1.numCardImages[tempState] = loadImage(new StringBuffer().append("/newgame/numcard_").append(tempState).append(".png").toString());
                                }

                                for (tempState = 0; tempState < self1.numImages.length; tempState++) {
                                    self1.numImages[tempState] = loadImage(new StringBuffer().append("/newgame/num_").append(tempState).append(".png").toString());
                                }
                                break;

                            case 7:
                                self1.helpImages = new Image[2];
                                for (tempState = 0; tempState < self1.helpImages.length; tempState++) {
                                    self1.helpImages[tempState] = loadImage(new StringBuffer().append("/goble_pic/help_").append(tempState).append(".png").toString());
                                }
                                break;

                            case 8:
                                self1.setScreen(77);
                                break;

                            default:
                                break;
                        }

                        break;
                    }

                    case 1:
                        self.tickIdleCheck();
                        break;

                    case 2: {
                        CardGameCanvas self2 = self;
                        // idleCounter wraps to 0 just below Integer.MAX_VALUE, so it can never
                        // overflow into negative numbers.
                        if (self.idleLimit > self2.menuThreshold) {
                            self2.idleCounter += 1;
                            if (self2.idleCounter > 0x7ffffff2) {
                                self2.idleCounter = 0;
                            }
                        }
                        // Slots 0 and 2 move up and slots 1 and 3 move down, wrapping at both
                        // ends: from 0, up goes to 4.
                        if ((keyStates[0] > 0) || (keyStates[2] > 0)) {
                            self2.menuIndex = self2.menuIndex - 1;
                            CardGameCanvas.clearKeyStates();
                            self2.idleCounter = 0;
                            self2.idleLimit = screenWidth;
                            self2.menuIndex = self2.menuIndex < 0 ? self2.menuItems.length - 1 : self2.menuIndex;
                        } else if ((keyStates[1] > 0) || (keyStates[3] > 0)) {
                            self2.menuIndex = self2.menuIndex + 1;
                            CardGameCanvas.clearKeyStates();
                            self2.idleCounter = 0;
                            self2.idleLimit = screenWidth;
                            self2.menuIndex = self2.menuIndex > self2.menuItems.length - 1 ? 0 : self2.menuIndex;
                        }
                        // Slot 4 or 16 confirms the highlighted entry; keys and idleCounter are
                        // cleared afterwards so one press opens one screen.
                        if ((keyStates[4] > 0) || (keyStates[16] > 0)) {
                            switch (self2.menuIndex) {

                                case 0:
                                    // The dialog position is fixed before role select, since
                                    // drawDialog uses it throughout the coming rounds.
                                    CardGameCanvas.dialogX = (screenWidth - self2.dialogImage.getWidth()) / 2;
                                    CardGameCanvas.dialogY = ((screenHeight - self2.dialogImage.getHeight()) - 10) / 2;
                                    self2.setScreen(123);
                                    break;

                                case 1:
                                    self2.setScreen(4);
                                    break;

                                case 2:
                                    self2.setScreen(44);
                                    break;

                                case 3:
                                    self2.setScreen(64);
                                    break;

                                case 4:
                                    self2.setScreen(66);
                                    break;

                                default:
                                    break;
                            }

                            CardGameCanvas.clearKeyStates();
                            self2.idleCounter = 0;
                        }
                        break;
                    }

                    case 3: {
                        if (!hasFocus) {
                            break;
                        }
                        // The pause menu opens on a fresh left soft key press during play. It
                        // cannot open from the pause menu itself (7), from screen 14 or from the
                        // result screen (11). `savedScreen` keeps the screen to return to when the
                        // first pause entry is chosen.
                        if ((keyStates[16] == 1) && (self.currentScreen != 7) && (self.currentScreen != 14)
                                && (self.currentScreen != 11)) {
                            self.savedScreen = self.currentScreen;
                            self.currentScreen = 7;
                            CardGameCanvas.clearKeyStates();
                        }

                        switch (self.currentScreen) {
                            case 0: {
                                // Screen 0 is the hand-over point: it waits more than waitLimit
                                // ticks, lets an AI seat act, then routes to the screen of the
                                // seat whose turn comes next.
                                self.waitTicks++;
                                if (self.waitTicks > self.waitLimit && self.currentScreen != 11) {
                                    CardGameCanvas self1 = self;
                                    // For seat 0 nothing is played here; the routing below opens
                                    // screen 1 for the player.
                                    if (self1.activeSeat != 0) {
                                        if (self1.lastSeat == self1.activeSeat) {
                                            // the seat leads freely after everyone else passed
                                            Hand leadHand = CardUtil.chooseLeadHand(seats[self1.activeSeat]);
                                            CardUtil.playHand(leadHand, seats[self1.activeSeat]);
                                            // Type 5 and 6 double the multiplier and start their
                                            // bomb animation; a type-1 hand of five or more cards
                                            // only starts the third animation.
                                            if (leadHand.type == 5) {
                                                self1.scoreMultiplier <<= 1;
                                                self1.showBomb0 = true;
                                            } else if (leadHand.type == 6) {
                                                self1.scoreMultiplier <<= 1;
                                                self1.showBomb2 = true;
                                            } else if (leadHand.type == 1 && leadHand.cardCount >= 5) {
                                                self1.showBomb3 = true;
                                            }

                                            self1.lastHand = leadHand;
                                            self1.lastSeat = self1.activeSeat;

                                            // The first seat to empty its hand is recorded as
                                            // winner; scores are computed once, and screen 13
                                            // waits for the player to bank them.
                                            if (seats[self1.activeSeat].cards.size() == 0 && self1.winnerSeat == -1) {
                                                self1.winnerSeat = self1.activeSeat;
                                                self1.updateSeatScores();
                                                self1.currentScreen = 13;
                                            }
                                        } else {
                                            HandAnalyzer response;
                                            // When findResponse finds nothing the seat passes: its
                                            // display vectors are emptied, which paint shows as
                                            // the pass dialog.
                                            if ((response = CardUtil.findResponse(self1.lastHand, seats[self1.activeSeat], self1.lastSeat)) != null) {
                                                CardUtil.playHand(response.template, seats[self1.activeSeat]);
                                                if (response.template.type == 5) {
                                                    self1.scoreMultiplier <<= 1;
                                                    self1.showBomb0 = true;
                                                } else if (response.template.type == 6) {
                                                    self1.scoreMultiplier <<= 1;
                                                    self1.showBomb2 = true;
                                                } else if (response.template.type == 1 && response.template.cardCount >= 5) {
                                                    self1.showBomb3 = true;
                                                }

                                                self1.lastHand = response.template;
                                                self1.lastSeat = self1.activeSeat;

                                                if (seats[self1.activeSeat].cards.size() == 0 && self1.winnerSeat == -1) {
                                                    self1.winnerSeat = self1.activeSeat;
                                                    self1.updateSeatScores();
                                                    self1.currentScreen = 13;
                                                }
                                            } else {
                                                seats[self1.activeSeat].displaySuits.removeAllElements();
                                                seats[self1.activeSeat].displayCards.removeAllElements();
                                            }
                                        }
                                    }
                                    // After the AI acts, seat 1 goes to screen 3, which passes the
                                    // turn to seat 2; seat 2 goes to screen 4, which passes it to
                                    // the player.
                                    if (self1.currentScreen != 13) {
                                        if (self1.activeSeat > 2) {
                                            self1.activeSeat = 0;
                                        }
                                        if (self1.activeSeat == 1) {
                                            self1.currentScreen = 3;
                                        } else if (self1.activeSeat == 2) {
                                            self1.currentScreen = 4;
                                        } else if (self1.activeSeat == 0) {
                                            self1.currentScreen = 1;
                                        }
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Item 0 swaps cards: it takes element 0 from each AI hand and
                                // gives away the player's last two cards. The use is spent even
                                // when the player holds fewer than two cards, and then nothing is
                                // swapped.
                                if (keyStates[18] != 0) {
                                    if (self.itemUses[0] > 0) {
                                        self.itemUses[0]--;
                                        if (seats[0].cards.size() >= 2) {
                                            // cards are packed as second-vector value * 100 + first-vector value
                                            int rankNext = CardUtil.intAt(seats[1].cards, 0);
                                            int takenFromNext = CardUtil.intAt(seats[1].cardSuits, 0) * 100 + rankNext;
                                            int rankPrev = CardUtil.intAt(seats[2].cards, 0);
                                            int takenFromPrev = CardUtil.intAt(seats[2].cardSuits, 0) * 100 + rankPrev;

                                            seats[1].cards.removeElementAt(0);
                                            seats[1].cardSuits.removeElementAt(0);
                                            seats[2].cards.removeElementAt(0);
                                            seats[2].cardSuits.removeElementAt(0);

                                            // Both values are read before either card is removed.
                                            // The first removal shortens the vectors, so removing
                                            // the last element twice takes the last and then the
                                            // second-to-last card.
                                            int rankLast = CardUtil.intAt(seats[0].cards, seats[0].cards.size() - 1);
                                            int givenToNext = CardUtil.intAt(seats[0].cardSuits, seats[0].cardSuits.size() - 1) * 100 + rankLast;
                                            int rankBeforeLast = CardUtil.intAt(seats[0].cards, seats[0].cards.size() - 2);
                                            int givenToPrev = CardUtil.intAt(seats[0].cardSuits, seats[0].cardSuits.size() - 2) * 100 + rankBeforeLast;

                                            seats[0].cards.removeElementAt(seats[0].cards.size() - 1);
                                            seats[0].cardSuits.removeElementAt(seats[0].cardSuits.size() - 1);
                                            seats[0].cards.removeElementAt(seats[0].cards.size() - 1);
                                            seats[0].cardSuits.removeElementAt(seats[0].cardSuits.size() - 1);

                                            CardUtil.addCard(seats[1], givenToNext);
                                            CardUtil.addCard(seats[2], givenToPrev);

                                            CardUtil.addCard(seats[0], takenFromNext);
                                            CardUtil.addCard(seats[0], takenFromPrev);

                                            // All three hands are re-sorted so their order is
                                            // restored after the added cards.
                                            CardUtil.sortHand(seats[0]);
                                            CardUtil.sortHand(seats[1]);
                                            CardUtil.sortHand(seats[2]);
                                        }
                                    }
                                    CardGameCanvas.clearKeyStates();
                                    // Screen 17 holds for twice resultWaitLimit ticks and then
                                    // returns to the player's turn.
                                    self.currentScreen = 17;
                                } else if (keyStates[5] != 0) {
                                    if (self.itemUses[1] > 0) {
                                        self.itemUses[1]--;
                                        // Item 1 pools every card and deals them out again at
                                        // random, keeping each seat's hand size.
                                        CardGameCanvas.shuffleCards();
                                    }

                                    CardGameCanvas.clearKeyStates();
                                    self.currentScreen = 17;
                                } else if (keyStates[17] != 0) {
                                    // Item 2 works only while another seat holds the table. It
                                    // clears every played area and gives the lead to the player,
                                    // so any hand can follow.
                                    if (self.itemUses[2] > 0 && self.lastSeat != 0) {
                                        self.itemUses[2]--;

                                        for (int v1 = 0; v1 < 3; v1++) {
                                            if (seats[v1].displayCards.size() > 0) {
                                                seats[v1].displayCards.removeAllElements();
                                            }
                                            seats[v1].displaySuits.removeAllElements();
                                        }

                                        self.lastSeat = 0;
                                    }

                                    CardGameCanvas.clearKeyStates();
                                    self.currentScreen = 17;
                                }

                                // highlightIndex is 1-based, so the raised position is
                                // highlightIndex - 1; with 17 cards the highlight runs from 1 to
                                // 17.
                                if ((keyStates[0] == 1) || (keyStates[0] == 3)) {
                                    int found = 0;
                                    // Raising an already raised card is ignored, which keeps
                                    // raisedIndices free of duplicates.
                                    for (int v1 = 0; v1 < seats[0].raisedIndices.size(); v1++) {
                                        if (CardUtil.intAt(seats[0].raisedIndices, v1) == seats[0].highlightIndex - 1) {
                                            found = 1;
                                            break;
                                        }
                                    }
                                    if (found == 0) {
                                        // keep the raised indices sorted
                                        int v1;
                                        // The loop stops at the first entry greater than the new
                                        // index. Example: raised [2, 5] and index 3 insert at
                                        // position 1, giving [2, 3, 5].
                                        for (v1 = 0; (v1 < seats[0].raisedIndices.size())
                                                && ((seats[0].highlightIndex - 1) >= CardUtil.intAt(seats[0].raisedIndices, v1)); v1++) {
                                        }
                                        seats[0].raisedIndices.insertElementAt(new Integer(
                                                seats[0].highlightIndex - 1), v1);
                                    }

                                    CardGameCanvas.clearKeyStates();
                                } else if ((keyStates[1] == 1) || (keyStates[1] == 3)) {

                                    // Lowering removes the highlighted index from raisedIndices if
                                    // it is there.
                                    for (int v1 = 0; v1 < seats[0].raisedIndices.size(); v1++) {
                                        int selected = seats[0].highlightIndex - 1;

                                        if (selected == CardUtil.intAt(seats[0].raisedIndices, v1)) {
                                            seats[0].raisedIndices.removeElementAt(v1);
                                            break;
                                        }
                                    }

                                    CardGameCanvas.clearKeyStates();
                                }

                                else if ((keyStates[2] != 1) && (keyStates[2] != 3)) {
                                    if (((keyStates[3] == 1) || (keyStates[3] == 3)) && seats[0].cards.size() > 0) {
                                        seats[0].highlightIndex += 1;
                                        CardGameCanvas.clearKeyStates();
                                    }
                                }

                                else if (seats[0].cards.size() > 0) {
                                    seats[0].highlightIndex = seats[0].highlightIndex - 1;
                                    CardGameCanvas.clearKeyStates();
                                }
                                // Wraps the highlight into 1 to the card count. 0 becomes the last
                                // card, and one past the end becomes 1; with 17 cards, 18 turns
                                // into 1.
                                if (self.lastSeat == 0) {
                                    seats[0].highlightIndex = seats[0].highlightIndex <= 0
                                            ? seats[0].cards.size()
                                            : seats[0].highlightIndex;
                                    seats[0].highlightIndex = seats[0].highlightIndex > seats[0].cards
                                            .size() ? 1 : seats[0].highlightIndex;
                                } else {
                                    seats[0].highlightIndex = seats[0].highlightIndex <= 0
                                            ? seats[0].cards.size()
                                            : seats[0].highlightIndex;
                                    seats[0].highlightIndex = seats[0].highlightIndex > seats[0].cards
                                            .size() ? 1 : seats[0].highlightIndex;
                                }

                                // Slot 15 passes, allowed only while another seat holds the table.
                                // It clears the player's display and selection, and screen 10
                                // hands the turn to seat 1.
                                if ((keyStates[15] == 1) && (self.lastSeat != 0)) {
                                    seats[0].displaySuits.removeAllElements();
                                    seats[0].displayCards.removeAllElements();
                                    seats[0].raisedIndices.removeAllElements();

                                    seats[0].highlightIndex = seats[0].cards.size();

                                    self.currentScreen = 10;
                                }
                                // Slot 4 plays the raised cards. Only entries from `cards` are
                                // handed to parseHand, in descending index order.
                                if (keyStates[4] == 1) {
                                    if ((seats[0].highlightIndex <= seats[0].cards.size())
                                            || (seats[0].cards.size() <= 0)) {
                                        Vector vector = new Vector();
                                        for (int v1 = seats[0].raisedIndices.size() - 1; v1 >= 0; v1--) {
                                            final int selected = CardUtil.intAt(seats[0].raisedIndices, v1);

                                            vector.addElement(seats[0].cards.elementAt(selected));
                                        }

                                        if (vector.size() > 0) {
                                            Hand playedHand;

                                            if ((playedHand = CardUtil.parseHand(vector)) != null) {
                                                if (self.lastHand == null) {
                                                    self.lastHand = new Hand(0, 0, 0);
                                                }
                                                // When the player leads, the hand is compared
                                                // against an empty Hand(0, 0, 0), so any hand
                                                // parseHand accepts can be played.
                                                if (self.lastSeat == 0) {
                                                    self.lastHand = new Hand(0, 0, 0);
                                                }
                                                if ((CardUtil.canBeat(self.lastHand, playedHand)) || (self.lastHand == null)) {
                                                    if (playedHand.type == 5) {
                                                        self.scoreMultiplier <<= 1;
                                                        self.showBomb0 = true;
                                                    } else if (playedHand.type == 6) {
                                                        self.scoreMultiplier <<= 1;
                                                        self.showBomb2 = true;
                                                    } else if (playedHand.type == 1) {
                                                        if (playedHand.cardCount >= 5) {
                                                            self.showBomb3 = true;
                                                        }
                                                    }

                                                    seats[0].displayCards.removeAllElements();
                                                    seats[0].displaySuits.removeAllElements();

                                                    for (int v1 = 0; v1 < seats[0].raisedIndices.size(); v1++) {
                                                        // earlier removals shift the remaining indices down
                                                        int selected = CardUtil.intAt(seats[0].raisedIndices, v1);
                                                        selected -= v1;

                                                        seats[0].displayCards.addElement(seats[0].cards
                                                                .elementAt(selected));

                                                        seats[0].displaySuits.addElement(seats[0].cardSuits
                                                                .elementAt(selected));

                                                        seats[0].cards.removeElementAt(selected);
                                                        seats[0].cardSuits.removeElementAt(selected);
                                                        if (seats[0].cards.size() == 0) {
                                                            if (self.winnerSeat == -1) {
                                                                self.winnerSeat = 0;
                                                                self.updateSeatScores();
                                                            }
                                                        }
                                                        // Once the first card moves, play goes to screen 0
                                                        // with seat 1 active and the player recorded as
                                                        // holder of the table.
                                                        self.currentScreen = 0;
                                                        self.waitTicks = 0;
                                                        self.lastSeat = 0;
                                                        self.activeSeat = 1;
                                                    }
                                                    self.lastHand = playedHand;
                                                }

                                            }

                                            // Raised cards are dropped whether or not the play
                                            // succeeded, so a rejected selection must be raised
                                            // again.
                                            seats[0].raisedIndices.removeAllElements();
                                            seats[0].highlightIndex = seats[0].cards.size();

                                        }
                                    }

                                }
                                // A win recorded during this tick moves straight to screen 13,
                                // even if it happened in the play above.
                                if (self.winnerSeat != -1) {
                                    self.currentScreen = 13;
                                }

                                break;
                            }
                            case 2:
                                // Each tick adds one card to the deal animation; when all of the
                                // player's cards are shown, bidding opens on screen 16 and
                                // cardFrame restarts.
                                self.cardFrame++;
                                if (((self.cardFrame / self.framesPerCard) < seats[0].cards.size())) {
                                    self.currentScreen = 2;
                                } else {
                                    self.currentScreen = 16;
                                    self.cardFrame = 0;
                                }
                                break;
                            case 3:
                                // After seat 1's play has been shown for seven ticks, seat 2 takes
                                // the turn through screen 0.
                                self.waitCounter++;
                                if (self.waitCounter > self.resultWaitLimit) {
                                    self.waitCounter = 0;
                                    self.waitTicks = 0;
                                    self.activeSeat = 2;
                                    self.currentScreen = 0;
                                }
                                break;
                            case 4:
                                // After seat 2's play has been shown, the turn goes to the player
                                // through screen 0.
                                self.waitCounter++;

                                if (self.waitCounter > self.resultWaitLimit) {
                                    self.waitCounter = 0;
                                    self.waitTicks = 0;
                                    self.activeSeat = 0;
                                    self.currentScreen = 0;
                                }
                                break;
                            case 6:
                                self.waitCounter++;
                                if (self.waitCounter > self.resultWaitLimit) {
                                    self.waitCounter = 0;
                                    self.currentScreen = 0;
                                }
                                break;
                            case 7: {
                                CardGameCanvas self1 = self;
                                // Slot 0 moves the pointer up and slot 1 down; the two lines below
                                // wrap it within 0 to 3.
                                if ((keyStates[0] == 1) || (keyStates[0] == 3)) {
                                    self1.exitMenuIndex = self1.exitMenuIndex - 1;
                                    CardGameCanvas.clearKeyStates();
                                } else if ((keyStates[1] == 1) || (keyStates[1] == 3)) {
                                    self1.exitMenuIndex = self1.exitMenuIndex + 1;
                                    CardGameCanvas.clearKeyStates();
                                }

                                self1.exitMenuIndex = self1.exitMenuIndex < 0 ? 3 : self1.exitMenuIndex;
                                self1.exitMenuIndex = self1.exitMenuIndex > 3 ? 0 : self1.exitMenuIndex;

                                if (keyStates[4] == 1) {
                                    // Entry 0 resumes the saved screen, 1 opens help with
                                    // resumeFlag set, 2 asks to return to the menu (state 58) and
                                    // 3 opens the quit prompt (state 68).
                                    switch (self1.exitMenuIndex) {
                                        case 0:
                                            self1.currentScreen = self1.savedScreen;
                                            break;
                                        case 1:
                                            resumeFlag = true;
                                            self1.setScreen(4);
                                            break;
                                        case 2:
                                            self1.state = 58;
                                            break;
                                        case 3:
                                            self1.setScreen(68);
                                            break;
                                        default:
                                            break;
                                    }
                                    self1.exitMenuIndex = 0;
                                    CardGameCanvas.clearKeyStates();
                                }
                                break;
                            }
                            case 8:
                                // Screen 8 moves to 9 on its first tick and carries its
                                // animCounter along.
                                self.currentScreen = 9;
                                self.animCounter++;
                                if (self.animCounter > self.animLimit) {
                                    self.currentScreen = 9;
                                    self.animCounter = 0;
                                }
                                break;
                            case 9:
                                // Screen 9 shows the deal dialog until animCounter passes 16, then
                                // dealing starts on screen 2.
                                self.animCounter++;
                                if (self.animCounter > self.animLimit) {
                                    self.currentScreen = 2;
                                    self.animCounter = 0;
                                }
                                break;
                            case 10:
                                // Screen 10 follows a player pass: after the pause the turn goes
                                // to seat 1.
                                self.waitCounter += 1;
                                if (self.waitCounter > self.resultWaitLimit) {
                                    self.waitCounter = 0;
                                    self.waitTicks = 0;
                                    self.activeSeat = 1;
                                    self.currentScreen = 0;
                                }
                                break;
                            case 11:
                                // On the result screen, slot 15 opens the item bag and slot 16
                                // deals a new round.
                                if (keyStates[15] != 0) {
                                    self.setScreen(124);
                                    CardGameCanvas.clearKeyStates();
                                    break;
                                }
                                if (keyStates[16] != 0) {
                                    self.resetRound();
                                    CardGameCanvas.clearKeyStates();
                                }
                                break;
                            case 12:
                                self.animCounter++;
                                if (self.animCounter > self.animLimit) {
                                    if (self.activeSeat == 0) {
                                        self.currentScreen = 1;
                                    } else {
                                        self.currentScreen = 0;
                                    }

                                    self.animCounter = 0;
                                }
                                break;
                            case 13:
                                // Slot 4 banks the round into coins and saves them. Keys are
                                // cleared on every tick here, so only a press made since the
                                // previous tick counts.
                                if (keyStates[4] == 1) {
                                    // The round score set by updateSeatScores can be negative.
                                    self.coins += seats[0].roundScore;

                                    MoneyStore store = new MoneyStore();

                                    store.saveValue(self.coins);
                                    store.closeStore();

                                    CardGameCanvas.landlordChosen = false;
                                    // Clearing landlordChosen here hides the hat on the result
                                    // screen and in the next round.
                                    self.currentScreen = 11;
                                }
                                CardGameCanvas.clearKeyStates();
                                break;

                            case 14: {
                                CardGameCanvas self2 = self;

                                // Slots 0 and 2 move back and slots 1 and 3 move forward, either
                                // through the three items in pick mode or between the two entries
                                // before a purchase is confirmed.
                                if ((keyStates[0] <= 0) && (keyStates[2] <= 0)) {
                                    if ((keyStates[1] > 0) || (keyStates[3] > 0)) {
                                        if (self2.itemPickMode) {
                                            self2.selectedItem++;
                                            self2.selectedItem = self2.selectedItem > 2 ? 0 : self2.selectedItem;
                                            CardGameCanvas.clearKeyStates();
                                        } else if (!self2.itemConfirmed) {
                                            self2.shopSubIndex++;
                                            self2.shopSubIndex = self2.shopSubIndex > 1 ? 0 : self2.shopSubIndex;
                                            CardGameCanvas.clearKeyStates();
                                        }
                                    }
                                } else if (self2.itemPickMode) {
                                    self2.selectedItem--;
                                    self2.selectedItem = self2.selectedItem < 0 ? 2 : self2.selectedItem;
                                    CardGameCanvas.clearKeyStates();
                                } else if (!self2.itemConfirmed) {
                                    self2.shopSubIndex--;
                                    self2.shopSubIndex = self2.shopSubIndex < 0 ? 1 : self2.shopSubIndex;
                                    CardGameCanvas.clearKeyStates();
                                }

                                if (keyStates[4] > 0) {
                                    if (self2.itemPickMode) {
                                        self2.itemPickMode = false;
                                        self2.shopSubIndex = 0;
                                        CardGameCanvas.clearKeyStates();
                                    } else if (!self2.itemConfirmed) {
                                        if (self2.shopSubIndex == 0) {
                                            // Buys the selected item only when it has no uses left
                                            // and the coins cover its price; for example, item 0
                                            // at 30 coins needs at least 30. The balance is saved
                                            // at once.
                                            if (self2.itemUses[self2.selectedItem] <= 0 && self2.coins >= self2.itemPrices[self2.selectedItem]) {
                                                self2.itemUses[self2.selectedItem]++;
                                                self2.coins -= self2.itemPrices[self2.selectedItem];

                                                MoneyStore store = new MoneyStore();

                                                store.saveValue(self2.coins);
                                                store.closeStore();
                                            }

                                            self2.itemConfirmed = true;
                                        } else {
                                            self2.itemPickMode = true;
                                        }

                                        CardGameCanvas.clearKeyStates();
                                    } else if (keyStates[4] > 0) {
                                        self2.itemConfirmed = false;
                                        self2.itemPickMode = true;
                                        CardGameCanvas.clearKeyStates();
                                    }
                                }
                                // Slot 15 leaves to the result screen.
                                if (keyStates[15] != 0) {
                                    self2.currentScreen = 11;
                                    CardGameCanvas.clearKeyStates();
                                }
                                break;
                            }
                            case 16:
                                // Slots 0 and 2 move left, slots 1 and 3 move right, and both ends
                                // wrap within 0 to 3.
                                if ((keyStates[0] == 1) || (keyStates[0] == 3) || (keyStates[2] == 1)
                                        || (keyStates[2] == 3)) {
                                    self.menuSelection = self.menuSelection - 1;
                                }
                                if ((keyStates[1] == 1) || (keyStates[1] == 3) || (keyStates[3] == 1)
                                        || (keyStates[3] == 3)) {
                                    self.menuSelection = self.menuSelection + 1;
                                }
                                self.menuSelection = self.menuSelection > 3 ? 0 : self.menuSelection;
                                self.menuSelection = self.menuSelection < 0 ? 3 : self.menuSelection;
                                if ((keyStates[4] == 1) || (keyStates[4] == 3)) {

                                    // menu slot 3 means passing, stored as -1
                                    seats[0].bid = 3 - self.menuSelection;
                                    if (seats[0].bid == 0) {
                                        seats[0].bid = -1;
                                    }
                                    // A bid of 3 wins at once. Otherwise the higher bid wins by
                                    // strict comparison, so ties go to the lower seat: bids 2, 2,
                                    // 1 give the landlord role to the player.
                                    if (seats[0].bid == 3) {
                                        self.bidAmount = 3;
                                        self.activeSeat = 0;
                                    } else if ((seats[0].bid == -1) && (seats[1].bid == -1)
                                            && (seats[2].bid == -1)) {
                                    } else if (seats[1].bid > seats[0].bid) {
                                        if (seats[2].bid > seats[1].bid) {
                                            self.bidAmount = seats[2].bid;
                                            self.activeSeat = 2;
                                        } else {
                                            self.bidAmount = seats[1].bid;
                                            self.activeSeat = 1;
                                        }
                                    } else {
                                        if (seats[2].bid > seats[0].bid) {
                                            self.bidAmount = seats[2].bid;
                                            self.activeSeat = 2;
                                        } else {
                                            self.bidAmount = seats[0].bid;
                                            self.activeSeat = 0;
                                        }
                                    }
                                    if (self.activeSeat == -1) {
                                        self.activeSeat = 1;
                                        self.bidAmount = 1;
                                    }
                                    // The landlord's hand is sorted and then gets the three cards
                                    // in landlordCards. lastSeat is set to the landlord so it leads
                                    // freely, and landlordSeat keeps the landlord seat for the
                                    // hat marker and for scoring.
                                    CardUtil.sortHand(seats[self.activeSeat]);
                                    self.lastSeat = self.activeSeat;
                                    self.landlordSeat = self.activeSeat;
                                    for (int i = 0; i < 3; i++) {
                                        CardUtil.addCard(seats[self.landlordSeat], landlordCards[i]);
                                    }

                                    CardGameCanvas.landlordChosen = true;
                                    // Screen 12 shows the landlord dialog, then hands the first
                                    // turn to the player or to screen 0.
                                    self.currentScreen = 12;
                                }
                                CardGameCanvas.clearKeyStates();

                                break;

                            case 17:
                                self.waitCounter++;
                                if (self.waitCounter > (self.resultWaitLimit << 1)) {
                                    self.waitCounter = 0;
                                    self.waitTicks = 0;
                                    self.currentScreen = 1;
                                }

                                break;

                            case 19:
                                // The info dialog scrolls on each tick until a key returns to
                                // screen 8.
                                self.updateInfoDialog();
                                break;

                            default:
                                break;
                        }

                        break;
                    }
                    case 4:
                    case 44: {
                        CardGameCanvas self3 = self;
                        // Slot 15 leaves the page, to play if it was opened from the pause menu or
                        // to the main menu otherwise, and releases the help background.
                        if (keyStates[15] > 0) {
                            if (CardGameCanvas.resumeFlag) {
                                self3.state = 3;
                                if (self3.helpBackground != null) {
                                    self3.helpBackground = null;
                                }

                            } else {
                                if (self3.helpBackground != null) {
                                    self3.helpBackground = null;
                                }

                                self3.helpScrollOffset = 0;
                                self3.setScreen(2);
                            }

                            CardGameCanvas.resumeFlag = false;
                        }

                        // Slot 0 scrolls up, stopping at 0; slot 1 scrolls down without a limit
                        // here, and drawHelpPage caps it.
                        if (keyStates[0] > 0) {
                            self3.helpScrollUp = 1;
                            self3.helpScrollOffset--;
                            if (self3.helpScrollOffset < 0) {
                                self3.helpScrollOffset = 0;
                            }
                        }

                        else if (keyStates[1] > 0) {
                            self3.helpScrollDown = 1;
                            self3.helpScrollOffset++;
                        }

                        break;
                    }

                    case 55: {
                        CardGameCanvas self3 = self;
                        // Like the text pages, but returning to play restores savedScreen and no
                        // image is released.
                        if (keyStates[15] > 0) {
                            if (CardGameCanvas.resumeFlag) {
                                self3.state = 3;
                                self3.currentScreen = self3.savedScreen;
                            } else {
                                self3.helpScrollOffset = 0;
                                self3.setScreen(2);
                            }

                            CardGameCanvas.resumeFlag = false;
                        }

                        break;
                    }

                    case 58: {
                        CardGameCanvas self3 = self;
                        // Slot 16 goes back to the main menu with its cursor at the first entry
                        // and the deal counter cleared; slot 15 returns to the game.
                        if (keyStates[16] > 0) {
                            self3.cardFrame = 0;
                            self3.setScreen(2);
                            self3.menuIndex = 0;
                            self3.idleLimit = screenWidth;
                            keyStates[16] = 0;
                        }

                        if (keyStates[15] > 0) {
                            self3.state = 3;
                            keyStates[15] = 0;
                        }

                        break;
                    }

                    case 64:
                        self.handleWebsiteDialog();
                        break;

                    case 65:
                        self.handleExitDialog();
                        break;

                    case 66: {
                        CardGameCanvas self3 = self;
                        // Slot 16, under the "否" label, returns to the menu; slot 15, under "是",
                        // goes to the closing screen 65.
                        if (keyStates[16] > 0) {
                            if (self3.exitImage != null) {
                                self3.exitImage = null;
                            }

                            self3.setScreen(2);
                            keyStates[16] = 0;
                        }

                        if (keyStates[15] > 0) {
                            self3.state = 65;
                            if (self3.lastHand != null) {
                                self3.lastHand = null;
                            }

                            keyStates[15] = 0;
                        }

                        break;
                    }

                    case 68: {
                        CardGameCanvas self3 = self;
                        // During play, slot 16 resumes the game and slot 15 opens the closing
                        // screen.
                        if (keyStates[16] > 0) {
                            if (self3.exitImage != null) {
                                self3.exitImage = null;
                            }

                            self3.state = 3;
                            keyStates[16] = 0;
                        }

                        if (keyStates[15] > 0) {
                            self3.setScreen(65);
                            keyStates[15] = 0;
                        }

                        break;
                    }

                    case 123:
                        self.updateRoleSelect();
                        break;

                    case 124:
                        self.updateItemBag();
                        break;

                    default:
                        break;
                }

                // serviceRepaints waits for paint to finish, so the elapsed time includes drawing.
                // Example: 30 ms of work sleeps 40 ms; 70 ms or more, or a clock that went
                // backwards, skips the sleep.
                repaint();
                serviceRepaints();
                try {
                    this.frameElapsed = (System.currentTimeMillis() - this.frameStartTime);
                    if (this.frameElapsed >= 0L && this.frameElapsed < this.frameInterval) {
                        Thread.sleep(frameInterval - frameElapsed);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a new round: it empties every per-seat vector, deals with CardUtil, prepares the two
     * AI seats, resets the round fields and opens play on the deal-intro screen 8.
     */
    private void resetRound() {
        int i;
        for (i = 0; i < 3; i++) {
            seats[i].cards.removeAllElements();
            seats[i].cardSuits.removeAllElements();
            int ii;
            // The analysis arrays get fresh Vector objects instead of being cleared in place.
            for (ii = 0; ii < seats[i].groupsByCount.length; ii++) {
                seats[i].groupsByCount[ii] = new Vector();
            }

            for (ii = 0; ii < seats[i].singleRuns.length; ii++) {
                seats[i].singleRuns[ii] = new Vector();
            }

            for (ii = 0; ii < seats[i].pairRuns.length; ii++) {
                seats[i].pairRuns[ii] = new Vector();
            }

            for (ii = 0; ii < seats[i].tripleRuns.length; ii++) {
                seats[i].tripleRuns[ii] = new Vector();
            }

            seats[i].raisedIndices.removeAllElements();
            seats[i].displayCards.removeAllElements();
            seats[i].displaySuits.removeAllElements();
            seats[i].spare.removeAllElements();
            seats[i].bid = -1;
            // -1 is the pass value used in bidding, and 17 puts the highlight on the last card of
            // a 17-card hand.
            seats[i].highlightIndex = 17;
        }

        // The deal happens before the AI seats are prepared and the player's hand is sorted.
        CardUtil.newDeal();

        CardUtil.prepareSeat(1);
        CardUtil.prepareSeat(2);
        CardUtil.sortHand(seats[0]);
        roundOutcome = 0;
        landlordSeat = -1;
        activeSeat = -1;
        lastSeat = -1;
        menuSelection = 0;
        lastHand = new Hand(0, 0, 0);
        winnerSeat = -1;
        bidAmount = 0;
        scoreMultiplier = 1;
        bombFrame = 0;
        // setScreen(3) loads the bid and card images that play needs; currentScreen is set after
        // it, because setScreen does not touch it.
        setScreen(3);
        currentScreen = 8;
        menuIndex = 7;
    }

    /**
     * Scores the round into each seat's roundScore. The base is scoreMultiplier * bidAmount.
     */
    private void updateSeatScores() {
        int i = 0;
        // roundOutcome becomes 1 when the player's side won and 0 when it lost. The result screen
        // uses it to pick the result image and the animation.
        if (landlordSeat == 0) {
            if (winnerSeat != landlordSeat) {
                roundOutcome = 0;
            } else {
                roundOutcome = 1;
            }
        } else if (landlordSeat != 0) {
            if (winnerSeat == landlordSeat) {
                roundOutcome = 0;
            } else {
                roundOutcome = 1;
            }
        }
        // Example: multiplier 2 and bid 3 give a base of 6. If the landlord wins, the landlord
        // gets +12 and the others -6 each; if not, the landlord gets -12 and the others +6 each.
        if (landlordSeat == winnerSeat) {
            for (i = 0; i < 3; i++) {
                seats[i].roundScore = scoreMultiplier * bidAmount;
                if (i == landlordSeat) {
                    seats[i].roundScore <<= 1;
                } else {
                    seats[i].roundScore = 0 - seats[i].roundScore;
                }
            }
        } else {
            for (i = 0; i < 3; i++) {
                seats[i].roundScore = scoreMultiplier * bidAmount;
                if (i == landlordSeat) {
                    seats[i].roundScore = 0 - (seats[i].roundScore << 1);
                }
            }
        }
        // double again when the landlord seat 0 wins before the others played a card
        if ((landlordSeat == 0) && (seats[1].cards.size() == 17) && (seats[2].cards.size() == 17)) {
            // Continuing the example, a landlord score of +12 becomes +24 and the others' -6
            // becomes -12.
            for (i = 0; i < 3; i++) {
                seats[i].roundScore <<= 1;
            }
        }
    }

    /**
     * Draws the deck as a stack of offset copies that shrinks as cards are dealt. Example:
     * removedCopies = 3 gives 6 copies, each 1 px further up and left; 9 or more draws none.
     */
    private static void drawDeckStack(Graphics graphics, int removedCopies) {
        int x = (screenWidth - cardImages[3].getWidth()) / 2 + 9;
        int y = (screenHeight - cardImages[3].getHeight()) / 2;
        // The deck is nine offset copies minus those already removed.
        for (int i = 0; i < 9 - removedCopies; i++) {
            graphics.drawImage(cardImages[3], x - i, y - i, 20);
        }

    }

    private void tickIdleCheck() {
        // Leaves state 1 for the main menu on the first fresh key press or after 25 ticks, about
        // 1.75 s.
        idleTicks++;
        boolean anyKeyPressed = false;
        for (int i = 0; i < keyStates.length; i++) {
            if (keyStates[i] == 1) {
                anyKeyPressed = true;
                break;
            }
        }

        if ((anyKeyPressed == true) || (idleTicks == 25)) {
            clearKeyStates();
            state = 2;
            idleTicks = 0;
        }
    }

    private void drawBidMenu(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The bar's four 53-pixel slots start at (240 - 215) / 2 = 12. The lit bar is drawn
        // through the selected slot's clip, so only that slot lights; cursor 2 clips from x 118.
        graphics.drawImage(bidImages[1], (screenWidth - 215) / 2, 245, 0);
        for (int i = 0; i < 4; i++) {
            if (i == menuSelection) {
                graphics.setClip((screenWidth - 215) / 2 + (i * 53), 235, 53, 35);
                graphics.drawImage(cursorImage, (screenWidth - 215) / 2 + (i * 53) + 17, 235, 0);
                graphics.drawImage(bidImages[0], (screenWidth - 215) / 2, 245, 0);
            }
        }

    }

    private void drawDialog(Graphics graphics, int i, int j) {
        Image image = dialogImage;
        graphics.setClip(i, j, image.getWidth(), image.getHeight());
        graphics.drawImage(image, i, j, 20);

        // Picks glyph cells by currentScreen. Most messages are two 32×16 cells centered as a
        // 64-pixel word, while screen 9 uses one 64-pixel cell.
        switch (currentScreen) {
            case 3:
                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2), j
                        + ((image.getHeight() - 16) / 2), 0, 0, 32, 16);

                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2) + 32, j
                        + ((image.getHeight() - 16) / 2), 0, 16, 32, 16);
                return;

            case 4:
                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2), j
                        + ((image.getHeight() - 16) / 2), 32, 0, 32, 16);

                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2) + 32, j
                        + ((image.getHeight() - 16) / 2), 0, 16, 32, 16);
                return;

            case 9:
                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2), j
                        + ((image.getHeight() - 16) / 2), 32, 16, 64, 16);
                return;

            case 10:
                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2), j
                        + ((image.getHeight() - 16) / 2), 64, 0, 32, 16);

                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2) + 32, j
                        + ((image.getHeight() - 16) / 2), 0, 16, 32, 16);
                return;

            case 12:
                // == compares references. seatNames holds the same string literals used here, and
                // Java interns literals, so the active seat's entry matches its branch.
                if (seatNames[activeSeat] == "玩家") {
                    drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 80) / 2), j
                            + ((image.getHeight() - 16) / 2), 64, 0, 32, 16);
                } else if (seatNames[activeSeat] == "下家") {
                    drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 80) / 2), j
                            + ((image.getHeight() - 16) / 2), 0, 0, 32, 16);
                } else if (seatNames[activeSeat] == "上家") {
                    drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 80) / 2), j
                            + ((image.getHeight() - 16) / 2), 32, 0, 32, 16);
                }

                // The landlord message is the 32-pixel name followed by a 48-pixel suffix,
                // centered as 80 pixels.
                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 80) / 2) + 32, j
                        + ((image.getHeight() - 16) / 2), 0, 32, 48, 16);
                return;

            case 13:
                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2), j
                        + ((image.getHeight() - 16) / 2), 64, 64, 32, 16);

                drawImageRegion(graphics, hanziImage, i + ((image.getWidth() - 64) / 2) + 32, j
                        + ((image.getHeight() - 16) / 2), 64, 80, 32, 16);
                break;

            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Any key on the splash opens the main menu and frees the splash images. The code is
        // replaced by 9999 so the key itself is not recorded.
        if (state == 77) {
            this.setScreen(2);
            keyCode = 9999;
            if (mainMenuCover != null) {
                mainMenuCover = null;
            }

            if (mainMenuOverlay != null) {
                mainMenuOverlay = null;
            }

        }
        // When the game is paused by lost focus, the first key only resumes it and is not
        // recorded.
        if (!hasFocus) {
            hasFocus = true;
            return;
        }

        // In state 102, every key except code 99 centers the dialog and deals a new round.
        if (state == 102) {
            if (keyCode != 99) {
                CardGameCanvas.dialogX = (screenWidth - dialogImage.getWidth()) / 2;
                CardGameCanvas.dialogY = ((screenHeight - dialogImage.getHeight()) - 10) / 2;

                resetRound();
            }
        }

        // Codes -21 and -22 are folded into -6 and -7, so both pairs fill slots 16 and 15.
        if (keyCode == -21) {
            keyCode = -6;
        }

        if (keyCode == -22) {
            keyCode = -7;
        }

        // keys are ignored until the first frames after start-up have been painted
        if (!inputBlocked) {
            int keyIndex = -1;
            // Each negative code shares a slot with a digit key: -1 with '2', -2 with '8', -3 with
            // '4', -4 with '6' and -5 with '5'. Other digits and '*' and '#' get their own slots.
            switch (keyCode) {
                case -1:
                case '2':
                    keyIndex = 0;
                    break;
                case -2:
                case '8':
                    keyIndex = 1;
                    break;
                case -3:
                case '4':
                    keyIndex = 2;
                    break;
                case -4:
                case '6':
                    keyIndex = 3;
                    break;
                case -5:
                case '5':
                    keyIndex = 4;
                    break;
                case -6:
                    keyIndex = 16;
                    break;
                case -7:
                    keyIndex = 15;
                    break;
                case '0':
                    keyIndex = 5;
                    break;
                case '1':
                    keyIndex = 8;
                    break;
                case '3':
                    keyIndex = 6;
                    break;
                case '7':
                    keyIndex = 9;
                    break;
                case '9':
                    keyIndex = 7;
                    break;
                case '*':
                    keyIndex = 18;
                    break;
                case '#':
                    keyIndex = 17;
                    break;
                default:
                    break;
            }

            if (keyIndex != -1) {
                // Only 1 is written here. Slots stay set until a handler or a key release calls
                // clearKeyStates, so a press reaches the logic once.
                keyStates[keyIndex] = 1;
            }

        }

    }

    public final void keyReleased(int keyCode) {
        // On help pages, releasing the up or down key puts that scroll arrow back in place.
        switch (state) {
            case 4:
            case 44:
                switch (keyCode) {
                    case -2:
                        helpScrollDown = 0;
                        break;
                    case -1:
                        helpScrollUp = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        int keyIndex = -1;
        // Any mapped key release clears every slot. A press is therefore only seen if a logic tick
        // runs while the key is held, so the slot numbers below only decide whether to clear.
        switch (keyCode) {
            case -7:
                keyIndex = 15;
                break;
            case -6:
                keyIndex = 16;
                break;
            case -5:
                keyIndex = 4;
                break;
            case -4:
                keyIndex = 3;
                break;
            case -3:
                keyIndex = 2;
                break;
            case -2:
                keyIndex = 1;
                break;
            case -1:
                keyIndex = 0;
                break;
            case '#':
                keyIndex = 17;
                break;
            case '*':
                keyIndex = 18;
                break;
            case '0':
                keyIndex = 5;
                break;
            case '1':
                keyIndex = 8;
                break;
            case '2':
                keyIndex = 10;
                break;
            case '3':
                keyIndex = 6;
                break;
            case '4':
                keyIndex = 12;
                break;
            case '5':
                keyIndex = 14;
                break;
            case '6':
                keyIndex = 13;
                break;
            case '7':
                keyIndex = 9;
                break;
            case '8':
                keyIndex = 11;
                break;
            case '9':
                keyIndex = 7;
                break;
            default:
                break;
        }
        if (keyIndex != -1) {
            clearKeyStates();
        }
    }

    private static void shuffleCards() {
        // Cards are packed as suit * 100 + value, as CardUtil.addCard expects, and pooled from all
        // three hands.
        int handSizes[] = new int[3];
        Vector pool = new Vector();
        for (int i = 0; i < 3; i++) {
            handSizes[i] = seats[i].cards.size();
            for (int j = 0; j < handSizes[i]; j++) {
                int value = CardUtil.intAt(seats[i].cards, j);
                int suit = CardUtil.intAt(seats[i].cardSuits, j);
                pool.addElement(new Integer(suit * 100 + value));
            }

        }

        // deal the pooled cards back, keeping each seat's hand size
        for (int i = 0; i < 3; i++) {
            seats[i].cards.removeAllElements();
            seats[i].cardSuits.removeAllElements();
            for (int j = 0; j < handSizes[i]; j++) {
                // Each draw removes the chosen card from the pool, so every card is dealt exactly
                // once and the pool is empty at the end.
                int k = CardUtil.randomInt(0, pool.size() - 1);
                CardUtil.addCard(seats[i], CardUtil.intAt(pool, k));
                pool.removeElementAt(k);
            }
        }
    }

    private static void clearKeyStates() {
        // Handlers call this after acting so one press triggers one action.
        for (int i = 0; i < 19; i++) {
            keyStates[i] = 0;
            keyStateBuffer[i] = 0;
        }

    }

    private void drawHelpPage(Graphics graphics, String content, int imageIndex) {
        // The help background is loaded lazily and dropped when the page is left.
        if (helpBackground == null) {
            try {
                helpBackground = loadImage("/goble_pic/helpbg.png");
            } catch (Exception ex) {
            }

        }

        graphics.setFont(textFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(helpBackground, 0, 0, 0);
        graphics.drawImage(helpImages[imageIndex], ((screenWidth - 125) / 2), 10, 0);
        // The up arrow is the cursor turned 180 degrees near the top; the down arrow sits near the
        // bottom. Each moves 4 pixels outwards while its key is held.
        graphics.drawRegion(cursorImage, 0, 0, 14, 13, 3, screenWidth - 20, 40 - (helpScrollUp << 2), 0);
        graphics.drawImage(cursorImage, screenWidth - 20, (screenHeight - 40) + (helpScrollDown << 2), 0);

        // wrap at 140 pixels; '&' and '\n' force a line break
        int lineStart = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        // The trailing newline makes the loop flush the last line.
        String text = new StringBuffer().append(content).append('\n').toString();
        for (int i = 0; i < text.length(); i++) {

            lineWidth += textFont.charWidth(text.charAt(i));

            // A line ends when its width reaches 140 pixels or at '&' or '\n'. The overflowing
            // character starts the next line, while '&' and '\n' are skipped.
            if ((lineWidth >= 140) || (text.charAt(i) == '&') || (text.charAt(i) == '\n')) {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                if (text.charAt(i) == '\n') {
                    lineStart++;
                }

                if (text.charAt(i) == '&') {
                    lineStart++;
                }

                lineWidth = 0;
            }
        }

        wrappedLines = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            wrappedLines[i] = (String) lines.elementAt(i);
        }

        graphics.setColor(0);

        // Rows that fit below the heading: (320 - 90) / font height. With 50 lines and 15 rows,
        // the offset is capped at 35; with fewer lines than rows it becomes 0.
        int rows = (screenHeight - 90) / textFont.getHeight();

        if (rows > wrappedLines.length) {
            rows = wrappedLines.length;
        }
        if (helpScrollOffset > wrappedLines.length - rows) {
            helpScrollOffset = wrappedLines.length - rows;
        }

        for (int row = 0; row < rows; row++) {
            // Lines start 50 pixels down, one font height apart, at x 10.
            graphics.drawString(wrappedLines[row + helpScrollOffset], 10, (row * textFont.getHeight()) + 50, 0);
        }

        graphics.drawImage(buttonImages[2], screenWidth - 30, screenHeight - 18, 0);
    }

    private void drawQuitDialog(Graphics graphics) {
        try {
            if (exitImage == null) {
                exitImage = Image.createImage("/last.png");
            }
        } catch (Exception ex) {
        }

        graphics.drawRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(textFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(exitImage, 0, 0, 0);

        graphics.setColor(255, 255, 255);

        graphics.drawString("确定退出游戏？", screenWidth >> 1, screenHeight >> 1, 17);

        // "否" sits over the key in slot 16 and "是" over slot 15; the quit states use those slots
        // to match.
        graphics.drawString("否", 1, screenHeight - 1, 36);
        graphics.drawString("是", screenWidth - 1, screenHeight - 1, 40);
    }

    private void handleWebsiteDialog() {
        // Slot 16 asks the platform to open gameUrl and then quits at once, whether or not the
        // request succeeded; slot 15 returns to the menu.
        if (keyStates[16] > 0) {
            try {
                SK_MIDlet.instance.platformRequest(gameUrl);
            } catch (ConnectionNotFoundException ex) {
            }

            SK_MIDlet.forceQuit();
        }
        if (keyStates[15] > 0) {
            if (lastImage != null) {
                lastImage = null;
            }

            setScreen(2);
        }
    }

    private void handleExitDialog() {
        // Slot 16 opens gameUrl and quits, and slot 15 quits without opening it.
        if (keyStates[16] > 0) {
            try {
                SK_MIDlet.instance.platformRequest(gameUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            SK_MIDlet.forceQuit();
        }

        if (keyStates[15] > 0) {
            SK_MIDlet.quitApp();
        }
    }

    private void updateInfoDialog() {
        // scroll the text upwards and wrap around once it has left the box
        dialogTextY -= 2;
        String s = new StringBuffer().append(infoText).append("\n按任意键继续").toString();
        // The text is wrapped again on every tick to measure its height in lines.
        Vector lines = TextWrap.wrapText(s, dialogFont, dialogInnerWidth, " ,?!");
        int totalTextHeight = lines.size() * dialogFont.getHeight();
        if ((dialogTextY + totalTextHeight) < dialogTop) {
            dialogTextY = dialogTop + dialogInnerHeight;
        }

        // Any set key slot closes the dialog and goes to screen 8.
        for (int i = 0; i < keyStates.length; i++) {
            if (keyStates[i] > 0) {
                currentScreen = 8;
                clearKeyStates();
                return;
            }
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // Only losing focus during play pauses the game; menus keep running.
        if (state == 3) {
            hasFocus = false;
        }
    }

    private void loadImages() {
        buttonImages = new Image[11];

        // Dialog and button images are loaded in the constructor, because the first menu and play
        // screens use them before later load steps run.
        dialogImage = loadImage("/dialog.png");
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = loadImage(new StringBuffer().append("/goble_pic/button_").append(i).append(".png").toString());
        }

        landlordHatImage = loadImage("/newgame/dizhuHat.png");
    }

    /**
     * Draws a w×h part of image at (x, y) by clipping and drawing the whole image shifted by
     * (srcX, srcY). Example: digit 7 of a 10 px strip uses srcX 70. The clip stays set afterwards.
     */
    private static void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
    }

    /**
     * A failed load prints the path and returns a blank 2×2 image, so callers get an image to
     * draw.
     */
    private static Image loadImage(String path) {
        Image image;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("error in load Image:").append(path).toString());
            image = Image.createImage(2, 2);
        }
        return image;
    }

    private void updateRoleSelect() {
        // The loading frames are no longer needed once role select is open.
        if (loadingImages != null) {
            for (int i = 0; i < loadingImages.length; i++) {
                loadingImages[i] = null;
            }

        }

        // Slot 15 goes back to the menu. Slots 0 and 2 step to the next role and slots 1 and 3 to
        // the previous one, wrapping within 0 to 2.
        if ((keyStates[4] <= 0) && (keyStates[16] <= 0)) {
            if (keyStates[15] > 0) {
                setScreen(2);
                return;
            }
            if ((keyStates[0] <= 0) && (keyStates[2] <= 0)) {
                if ((keyStates[1] > 0) || (keyStates[3] > 0)) {
                    selectedIndex--;
                    CardGameCanvas.clearKeyStates();
                    selectedIndex = selectedIndex < 0 ? 2 : selectedIndex;
                }
                return;
            }
            selectedIndex++;
            CardGameCanvas.clearKeyStates();
            selectedIndex = selectedIndex > 2 ? 0 : selectedIndex;
            return;
        }

        // Confirming gives one of the bag item matching the role (roles 0 to 2 give items 0 to 2)
        // and opens the item bag.
        if (selectedIndex == 0) {
            itemCounts[0] = 1;
        } else if (selectedIndex == 1) {
            itemCounts[1] = 1;
        } else if (selectedIndex == 2) {
            itemCounts[2] = 1;
        }

        setScreen(124);
        CardGameCanvas.clearKeyStates();
    }

    private void drawWheelSector(Graphics graphics, int sector) {
        // Twelve sectors in fixed spots around the wheel. Sectors sharing an image share a prize:
        // 0 and 4 give item 0, 2 and 8 item 3, 6 and 10 item 2, and 3, 7 and 11 nothing.
        switch (sector) {
            case 0:
                graphics.drawImage(wheelImages[1], 122, 141, 0);
                return;
            case 1:
                graphics.drawImage(wheelImages[2], 144, 153, 0);
                return;
            case 2:
                graphics.drawImage(wheelImages[3], 158, 176, 0);
                return;
            case 3:
                graphics.drawImage(wheelImages[4], 157, 204, 0);
                return;
            case 4:
                graphics.drawImage(wheelImages[1], 145, 224, 0);
                return;
            case 5:
                graphics.drawImage(wheelImages[5], 123, 238, 0);
                return;
            case 6:
                graphics.drawImage(wheelImages[6], 98, 238, 0);
                return;
            case 7:
                graphics.drawImage(wheelImages[4], 74, 226, 0);
                return;
            case 8:
                graphics.drawImage(wheelImages[3], 62, 204, 0);
                return;
            case 9:
                graphics.drawImage(wheelImages[7], 63, 175, 0);
                return;
            case 10:
                graphics.drawImage(wheelImages[6], 74, 153, 0);
                return;
            case 11:
                graphics.drawImage(wheelImages[4], 98, 143, 0);
                break;
            default:
                break;
        }
    }

    private void updateItemBag() {
        // The role-select layers are released on every bag tick; setScreen reloads them when role
        // select opens again.
        for (int i = 0; i < roleSelectImages.length; i++) {
            roleSelectImages[i] = null;
        }

        switch (shopMode) {
            case 0:
                // Slot 16 opens the shop with its cursor on the first item.
                if (keyStates[16] > 0) {
                    shopCursor = 0;
                    shopMode = 1;
                    CardGameCanvas.clearKeyStates();
                } else if (keyStates[4] > 0) {
                    // highlightedItem is written by paint, so the value used is the item under the
                    // cursor in the last painted frame. Item 4 opens the wheel; other items are
                    // spent and start a round, which starts without a card when none is under the
                    // cursor.
                    if (highlightedItem == 4) {
                        shopMode = 2;
                    } else {
                        if (highlightedItem < 5) {
                            itemCounts[highlightedItem]--;
                            selectedSeat = highlightedItem + 1;
                        }
                        resetRound();
                    }

                    CardGameCanvas.clearKeyStates();
                } else if (keyStates[15] > 0) {
                    // Slot 15 starts a round without spending an item.
                    resetRound();
                    CardGameCanvas.clearKeyStates();
                } else if ((keyStates[0] > 0) || (keyStates[2] > 0)) {
                    shopCursor--;
                    CardGameCanvas.clearKeyStates();
                    // The cursor wraps within the owned items counted by the last paint; with
                    // three items it runs 0 to 2.
                    shopCursor = shopCursor < 0 ? visibleItemCount - 1 : shopCursor;
                } else if ((keyStates[1] > 0) || (keyStates[3] > 0)) {
                    shopCursor++;
                    CardGameCanvas.clearKeyStates();
                    shopCursor = shopCursor > visibleItemCount - 1 ? 0 : shopCursor;
                }

                break;

            case 1:
                if (keyStates[16] > 0) {
                    // Items 0, 2 and 4 cost 5 coins and items 1 and 3 cost 2. A purchase happens
                    // only when the coins cover the price, and the shop then returns to the bag.
                    switch (shopCursor) {
                        case 0:
                            if (coins >= 5) {
                                itemCounts[0]++;
                                coins -= 5;
                            }

                            break;

                        case 1:
                            if (coins >= 2) {
                                itemCounts[1]++;
                                coins -= 2;
                            }

                            break;

                        case 2:
                            if (coins >= 5) {
                                itemCounts[2]++;
                                coins -= 5;
                            }

                            break;

                        case 3:
                            if (coins >= 2) {
                                itemCounts[3]++;
                                coins -= 2;
                            }

                            break;

                        case 4:
                            if (coins >= 5) {
                                itemCounts[4]++;
                                coins -= 5;
                            }

                            break;

                        default:
                            break;
                    }

                    shopMode = 0;
                    shopCursor = 0;
                    CardGameCanvas.clearKeyStates();
                } else if (keyStates[15] > 0) {
                    shopCursor = 0;
                    shopMode = 0;
                    CardGameCanvas.clearKeyStates();
                } else if ((keyStates[0] > 0) || (keyStates[2] > 0)) {
                    shopCursor--;
                    CardGameCanvas.clearKeyStates();
                    shopCursor = shopCursor < 0 ? 4 : shopCursor;
                } else if ((keyStates[1] > 0) || (keyStates[3] > 0)) {
                    shopCursor++;
                    CardGameCanvas.clearKeyStates();
                    shopCursor = shopCursor > 4 ? 0 : shopCursor;
                }

                break;

            case 2:
                // Slot 16 leaves the wheel for the bag.
                if (keyStates[16] > 0) {
                    shopCursor = 0;
                    shopMode = 0;
                    CardGameCanvas.clearKeyStates();
                } else if (keyStates[4] > 0) {
                    // first press starts the wheel, the second one stops it on a random sector
                    if ((!wheelSpinning) && (itemCounts[4] > 0)) {
                        itemCounts[4]--;
                        wheelSpinning = true;
                        wheelSpun = false;
                    } else if (wheelSpinning && (!wheelSpun)) {
                        wheelResult = CardUtil.randomInt(0, 11);
                        wheelSpinning = false;
                        wheelSpun = true;
                        switch (wheelResult) {
                            case 0:
                            case 4:
                                itemCounts[0]++;
                                break;

                            case 1:
                                // Sectors 1, 5 and 9 add 30, 20 and 10 coins.
                                coins += 30;
                                break;

                            case 2:
                            case 8:
                                itemCounts[3]++;
                                break;

                            case 5:
                                coins += 20;
                                break;

                            case 6:
                            case 10:
                                itemCounts[2]++;
                                break;

                            case 9:
                                coins += 10;
                                break;

                            default:
                                break;
                        }
                    }

                    CardGameCanvas.clearKeyStates();
                } else if (keyStates[15] > 0) {
                    CardGameCanvas.clearKeyStates();
                }
                break;

            default:
                break;
        }

        // Keys the mode left set fall through here: direction keys rotate selectedIndex as on role
        // select, and a confirm key still set reloads the bag images through setScreen(124).
        if ((keyStates[4] <= 0) && (keyStates[16] <= 0)) {
            if ((keyStates[0] <= 0) && (keyStates[2] <= 0)) {
                if ((keyStates[1] > 0) || (keyStates[3] > 0)) {
                    selectedIndex--;
                    CardGameCanvas.clearKeyStates();
                    selectedIndex = selectedIndex < 0 ? 2 : selectedIndex;
                }
                return;
            }
            selectedIndex++;
            CardGameCanvas.clearKeyStates();
            selectedIndex = selectedIndex > 2 ? 0 : selectedIndex;
            return;
        }

        setScreen(124);
        CardGameCanvas.clearKeyStates();
    }

    private void setScreen(int state) {
        this.state = state;
        switch (this.state) {
            case 2:
                // Returning to the menu reloads the three cover images; the card-image call with
                // false loads nothing.
                loadCardImages(false);
                setCoverLoaded(true);
                return;
            case 3:
                loadCardImages(true);
                break;
            case 4:
            case 44:
            case 55:
            case 123: {
                // Drops the cover images, which requires setScreen(2) to have loaded them earlier,
                // then loads the six role-select layers.
                setCoverLoaded(false);
                CardGameCanvas self = this;
                self.roleSelectImages = new Image[6];
                for (int i = 0; i < self.roleSelectImages.length; i++) {
                    self.roleSelectImages[i] = loadImage(new StringBuffer().append("/role_pic/roleSelect_").append(i).append(".png").toString());
                }
                return;
            }
            case 77:
                return;
            case 124:
                // The bag, shop and wheel images are reloaded each time the item bag opens.
                loadScrollImages(true);
                return;
            default:
                break;
        }
    }

    private void setCoverLoaded(boolean flag) {
        int i;
        if (flag == true) {
            coverImages = new Image[3];
            for (i = 0; i < coverImages.length; i++) {
                coverImages[i] = loadImage(new StringBuffer().append("/mainmenu/cover_").append(i).append(".png").toString());
            }
            return;
        }
        // Unloading only nulls the array entries, so coverImages itself must already exist.
        for (i = 0; i < coverImages.length; i++) {
            coverImages[i] = null;
        }
    }

    private void loadScrollImages(boolean flag) {
        scrollImages = new Image[9];
        wheelImages = new Image[8];
        for (int i = 0; i < scrollImages.length; i++) {
            scrollImages[i] = loadImage(new StringBuffer().append("/scroll_pic/scroll_").append(i).append(".png").toString());
        }
        for (int i = 0; i < wheelImages.length; i++) {
            wheelImages[i] = loadImage(new StringBuffer().append("/scroll_pic/lunpan_").append(i).append(".png").toString());
        }
    }

    private void loadCardImages(boolean flag) {
        if (flag == true) {
            // Loads the two bid-bar images and five card images into the static cardImages that
            // play screens draw.
            bidImages = new Image[2];
            cardImages = new Image[5];
            for (int i = 0; i < bidImages.length; i++) {
                bidImages[i] = loadImage(new StringBuffer().append("/newgame/jiaofen").append(i).append(".png").toString());
            }
            for (int i = 0; i < cardImages.length; i++) {
                cardImages[i] = loadImage(new StringBuffer().append("/newgame/card_").append(i).append(".png").toString());
            }
        }
    }

    // draws a value of up to three digits without leading zeros
    private void drawScore(Graphics graphics, int x, int y, int value) {
        int drawn = 0;
        boolean started = false;
        int[] digits = new int[3];
        // Splits the value into hundreds, tens and ones, e.g. 305 gives 3, 0 and 5.
        digits[0] = value / 100;
        int rest = value % 100;
        digits[1] = rest / 10;
        digits[2] = rest % 10;
        for (int d = 0; d < 3; d++) {
            // Leading zeros are skipped, e.g. 45 draws "4" and "5" at x and x + 10. Only 0 to 999
            // give one glyph per digit.
            if ((digits[d] != 0) || (started == true)) {
                drawImageRegion(graphics, numImages[2], x + (drawn * 10), y, digits[d] * 10, 0, 10, 19);
                drawn++;
                started = true;
            }
        }

        // Zero has no non-zero digit, so a single 0 glyph is drawn at x.
        if (value == 0) {
            drawImageRegion(graphics, numImages[2], x, y, 0, 0, 10, 19);
        }
    }
}
