/*
 * Checks how HandAnalyzer groups a biggest-first value list: groupsByCount[c] lists values held c
 * times, with [5] marking the joker pair, and the run lists give the start of each run, indexed by
 * length. The second test removes a Hand template's cards and checks what remains.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class HandAnalyzerTest
{
	@Test
	public void analyzeCardsGroupsValuesAndFindsRuns()
	{
		HandAnalyzer analyzer = new HandAnalyzer();
		analyzer.analyzeCards(GameDriver.values(new int[] {17, 16, 9, 9, 9, 8, 7, 6, 5, 4, 4, 3}));
		assertEquals("[17, 16, 8, 7, 6, 5, 3]", analyzer.groupsByCount[1].toString());
		assertEquals("[4]", analyzer.groupsByCount[2].toString());
		assertEquals("[9]", analyzer.groupsByCount[3].toString());
		assertEquals("[16]", analyzer.groupsByCount[5].toString());
		// Values 3 to 9 give 5-card straights from 3, 4 and 5 and one 7-card straight from 3.
		assertEquals("[3, 4, 5]", analyzer.singleRuns[0].toString());
		assertEquals("[3]", analyzer.singleRuns[2].toString());
		assertEquals(0, analyzer.singleRuns[3].size());

		analyzer = new HandAnalyzer();
		analyzer.analyzeCards(GameDriver.values(new int[] {10, 10, 10, 9, 9, 9, 6, 6, 5, 5, 4, 4}));
		// Pairs 4 to 6 make the only pair run; the two triples 9 and 10 make one plane.
		assertEquals("[4]", analyzer.pairRuns[0].toString());
		assertEquals(0, analyzer.pairRuns[1].size());
		assertEquals("[9]", analyzer.tripleRuns[0].toString());
		assertEquals(0, analyzer.singleRuns[0].size());
	}

	@Test
	public void buildSortedCardsLeavesWhatTheTemplateDoesNotTake()
	{
		Hand hand = new Hand(3, 9, 3);
		hand.kickerType = 1;
		hand.kickers = new int[] {4};
		HandAnalyzer analyzer = new HandAnalyzer(hand, GameDriver.values(new int[] {17, 16, 9, 9, 9, 8, 7, 6, 5, 4, 4, 3}));
		analyzer.removeTemplateCards();
		// Only one 4 leaves, so 3 to 8 still give straights from 3 and 4.
		assertEquals("[17, 16, 8, 7, 6, 5, 4, 3]", analyzer.remainingCards.toString());
		assertEquals("[3, 4]", analyzer.singleRuns[0].toString());

		analyzer = new HandAnalyzer(null, GameDriver.values(new int[] {5, 5, 3}));
		analyzer.removeTemplateCards();
		assertEquals("[5, 5, 3]", analyzer.remainingCards.toString());
		assertEquals("[5]", analyzer.groupsByCount[2].toString());
	}
}
