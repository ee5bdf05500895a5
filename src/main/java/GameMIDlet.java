/*
 * Creates the game once, on the first startApp: it builds the GameCore canvas, shows it and runs
 * its repaint loop on a new thread. Both quit and destroyApp stop the music first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
	private static GameMIDlet instance;
	private GameCore gameCore;

	protected void startApp()
	{
		if (gameCore == null)
		{
			instance = this;
			gameCore = new GameCore(this);
			Display.getDisplay(this).setCurrent(gameCore);
			new Thread(gameCore).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		Audio.stop();
	}

	public static void quit()
	{
		Audio.stop();
		instance.notifyDestroyed();
	}
}
