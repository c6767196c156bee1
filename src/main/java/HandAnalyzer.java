/*
 * Breaks a hand of card values into groups of equal values and into runs of singles, pairs and
 * triples, optionally after taking out the cards of a played hand. removeTemplateCards builds the
 * template's cards into pendingCards, strips them from inputCards into remainingCards, then calls
 * analyzeCards. analyzeCards fills groupsByCount first and derives the three run tables from it.
 * Values are plain ints read through CardUtil.intAt; 15, 16 and 17 never enter a run, and 16 and
 * 17 together count as the joker pair. The run tables store only each run's starting value,
 * indexed by run length minus that kind's shortest length.
 */
import java.util.Vector;

public final class HandAnalyzer
{
	/**
	 * Indexed by how many cards share a value; each entry lists those values in input order. Slot
	 * 5 gets 16 when both 16 and 17 are singles, and slot 0 stays empty.
	 */
	public Vector [] groupsByCount = new Vector[6];
	//单牌顺子 长度从 5 - 12 共8种情况
	public Vector [] singleRuns = new Vector[8];
//	连对 长度从 3 - 10 共8种情况
	public Vector [] pairRuns = new Vector[8];
//连续的三张 长度从2——6 共5种情况
	public Vector [] tripleRuns = new Vector[5];

	public Hand template = null;//定义模板

	private Vector pendingCards = new Vector();
	private Vector inputCards = new Vector();
	public Vector remainingCards = new Vector();

	//   当有玩家出牌时
	public HandAnalyzer(Hand hand, Vector cardList)
	{
		int i;
		for(i=0; i<groupsByCount.length; i++)
			groupsByCount[i] = new Vector();
		for(i=0; i<singleRuns.length; i++)
			singleRuns[i] = new Vector();
		for(i=0; i<pairRuns.length; i++)
			pairRuns[i] = new Vector();
		for(i=0; i<tripleRuns.length; i++)
			tripleRuns[i] = new Vector();
		pendingCards = new Vector();
		inputCards = new Vector();
		remainingCards = new Vector();

		template = hand;
		inputCards = cardList;//输入的牌

		if(hand == null)
		{
			for(i=0; i<cardList.size(); i++)//没有模板，直接复制输入的牌
				remainingCards.addElement( cardList.elementAt(i) );
		}
	}

	// 当pc托管时，为其自动出牌
	public HandAnalyzer()
	{
		int i;
		for(i=0; i<groupsByCount.length; i++)
			groupsByCount[i] = new Vector();
		for(i=0; i<singleRuns.length; i++)
			singleRuns[i] = new Vector();
		for(i=0; i<pairRuns.length; i++)
			pairRuns[i] = new Vector();
		for(i=0; i<tripleRuns.length; i++)
			tripleRuns[i] = new Vector();
	}

	/**
	 * Expects equal values to sit next to each other in input, as in a sorted hand; each stretch
	 * of equal values becomes one entry. Results are appended, so a second call on the same object
	 * adds to the earlier tables.
	 */
	public final void analyzeCards(Vector input)
	{
		int value;
		int i, j, k, l;
		boolean isContinues;

		for(i=0; i<input.size(); )/*按牌点分组，以相同牌点的张数为序存储在组数组中*/
		{
			value = CardUtil.intAt(input,i);
			// Counts how far the value repeats from i, then jumps past the whole stretch: for
			// 5,5,5,9 the first pass records 5 in groupsByCount[3] and i moves to 3.
			int sameCount = 1;
			if( i + 1 >= input.size() )
			{
				sameCount = 1;
			}
			else
			{
			    do
			    {
				    if( value == CardUtil.intAt(input,i+sameCount) )
					    ++sameCount;
				    else
					    break;
			    }while( i + sameCount < input.size() );
			}
			groupsByCount[sameCount].addElement(new Integer(value));
			i += sameCount;
		}

		
		int count = 0;
		for(i=0; i<groupsByCount[1].size(); i++)/*统计单张组中的大小王*/
		{/*王炸，鬼牌和大鬼同时存在*/
			value = CardUtil.intAt(groupsByCount[1],i);
			if(value == 16 || value == 17)
				count ++;
		}
		if(count == 2)
		{
			groupsByCount[5].addElement(new Integer(16));
		}

		// tempStraight[i] collects, in ascending order, every value held at least i+1 times
		// (groups 1 to 3), leaving out 15, 16 and 17 so those never extend a run. A value held
		// twice lands in both tempStraight[0] and tempStraight[1].
		Vector[] tempStraight = new Vector[3];//新建一个tempStraight数组，长度为3
		for(i=0; i<3; i++)
		{
			tempStraight[i] = new Vector();
			for(j=i+1; j<4; j++)//张数大于i的各组
			{
				if(groupsByCount[j].size() > 0)//第j组中的牌添加进tempStraight[i]，按牌大小顺序存储
				{
					for(k=0; k<groupsByCount[j].size(); k++)
					{
						value = CardUtil.intAt(groupsByCount[j],k);
						if(value != 15 && value != 16 && value != 17)
						{
							for(l=0; l<tempStraight[i].size(); l++)
							{
								if(value < CardUtil.intAt(tempStraight[i],l)) break;
							}
							tempStraight[i].insertElementAt( groupsByCount[j].elementAt(k), l );
						}
					}
				}
			}
		}

		if(tempStraight[0].size() > 0)//顺子
		{
			for(i=0; i<singleRuns.length; i++)
			{
				// j stops where fewer than i+5 values remain, the last start that can still hold a
				// run of that length.
				for(j=0; j<tempStraight[0].size() - 4 - i; j++)
				{
					/*遍历单张牌，若从j起的牌是连续从小到大，则起始牌保存在longStraights数组中
					 * 长度为（i+5）的顺子存至longStraights[i]
					 * */
					value = CardUtil.intAt(tempStraight[0],j);
					isContinues = true;
					for(k=1; k<i+5; k++)
					{
					if( CardUtil.intAt(tempStraight[0],j+k) - value == k ) continue;
						else
						{
							isContinues = false;
							// On a gap at step k, this plus the loop's j++ restarts at the value
							// that broke the run, since no earlier start can get past the gap. In
							// 3,4,6,7,8,9,10 the start 3 fails at k=2 and the next start tried is
							// 6.
							j += k-1;
							break;
						}
					}
					if(isContinues == true)
						singleRuns[i].addElement(new Integer(value));
				}
				// A longer run always contains a shorter one, so a length with no run ends the
				// search. Singles 3 to 8 give singleRuns[0] = {3, 4}, singleRuns[1] = {3},
				// then stop.
				if(singleRuns[i].size() == 0)
				{
					 
					break;
				}
			}
		}

		if(tempStraight[1].size() > 0)//找连对
		{
			// pairRuns[i] holds starts of pair runs of length i+3; tripleRuns[i] below holds
			// starts of triple runs of length i+2.
			for(i=0; i<pairRuns.length; i++)
			{
				// Same scan as for single runs with a shortest length of 3; pair values 4,5,6,7
				// give pairRuns[0] = {4, 5} and pairRuns[1] = {4}.
				for(j=0; j<tempStraight[1].size() - 2 - i; j++)
				{
					value = CardUtil.intAt(tempStraight[1],j);
					isContinues = true;
					//从有序向量[j+1]开始
					for(k=1; k<i+3; k++)//初始i=0，k=1,2; 
					{
						if(CardUtil.intAt(tempStraight[1],j+k) - value == k) continue;
						else
						{
							isContinues = false;
							j += k-1;
							break;
						}
					}
					if(isContinues == true)//对连续的组元素保存在straights数组中
						pairRuns[i].addElement(new Integer(value));
				}
				if(pairRuns[i].size() == 0)
				{
					// 以当前连续牌数为基，无以更长
					break;
				}
			}
		}

		// 对三张连顺的
		if(tempStraight[2].size() > 0)//遍历三张组，从有序向量[j+1]开始
		{
			for(i=0; i<tripleRuns.length; i++)
			{
				// Triple runs start at length 2, so two consecutive triples such as 9 and 10 put 9
				// into tripleRuns[0].
				for(j=0; j<tempStraight[2].size() - 1 - i; j++)
				{
					value = CardUtil.intAt(tempStraight[2],j);
					isContinues = true;
					for(k=1; k<i+2; k++)
					{
						if(CardUtil.intAt(tempStraight[2],j+k) - value == k) continue;
						else
						{
							isContinues = false;
							j += k-1;
							break;
						}
					}
					if(isContinues == true)
						tripleRuns[i].addElement(new Integer(value));
				}
				if(tripleRuns[i].size() == 0)
				{
					//无更长的，已是最长
					break;
				}
			}
		}
	}


	/**
	 * Copies inputCards without the cards of template into remainingCards, then analyses them;
	 * without a template remainingCards keeps the constructor's copy.
	 */
	public final void removeTemplateCards()
	{
		int i,j,value;

		// 目标手中的牌列，加入到pending
		if(template != null)
		{
			// The result is rebuilt from inputCards below, so it starts empty.
			remainingCards.removeAllElements();
			// single
			if(template.type == 1)
			{
				// Runs spell out one card per value from baseValue upward: a 5-card run from 3
				// becomes 3,4,5,6,7. Pair and triple runs repeat each value two or three times,
				// over cardCount/2 or cardCount/3 values.
				for(i=0; i<template.cardCount; i++)
					pendingCards.addElement( new Integer(template.baseValue + i) );
			}
			// pairs
			else if(template.type == 2)
			{
				for(i=0; i<template.cardCount/2; i++)
					for(j=0; j<2; j++)
						pendingCards.addElement( new Integer(template.baseValue + i) );
			}
			// 3 same
			else if(template.type == 3)//三连
			{
				for(i=0; i<template.cardCount/3; i++)
					for(j=0; j<3; j++)
						pendingCards.addElement( new Integer(template.baseValue + i) );
			}
			// 炸弹
			else if(template.type == 4)
			{
				// Types 4 and 5 both stand for four cards of baseValue.
				for(i=0; i<4; i++)
					pendingCards.addElement(new Integer(template.baseValue));
			}
			else if(template.type == 5)
			{
				for(i=0; i<4; i++)
					pendingCards.addElement(new Integer(template.baseValue));
			}
			else if(template.type == 6)//判断是否是王炸
			{
				pendingCards.addElement(new Integer(16));
				pendingCards.addElement(new Integer(17));
			}

			// 三带一，三带一对
			if(template.kickerType != 0 && template.kickers != null)
			{
				for(i=0; i<template.kickers.length; i++)
				{
					pendingCards.addElement( new Integer(template.kickers[i]) );
				}
			}
		}

		// 按手的大小排列牌列
		if(pendingCards.size() > 0)
		{
			// Without kickers the values were added in ascending order already; kickers come last
			// and may be lower, so only then is the list re-sorted ascending by insertion.
			if(template.kickerType != 0) 
			{
				Vector sortCard = new Vector();
				int pos;
				for(i=0; i<pendingCards.size(); i++)
				{
					for(pos=0, value=CardUtil.intAt(pendingCards,i); pos<sortCard.size(); pos++)
					{
						if(value < CardUtil.intAt(sortCard,pos)) break;
					}
					sortCard.insertElementAt( new Integer(value), pos );
				}
				pendingCards = sortCard;
			}

			// Matching always takes the last, largest pending value: an input card equal to it is
			// consumed and dropped, any other is kept, so cards are stripped as intended when
			// inputCards runs from high to low. Once pending is empty largestPending is -1 and
			// every later card is kept.
			for(i=0; i<inputCards.size(); i++)
			{
				value = CardUtil.intAt(inputCards,i);
				int largestPending = -1;
				if(pendingCards.size() > 0) largestPending = CardUtil.intAt(pendingCards,pendingCards.size()-1);
				if(value != largestPending)
				{
					remainingCards.addElement( new Integer(value) );
				}
				else
				{
					pendingCards.removeElementAt( pendingCards.size()-1 );
				}
			}
		}
		// Runs even when nothing was matched: with no template it analyses the constructor's copy,
		// and a template type outside 1 to 6 with no kickers leaves remainingCards cleared and
		// empty.
		analyzeCards(remainingCards);
	}
}
