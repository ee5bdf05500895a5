/*
 * Runs the game's front-end screens: a cover menu with a scrolling list of seven entries,
 * settings, high scores, help and about panels, a choice between a new or saved game, an intro
 * animation and a test animation. One byte, menuState, decides both what paint draws and how onKey
 * reads a key, and onKey moves between screens by changing menuState and the cursor. Shared images
 * are loaded once by loadImages, while each screen's title image is loaded on entry and set to
 * null on exit. Options and saved progress live on the GameCore passed in: paint reads them and
 * onKey changes them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	/**
	 * Assets are loaded before menuState is set, so the first paint finds every cover image in
	 * place.
	 */
	public MenuScreen(short scrWidth, short scrHeight, GameCore gameCanvas)
	{
		m_gameCanvas = gameCanvas;
		m_scrWidth = scrWidth;
		m_scrHeight = scrHeight;

		loadImages();
		menuState = MENU_COVER;
	}

	/**
	 * Loads the menu texts and every shared menu image, creates the help/about panel and resets
	 * the main list to rows 0 to 2 with the cursor on row 0. It must run again after releaseImages
	 * before any screen that draws these arrays, because paint reads them without checks.
	 */
	public final void loadImages()
	{
		MENU_TEXTS = GameAssets.loadTexts();

		// help panel
		menuPanel = new MenuPanel(m_scrWidth, m_scrHeight, true);

		menuState = MENU_COVER;

		// background images
		m_bgImages = new Image[2];
		m_bgImages[MENU_COVER] = GameAssets.loadImage("/Image/cover.png");
		m_bgImages[MENU_TITLE] = GameAssets.loadImage("/Image/title0.png");
		//	panel
		m_panelImages = new Image[2];
		m_panelImages[PANEL_FRAME] = GameAssets.loadImage("/Image/column0.png");
		m_panelImages[PANEL_CELL] = GameAssets.loadImage("/Image/column1.png");
		m_textImage = GameAssets.loadImage("/Image/menuItem.png");
		m_arrowImage = GameAssets.loadImage("/Image/arrow.png");
		m_cursorImage = GameAssets.loadImage("/Image/selector.png");
		//	setting
		m_menuImages = new Image[2];
		m_settingImages = new Image[2];
		m_menuImages[MENU_SOUND] = GameAssets.loadImage("/Image/setsound.png");
		m_menuImages[1] = GameAssets.loadImage("/Image/sound.png");
		m_settingImages[DIFFICULTY_SETTING] = GameAssets.loadImage("/Image/setdifficult.png");
		m_settingImages[DIFFICULTY_LEVEL] = GameAssets.loadImage("/Image/difficult.png");
		// The window from scrollBegin to scrollEnd always spans VISIBLE_ROWS rows, so starting at
		// 0 and 2 shows the first three of the seven entries.
		cursor = scrollBegin = 0;
		scrollEnd = VISIBLE_ROWS - 1;
		cursorVisible = 0;
		// cursorOffset alternates between CURSOR_ANIM_STEP and 0, so the first blink moves the
		// cursor back to 0.
		cursorOffset = CURSOR_ANIM_STEP;
	}

	/**
	 * Sets the shared background, panel, text, arrow and cursor images to null, clears each menu
	 * text and then asks for a collection. m_bgImages and m_panelImages become null, so loadImages
	 * must run before a screen that draws them is painted.
	 */
	private void releaseImages()
	{
		int i;
		for (i = 0; i < m_bgImages.length; i++)
			m_bgImages[i] = null;
		m_bgImages = null;

		for (i = 0; i < m_panelImages.length; i++)
			m_panelImages[i] = null;
		m_panelImages = null;
		m_textImage = null;
		m_arrowImage = null;
		m_cursorImage = null;
		
		// The MENU_TEXTS array is kept and only its entries are cleared, so reading them later
		// gives null.
		for (i = 0; i < MENU_TEXTS.length; i++)
			MENU_TEXTS[i] = null;

		System.gc();
	}

	// intro clip
	private void releaseClips()
	{
		// Drops the intro images and frame tables after the last clip, and onKey switches to the
		// cover menu right after this call.
		clipImg0 = null;
		clipImg1 = null;
		clipImg2 = null;
		clipData = null;
		clipFrameCount = null;
		System.gc();
	}

	/**
	 * clipData[clip][frame][0] is a y position for that frame, and clip 0 also uses [1] as a
	 * second y. clipFrameCount[clip][0] is a clip's frame count, and its length is the clip number
	 * at which advancing stops.
	 */
	public short[][][] clipData;
	public short[][] clipFrameCount;
	public short[] introColors;
	/**
	 * drawClip advances clipID and frameID once per paint.
	 */
	public int clipID;
	public int frameID;
	public int frameCount;
	public Image clipImg0;
	public Image clipImg1;
	public Image clipImg2;

	/**
	 * Paints one intro frame and then advances: it clears to the backdrop, draws the layer for
	 * clipID, steps frameID, and starts the next clip after clipFrameCount[clipID][0] frames. Clip
	 * 0 masks the cover with black bands above clipData[0][frameID][0] and below
	 * clipData[0][frameID][1]. Clips 1 to 3 each slide in one image while earlier images stay put,
	 * and clip 4 adds the prompt.
	 */
	private void drawClip(Graphics g)
	{
		// frameCount toggles between 0 and 1 on each call.
		frameCount++;
		if (frameCount == 2)
			frameCount = 0;
		// draw
		g.setColor(0x0878e8);
		g.fillRect(0, 0, m_scrWidth, m_scrHeight);

		g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);

		if (clipID == 0)
		{
			g.setColor(0x000000);
			System.out.println("frameID = " + frameID);
			g.fillRect(0, 0, m_scrWidth, clipData[0][frameID][0]);
			g.fillRect(0, clipData[0][frameID][1], m_scrWidth, m_scrHeight - clipData[0][frameID][1]);
		}
		else if (clipID == 1)
			g.drawImage(clipImg0, (m_scrWidth >> 1), clipData[1][frameID][0], Graphics.BOTTOM | Graphics.HCENTER);
		else if (clipID == 2)
		{
			g.drawImage(clipImg1, (m_scrWidth >> 1), clipData[2][frameID][0], Graphics.TOP | Graphics.HCENTER);
			// Earlier layers use the y of their clip's final frame, so they rest where that clip
			// ended while the newer image moves.
			g.drawImage(clipImg0, (m_scrWidth >> 1), clipData[1][clipData[1].length - 1][0], Graphics.TOP | Graphics.HCENTER);
		}
		else if (clipID == 3)
		{
			g.drawImage(clipImg2, (m_scrWidth >> 1), clipData[3][frameID][0], Graphics.TOP | Graphics.HCENTER);
			g.drawImage(clipImg1, (m_scrWidth >> 1), clipData[2][clipData[2].length - 1][0], Graphics.TOP | Graphics.HCENTER);
			g.drawImage(clipImg0, (m_scrWidth >> 1), clipData[1][clipData[1].length - 1][0], Graphics.TOP | Graphics.HCENTER);
		}
		else if (clipID == 4)
		{
			g.drawImage(clipImg1, (m_scrWidth >> 1), clipData[2][clipData[2].length - 1][0], Graphics.TOP | Graphics.HCENTER);
			g.drawImage(clipImg0, (m_scrWidth >> 1), clipData[1][clipData[1].length - 1][0], Graphics.TOP | Graphics.HCENTER);
			//display press 5 key
			g.setColor(0x000000);
			g.setFont(GameAssets.font);
			// The prompt is centred, two font heights above the bottom edge.
			g.drawString("按5键继续", m_scrWidth >> 1, m_scrHeight - (GameAssets.font.getHeight() * 2), Graphics.TOP | Graphics.HCENTER);
		}
		else if (clipID == 5)
			clipID = 6;
		else if (clipID == 6)
		{
			// Each paint in clip 6 darkens introColors by a further 45 per channel.
			int FADE_COUNT = 45;
			fadeColors(introColors, FADE_COUNT);
		}
		// advance to the next frame, then to the next clip
		if (clipID < clipFrameCount.length)
		{
			frameID++;
			if (frameID == clipFrameCount[clipID][0])
			{
				System.out.println("clipID = " + clipID);
				clipID++;
				frameID = 0;
			}
		}
	}

	// Fade Colors
	private static void fadeColors(short[] cols, int step)
	{
		// Works in place on the caller's array, so repeated calls darken the same colours further
		// each time.
		for (int k = 0; k < cols.length; k++)
		{
			int a = (cols[k] >> 24) & 0xFF;
			int r = (cols[k] >> 16) & 0xFF;
			int g = (cols[k] >> 8) & 0xFF;
			int b = cols[k] & 0xFF;
			// Each channel drops by `step` and stops at 0. With step = 45, a channel of 80
			// becomes 35 and one of 30 becomes 0.
			a = (a - step) <= 0 ? 0 : (a - step);
			r = (r - step) <= 0 ? 0 : (r - step);
			g = (g - step) <= 0 ? 0 : (g - step);
			b = (b - step) <= 0 ? 0 : (b - step);
			cols[k] = (short) ((a << 24) | (r << 16) | (g << 8) | b);
		}
	}

	/**
	 * On the cover the cursor is a main-list row from 0 to 6, and on settings and game select it
	 * is 0 or 1.
	 */
	public byte cursor;
	public Image[] m_bgImages;
	public short m_scrWidth, m_scrHeight;
	public GameCore m_gameCanvas;
	/**
	 * Holds one of the screen constants below and is read by both paint and onKey.
	 */
	public byte menuState;
	// main frame
	public Image[] m_panelImages;
	public Image m_textImage, m_arrowImage, m_cursorImage;
	/**
	 * Counts paints from 0 to 2 to time the cursor blink.
	 */
	public byte cursorVisible;
	public int cursorOffset;
	/**
	 * The first and last main-list rows currently shown.
	 */
	private byte scrollBegin, scrollEnd;
	// hiScore
	public Image titleImage;
	public Image hiScoreNumImage, hiScoreImage;
	// setting
	public Image[] m_settingImages;
	public Image[] m_menuImages;
	// help panel
	public String[] MENU_TEXTS;
	public MenuPanel menuPanel;
	// MENU COVER
	private final static byte MENU_COVER = 0, MENU_TITLE = 1;
	// main frame
	private final static byte START_GAME = 0, HISCORE = 2, SETTING = 3, HELP_PANEL = 4, ABOUT_PANEL = 5;
	// other menu states
	private final static byte GAME_SELECT = 6, INTRO_CLIP = 7, TEST_MODE = 8;
	// pending actions when the help panel is left
	private final static byte RETURN_MENU = 4, RETURN_GAME = 12;
	// key codes
	private final static byte MKEY_UP = 1, MKEY_DOWN = 2, MKEY_FIRE = 5, MKEY_CENTER = 6, MKEY_LSK = 7, MKEY_RSK = 11;
	/**
	 * Character codes of the digit keys 1, 2, 5 and 8, where 2, 8 and 5 act like up, down and
	 * fire.
	 */
	private final static byte MKEY_1 = 49, MKEY_2 = 50, MKEY_5 = 53, MKEY_8 = 56;
	// cursor
	private final static int CURSOR_ANIM_STEP = 1;
	/**
	 * MENU_STATE_NUMBER - 2 = 6 is the last main-list row, giving seven rows. Row 1 quits and row
	 * 6 opens the exit prompt.
	 */
	private final static int MENU_STATE_NUMBER = 8;
	// setting
	private final static byte DIFFICULTY_SETTING = 0, DIFFICULTY_LEVEL = 1;
	private final static byte MENU_SOUND = 0, MENU_DIFFICULTY = 1;

	/**
	 * Arrow frames for "more above" and "more below".
	 */
	private final static byte SCROLL_UP = 0, SCROLL_BOTTOM = 1;

	/**
	 * Indexes into m_panelImages.
	 */
	private final static byte PANEL_FRAME = 0, PANEL_CELL = 1;
	/**
	 * Rows of the game-select list.
	 */
	private final static byte GAME_FROMBEGIN = 0, GAME_FROMSAVE = 1;
	/**
	 * Number of main-list rows shown at once.
	 */
	private final static byte VISIBLE_ROWS = 3;

	// test mode
	public int targetX = 107;
	/**
	 * Test mode moves a white square from (startX, startY) to the red square at (targetX,
	 * targetY).
	 */
	public int targetY = 146;
	/**
	 * Offsets of the curve from the start point, recomputed from drawCount on each step.
	 */
	public int offsetX;
	public int offsetY;
	public boolean isAnimating = false;
	public int drawCount = 0;
	/**
	 * Number of steps the test motion lasts.
	 */
	public int totaldrawCount;
	public int ySpeed;
	public int xAcc;
	public int yAcc;
	public int startX = 77;
	public int startY = 146;
	/**
	 * Thousandths of a pixel added per step to make up for the truncation of xAcc and yAcc in
	 * integer division.
	 */
	public int xCorrection;
	public int yCorrection;

	/**
	 * Draws the screen for menuState. Settings, high score, help, about and game select share one
	 * backdrop: a blue fill, the cover image at bottom-left, a drawFade overlay and, on most of
	 * them, titleImage centred at y 5 with a return button at bottom-right. The blink counters
	 * advance inside paint, so the blink speed follows the paint rate.
	 */
	public final void paint(Graphics g)
	{
		g.setFont(GameAssets.font);

		switch (menuState)
		{
			case SETTING:
				// backGround
				g.setColor(0x0878e8);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);

				// logo_bg
				g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);

				GameAssets.drawFade(g, 0, 0, m_scrWidth, m_scrHeight, 0x80000000);

				// draw title
				g.drawImage(titleImage, (m_scrWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);

				// draw cursor
				if (cursor == MENU_SOUND)
					g.drawImage(m_cursorImage, ((m_scrWidth / 3) * 2 - m_menuImages[MENU_SOUND].getWidth() - 10 - 10) + cursorOffset, (m_scrHeight >> 1) - 10 - ((m_menuImages[MENU_SOUND].getHeight() - m_cursorImage.getHeight()) >> 1),
							Graphics.BOTTOM | Graphics.RIGHT);
				else
					g.drawImage(m_cursorImage, ((m_scrWidth / 3) * 2 - m_menuImages[MENU_SOUND].getWidth() - 10 - 10) + cursorOffset, (m_scrHeight >> 1) + 10 + ((m_settingImages[DIFFICULTY_SETTING].getHeight() - m_cursorImage.getHeight()) >> 1),
							Graphics.TOP | Graphics.RIGHT);
				// cursor blink offset
				if ((cursorVisible++) == 2)
				{
					// The post-increment compares the old value, so the reset happens on every
					// third paint: 0, 1, 2, reset.
					cursorVisible = 0;
					// Division binds tighter than ^, so with a step of 1 this flips cursorOffset
					// between 1 and 0 and nudges the cursor one pixel.
					cursorOffset = (cursorOffset / CURSOR_ANIM_STEP ^ 0x01) * CURSOR_ANIM_STEP;
				}
				// draw sound setting
				g.drawImage(m_menuImages[MENU_SOUND], (m_scrWidth / 3) * 2 - m_menuImages[MENU_SOUND].getWidth() - 10, (m_scrHeight >> 1) - m_menuImages[MENU_SOUND].getHeight() - 10, Graphics.TOP | Graphics.LEFT);
				// Labels end 10 px left of the column at two thirds of the width, and values start
				// 10 px right of it. On a 240 px screen that column is x = 160. soundOn and
				// difficulty are passed to drawAnim, so the drawn values follow the current
				// options.
				GameAssets.drawAnim(m_gameCanvas.soundOn, 2, 0, m_menuImages[1], (m_scrWidth / 3) * 2 + 10, (m_scrHeight >> 1) - m_menuImages[1].getHeight() - 10, Graphics.TOP | Graphics.LEFT, g);
				// draw difficulty
				g.drawImage(m_settingImages[DIFFICULTY_SETTING], (m_scrWidth / 3) * 2 - m_settingImages[DIFFICULTY_SETTING].getWidth() - 10, (m_scrHeight >> 1) + m_settingImages[DIFFICULTY_SETTING].getHeight() + 10, Graphics.BOTTOM | Graphics.LEFT);
				// draw difficulty level
				GameAssets.drawAnim(m_gameCanvas.difficulty, 3, 0, m_settingImages[DIFFICULTY_LEVEL], (((m_scrWidth / 3) * 2) + 10) + m_settingImages[DIFFICULTY_LEVEL].getWidth() / 3, (m_scrHeight >> 1) + m_settingImages[DIFFICULTY_LEVEL].getHeight() + 10, Graphics.BOTTOM | Graphics.RIGHT, g);
				// return button
				GameAssets.drawAnim(3, 4, 0, m_gameCanvas.hudImage, m_scrWidth - 2, m_scrHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, g);
				break;
			case HISCORE:
				// backGround
				g.setColor(0x0878e8);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);

				// logo_bg
				g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);

				GameAssets.drawFade(g, 0, 0, m_scrWidth, m_scrHeight, 0x80000000);

				// draw title
				g.drawImage(titleImage, (m_scrWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);

				GameAssets.drawScore(-1, -1, hiScoreNumImage, hiScoreImage, g);
				// return button
				GameAssets.drawAnim(3, 4, 0, m_gameCanvas.hudImage, m_scrWidth - 2, m_scrHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, g);
				break;
			case HELP_PANEL:
				// backGround
				g.setColor(0x0878e8);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);

				// logo_bg
				g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);
				GameAssets.drawFade(g, 0, 0, m_scrWidth, m_scrHeight, 0x80000000);

				// draw title
				g.drawImage(titleImage, (m_scrWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
				// draw help string
				menuPanel.draw(g);
				// return button
				GameAssets.drawAnim(3, 4, 0, m_gameCanvas.hudImage, m_scrWidth - 2, m_scrHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, g);
				break;
			case ABOUT_PANEL:
				// backGround
				g.setColor(0x0878e8);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);

				// logo_bg
				g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);
				GameAssets.drawFade(g, 0, 0, m_scrWidth, m_scrHeight, 0x80000000);

				// draw title
				g.drawImage(titleImage, (m_scrWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
				// draw about message
				menuPanel.draw(g);
				// return button
				GameAssets.drawAnim(3, 4, 0, m_gameCanvas.hudImage, m_scrWidth - 2, m_scrHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, g);
				break;
			case GAME_SELECT:
				// cursor blink offset
				if ((cursorVisible++) == 2)
				{
					cursorVisible = 0;
					cursorOffset = (cursorOffset / CURSOR_ANIM_STEP ^ 0x01) * CURSOR_ANIM_STEP;
				}
				// backGround
				g.setColor(0x0878e8);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);

				// logo_bg
				g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);

				GameAssets.drawFade(g, 0, 0, m_scrWidth, m_scrHeight, 0x80000000);

				// select-frame
				g.drawImage(m_panelImages[PANEL_FRAME], (m_scrWidth >> 1), 176, Graphics.BOTTOM | Graphics.HCENTER);
				// The frame image caps the list at y 176, and a copy drawn with
				// TRANS_MIRROR_ROT180 closes it two cell heights lower, around the two rows.
				g.drawRegion(m_panelImages[PANEL_FRAME], 0, 0, m_panelImages[PANEL_FRAME].getWidth(), m_panelImages[PANEL_FRAME].getHeight(), Sprite.TRANS_MIRROR_ROT180, (m_scrWidth >> 1), 176 + (m_panelImages[PANEL_CELL].getHeight() << 1),
						Graphics.TOP | Graphics.HCENTER);
				// menu string
				for (int i = 0; i < 2; i++)
				{
					// The cursor is right-aligned 2 px left of the cell's left edge and centred
					// vertically in the row.
					if (cursor == i)
						g.drawImage(m_cursorImage, ((m_scrWidth - m_panelImages[PANEL_CELL].getWidth() - 4) >> 1) + cursorOffset, 176 + (i * m_panelImages[PANEL_CELL].getHeight()) + ((m_panelImages[PANEL_CELL].getHeight() - m_cursorImage.getHeight()) >> 1),
								Graphics.TOP | Graphics.RIGHT);
					g.drawImage(m_panelImages[PANEL_CELL], (m_scrWidth >> 1), 176 + i * m_panelImages[PANEL_CELL].getHeight(), Graphics.TOP | Graphics.HCENTER);
					// Game select passes 7 and 8, continuing after the 0 to 6 that the main list
					// passes for its entries.
					GameAssets.drawAnim(i + 7, 9, 1, m_textImage, (m_scrWidth >> 1), 176 + i * m_panelImages[PANEL_CELL].getHeight() + 2, Graphics.TOP | Graphics.HCENTER, g);
					// tool
					GameAssets.drawAnim(0, 4, 0, m_gameCanvas.hudImage, 2, m_scrHeight - 2, Graphics.BOTTOM | Graphics.LEFT, g);
					// return button
					GameAssets.drawAnim(3, 4, 0, m_gameCanvas.hudImage, m_scrWidth - 2, m_scrHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, g);
				}
				break;
			case MENU_COVER:
				// background
				g.setColor(0x0878e8);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);

				// logo_bg
				g.drawImage(m_bgImages[MENU_COVER], 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);

				// The title image's bottom edge sits at y 100.
				g.drawImage(m_bgImages[MENU_TITLE], (m_scrWidth >> 1), 100, Graphics.BOTTOM | Graphics.HCENTER);
				// cursor blink offset
				if ((cursorVisible++) == 2)
				{
					cursorVisible = 0;
					cursorOffset = (cursorOffset / CURSOR_ANIM_STEP ^ 0x01) * CURSOR_ANIM_STEP;
				}

				// indications of can more display
				if (scrollBegin > 0)
					GameAssets.drawAnim(SCROLL_UP, 2, 0, m_arrowImage, ((m_scrWidth + m_panelImages[PANEL_CELL].getWidth()) >> 1) - 2, 176, Graphics.TOP | Graphics.RIGHT, g);
				// Arrows appear when entries exist above the window (scrollBegin > 0) or below it
				// (scrollEnd before row 6).
				if (scrollEnd < (MENU_STATE_NUMBER - 2))
					GameAssets.drawAnim(SCROLL_BOTTOM, 2, 0, m_arrowImage, ((m_scrWidth + m_panelImages[PANEL_CELL].getWidth()) >> 1) - 2, 176 + 3 * m_panelImages[PANEL_CELL].getHeight(), Graphics.TOP | Graphics.RIGHT, g);

				// draw frame
				g.drawImage(m_panelImages[PANEL_FRAME], (m_scrWidth >> 1), 176, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawRegion(m_panelImages[PANEL_FRAME], 0, 0, m_panelImages[PANEL_FRAME].getWidth(), m_panelImages[PANEL_FRAME].getHeight(), Sprite.TRANS_MIRROR_ROT180, (m_scrWidth >> 1), 176 + (VISIBLE_ROWS * m_panelImages[PANEL_CELL].getHeight()),
						Graphics.TOP | Graphics.HCENTER);

				// menu string
				for (int i = 0; i < VISIBLE_ROWS; i++)
				{
					// Screen row i shows entry i + scrollBegin. With scrollBegin 2 the rows show
					// entries 2, 3 and 4, and the cursor marks the row whose entry equals cursor.
					if (cursor == i + scrollBegin)
						g.drawImage(m_cursorImage, ((m_scrWidth - m_panelImages[PANEL_CELL].getWidth() - 4) >> 1) + cursorOffset, 176 + (i * m_panelImages[PANEL_CELL].getHeight()) + ((m_panelImages[PANEL_CELL].getHeight() - m_cursorImage.getHeight()) >> 1),
								Graphics.TOP | Graphics.RIGHT);
					g.drawImage(m_panelImages[PANEL_CELL], (m_scrWidth >> 1), 176 + i * m_panelImages[PANEL_CELL].getHeight(), Graphics.TOP | Graphics.HCENTER);
					GameAssets.drawAnim(i + scrollBegin, 9, 1, m_textImage, (m_scrWidth >> 1), 176 + i * m_panelImages[PANEL_CELL].getHeight() + 2, Graphics.TOP | Graphics.HCENTER, g);
					// While the exit prompt is pending the screen is blanked and replaced by the
					// question. The left label belongs to the left soft key, which confirms, and
					// the right label to the right soft key, which dismisses.
					if (GameCore.exitConfirm)
					{
						g.setColor(0x000000);
						g.fillRect(0, 0, m_scrWidth, m_scrHeight);
						g.setColor(0xffffff);
						String prompt = "确认退出？";
						g.drawString(prompt, (m_scrWidth - GameAssets.font.stringWidth(prompt)) >> 1, m_scrHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
						g.drawString("确认", 0, m_scrHeight, Graphics.BOTTOM | Graphics.LEFT);

						g.drawString("返回", m_scrWidth, m_scrHeight, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				break;
			case INTRO_CLIP:
				drawClip(g);
				break;
			case TEST_MODE:
				//background
				g.setColor(0x000000);
				g.fillRect(0, 0, m_scrWidth, m_scrHeight);
				g.setColor(0xFF0000);
				g.fillRect(targetX, targetY, 15, 15);
				g.setColor(0xffffff);
				// White square: start point plus the curve offset plus the accumulated correction.
				// The red square at targetX, targetY is the target.
				g.fillRect(startX + offsetX + xCorrection * drawCount / 1000, startY + offsetY + yCorrection * drawCount / 1000, 15, 15);
				
				// The square is drawn before the step updates, so each paint shows the previous
				// step's position, and when idle it stays where it last was.
				if(!isAnimating) break;
				offsetX = xAcc * drawCount;
				// x grows by xAcc per step, and y follows ySpeed·t + yAcc·t²/2 with the halving
				// done by a shift.
				offsetY = ySpeed * drawCount + (yAcc * drawCount * drawCount >> 1);
				drawCount++;
				//match the final position
				if (drawCount == totaldrawCount)
				{
					// The last step snaps the offsets to the exact start-to-target distance and
					// clears the corrections, so the white square ends exactly on the red one.
					isAnimating = false;
					offsetX = targetX - startX;
					offsetY = targetY - startY;
					xCorrection = 0;
					yCorrection = 0;
				}
				break;
		}
	}

	// Key Event
	public final void onKey(byte k)
	{
		// Reads a key for the current menuState, and any screen change takes effect on the next
		// paint.
		switch (menuState)
		{
			case TEST_MODE:
				switch (k)
				{
					case MKEY_1:
						// With the default points dx = 30 and dy = 0. xAcc = 30 / 8 = 3, and
						// xCorrection = (30 − 24) · 1000 / 8 = 750, which adds 750 · 8 / 1000 = 6
						// px by the last step.
						int dx = (targetX - startX);
						int dy = (targetY - startY);
						totaldrawCount = 8;
				        // A target above the start gives a positive yAcc and a negative ySpeed, so
				        // the square first rises and then is pulled back down.
				        if(dy < 0)
				        {
					        xAcc = dx / totaldrawCount;
					        yAcc = -dy * 6 / (totaldrawCount * totaldrawCount);
					        ySpeed = -yAcc * 8 * totaldrawCount / 12;
					        xCorrection = (dx - xAcc * totaldrawCount) * 1000 / totaldrawCount;
					        yCorrection = (dy - (ySpeed * totaldrawCount + yAcc * totaldrawCount * totaldrawCount / 2)) * 1000 / totaldrawCount;
				        }
				        else 
				        {
					        // Here the pull comes from startY alone, and ySpeed keeps its earlier
					        // value (0 until the upper branch runs). With startY 146 and ySpeed 0:
					        // yAcc = 96 / 21 = 4 and yCorrection = −128 · 1000 / 8 = −16000. The
					        // height is then 2t² − 16t, which dips between the steps and returns
					        // to 0 at t = 8.
					        xAcc = dx / (totaldrawCount);
					        yAcc = startY / 3 * 2 / (totaldrawCount * totaldrawCount / 3);
					        xCorrection = (dx - xAcc * totaldrawCount) * 1000 / totaldrawCount;
					        yCorrection = (dy - (ySpeed * totaldrawCount + yAcc * totaldrawCount * totaldrawCount / 2)) * 1000 / totaldrawCount;
				        }
				        // initial
						drawCount = 0;
						offsetX = 0;
						offsetY = 0;
						isAnimating = true;
						break;
				}
				break;
			case MENU_COVER:
				switch (k)
				{
					case MKEY_2:
					case MKEY_UP:
						if (!GameCore.exitConfirm)
						{
							if (cursor > 0)
								cursor--;
							// Moving above the first shown row shifts the window up by one.
							if (cursor < scrollBegin)
							{
								scrollBegin--;
								scrollEnd--;
							}
						}
						break;
					case MKEY_8:
					case MKEY_DOWN:
						if (!GameCore.exitConfirm)
						{
							// Row 6 is the last entry, and stepping past scrollEnd shifts the
							// window down. For example, cursor 2 in window 0 to 2 becomes cursor 3
							// in window 1 to 3.
							if (cursor < (MENU_STATE_NUMBER - 2 ))
								cursor++;
							if (cursor > scrollEnd)
							{
								scrollBegin++;
								scrollEnd++;
							}
						}
						break;
					case MKEY_5:
					case MKEY_FIRE:
					case MKEY_CENTER:
						// While the exit prompt shows, fire keys confirm the exit; otherwise they
						// open the entry under the cursor.
						if (GameCore.exitConfirm)
						{
							GameCore.confirmExit();
						}
						else
						{
							switch (cursor)
							{
								case START_GAME:
									menuState = GAME_SELECT;
									cursor = GAME_FROMBEGIN;
									m_gameCanvas.prepareScreen();
								    break;
								case 1:
									GameMIDlet.quit();
									break;
								case HISCORE:
								//HiScore	
									resetTimer(100, 100, 4, 30);
									// Each sub-screen loads its own title image on entry, and its
									// exit key sets that image to null again.
									titleImage = GameAssets.loadImage("/Image/hiscore.png");
									hiScoreNumImage = GameAssets.loadImage("/Image/hiscoreNum.png");
									hiScoreImage = GameAssets.loadImage("/Image/hiscoreChars.png");
									m_gameCanvas.prepareScreen();
									menuState = HISCORE;
									break;
								case SETTING:
									titleImage = GameAssets.loadImage("/Image/option.png");
									menuState = SETTING;
									cursor = 0;
									break;
								case HELP_PANEL:
									// pendingAction takes GameCore.returnState so that leaving
									// help can choose between the menu (RETURN_MENU) and the game
									// (RETURN_GAME).
									m_gameCanvas.pendingAction = GameCore.returnState;
								// help panel
									titleImage = GameAssets.loadImage("/Image/help.png");
									// The panel starts 5 px below the title and ends 7 px above
									// the screen bottom. With a 20 px title it starts at y 30 and
									// is m_scrHeight − 37 high.
									menuPanel.setContent(5, 5 + titleImage.getHeight() + 5, m_scrWidth - 5, m_scrHeight - 12 - (5 + titleImage.getHeight()), GameAssets.font, MENU_TEXTS[0],
											0xffffff, null);
									menuState = HELP_PANEL;
									break;
								case ABOUT_PANEL:
									titleImage = GameAssets.loadImage("/Image/about.png");
									menuPanel.setContent(5, 5 + titleImage.getHeight() + 5, m_scrWidth - 5, m_scrHeight - 12 - (5 + titleImage.getHeight()), GameAssets.font, MENU_TEXTS[1],
											0xffffff, null);
									menuState = ABOUT_PANEL;
									break;
								case 6:
									GameCore.exitConfirm = true;
									break;
							}
						}

						break;
					// The soft keys act only on the exit prompt: left confirms and right
					// dismisses.
					case MKEY_LSK:
						if (GameCore.exitConfirm)
							GameCore.confirmExit();
						break;
					case MKEY_RSK:
						GameCore.exitConfirm = false;
						break;
				}
				break;
			case HISCORE:// when quit high_score
				switch (k)
				{
					case MKEY_LSK:
					case MKEY_RSK:
						hiScoreImage = hiScoreNumImage = titleImage = null;
						menuState = MENU_COVER;
						break;
				}
				break;
			case SETTING:// option screen
				switch (k)
				{
					case MKEY_2:
					case MKEY_UP:
						if (cursor > 0)
							cursor--;
						break;
					case MKEY_8:
					case MKEY_DOWN:
						// Settings has two rows, sound (0) and difficulty (1).
						if (cursor < 1)
							cursor++;
						break;
					case MKEY_FIRE:
					case MKEY_5:
					case MKEY_CENTER:
						switch (cursor)
						{
							case MENU_SOUND:
								// soundOn flips between 0 and 1. Turning it on passes the value to
								// the sound manager, and turning it off stops Audio.
								m_gameCanvas.soundOn ^= 0x01;
								if (m_gameCanvas.soundOn == 1)
									GameCore.soundManager.setSound(m_gameCanvas.soundOn);
								else
									Audio.stop();
								break;
							case MENU_DIFFICULTY:
								// difficulty cycles 0, 1, 2, 0.
								if (m_gameCanvas.difficulty == (DIFFICULTY_LEVEL_NUM - 1))
									m_gameCanvas.difficulty = 0;
								else
									m_gameCanvas.difficulty++;
								break;
						}
						break;
					case MKEY_LSK:
					case MKEY_RSK:
						titleImage = null;
						menuState = MENU_COVER;
						// The main cursor goes back to the settings entry (3), and the options are
						// stored through saveOptions.
						cursor = SETTING;
						m_gameCanvas.saveOptions();
						break;
				}
				break;
			case HELP_PANEL:// when quit help
				switch (k)
				{
					case MKEY_LSK:
					case MKEY_RSK:
						// Leaving help depends on where it was opened from, and pendingAction goes
						// back to -1. For any other pendingAction value the soft keys do nothing.
						if (m_gameCanvas.pendingAction == RETURN_MENU)
						{
							menuState = MENU_COVER;
							m_gameCanvas.pendingAction = -1;
						}
						else if (m_gameCanvas.pendingAction == RETURN_GAME)
						{
							releaseImages();
							GameCore.returnState = RETURN_GAME;
							m_gameCanvas.pendingAction = -1;
						}
						break;
					default:
						menuPanel.onKey(k);
						break;
				}
				break;
			case ABOUT_PANEL:// when quit about
				switch (k)
				{
					case MKEY_LSK:
					case MKEY_RSK:
						menuState = MENU_COVER;
						titleImage = null;
						break;
					default:
						menuPanel.onKey(k);
						break;
				}
				break;
			case GAME_SELECT:// when select play_game
				switch (k)
				{
					case MKEY_2:
					case MKEY_UP:
						if (cursor > 0)
							cursor--;
						break;
					case MKEY_8:
					case MKEY_DOWN:
						if (cursor < GAME_FROMSAVE)
							cursor++;
						break;
					case MKEY_5:
					case MKEY_FIRE:
					case MKEY_CENTER:
						switch (cursor)
						{
							// A new game zeroes both playerState entries before applyProgress, and
							// a saved game copies them from savedState. Both choices free the menu
							// images first and then clear dirty.
							case GAME_FROMBEGIN:
								releaseImages();
								m_gameCanvas.playerState[0] = 0x00;
								m_gameCanvas.playerState[1] = 0x00;
								m_gameCanvas.applyProgress();
								m_gameCanvas.dirty = 0;
								break;
							case GAME_FROMSAVE:
								releaseImages();

								m_gameCanvas.playerState[0] = m_gameCanvas.savedState[0];
								m_gameCanvas.playerState[1] = m_gameCanvas.savedState[1];

								m_gameCanvas.applyProgress();
								m_gameCanvas.dirty = 0;

								break;
						}
						// After either choice the menu returns to the cover state with the cursor
						// on row 0.
						menuState = MENU_COVER;
						cursor = 0;
						break;
					case MKEY_RSK:
					case MKEY_LSK:
						menuState = MENU_COVER;
						cursor = 0;
						break;
				}
				break;
			case INTRO_CLIP:
				switch (k)
				{
					case MKEY_5:
						// Key 5 leaves the intro only after the last clip.
						if (clipID == clipFrameCount.length)
						{
							releaseClips();
							menuState = MENU_COVER;
						}
						break;
				}
		}
	}

	
	/**
	 * Restarts the drawCount step counter and is called when the high-score screen opens.
	 */
	private void resetTimer(int xPos, int yPos, int xAcc, int yAcc)
	{
		drawCount = 0;
	}
	
    /**
     * Number of difficulty levels, so difficulty stays in 0 to 2.
     */
    private final static byte DIFFICULTY_LEVEL_NUM = 3;
}
