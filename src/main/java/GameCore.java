import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The game's full-screen canvas: it runs the menu, and the game once the menu hands control over.
// The game proper is not in this code base: its screen is the hero Sprite.
public final class GameCore extends Canvas implements Runnable
{
	private final static byte RETURN_MENU = 4, RETURN_GAME = 12;
	private final static byte INTRO_CLIP = 7, TEST_MODE = 8;
	private final static byte MKEY_UP = 1, MKEY_DOWN = 2, MKEY_FIRE = 5, MKEY_LSK = 7, MKEY_RSK = 11;
	// Record 1 of the store: soundOn, difficulty, the two saved state bytes, then five high
	// scores as ints.
	private final static String STORE_NAME = "game";
	private final static int RECORD_SIZE = 24;

	public static byte returnState = RETURN_MENU;
	public static boolean exitConfirm;
	public static final Audio soundManager = new Audio();
	public static final int[] hiScores = new int[5];

	public byte soundOn, difficulty, dirty;
	public byte pendingAction = -1;
	public byte[] playerState = new byte[2];
	public byte[] savedState = new byte[2];
	public Image hudImage;
	MenuScreen menu;
	Sprite hero = new Sprite((short) 32, (short) 48);
	// the hero's current box id, sequence, frame index and tick count
	int[] heroParams = new int[4];

	public GameCore(MIDlet midlet)
	{
		setFullScreenMode(true);
		hudImage = GameAssets.loadImage("/Image/hud.png");
		byte[] record = readRecord();
		soundOn = record[0];
		difficulty = record[1];
		if (soundOn == 1)
			soundManager.setSound(soundOn);
		menu = new MenuScreen((short) getWidth(), (short) getHeight(), this);
		if ("true".equals(midlet.getAppProperty("Test-Mode")))
		{
			menu.menuState = TEST_MODE;
			return;
		}
		// intro: clip 0 opens two black bars, clips 1 to 3 move the three pieces in, clip 4 holds
		// them under the prompt, clips 5 and 6 fade
		Image piece = GameAssets.loadImage("/Image/intro.png");
		menu.clipImg0 = menu.clipImg1 = menu.clipImg2 = piece;
		menu.clipData = new short[][][] {
				{ { 160, 160 }, { 120, 200 }, { 80, 240 }, { 40, 280 }, { 0, 320 } },
				{ { 0 }, { 30 }, { 60 }, { 90 } },
				{ { -40 }, { 20 }, { 80 }, { 140 } },
				{ { 320 }, { 280 }, { 230 }, { 190 } } };
		menu.clipFrameCount = new short[][] { { 5 }, { 4 }, { 4 }, { 4 }, { 20 }, { 1 }, { 5 } };
		menu.introColors = new short[] { 0x0878, 0x7fff, 0x4210 };
		menu.menuState = INTRO_CLIP;
	}

	public void run()
	{
		for (;;)
		{
			repaint();
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
				return;
			}
		}
	}

	protected void paint(Graphics g)
	{
		// The menu drops its images when it hands control to the game.
		if (menu.m_bgImages != null)
		{
			menu.paint(g);
			return;
		}
		if (hero.frameData == null)
		{
			hero.load("hero", 0);
			hero.setSequence(playerState[0], true, heroParams, false);
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		hero.advance(heroParams);
		hero.drawBoxes(g, getWidth() >> 1, getHeight() >> 1, heroParams[0]);
	}

	protected void keyPressed(int keyCode)
	{
		byte k;
		switch (keyCode)
		{
			case -1:
				k = MKEY_UP;
				break;
			case -2:
				k = MKEY_DOWN;
				break;
			case -5:
				k = MKEY_FIRE;
				break;
			case -6:
				k = MKEY_LSK;
				break;
			case -7:
				k = MKEY_RSK;
				break;
			default:
				// digits keep their codes
				k = (byte) keyCode;
		}
		if (menu.m_bgImages != null)
			menu.onKey(k);
		else if (k == MKEY_LSK || k == MKEY_RSK)
		{
			// back to the menu's cover; returnState stays RETURN_GAME, so leaving help resumes
			hero.release();
			menu.loadImages();
		}
	}

	// called by the menu once playerState is set for a new or a continued game
	public final void applyProgress()
	{
		returnState = RETURN_GAME;
	}

	// reads the saved progress and the high-score table for the game-select and high-score screens
	public final void prepareScreen()
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(), 2, RECORD_SIZE - 2));
		try
		{
			in.readFully(savedState);
			for (int i = 0; i < hiScores.length; i++)
				hiScores[i] = in.readInt();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public final void saveOptions()
	{
		byte[] record = readRecord();
		record[0] = soundOn;
		record[1] = difficulty;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(record, 0, RECORD_SIZE);
			else
				rs.setRecord(1, record, 0, RECORD_SIZE);
			rs.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
	}

	// Record 1, or sound on and zeros when nothing is stored.
	private static byte[] readRecord()
	{
		byte[] record = new byte[RECORD_SIZE];
		record[0] = 1;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0)
				record = rs.getRecord(1);
			rs.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
		}
		return record;
	}

	public static void confirmExit()
	{
		GameMIDlet.quit();
	}
}
