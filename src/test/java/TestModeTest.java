/*
 * Starts the emulator with testmode.jad so that GameCore opens state 8 instead of the intro. Key 1
 * should move the white square onto the red target within nine paints.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class TestModeTest
{
	@Test
	public void key1ThrowsTheSquareOntoTheTarget() throws Exception
	{
		MIDlet midlet = GameTest.start("--propertiesjad", "testmode.jad");
		GameCore core = new GameCore(midlet);
		assertEquals(8, core.menu.menuState);
		assertEquals("the target is red", 0xff0000, GameTest.paint(core, 1, 110, 150));
		GameTest.press(core, '1');
		assertEquals("the square lands on it", 0xffffff, GameTest.paint(core, 9, 110, 150));
	}
}
