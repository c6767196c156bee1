/*
 * Deals the deck into CardGameCanvas's three static seats, keeps each hand as parallel value and
 * suit vectors, reads a set of values into a Hand and decides which Hand beats which. The computer
 * seats build on the same pieces: countValues gives per-value counts to parseHand, chooseLeadHand,
 * findResponse and the kicker pickers, and prepareSeat and chooseLeadHand also ask HandAnalyzer
 * for groups and runs. playHand relies on addCard's biggest-first order to move exactly one hand's
 * cards to a seat's display. Dealing needs the seats' vectors empty beforehand, since addCard only
 * inserts.
 */
import java.util.Random;
import java.util.Vector;

/**
 * Card rules and the computer seats. A card is encoded as suit * 100 + value; values run 3 to 14
 * for 3 to A, 15 for 2, 16 and 17 for the jokers, which take suit 4, the last row of the sheet.
 * Hands are kept from the biggest card to the smallest.
 */
public final class CardUtil
{
	private static Random random = new Random();

	public static int intAt(Vector v, int index)
	{
		return ((Integer)v.elementAt(index)).intValue();
	}

	public static int randomInt(int low, int high)
	{
		// Both bounds are inclusive: randomInt(0, 2) calls nextInt(3) and yields 0, 1 or 2.
		return low + random.nextInt(high - low + 1);
	}

	//洗牌，每家17张，最后3张留作地主牌
	public static void newDeal()
	{
		int i;
		Vector deck = new Vector();
		// i/13 gives suits 0 to 3 and i%13+3 values 3 to 15, so i = 27 gives 204.
		for(i=0; i<52; i++)
			deck.addElement(new Integer((i/13)*100 + i%13 + 3));
		deck.addElement(new Integer(416));
		deck.addElement(new Integer(417));
		// Fifty-one random draws, round robin by i%3, give every seat 17; the three cards never
		// drawn become the landlord cards.
		for(i=0; i<51; i++)
		{
			int k = randomInt(0, deck.size()-1);
			addCard(CardGameCanvas.seats[i%3], intAt(deck,k));
			deck.removeElementAt(k);
		}
		for(i=0; i<3; i++)
			CardGameCanvas.landlordCards[i] = intAt(deck,i);
	}

	//按点数从大到小插入，同点数按花色
	public static void addCard(HandView seat, int card)
	{
		int i;
		// Stops at the first card lower in value, or equal in value with a higher suit, so equal
		// values sit in ascending suit order.
		for(i=0; i<seat.cards.size(); i++)
		{
			int value = intAt(seat.cards,i);
			if(value < card%100 || (value == card%100 && intAt(seat.cardSuits,i) > card/100))
				break;
		}
		seat.cards.insertElementAt(new Integer(card%100), i);
		seat.cardSuits.insertElementAt(new Integer(card/100), i);
	}

	public static void sortHand(HandView seat)
	{
		int i;
		int [] codes = new int[seat.cards.size()];
		for(i=0; i<codes.length; i++)
			codes[i] = intAt(seat.cardSuits,i)*100 + intAt(seat.cards,i);
		seat.cards.removeAllElements();
		seat.cardSuits.removeAllElements();
		for(i=0; i<codes.length; i++)
			addCard(seat, codes[i]);
	}

	//电脑整理手牌并叫分：A 1分，2 2分，小王 3分，大王 4分，炸弹和王炸各加4分
	public static void prepareSeat(int seat)
	{
		HandView view = CardGameCanvas.seats[seat];
		sortHand(view);
		HandAnalyzer analyzer = new HandAnalyzer();
		analyzer.analyzeCards(view.cards);
		int score = (analyzer.groupsByCount[4].size() + analyzer.groupsByCount[5].size()) * 4;
		for(int i=0; i<view.cards.size(); i++)
		{
			// Values 14 to 17 add 1 to 4 points: an A, a 2 and both jokers give 10, plus 4 for the
			// joker pair, 14, so the seat bids 3.
			if(intAt(view.cards,i) >= 14)
				score += intAt(view.cards,i) - 13;
		}
		view.bid = score >= 10 ? 3 : (score >= 7 ? 2 : (score >= 4 ? 1 : -1));
	}

	private static int [] countValues(Vector values)
	{
		int [] count = new int[18];
		for(int i=0; i<values.size(); i++)
			count[intAt(values,i)]++;
		return count;
	}

	//由小到大从剩下的牌中挑 number 组带牌，每组 size 张；不够时返回 null
	private static int [] pickKickers(int [] rest, int number, int size)
	{
		int [] kickers = new int[number*size];
		int n = 0;
		// Takes exactly size cards from each value holding that many, lowest first: one 3 and two
		// 5s with number 2, size 1 give [3, 5].
		for(int value=3; value<18 && n<kickers.length; value++)
		{
			if(rest[value] >= size)
				for(int i=0; i<size; i++)
					kickers[n++] = value;
		}
		return n == kickers.length ? kickers : null;
	}

	//玩家选中的牌组成的牌型，不成牌型返回 null
	public static Hand parseHand(Vector values)
	{
		int n = values.size();
		int [] count = countValues(values);
		int low = 17, high = 3, value, k;
		for(value=3; value<18; value++)
		{
			if(count[value] > 0)
			{
				low = value < low ? value : low;
				high = value;
			}
		}
		if(n == 2 && count[16] == 1 && count[17] == 1)
			return new Hand(6, 16, 2);
		if(n == 4 && count[low] == 4)
			return new Hand(5, low, 4);
		//单张、顺子、对子、连对
		for(int same=1; same<=2; same++)
		{
			int length = high - low + 1;
			// Climbs while each value has exactly same cards; passing high means no gap. Longer
			// runs must stop at A and span 5 singles or 3 pairs, so {3,3,4,4} falls through.
			for(value=low; value<=high && count[value] == same; )
				value++;
			if(value > high && n == same*length && (length == 1 || (high <= 14 && length >= (same == 1 ? 5 : 3))))
				return new Hand(same, low, n);
		}
		//三张、飞机，可带单张或对子
		for(k=n/3; k>=1; k--)
		{
			for(int base=3; base+k-1 <= (k == 1 ? 15 : 14); base++)
			{
				int [] rest = new int[18];
				System.arraycopy(count, 0, rest, 0, 18);
				for(value=base; value<base+k && rest[value] >= 3; value++)
					rest[value] -= 3;
				if(value < base+k)
					continue;
				Hand hand = new Hand(3, base, k*3);
				if(n == k*3)
					return hand;
				if(setKickers(hand, rest, n - k*3, k))
					return hand;
			}
		}
		//四带二
		for(value=3; value<16; value++)
		{
			if(count[value] == 4)
			{
				Hand hand = new Hand(4, value, 4);
				count[value] = 0;
				if(setKickers(hand, count, n - 4, 2))
					return hand;
			}
		}
		return null;
	}

	//rest 为除去主牌后的牌，须正好是 number 张单牌或 number 对
	private static boolean setKickers(Hand hand, int [] rest, int cards, int number)
	{
		// cards == number marks singles even when two match; cards == 2*number with no odd count
		// marks pairs; anything else gives 0 and rejects.
		int n = 0, odd = 0;
		hand.kickers = new int[cards];
		for(int value=3; value<18; value++)
		{
			odd += rest[value] % 2;
			for(int i=0; i<rest[value]; i++)
				hand.kickers[n++] = value;
		}
		hand.kickerType = cards == number ? 1 : (cards == number*2 && odd == 0 ? 2 : 0);
		return hand.kickerType != 0;
	}

	public static boolean canBeat(Hand last, Hand played)
	{
		if(last == null || last.type == 0)
			return true;
		if(played.type == 6)
			return last.type != 6;
		// A bomb tops every type below 5; bomb against bomb falls through to the base comparison.
		if(played.type == 5 && last.type < 5)
			return true;
		return played.type == last.type && played.cardCount == last.cardCount
			&& played.kickerType == last.kickerType && played.baseValue > last.baseValue;
	}

	//把牌型的牌（含带牌）从手牌移到出牌区
	public static void playHand(Hand hand, HandView seat)
	{
		HandAnalyzer left = new HandAnalyzer(hand, seat.cards);
		left.removeTemplateCards();
		seat.displayCards.removeAllElements();
		seat.displaySuits.removeAllElements();
		// Both lists run biggest first, so a card matching the next remaining value stays and the
		// rest move without advancing i; of equal values the lowest suit stays.
		for(int i=0, j=0; i<seat.cards.size(); )
		{
			if(j < left.remainingCards.size() && intAt(seat.cards,i) == intAt(left.remainingCards,j))
			{
				i++;
				j++;
			}
			else
			{
				seat.displayCards.addElement(seat.cards.elementAt(i));
				seat.displaySuits.addElement(seat.cardSuits.elementAt(i));
				seat.cards.removeElementAt(i);
				seat.cardSuits.removeElementAt(i);
			}
		}
	}

	//电脑首出：最长的顺子，其次最长的连对，否则最小的一组牌
	public static Hand chooseLeadHand(HandView seat)
	{
		int i;
		HandAnalyzer analyzer = new HandAnalyzer();
		analyzer.analyzeCards(seat.cards);
		// singleRuns[i] holds starts of straights of i+5 cards, pairRuns[i] of runs of i+3 pairs;
		// counting down picks the longest.
		for(i=analyzer.singleRuns.length-1; i>=0; i--)
		{
			if(analyzer.singleRuns[i].size() > 0)
				return new Hand(1, intAt(analyzer.singleRuns[i],0), i+5);
		}
		for(i=analyzer.pairRuns.length-1; i>=0; i--)
		{
			if(analyzer.pairRuns[i].size() > 0)
				return new Hand(2, intAt(analyzer.pairRuns[i],0), (i+3)*2);
		}
		int [] count = countValues(seat.cards);
		int value = intAt(seat.cards, seat.cards.size()-1);
		if(value == 16 && count[17] == 1)
			return new Hand(6, 16, 2);
		if(count[value] == 4)
			return new Hand(5, value, 4);
		// Otherwise the whole smallest group goes; a triple takes the lowest other single, or goes
		// bare when none exists.
		Hand hand = new Hand(count[value], value, count[value]);
		if(count[value] == 3)
		{
			count[value] = 0;
			hand.kickers = pickKickers(count, 1, 1);
			hand.kickerType = hand.kickers == null ? 0 : 1;
		}
		return hand;
	}

	//电脑接牌：同牌型最小能压过的牌，其次炸弹、王炸；队友的牌不压，返回 null 为不出
	public static HandAnalyzer findResponse(Hand last, HandView seat, int lastSeat)
	{
		int landlord = CardGameCanvas.instance.landlordSeat;
		// Passes on a rocket, and when neither the last player nor this seat is the landlord, so
		// partners never beat each other.
		if(last.type == 6 || (lastSeat != landlord && seat != CardGameCanvas.seats[landlord]))
			return null;
		int [] count = countValues(seat.cards);
		int same = last.type < 4 ? last.type : 4;
		// Exact groups are tried first so bigger ones stay whole; with 8, 8, 3 against a 5 only
		// the split pass finds 8.
		Hand hand = findBeater(count, last, same, true);
		if(hand == null)
			hand = findBeater(count, last, same, false);
		if(hand == null && last.type != 5)
			hand = findBeater(count, new Hand(5, 0, 4), 4, true);
		if(hand == null && count[16] == 1 && count[17] == 1)
			hand = new Hand(6, 16, 2);
		return hand == null ? null : new HandAnalyzer(hand, seat.cards);
	}

	//exact 时只用张数正好的牌，否则可以拆牌，但不拆炸弹
	private static Hand findBeater(int [] count, Hand last, int same, boolean exact)
	{
		int length = last.cardCount / same;
		for(int base=last.baseValue+1; base+length-1 <= (length > 1 ? 14 : 17); base++)
		{
			int [] rest = new int[18];
			System.arraycopy(count, 0, rest, 0, 18);
			int value;
			for(value=base; value<base+length; value++)
			{
				// Exact mode wants exactly same cards; the other mode wants at least that many but
				// never breaks a four unless fours are sought.
				if(rest[value] < same || (exact ? rest[value] > same : rest[value] == 4 && same < 4))
					break;
				rest[value] -= same;
			}
			if(value < base+length)
				continue;
			Hand hand = new Hand(last.type, base, last.cardCount);
			if(last.kickerType == 0)
				return hand;
			// Kicker cards divided by group size: two 4s of kickerType 2 ask for one pair.
			hand.kickers = pickKickers(rest, last.kickers.length / last.kickerType, last.kickerType);
			if(hand.kickers != null)
			{
				hand.kickerType = last.kickerType;
				return hand;
			}
		}
		return null;
	}
}
