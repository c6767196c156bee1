/*
 * Holds one seat's cards with their suits and draws them on a MIDP Graphics: the dealing
 * animation, the local hand with raised cards and a cursor, the cards just played, and the
 * face-down stacks of the two side seats. Card faces come from one sprite sheet cut by
 * drawCardFace through an 18x29 clip. Backs use cardImages[3] for the end card and 3-pixel slivers
 * of cardImages[4] for the rest. Screen size, images and the other seats are read from
 * CardGameCanvas statics. cards and cardSuits are parallel by index, as are displayCards and
 * displaySuits.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HandView
{
	public Vector [] groupsByCount = new Vector[6];
    //单牌顺子 
	public Vector [] singleRuns = new Vector[8];
//	连对 
	public Vector [] pairRuns = new Vector[8];
//连续的三张
	public Vector [] tripleRuns = new Vector[5];

	public Vector cards = new Vector();
	public Vector cardSuits = new Vector();

	/**
	 * Chooses where drawPlayedArea puts played cards: 0 centred above the hand, 1 toward the
	 * right, 2 at the left; any other value draws at 0,0.
	 */
	public int layoutMode = 0;//布局模式
	public int roundScore = 0;
    public int bid = -1;//选择
	/**
	 * 1-based index of the card under the cursor; drawHand draws the cursor only for 1 to
	 * cards.size().
	 */
	public int highlightIndex = 17;//荧光突出下表

	public Vector displayCards = new Vector();//展示牌的向量
	public Vector displaySuits = new Vector();//展示牌的花色

	/**
	 * 0-based indices into cards that drawHand lifts by 20 pixels.
	 */
	public Vector raisedIndices = new Vector();//上升下表
	public Vector spare = new Vector();

	public HandView( int _mode )
	{
		layoutMode = _mode;
		cards = new Vector();
		cardSuits = new Vector();
		for(int i=0; i<groupsByCount.length; i++)//长度为6的orderedVector
			groupsByCount[i] = new Vector();
		for(int i=0; i<singleRuns.length; i++)//长度为8的orderedVector
			singleRuns[i] = new Vector();
		for(int i=0; i<pairRuns.length; i++)//长度为8的orderedVector
			pairRuns[i] = new Vector();
		for(int i=0; i<tripleRuns.length; i++)//长度为5的orderedVector
			tripleRuns[i] = new Vector();
		raisedIndices = new Vector();
		displayCards = new Vector();
		displaySuits = new Vector();
		spare = new Vector();
		bid = -1;
		highlightIndex = 17;
	}

	public final void drawDealing( Graphics g, int dealIndex )//发牌过程的画面
	{
		int i;
		// Cards overlap at 9-pixel steps, and the row sits 48 pixels (a 29-pixel card plus 19)
		// above the bottom.
		final int xOffset = (CardGameCanvas.screenWidth - cards.size()*9)/2;
		final int yOffset = CardGameCanvas.screenHeight - 29 - 19;

		// 手牌逐张显示到已发的位置
		if(dealIndex < CardGameCanvas.seats[0].cards.size())
		{
			// Reveals cards 0 to dealIndex, one more per frame as dealIndex grows.
			for(i=0; i<=dealIndex; i++)
				drawCardFace( g, xOffset + i*9, yOffset, CardUtil.intAt(cards,i), CardUtil.intAt(cardSuits,i), CardGameCanvas.cardImages[0] );
		}

		// 玩家2的牌堆，发完后整堆画出
		if(dealIndex < CardGameCanvas.seats[2].cards.size())
		{
			// Draws dealIndex of seat 2's backs from its last index downward, mirrored with
			// transform 2; once dealIndex reaches its card count the full stack is drawn instead.
			for(i=CardGameCanvas.seats[2].cards.size()-1; i>CardGameCanvas.seats[2].cards.size()-1-dealIndex; i--)
			{
				int y = 200 + i*3;
				if(i == cards.size()-1)
				{
					g.setClip(58-3*(i+2), y, 28, 8);
					g.drawRegion(CardGameCanvas.cardImages[3], 0, 0, 28, 8, 2, 58-3*(i+2), y, 20);
				}
				else
				{
					g.setClip(58-i*3, y, 23, 3);
					g.drawRegion(CardGameCanvas.cardImages[4], 0, 0, 23, 3, 2, 58-i*3, y, 20);
				}
			}
		}
		else
		{
			CardGameCanvas.seats[2].drawStackRight(g);
		}

		// 玩家1的牌堆，发完后整堆画出
		if(dealIndex < CardGameCanvas.seats[1].cards.size())
		{
			for(i=CardGameCanvas.seats[1].cards.size()-1; i>CardGameCanvas.seats[1].cards.size()-1-dealIndex; i--)
			{
				int y = 200 + i*3;
				int x = 160 + i*3;
				if(i == CardGameCanvas.seats[1].cards.size()-1)
				{
					g.setClip(x, y, 28, 8);
					g.drawImage(CardGameCanvas.cardImages[3], x, y, 20);
				}
				else
				{
					g.setClip(x, y, 23, 3);
					g.drawImage(CardGameCanvas.cardImages[4], x, y, 20);
				}
			}
			return;
		}
		CardGameCanvas.seats[1].drawStackLeft(g);
	}

	public final void drawHand( Graphics g )//====游戏现场，画面状态操作的部分=========
	{
		int i;

		// Centres the row as n-1 overlapping 9-pixel steps plus one full 18-pixel card; on a
		// 240-wide screen with 17 cards xOffset is (240-144-18)/2 = 39.
		final int xOffset = ( CardGameCanvas.screenWidth - (cards.size()-1)*9 - 18 ) / 2;
		final int yOffset = CardGameCanvas.screenHeight - 29 - 19;

		// 画手牌，被选中的牌上移
		for(i=0; i<cards.size(); i++)
		{
			int x = xOffset + i * 9;
			int y = yOffset;
			for(int j=0; j<raisedIndices.size(); j++)
			{
				if(i == CardUtil.intAt(raisedIndices,j))
				{
					y -= 20;
				}
			}
			drawCardFace( g, x, y, CardUtil.intAt(cards,i), CardUtil.intAt(cardSuits,i), CardGameCanvas.cardImages[0] );//画一张牌
		}

		
		if(highlightIndex > 0  &&  highlightIndex <= cards.size())//画提醒
		{
			// Centres the cursor over the visible 9-pixel strip of the highlighted card and lifts
			// it half its height above the row, 22 pixels more when that card is raised.
			final int x = xOffset + (highlightIndex-1)*9 + (9 - CardGameCanvas.cursorImage.getWidth())/2;
			int y = yOffset - CardGameCanvas.cursorImage.getHeight() / 2;
			for(int j=0; j<raisedIndices.size(); j++)
			{
				if(highlightIndex-1 == CardUtil.intAt(raisedIndices,j))
				{
					y -= 22;
					break;
				}
			}
			g.setClip(x,y,CardGameCanvas.cursorImage.getWidth(),CardGameCanvas.cursorImage.getHeight());
			g.drawImage( CardGameCanvas.cursorImage, x, y, 20 );
		}

		// The give-up image fills a 30x18 area in the bottom-right corner.
		g.setClip(CardGameCanvas.screenWidth-30, CardGameCanvas.screenHeight-18, 30, 18);
		g.drawImage( CardGameCanvas.giveUpImage, CardGameCanvas.screenWidth-30, CardGameCanvas.screenHeight-18, 20 );

		
		if(CardGameCanvas.landlordChosen==true)//地主的牌显示
		{
			for(i=0; i<3; i++)
				drawCardFace( g, 100 + i*20, 10, CardGameCanvas.landlordCards[i] % 100, CardGameCanvas.landlordCards[i] / 100, CardGameCanvas.cardImages[0] );
		}
	}

	public final void drawPlayedArea(Graphics g)
	{
		int xOffset = 0;
		int yOffset = 0;
		// On a 320-high screen this is (320-174)/4 = 36, putting mode 1 at y = 19 + 72 = 91.
		int spacing = (CardGameCanvas.screenHeight - 116 - 38 - 20) / 4;

		// 按布局计算出牌区的位置
		switch(layoutMode)
		{
		case 0:
			xOffset = (CardGameCanvas.screenWidth - displayCards.size()*9)/2;//用来打牌的区域
			yOffset = CardGameCanvas.screenHeight - 58 - 19 - 10;
			break;
		case 1:
			// Right-aligns the row so the end of its last full card sits 54 pixels from the right
			// edge.
			xOffset = CardGameCanvas.screenWidth - 20 - 29 - 5 - (displayCards.size()-1)*9 - 18;//寄存牌区，右四
			yOffset = 19 + (spacing << 1);
			break;
		case 2:
			xOffset = 54;//寄存牌区，左四
			yOffset = 19 + spacing*3 + 29;
			break;
		}
		for(int i=0; i<displayCards.size(); i++)//
		{
			drawCardFace( g, xOffset + i*9, yOffset, CardUtil.intAt(displayCards,i), CardUtil.intAt(displaySuits,i),  CardGameCanvas.cardImages[0]);
		}
	}

	/**
	 * The sheet has one 18x29 cell per value from 3 in columns and per suit in rows; the image is
	 * shifted so the wanted cell falls under the clip. Values 16 and 17 become 3 and 4, reusing
	 * the first two columns, so their suit picks their row. Value 5 in suit 2 draws the image at
	 * x-36, y-58.
	 */
	private static void drawCardFace( Graphics g, final int x, final int y, int value, final int suit, Image img )
	{
		g.setClip(x,y,18,29);//所画牌的宽高
		if(value == 16 || value == 17)
		{
			value = value - 13;
		}
		g.drawImage(img, x-(value-3)*18, y-suit*29, 0);
	}

	public final void drawStackLeft( Graphics g )
	{
		// Centres the stack around a full 18 cards: 17 cards start at 200 + 3/2 = 201.
		int yOffset = 200 + (18 - cards.size()) * 3 / 2;
		for(int j=cards.size()-1; j>=0; j--)
		{
			if(j == cards.size()-1)
			{
				//暗牌
				g.setClip(160+j*3, yOffset+j*3, 28, 8);
				g.drawImage(CardGameCanvas.cardImages[3], 160+j*3, yOffset+j*3, 20);
			}
			else//数量牌
			{
				g.setClip(160+j*3, yOffset+j*3, 23, 3);
				g.drawImage( CardGameCanvas.cardImages[4], 160+j*3, yOffset+j*3, 20);
			}
		}
	}

	public final void drawStackRight( Graphics g )
	{
		int yOffset = 200 + (18 - cards.size()) * 3 / 2;
		for(int j=0; j<cards.size(); j++)
		{
			if(j == cards.size()-1)
			{
				// The wider end card starts 6 pixels further left than a sliver would; every card
				// steps 3 pixels left and down from the one before, mirrored with transform 2.
				g.setClip(58-3*(j+2), yOffset+j*3, 28, 8);
				g.drawRegion(CardGameCanvas.cardImages[3], 0, 0, 28, 8, 2, 58-3*(j+2), yOffset+j*3, 20);
			}
			else
			{
				g.setClip(58-j*3, yOffset+j*3, 23, 3);
				g.drawRegion(CardGameCanvas.cardImages[4], 0, 0, 23, 3, 2, 58-j*3, yOffset+j*3, 20);
			}
		} 
	}
}
