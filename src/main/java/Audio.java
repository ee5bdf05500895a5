import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Audio
{
	private static Player player;

	// Starts the background music, looping. Where there is no sound device the game goes on silent.
	public final void setSound(int soundOn)
	{
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/Sound/music.wav"), "audio/x-wav");
			player.setLoopCount(-1);
			player.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void stop()
	{
		if (player == null)
			return;
		try
		{
			player.stop();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		player.close();
		player = null;
	}
}
