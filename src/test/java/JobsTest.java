/*
 * Drives the real game through GameDriver: each test starts SK_MIDlet afresh, feeds keys with
 * press and reads the canvas's private fields by name while the frame loop runs. A listener
 * installed once for the class collects the text of every emulator message into one shared buffer.
 * end resets the record store choice and stops the game after each test, so a file store set by
 * one test never reaches the next. giveHand forces the hands some outcomes need.
 */
import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.*;

/**
 * One test a job of shared/JOBS.md, each on a fresh start of SK_MIDlet in MicroEmulator.
 */
public class JobsTest extends GameDriver
{
	static HandView[] seats = CardGameCanvas.seats;
	static StringBuffer messages = new StringBuffer();

	static
	{
		// Collects message text so a test can check what the game passed to the platform.
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable t)
			{
				messages.append(text);
			}
		});
	}

	@After
	public void end() throws Exception
	{
		// Reset before stop, since the coin test switches to file stores.
		rms = "memory";
		stop();
	}

	static int[] items() throws Exception
	{
		return (int[])field(canvas, "itemCounts");
	}

	@Test
	public void startLoadsThenSplashThenMenu() throws Exception
	{
		start("memory");
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		// Loading has finished by the time the splash shows.
		assertEquals(8, get("loadStep"));
		assertNotNull(field(canvas, "helpImages"));
		// A digit key also leaves the splash.
		press('9');
		waitFor("state", 2);
	}

	@Test
	public void mainMenuWrapsAndOpensEntries() throws Exception
	{
		startToMenu();
		// The menu wraps both ways; RIGHT and LEFT move like DOWN and UP.
		press(UP);
		assertEquals(4, get("menuIndex"));
		press(DOWN);
		assertEquals(0, get("menuIndex"));
		press(RIGHT);
		press(RIGHT);
		press(LEFT);
		assertEquals(1, get("menuIndex"));
		press(LEFT_SOFT);
		waitFor("state", 4);
	}

	@Test
	public void helpAndAboutScrollAndGoBack() throws Exception
	{
		startToMenu();
		press(DOWN);
		press(FIRE);
		waitFor("state", 4);
		press(DOWN);
		int scrolled = get("helpScrollOffset");
		// DOWN scrolls the help text and UP scrolls it back.
		assertTrue(scrolled > 0);
		press(UP);
		assertTrue(get("helpScrollOffset") < scrolled);
		press(RIGHT_SOFT);
		waitFor("state", 2);
		press(DOWN);
		press(FIRE);
		waitFor("state", 44);
		press(RIGHT_SOFT);
		waitFor("state", 2);
	}

	@Test
	public void moreGamesOpensTheChannelAndQuits() throws Exception
	{
		startToMenu();
		// Two LEFT presses wrap to entry 3.
		press(LEFT);
		press(LEFT);
		press(FIRE);
		waitFor("state", 64);
		press(RIGHT_SOFT);
		waitFor("state", 2);
		press(FIRE);
		waitFor("state", 64);
		press(LEFT_SOFT);
		// Left soft on that page ends the midlet; the message arrives a little later.
		assertNull(SK_MIDlet.instance);
		Thread.sleep(300);
		assertTrue(messages.toString().indexOf("http://www.channel.example/go") >= 0);
	}

	@Test
	public void quitCancelsOrQuits() throws Exception
	{
		startToMenu();
		press(UP);
		press(FIRE);
		waitFor("state", 66);
		press(LEFT_SOFT);
		waitFor("state", 2);
		press(FIRE);
		waitFor("state", 66);
		press(RIGHT_SOFT);
		// Confirming the quit prompt leads to a state where the midlet still lives; one more key
		// ends it.
		waitFor("state", 65);
		assertNotNull(SK_MIDlet.instance);
		press(RIGHT_SOFT);
		assertNull(SK_MIDlet.instance);
	}

	@Test
	public void roleSelectGivesOneItemOfTheRole() throws Exception
	{
		startToMenu();
		press(FIRE);
		waitFor("state", 123);
		press(RIGHT_SOFT);
		waitFor("state", 2);
		press(FIRE);
		waitFor("state", 123);
		press(UP);
		assertEquals(1, get("selectedIndex"));
		press(DOWN);
		press(DOWN);
		assertEquals(2, get("selectedIndex"));
		press(LEFT_SOFT);
		waitFor("state", 124);
		// Confirming role index 2 grants one item 2 and not the item 0 the default role gives.
		assertEquals(1, items()[2]);
		assertEquals(0, items()[0]);
	}

	@Test
	public void bagSpendsTheCardUnderTheCursorAndDeals() throws Exception
	{
		startToBag();
		assertEquals(1, items()[0]);
		press(FIRE);
		waitFor("state", 3);
		// Fire on the listed card spends it and starts the deal.
		assertEquals(0, items()[0]);
		assertEquals(1, CardGameCanvas.selectedSeat);
		waitFor("currentScreen", 2);
		assertEquals(17, seats[0].cards.size());
		// back in the bag with no card listed, fire spends nothing
		bidWinAndOpenBag();
		press(FIRE);
		assertEquals(0, items()[0]);
	}

	@Test
	public void shopBuysOnlyWithEnoughCoins() throws Exception
	{
		startToBag();
		set("coins", new Integer(6));
		// The first left soft opens the shop; the second buys item 0 for 5 of the 6 coins.
		press(LEFT_SOFT);
		assertEquals(1, get("shopMode"));
		press(LEFT_SOFT);
		assertEquals(0, get("shopMode"));
		assertEquals(2, items()[0]);
		assertEquals(1, get("coins"));
		press(LEFT_SOFT);
		press(DOWN);
		// Item 1 cannot be bought with 1 coin left.
		press(LEFT_SOFT);
		assertEquals(0, items()[1]);
		assertEquals(1, get("coins"));
	}

	@Test
	public void wheelSpendsACardAndPaysItsSector() throws Exception
	{
		startToBag();
		set("coins", new Integer(5));
		press(LEFT_SOFT);
		// UP wraps to the last item, bought with all 5 coins.
		press(UP);
		press(LEFT_SOFT);
		assertEquals(1, items()[4]);
		press(DOWN);
		press(FIRE);
		assertEquals(2, get("shopMode"));
		press(FIRE);
		assertEquals(0, items()[4]);
		// Fire spends item 4 and starts the wheel.
		assertEquals(Boolean.TRUE, field(canvas, "wheelSpinning"));
		int[] before = (int[])items().clone();
		press(FIRE);
		int sector = get("wheelResult");
		int[] prizeItem = {0, -1, 3, -1, 0, -1, 2, -1, 3, -1, 2, -1};
		// Coins were 0 after buying, so they equal the sector's prize; -1 in prizeItem means no
		// item.
		int[] prizeCoins = {0, 30, 0, 0, 0, 20, 0, 0, 0, 10, 0, 0};
		assertEquals(prizeCoins[sector], get("coins"));
		for(int i=0; i<5; i++)
			assertEquals(before[i] + (i == prizeItem[sector] ? 1 : 0), items()[i]);
	}

	@Test
	public void dealGivesSeventeenEachAndTheLandlordTheRest() throws Exception
	{
		startToBag();
		// Right soft deals without spending a card.
		press(RIGHT_SOFT);
		waitFor("currentScreen", 16);
		Vector all = new Vector();
		for(int s=0; s<3; s++)
		{
			assertEquals(17, seats[s].cards.size());
			all.addAll(codes(seats[s]));
		}
		for(int i=0; i<3; i++)
			all.addElement(new Integer(CardGameCanvas.landlordCards[i]));
		for(int i=0; i<all.size(); i++)
		{
			int card = ((Integer)all.elementAt(i)).intValue();
			assertTrue(card == 416 || card == 417 || (card / 100 < 4 && card % 100 >= 3 && card % 100 <= 15));
			// Each card's first index is its own, so the 54 dealt cards are distinct.
			assertEquals(i, all.indexOf(all.elementAt(i)));
		}
		for(int s=1; s<3; s++)
			assertTrue(seats[s].bid >= -1 && seats[s].bid <= 3 && seats[s].bid != 0);
		press(FIRE);
		waitFor("currentScreen", 12);
		assertEquals(0, get("landlordSeat"));
		assertEquals(3, get("bidAmount"));
		// Bidding 3 makes seat 0 landlord with the three extra cards.
		assertEquals(20, seats[0].cards.size());
		assertTrue(CardGameCanvas.landlordChosen);
		waitFor("currentScreen", 1);
	}

	@Test
	public void playerRaisesPlaysOnlyHandsAndCannotPassTheLead() throws Exception
	{
		dealAndBidThree();
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		assertEquals(20, seats[0].highlightIndex);
		press(UP);
		press(RIGHT);
		assertEquals(1, seats[0].highlightIndex);
		press(UP);
		press(DOWN);
		press(UP);
		assertEquals("[0, 19]", seats[0].raisedIndices.toString());
		// The player leads, so right soft cannot pass.
		press(RIGHT_SOFT);
		assertEquals(1, get("currentScreen"));
		// The biggest and smallest cards form no hand: nothing is played and the raises are
		// cleared.
		press(FIRE);
		assertEquals(20, seats[0].cards.size());
		assertEquals(0, seats[0].raisedIndices.size());
		Object smallest = seats[0].cards.lastElement();
		// The cursor card raised and played alone is the smallest, as a single.
		press(UP);
		press(FIRE);
		assertEquals(19, seats[0].cards.size());
		assertEquals(smallest, seats[0].displayCards.firstElement());
		assertEquals(1, ((Hand)field(canvas, "lastHand")).type);
	}

	@Test
	public void computerSeatsLeadAndTheTurnComesBack() throws Exception
	{
		startToBag();
		press(RIGHT_SOFT);
		waitFor("currentScreen", 16);
		// Declining leaves a computer seat as landlord, which plays before the turn returns.
		press(LEFT);
		press(FIRE);
		int landlord = get("landlordSeat");
		assertTrue(landlord == 1 || landlord == 2);
		waitFor("currentScreen", 1);
		assertTrue(seats[landlord].cards.size() < 20);
		assertTrue(get("lastSeat") != 0);
		// Passing clears the player's display.
		press(RIGHT_SOFT);
		assertEquals(0, seats[0].displayCards.size());
		waitFor("currentScreen", 0);
	}

	/** Raises n cards, from the cursor leftwards, and plays them. */
	static void raiseLeftAndPlay(int n) throws Exception
	{
		for(int i=0; i<n; i++)
		{
			press(UP);
			press(LEFT);
		}
		press(FIRE);
	}

	@Test
	public void bombsAndRocketsDoubleAndStraightsAnimate() throws Exception
	{
		dealAndBidThree();
		// A pair of 3s cannot beat anything played here, so every lead comes back.
		giveHand(1, new int[] {3, 103});
		giveHand(2, new int[] {3, 103});
		giveHand(0, new int[] {416, 417, 12, 11, 10, 9, 8, 5, 105, 205, 305});
		press(UP);
		press(RIGHT);
		press(UP);
		press(FIRE);
		// The rocket doubles the multiplier.
		assertEquals(2, get("scoreMultiplier"));
		assertEquals(Boolean.TRUE, field(canvas, "showBomb2"));
		waitFor("currentScreen", 1);
		raiseLeftAndPlay(4);
		// The bomb doubles it again.
		assertEquals(4, get("scoreMultiplier"));
		assertEquals(Boolean.TRUE, field(canvas, "showBomb0"));
		waitFor("currentScreen", 1);
		// The straight empties the hand and leaves the multiplier at 4.
		raiseLeftAndPlay(5);
		assertEquals(0, seats[0].cards.size());
		assertEquals(4, get("scoreMultiplier"));
		assertEquals(Boolean.TRUE, field(canvas, "showBomb3"));
	}

	@Test
	public void roundEndScoresSavesCoinsAndOffersBothWays() throws Exception
	{
		winRound();
		assertEquals(0, get("winnerSeat"));
		// With bid 3 the landlord's 12 is twice each partner's 6.
		assertEquals(12, seats[0].roundScore);
		assertEquals(-6, seats[1].roundScore);
		press(FIRE);
		waitFor("currentScreen", 11);
		assertEquals(12, get("coins"));
		// each paint draws on the Graphics it is handed
		final Image frame = Image.createImage(240, 320);
		serially(new Runnable() { public void run() { canvas.paint(frame.getGraphics()); } });
		frames(2);
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 120, 310, 1, 1);
		assertEquals(11222020, pixel[0] & 0xFFFFFF);
		MoneyStore store = new MoneyStore();
		// The 12 coins are saved as well as shown.
		assertEquals(12, store.loadValue());
		store.closeStore();
		press(LEFT_SOFT);
		bidWinAndOpenBag();
	}

	@Test
	public void itemsStealReshuffleAndClearOncePerGame() throws Exception
	{
		dealAndBidThree();
		Object next = codes(seats[1]).firstElement(), prev = codes(seats[2]).firstElement();
		// Seat 0's cards 20 and 19, by value the smallest two.
		Object smallest = codes(seats[0]).lastElement(), nextSmallest = codes(seats[0]).elementAt(18);
		// '*' swaps the opponents' biggest cards for seat 0's two smallest.
		press('*');
		waitFor("currentScreen", 1);
		assertTrue(codes(seats[0]).contains(next) && codes(seats[0]).contains(prev));
		assertTrue(codes(seats[1]).contains(smallest) && codes(seats[2]).contains(nextSmallest));
		assertEquals(20, seats[0].cards.size());
		Vector before = new Vector();
		for(int s=0; s<3; s++)
			before.addAll(codes(seats[s]));
		// '0' redeals the same cards, leaving each opponent 17.
		press('0');
		waitFor("currentScreen", 1);
		assertEquals(17, seats[1].cards.size());
		assertEquals(17, seats[2].cards.size());
		for(int s=0; s<3; s++)
			before.removeAll(codes(seats[s]));
		assertEquals(0, before.size());
		giveHand(0, new int[] {3, 104, 5});
		giveHand(1, new int[] {14, 114});
		giveHand(2, new int[] {13, 113});
		press(UP);
		press(FIRE);
		waitFor("currentScreen", 1);
		assertEquals(1, get("lastSeat"));
		// '#' takes back seat 1's answer and returns the lead to seat 0.
		press('#');
		assertEquals(0, get("lastSeat"));
		assertEquals(0, seats[1].displayCards.size());
		waitFor("currentScreen", 1);
		Vector hand = (Vector)seats[0].cards.clone();
		// A second '*' in the same game changes nothing, as no uses are left.
		press('*');
		waitFor("currentScreen", 1);
		assertEquals(hand, seats[0].cards);
		assertArrayEquals(new int[] {0, 0, 0}, (int[])field(canvas, "itemUses"));
	}

	@Test
	public void pauseMenuResumesHelpsAndReturnsToTheMenu() throws Exception
	{
		startToBag();
		press(RIGHT_SOFT);
		waitFor("state", 3);
		press(LEFT_SOFT);
		// Pausing remembers the screen, and fire returns to it.
		waitFor("currentScreen", 7);
		int saved = get("savedScreen");
		press(FIRE);
		assertEquals(saved, get("currentScreen"));
		press(LEFT_SOFT);
		press(DOWN);
		press(FIRE);
		waitFor("state", 4);
		press(RIGHT_SOFT);
		waitFor("state", 3);
		// Leaving help from the pause menu returns to the pause screen.
		assertEquals(7, get("currentScreen"));
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitFor("state", 58);
		press(RIGHT_SOFT);
		waitFor("state", 3);
		press(UP);
		press(UP);
		press(FIRE);
		waitFor("state", 58);
		// Left soft on this page returns to the main menu.
		press(LEFT_SOFT);
		waitFor("state", 2);
	}

	@Test
	public void pauseMenuQuitReturnsOrGoesToTheExitPage() throws Exception
	{
		startToBag();
		press(RIGHT_SOFT);
		waitFor("state", 3);
		press(LEFT_SOFT);
		press(UP);
		press(FIRE);
		// The quit prompt's left soft resumes the paused game.
		waitFor("state", 68);
		press(LEFT_SOFT);
		waitFor("state", 3);
		assertEquals(7, get("currentScreen"));
		press(UP);
		press(FIRE);
		waitFor("state", 68);
		press(RIGHT_SOFT);
		waitFor("state", 65);
	}

	@Test
	public void coinsPersistToTheNextStart() throws Exception
	{
		// Removing an earlier run's store keeps the expected total at 12.
		new File("target/home/.microemulator/suite-null/ddzmoney.rs").delete();
		rms = "file";
		winRound();
		press(FIRE);
		waitFor("currentScreen", 11);
		// A fresh start with file stores reads the saved coins.
		start("file");
		rms = "memory";
		assertEquals(12, get("coins"));
	}

	@Test
	public void hidingTheCanvasPausesUntilAKey() throws Exception
	{
		startToBag();
		press(RIGHT_SOFT);
		waitFor("state", 3);
		display.setCurrent(new Form("other"));
		frames(2);
		// Another Displayable on screen takes the focus away.
		assertEquals(Boolean.FALSE, field(canvas, "hasFocus"));
		display.setCurrent(canvas);
		press(LEFT_SOFT);
		assertEquals(Boolean.TRUE, field(canvas, "hasFocus"));
		// The first key back restores focus instead of opening the pause screen.
		assertTrue(get("currentScreen") != 7);
	}

	@Test
	public void wrapTextBreaksAfterATerminatorAndAtNewline() throws Exception
	{
		start("memory");
		Font font = Font.getDefaultFont();
		// The break falls after the space, which stays on the first line.
		assertEquals("[ab , cd]", TextWrap.wrapText("ab cd", font, font.stringWidth("ab c"), " ,?!").toString());
		assertEquals("[ab, cd]", TextWrap.wrapText("ab\ncd", font, 200, " ,?!").toString());
	}
}
