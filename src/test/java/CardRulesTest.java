/*
 * Runs CardUtil's rules on hand-built cards while one game, started once for the class, idles,
 * because the seats, landlordSeat and score fields live in the running canvas. show turns a Hand
 * into "type base count", plus "k", the kicker type and each kicker card, so every expectation is
 * one string. Fields are set through GameDriver's reflection helpers, and the score check invokes
 * the private updateSeatScores the same way.
 */
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on: reading, comparing and playing hands, the computer seats, scoring
 * and the coin store. The game sits on its splash screen meanwhile, which touches no seat.
 */
public class CardRulesTest extends GameDriver
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		start("memory");
	}

	@AfterClass
	public static void stopGame() throws Exception
	{
		// Ending the frame loop lets later test classes start their own game.
		stop();
	}

	static String show(Hand hand)
	{
		if(hand == null)
			return "none";
		StringBuffer text = new StringBuffer().append(hand.type).append(' ').append(hand.baseValue).append(' ').append(hand.cardCount);
		if(hand.kickerType != 0)
		{
			text.append(" k").append(hand.kickerType);
			for(int i=0; i<hand.kickers.length; i++)
				text.append(' ').append(hand.kickers[i]);
		}
		return text.toString();
	}

	static String parse(int[] cards)
	{
		return show(CardUtil.parseHand(values(cards)));
	}

	static Hand hand(int[] cards)
	{
		// Values only: parseHand never looks at suits.
		return CardUtil.parseHand(values(cards));
	}

	@Test
	public void parseHandReadsEveryType()
	{
		assertEquals("1 9 1", parse(new int[] {9}));
		assertEquals("1 16 1", parse(new int[] {16}));
		assertEquals("1 3 5", parse(new int[] {7, 3, 5, 4, 6}));
		assertEquals("2 8 2", parse(new int[] {8, 8}));
		assertEquals("2 3 6", parse(new int[] {5, 5, 3, 3, 4, 4}));
		assertEquals("3 9 3", parse(new int[] {9, 9, 9}));
		// A lone triple of 2s is allowed; a single kicker follows.
		assertEquals("3 15 3 k1 4", parse(new int[] {15, 4, 15, 15}));
		assertEquals("3 9 3 k2 4 4", parse(new int[] {9, 4, 9, 4, 9}));
		assertEquals("3 5 6", parse(new int[] {6, 5, 5, 6, 5, 6}));
		assertEquals("3 5 6 k1 3 17", parse(new int[] {5, 5, 5, 6, 6, 6, 3, 17}));
		// Kickers come out in ascending value, whatever the input order.
		assertEquals("3 5 6 k2 3 3 9 9", parse(new int[] {9, 5, 5, 5, 6, 6, 6, 3, 3, 9}));
		assertEquals("4 7 4 k1 3 9", parse(new int[] {7, 7, 3, 7, 7, 9}));
		assertEquals("4 7 4 k2 3 3 9 9", parse(new int[] {7, 7, 7, 7, 3, 3, 9, 9}));
		assertEquals("5 15 4", parse(new int[] {15, 15, 15, 15}));
		assertEquals("6 16 2", parse(new int[] {17, 16}));
	}

	@Test
	public void parseHandRejectsSelectionsThatFormNone()
	{
		assertEquals("none", parse(new int[] {3, 4}));
		assertEquals("none", parse(new int[] {3, 4, 5, 6}));
		// A straight may not include a 2.
		assertEquals("none", parse(new int[] {11, 12, 13, 14, 15}));
		assertEquals("none", parse(new int[] {3, 3, 4, 4}));
		assertEquals("none", parse(new int[] {13, 13, 14, 14, 15, 15}));
		// A lone triple cannot carry two singles.
		assertEquals("none", parse(new int[] {5, 5, 5, 3, 4}));
		assertEquals("none", parse(new int[] {14, 14, 14, 15, 15, 15}));
		// Four of a kind needs two kickers, not one.
		assertEquals("none", parse(new int[] {7, 7, 7, 7, 3}));
		assertEquals("none", parse(new int[] {15, 16, 17}));
	}

	@Test
	public void canBeatNeedsTheSameShapeHigherOrABomb()
	{
		// Type 0 stands for a free lead.
		Hand none = new Hand(0, 0, 0);
		Hand single9 = hand(new int[] {9});
		Hand straight4 = hand(new int[] {4, 5, 6, 7, 8, 9});
		Hand bomb5 = hand(new int[] {5, 5, 5, 5});
		Hand bomb9 = hand(new int[] {9, 9, 9, 9});
		Hand rocket = hand(new int[] {16, 17});
		assertTrue(CardUtil.canBeat(none, single9));
		assertTrue(CardUtil.canBeat(hand(new int[] {8}), single9));
		assertFalse(CardUtil.canBeat(single9, hand(new int[] {9})));
		assertFalse(CardUtil.canBeat(single9, hand(new int[] {10, 10})));
		// A 5-card straight never answers a 6-card one, even with a higher base.
		assertFalse(CardUtil.canBeat(straight4, hand(new int[] {5, 6, 7, 8, 9})));
		assertTrue(CardUtil.canBeat(straight4, hand(new int[] {5, 6, 7, 8, 9, 10})));
		// Single and pair kickers differ in kickerType, so they never compare.
		assertFalse(CardUtil.canBeat(hand(new int[] {6, 6, 6, 3}), hand(new int[] {7, 7, 7, 3, 3})));
		assertTrue(CardUtil.canBeat(hand(new int[] {6, 6, 6, 3, 3}), hand(new int[] {7, 7, 7, 4, 4})));
		assertFalse(CardUtil.canBeat(hand(new int[] {6, 6, 6}), hand(new int[] {7, 7, 7, 7, 3, 4})));
		assertTrue(CardUtil.canBeat(straight4, bomb5));
		// Four-with-two is type 4, below a bomb.
		assertTrue(CardUtil.canBeat(hand(new int[] {14, 14, 14, 14, 3, 4}), bomb5));
		assertTrue(CardUtil.canBeat(bomb5, bomb9));
		assertFalse(CardUtil.canBeat(bomb9, bomb5));
		assertTrue(CardUtil.canBeat(bomb9, rocket));
		assertFalse(CardUtil.canBeat(rocket, bomb9));
	}

	@Test
	public void addCardAndSortHandKeepBiggestFirstWithSuits()
	{
		// 417 and 315 carry suits 4 and 3; 5 and 205 keep ascending suit order.
		HandView seat = fill(new HandView(0), new int[] {5, 417, 315, 205, 9});
		assertEquals("[17, 15, 9, 5, 5]", seat.cards.toString());
		assertEquals("[4, 3, 0, 0, 2]", seat.cardSuits.toString());
		// Setting the vectors directly skips addCard's ordering, which sortHand must restore.
		seat.cards = values(new int[] {4, 16, 12, 4});
		seat.cardSuits = values(new int[] {1, 4, 2, 0});
		CardUtil.sortHand(seat);
		assertEquals("[16, 12, 4, 4]", seat.cards.toString());
		assertEquals("[4, 2, 0, 1]", seat.cardSuits.toString());
	}

	@Test
	public void playHandMovesExactlyTheHandsCards()
	{
		HandView seat = fill(new HandView(0), new int[] {9, 109, 209, 104, 4, 7, 3, 309});
		// A card from an earlier play, which playHand must clear.
		seat.displayCards.addElement(new Integer(13));
		seat.displaySuits.addElement(new Integer(1));
		CardUtil.playHand(hand(new int[] {9, 9, 9, 4, 4}), seat);
		assertEquals("[9, 7, 3]", seat.cards.toString());
		assertEquals("[0, 0, 0]", seat.cardSuits.toString());
		// The kept 9 is suit 0; suits 1 to 3 move, as do both 4s.
		assertEquals("[9, 9, 9, 4, 4]", seat.displayCards.toString());
		assertEquals("[1, 2, 3, 0, 1]", seat.displaySuits.toString());
	}

	@Test
	public void computerLeadsItsLongestRunOrSmallestGroup()
	{
		assertEquals("1 3 6", show(CardUtil.chooseLeadHand(fill(new HandView(1), new int[] {3, 4, 5, 6, 7, 8, 10, 10}))));
		// Values 3 to 6 are too few for a straight, so the pair run 4 to 6 leads.
		assertEquals("2 4 6", show(CardUtil.chooseLeadHand(fill(new HandView(1), new int[] {4, 104, 5, 105, 6, 106, 3}))));
		// With no run the smallest group leads, a lone 4, even ahead of the triple.
		assertEquals("1 4 1", show(CardUtil.chooseLeadHand(fill(new HandView(1), new int[] {9, 109, 209, 4, 12}))));
		// The triple takes the lowest other single, 9, as kicker.
		assertEquals("3 5 3 k1 9", show(CardUtil.chooseLeadHand(fill(new HandView(1), new int[] {5, 105, 205, 9, 12}))));
		assertEquals("5 8 4", show(CardUtil.chooseLeadHand(fill(new HandView(1), new int[] {8, 108, 208, 308, 15}))));
		assertEquals("6 16 2", show(CardUtil.chooseLeadHand(fill(new HandView(1), new int[] {416, 417}))));
	}

	static String answer(int[] cards, int[] last, int lastSeat)
	{
		// Seat 1 is the canvas's own seat object, so the partner check sees the real seat.
		HandAnalyzer response = CardUtil.findResponse(hand(last), fill(CardGameCanvas.seats[1], cards), lastSeat);
		return response == null ? "pass" : show(response.template);
	}

	@Test
	public void computerAnswersWithTheSmallestBeaterOrPasses() throws Exception
	{
		set("landlordSeat", new Integer(0));
		assertEquals("1 10 1", answer(new int[] {3, 8, 108, 10, 13}, new int[] {7}, 0));
		// Only splitting the pair of 8s beats the 5.
		assertEquals("1 8 1", answer(new int[] {8, 108, 3}, new int[] {5}, 0));
		// Triple 10s beat triple 9s, with the lowest pair, 3s, as kicker.
		assertEquals("3 10 3 k2 3 3", answer(new int[] {10, 110, 210, 3, 103, 6}, new int[] {9, 9, 9, 4, 4}, 0));
		// The four 6s are not split for a pair, so the bomb answers.
		assertEquals("5 6 4", answer(new int[] {6, 106, 206, 306, 3}, new int[] {14, 14}, 0));
		assertEquals("6 16 2", answer(new int[] {416, 417, 3}, new int[] {9, 9, 9, 9}, 0));
		assertEquals("pass", answer(new int[] {3, 4}, new int[] {15}, 0));
		// Seat 1 and seat 2 are both non-landlord partners, so seat 1 passes.
		assertEquals("pass", answer(new int[] {3, 14}, new int[] {5}, 2));
		set("landlordSeat", new Integer(1));
		assertEquals("1 14 1", answer(new int[] {3, 14}, new int[] {5}, 2));
	}

	static void score(int landlord, int winner) throws Exception
	{
		set("landlordSeat", new Integer(landlord));
		set("winnerSeat", new Integer(winner));
		set("bidAmount", new Integer(2));
		set("scoreMultiplier", new Integer(2));
		// The method is private, so reflection calls it on the running canvas.
		Method update = CardGameCanvas.class.getDeclaredMethod("updateSeatScores", new Class[0]);
		update.setAccessible(true);
		update.invoke(canvas, new Object[0]);
	}

	@Test
	public void scoresFollowTheLandlordsWinOrLoss() throws Exception
	{
		// With bid 2 and multiplier 2 each partner pays 4 and the landlord gains 8.
		score(1, 1);
		assertEquals(-4, CardGameCanvas.seats[0].roundScore);
		assertEquals(8, CardGameCanvas.seats[1].roundScore);
		assertEquals(-4, CardGameCanvas.seats[2].roundScore);
		assertEquals(0, get("roundOutcome"));
		score(1, 2);
		assertEquals(4, CardGameCanvas.seats[0].roundScore);
		assertEquals(-8, CardGameCanvas.seats[1].roundScore);
		assertEquals(4, CardGameCanvas.seats[2].roundScore);
		assertEquals(1, get("roundOutcome"));
	}

	@Test
	public void moneyStoreKeepsANegativeTotal()
	{
		MoneyStore store = new MoneyStore();
		// The later save replaces 7, and a reopened store still reads the negative value.
		store.saveValue(7);
		store.saveValue(-250);
		store.closeStore();
		store = new MoneyStore();
		assertEquals(-250, store.loadValue());
		store.closeStore();
	}
}
