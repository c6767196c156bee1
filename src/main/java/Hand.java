/**
 * A played hand. cardCount counts the cards of the main part only; the kickers are listed card by
 * card in kickers, so a pair kicker appears twice.
 */
public final class Hand
{
	public int type = 0;//1 单张/顺子 2 对子/连对 3 三张/飞机 4 四带二 5 炸弹 6 王炸
	public int baseValue = 0;//最小的主牌点数
	public int cardCount = 0;//主牌张数
	public int kickerType = 0;//0 不带 1 带单张 2 带对子
	public int [] kickers = null;

	public Hand(int _type, int _baseValue, int _cardCount)
	{
		type = _type;
		baseValue = _baseValue;
		cardCount = _cardCount;
	}
}
