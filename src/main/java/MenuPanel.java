/*
 * Lays out text in a rectangle and scrolls it. setContent breaks the text into lines that fit the
 * width and resets the scroll. draw paints only the lines that fit from topLine down. onKey moves
 * topLine one line at a time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The help and about text panel: wrapped text in a rectangle, scrolled a line at a time.
public final class MenuPanel
{
	private final static byte MKEY_UP = 1, MKEY_DOWN = 2, MKEY_2 = 50, MKEY_8 = 56;

	private int x, y, visibleLines;
	private Font font;
	private int color;
	private Vector lines = new Vector();
	int topLine;

	public MenuPanel(short scrWidth, short scrHeight, boolean wrap)
	{
	}

	public final void setContent(int x, int y, int width, int height, Font font, String text, int color, Image icon)
	{
		this.x = x;
		this.y = y;
		this.font = font;
		this.color = color;
		// Integer division, so a partly fitting line at the bottom is not shown.
		visibleLines = height / font.getHeight();
		topLine = 0;
		// wrap by character: the texts have no spaces
		lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A character that would overflow the width starts a new line, and a newline ends the
			// current one and is dropped; two newlines in a row give an empty line.
			if (c == '\n' || font.stringWidth(line.toString() + c) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (c != '\n')
				line.append(c);
		}
		// The last line is always added, so empty text gives one empty line.
		lines.addElement(line.toString());
	}

	public final void draw(Graphics g)
	{
		g.setFont(font);
		g.setColor(color);
		for (int i = topLine; i < lines.size() && i < topLine + visibleLines; i++)
			g.drawString((String) lines.elementAt(i), x, y + (i - topLine) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	public final void onKey(byte k)
	{
		// topLine stays between 0 and lines.size() - visibleLines. For example, with 12 lines and
		// 5 visible it stops at 7, and with fewer lines than fit, down never moves it.
		if ((k == MKEY_UP || k == MKEY_2) && topLine > 0)
			topLine--;
		else if ((k == MKEY_DOWN || k == MKEY_8) && topLine < lines.size() - visibleLines)
			topLine++;
	}
}
