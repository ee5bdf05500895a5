/*
 * Tests the menu, game, store and exit paths by sending key codes straight to keyPressed and
 * reading pixels back from paint. store writes a saved record before a path is taken. The menu
 * states checked are 0 for the cover, 4 for help, 5 for about, 7 for the intro and 8 for test
 * mode, and returnState 12 means a game is running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMIDlet in MicroEmulator, headless; each test then drives a GameCore of its own with
// the device's key codes and paints it off screen.
public class GameTest
{
	static final int UP = -1, DOWN = -2, FIRE = -5, LSK = -6, RSK = -7;
	static MIDlet midlet;
	static GameCore shown;
	static Image screen;
	GameCore core;

	static MIDlet start(String... args) throws Exception
	{
		// The caller's arguments go first, then the six fixed device arguments, so
		// start("--propertiesjad", "testmode.jad") passes eight.
		String[] all = new String[args.length + 6];
		System.arraycopy(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet" }, 0, all, args.length, 6);
		System.arraycopy(args, 0, all, 0, args.length);
		Headless.main(all);
		// Waits up to 100 × 100 ms for the MIDlet and its displayable to appear; on timeout it
		// returns whatever is current without failing.
		for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == null
				|| Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null); i++)
			Thread.sleep(100);
		// Same size as the emulated device, so the screen centre is (120, 160).
		screen = Image.createImage(240, 320);
		return MIDletBridge.getCurrentMIDlet();
	}

	static void press(GameCore core, int... keys)
	{
		for (int key : keys)
			core.keyPressed(key);
	}

	static int paint(GameCore core, int times, int x, int y)
	{
		for (int i = 0; i < times; i++)
			core.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The mask drops alpha, so results compare with plain 0xRRGGBB colours.
		return pixel[0] & 0xffffff;
	}

	// record 1 of the store: sound, difficulty, the saved state and five high scores
	static void store(int soundOn, int difficulty, int saved0, int saved1, int... scores) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Four bytes, then one int per score; with five scores this is the 24 bytes GameCore
		// reads, and because newCore deletes the store the record is number 1.
		out.write(new byte[] { (byte) soundOn, (byte) difficulty, (byte) saved0, (byte) saved1 });
		for (int score : scores)
			out.writeInt(score);
		RecordStore rs = RecordStore.openRecordStore("game", true);
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
	}

	@BeforeClass
	public static void startGame() throws Exception
	{
		midlet = start();
		// The MIDlet's own core, built before any reset; it is only used to check the starting
		// state.
		shown = (GameCore) Display.getDisplay(midlet).getCurrent();
	}

	@Before
	public void newCore() throws Exception
	{
		try
		{
			// Each test starts from defaults; the exception when no store exists is ignored.
			RecordStore.deleteRecordStore("game");
		}
		catch (Exception nothingStored)
		{
		}
		// Static fields outlive each test, so they are reset to the menu state and no exit prompt.
		GameCore.returnState = 4;
		GameCore.exitConfirm = false;
		// Never displayed: each test calls keyPressed and paint on it directly.
		core = new GameCore(midlet);
	}

	@Test
	public void startsOnTheIntroWhichKey5EndsOnTheCover()
	{
		assertEquals(7, shown.menu.menuState);
		press(core, '5');
		assertEquals("key 5 waits for the last clip", 7, core.menu.menuState);
		// 43 is the sum of the seven clips' frame counts (5+4+4+4+20+1+5), after which clipID is
		// expected to be 7.
		paint(core, 43, 0, 0);
		assertEquals(7, core.menu.clipID);
		press(core, '5');
		assertEquals(0, core.menu.menuState);
		assertNull(core.menu.clipData);
	}

	@Test
	public void newAndContinuedGamesPlayTheHeroAndASoftKeyReturnsToTheMenu() throws Exception
	{
		// Saved state {1, 2}: the key path below continues the saved game, so playerState takes
		// those bytes.
		store(1, 0, 1, 2, 0, 0, 0, 0, 0);
		core.menu.menuState = 0;
		press(core, FIRE, DOWN, FIRE);
		assertArrayEquals(new byte[] { 1, 2 }, core.playerState);
		assertEquals(12, GameCore.returnState);
		// paint draws the hero at half the screen size, here (120, 160).
		assertEquals("the hero at the centre", 0xff00ff, paint(core, 1, 120, 160));
		// heroParams[1] holds the sequence that paint set from playerState[0] when it loaded the
		// hero.
		assertEquals(1, core.heroParams[1]);

		// A soft key during the game releases the hero and reloads the menu images.
		press(core, LSK);
		assertNotNull(core.menu.m_bgImages);
		assertNull(core.hero.frameData);
		press(core, FIRE, FIRE);
		assertArrayEquals(new byte[] { 0, 0 }, core.playerState);
		paint(core, 1, 0, 0);
		// This paint reloads the hero, so its sequence now follows the new game's playerState[0]
		// of 0.
		assertEquals(0, core.heroParams[1]);
	}

	@Test
	public void aPartWithStyle7IsMirroredAndTurned()
	{
		Sprite sprite = new Sprite((short) 0, (short) 0);
		// A 2×2 image: red top-left, the other three pixels blue; the one box uses style 7 over
		// the whole region.
		sprite.image = Image.createRGBImage(new int[] { 0xffff0000, 0xff0000ff, 0xff0000ff, 0xff0000ff }, 2, 2, false);
		sprite.regions = new short[] { 0, 0, 2, 2 };
		sprite.boxes = new byte[][] { { 0, 7, 0, 0 } };
		Image target = Image.createImage(2, 2);
		sprite.drawBoxes(target.getGraphics(), 2, 2, 0);
		int[] row = new int[2];
		target.getRGB(row, 0, 2, 0, 0, 2, 1);
		assertArrayEquals(new int[] { 0xffff0000, 0xff0000ff }, row);
	}

	@Test
	public void helpScrollsToItsEndsAndHandsBackToTheGameItWasOpenedFrom()
	{
		core.menu.menuState = 0;
		press(core, FIRE, FIRE, RSK);
		press(core, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(4, core.menu.menuState);
		MenuPanel panel = core.menu.menuPanel;
		// More presses than the help text needs; topLine stops at its last value, as the next DOWN
		// shows.
		for (int i = 0; i < 30; i++)
			press(core, '8');
		int last = panel.topLine;
		assertTrue("the help text is longer than the panel", last > 0);
		press(core, DOWN);
		assertEquals(last, panel.topLine);
		press(core, UP);
		assertEquals(last - 1, panel.topLine);
		for (int i = 0; i < 30; i++)
			press(core, '2');
		assertEquals(0, panel.topLine);

		press(core, RSK);
		// returnState is still 12 from the game started above, so leaving help hands control back
		// to the game.
		assertNull("control goes back to the game", core.menu.m_bgImages);
		assertEquals(0xff00ff, paint(core, 1, 120, 160));
	}

	@Test
	public void helpOpenedFromTheMenuAndAboutGoBackToTheCover()
	{
		core.menu.menuState = 0;
		press(core, DOWN, DOWN, DOWN, DOWN, FIRE, LSK);
		assertEquals(0, core.menu.menuState);
		assertEquals(-1, core.pendingAction);
		press(core, DOWN, FIRE);
		assertEquals(5, core.menu.menuState);
		assertTrue(core.menu.MENU_TEXTS[1].startsWith("版本"));
		press(core, RSK);
		assertEquals(0, core.menu.menuState);
	}

	@Test
	public void settingsAreSavedWhenLeftAndReadAtTheNextStart()
	{
		assertEquals("sound is on when nothing is stored", 1, core.soundOn);
		core.menu.menuState = 0;
		press(core, DOWN, DOWN, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, FIRE, FIRE);
		assertEquals(0, core.soundOn);
		assertEquals("difficulty wraps after 2", 1, core.difficulty);
		press(core, DOWN, UP, FIRE, LSK);
		assertEquals(0, core.menu.menuState);
		GameCore next = new GameCore(midlet);
		// A new core reads record 1 again, showing that the options were written when the settings
		// were left.
		assertEquals(1, next.soundOn);
		assertEquals(1, next.difficulty);
	}

	@Test
	public void highScoresShowTheStoredTable() throws Exception
	{
		store(1, 0, 0, 0, 12345, 0, 0, 0, 7);
		core.menu.menuState = 0;
		press(core, DOWN, DOWN, FIRE);
		assertArrayEquals(new int[] { 12345, 0, 0, 0, 7 }, GameCore.hiScores);
		// Rows start at y = 70 + 40 × rank and digits run leftwards from x = 210. (155, 75) falls
		// within the five digits of 12345, while row 1, whose score 0 draws one digit, leaves x
		// 155 empty.
		assertEquals("fifth digit of the first score", 0xffffff, paint(core, 1, 155, 75));
		assertTrue("a one-digit score", paint(core, 1, 155, 115) != 0xffffff);
		press(core, RSK);
		assertEquals(0, core.menu.menuState);
	}

	@Test
	public void theExitPromptsSoftKeysDoWhatTheirLabelsSay()
	{
		core.menu.menuState = 0;
		press(core, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertTrue(GameCore.exitConfirm);
		press(core, RSK);
		assertFalse(GameCore.exitConfirm);
		press(core, LSK);
		// After the prompt is cancelled, LSK leaves the MIDlet running; FIRE reopens the prompt
		// and LSK then ends it through GameMIDlet.quit.
		assertEquals(midlet, MIDletBridge.getCurrentMIDlet());
		press(core, FIRE, LSK);
		assertTrue("the MIDlet has ended", MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
