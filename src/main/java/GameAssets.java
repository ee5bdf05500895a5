import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets
{
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	// /Text/menu.txt holds the help text, a blank line, then the about text.
	public static String[] loadTexts()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			InputStreamReader in = new InputStreamReader(GameAssets.class.getResourceAsStream("/Text/menu.txt"), "UTF-8");
			int c;
			while ((c = in.read()) != -1)
				sb.append((char) c);
			in.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		String s = sb.toString();
		int split = s.indexOf("\n\n");
		return new String[] { s.substring(0, split), s.substring(split + 2).trim() };
	}

	// Draws frame `frame` of an image cut into frameCount equal frames, side by side (direction 0)
	// or stacked (direction 1).
	public static void drawAnim(int frame, int frameCount, int direction, Image image, int x, int y, int anchor, Graphics g)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		if (direction == 0)
		{
			w /= frameCount;
			g.drawRegion(image, frame * w, 0, w, h, Sprite.TRANS_NONE, x, y, anchor);
		}
		else
		{
			h /= frameCount;
			g.drawRegion(image, 0, frame * h, w, h, Sprite.TRANS_NONE, x, y, anchor);
		}
	}

	public static void drawFade(Graphics g, int x, int y, int w, int h, int argb)
	{
		int[] row = new int[w];
		for (int i = 0; i < w; i++)
			row[i] = argb;
		// drawn a row at a time as an image, which blends its alpha with what is below
		Image line = Image.createRGBImage(row, w, 1, true);
		for (int i = 0; i < h; i++)
			g.drawImage(line, x, y + i, Graphics.TOP | Graphics.LEFT);
	}

	// Draws GameCore.hiScores, one row a rank: the rank's frame of charsImage, then the score in
	// digits, moved by offsetX and offsetY.
	public static void drawScore(int offsetX, int offsetY, Image digitsImage, Image charsImage, Graphics g)
	{
		int[] scores = GameCore.hiScores;
		int digitWidth = digitsImage.getWidth() / 10;
		for (int i = 0; i < scores.length; i++)
		{
			int y = 70 + offsetY + i * 40;
			drawAnim(i, scores.length, 1, charsImage, 30 + offsetX, y, Graphics.TOP | Graphics.LEFT, g);
			int x = 210 + offsetX;
			int score = scores[i];
			do
			{
				drawAnim(score % 10, 10, 0, digitsImage, x, y, Graphics.TOP | Graphics.RIGHT, g);
				x -= digitWidth;
				score /= 10;
			}
			while (score > 0);
		}
	}
}
