/*
 * Starts the game as a MIDP application: the first instance stores itself in a static field and
 * shows a new CardGameCanvas. The static helpers end or pause the application through that
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//MIDlet 入口，创建游戏画面
public class SK_MIDlet extends MIDlet 
{
	public static SK_MIDlet instance;//定义MIDlet类型的公共实例
	public CardGameCanvas sk; //定义一个卡片游戏画布文件

	public Display dis;

    private CardGameCanvas screen = null;
	public SK_MIDlet() 
	{
		if( instance == null )
		{
			instance = this;//设置实例为当前对象
			sk = new CardGameCanvas();//创立卡片游戏画布文件
			screen = sk;
			Display.getDisplay(instance).setCurrent(screen);
		}
	}

	protected void startApp() 
	{
	}
	
	protected void pauseApp() 
	{
	}

	protected void destroyApp(boolean flag ) 
	{
	}

	/**
	 * instance is cleared after notifyDestroyed, so the static helpers must not be called again
	 * afterwards.
	 */
	public static void quitApp()
	{
	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
	}

	public static void sendRequest(String url) {		
		try {
			instance.pauseApp();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike quitApp, an exception from destroyApp is printed and the application still exits.
	 */
	public static void forceQuit() {
		try {
			instance.destroyApp(true);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		instance.notifyDestroyed();
		instance = null;
	}
}
