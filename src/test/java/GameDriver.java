import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts SK_MIDlet in MicroEmulator's headless runtime, as a phone would, and hands keys to the
 * canvas's own keyPressed/keyReleased on the display's event thread, where the emulator delivers
 * them. Fields are read by name, since the canvas keeps its state private.
 */
public class GameDriver
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static CardGameCanvas canvas;
	public static SK_MIDlet midlet;
	static Display display;
	/** The record store the start helpers ask for: "memory", or "file" to keep it across starts. */
	public static String rms = "memory";

	static
	{
		// file record stores go under target/home, not the user's home
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
	}

	/** Starts a fresh game and waits for the splash; rms is "memory" or "file". */
	public static void start(String rms) throws Exception
	{
		stop();
		SK_MIDlet.instance = null;
		Method clear = CardGameCanvas.class.getDeclaredMethod("clearKeyStates", new Class[0]);
		clear.setAccessible(true);
		clear.invoke(null, new Object[0]);
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320", "SK_MIDlet"});
		midlet = SK_MIDlet.instance;
		canvas = midlet.sk;
		display = Display.getDisplay(midlet);
		waitFor("state", 77);
	}

	/** Starts a game and opens the main menu. */
	public static void startToMenu() throws Exception
	{
		start(rms);
		press(FIRE);
		waitFor("state", 2);
	}

	/** Opens the item bag: main menu, role select, fire. */
	public static void startToBag() throws Exception
	{
		startToMenu();
		press(FIRE);
		waitFor("state", 123);
		press(FIRE);
		waitFor("state", 124);
	}

	/** Deals a round from the bag and bids 3, so the player is landlord and leads. */
	public static void dealAndBidThree() throws Exception
	{
		startToBag();
		press(RIGHT_SOFT);
		waitFor("currentScreen", 16);
		press(FIRE);
		waitFor("currentScreen", 1);
	}

	/** Replaces a seat's hand with the given encoded cards (suit * 100 + value). */
	public static void giveHand(final int seat, final int[] cards) throws Exception
	{
		serially(new Runnable()
		{
			public void run()
			{
				fill(CardGameCanvas.seats[seat], cards);
			}
		});
		frames(2);
	}

	/** Gives a seat exactly the given encoded cards, through CardUtil.addCard. */
	public static HandView fill(HandView seat, int[] cards)
	{
		seat.cards.removeAllElements();
		seat.cardSuits.removeAllElements();
		for(int i=0; i<cards.length; i++)
			CardUtil.addCard(seat, cards[i]);
		return seat;
	}

	public static Vector values(int[] values)
	{
		Vector v = new Vector();
		for(int i=0; i<values.length; i++)
			v.addElement(new Integer(values[i]));
		return v;
	}

	/** Deals, bids 3 and wins the round at once (screen 13). */
	public static void winRound() throws Exception
	{
		dealAndBidThree();
		playLastCard();
	}

	/** From a new deal, bids 3, wins at once and goes from the result screen back to the bag. */
	public static void bidWinAndOpenBag() throws Exception
	{
		waitFor("currentScreen", 16);
		press(FIRE);
		waitFor("currentScreen", 1);
		playLastCard();
		press(FIRE);
		waitFor("currentScreen", 11);
		press(RIGHT_SOFT);
		waitFor("state", 124);
	}

	/** As landlord with the lead, plays the one card left and so ends the round (screen 13). */
	public static void playLastCard() throws Exception
	{
		giveHand(0, new int[] {3});
		press(UP);
		// released as soon as the card is played, or the held key also closes the round-end dialog
		serially(new Runnable() { public void run() { canvas.keyPressed(FIRE); } });
		while(get("winnerSeat") == -1)
			Thread.sleep(1);
		canvas.keyReleased(FIRE);
		waitFor("currentScreen", 13);
	}

	/** A seat's hand as encoded cards (suit * 100 + value), in the seat's order. */
	public static Vector codes(HandView seat)
	{
		Vector codes = new Vector();
		for(int i=0; i<seat.cards.size(); i++)
			codes.addElement(new Integer(CardUtil.intAt(seat.cardSuits, i)*100 + CardUtil.intAt(seat.cards, i)));
		return codes;
	}

	/** Ends the previous game's frame loop, which the game itself never stops. */
	public static void stop() throws Exception
	{
		if(canvas != null)
		{
			set("running", new Integer(0));
			if(SK_MIDlet.instance != null)
				((Thread)field(null, "gameThread")).join(2000);
			canvas = null;
		}
	}

	public static void serially(final Runnable action)
	{
		display.callSerially(action);
	}

	/** Presses a key, lets the frame loop see it, and releases it. */
	public static void press(final int key) throws Exception
	{
		serially(new Runnable() { public void run() { canvas.keyPressed(key); } });
		frames(3);
		serially(new Runnable() { public void run() { canvas.keyReleased(key); } });
		frames(1);
	}

	/** Waits until the frame loop has started n more frames. */
	public static void frames(int n) throws Exception
	{
		long end = System.currentTimeMillis() + 3000;
		long last = ((Long)field(canvas, "frameStartTime")).longValue();
		// a quit game's loop blocks for good in serviceRepaints
		while(n > 0 && System.currentTimeMillis() < end && SK_MIDlet.instance != null)
		{
			Thread.sleep(5);
			long now = ((Long)field(canvas, "frameStartTime")).longValue();
			if(now != last)
			{
				last = now;
				n--;
			}
		}
	}

	public static Object field(Object owner, String name) throws Exception
	{
		Field f = CardGameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static int get(String name) throws Exception
	{
		return ((Integer)field(canvas, name)).intValue();
	}

	public static void set(String name, Object value) throws Exception
	{
		Field f = CardGameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	/** Waits up to 20 seconds for an int field of the canvas to take a value. */
	public static void waitFor(String name, int value) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while(get(name) != value && System.currentTimeMillis() < end)
			Thread.sleep(10);
		if(get(name) != value)
			throw new AssertionError(name + " stayed " + get(name) + ", expected " + value);
	}
}
