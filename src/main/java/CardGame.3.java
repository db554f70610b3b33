import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the game's shared state in static fields and switches between screens, loading each
 * screen's images before setting gameState.
 */
public final class CardGame implements Runnable {

	static boolean gameover = false;

	public static MoS_MIDLet midlet;

	public volatile Thread renderThread = null;

	static boolean writing = false;

	static int codeStep;
	static int leftItemValue;
	static int beat;

	public static byte gameState;
	public static byte mode;
	public static byte modeOption;

	static boolean cheatMode = false;

	public static byte state;
	public static byte menuState;
	public static String message;
	public static String[] menuOptions;
	public static boolean[] messageFlags;
	public static boolean[] flags;
	public static boolean freshStart;
	public static boolean selectionDone;
	public static int level;
	public static short duration;
	public static int[] lengths;
	public static byte[] trackMarks;
	public static long deadline;
	public static boolean finished;
	public static byte[] counters;
	public static boolean[] choices;
	public static byte cursorRow;
	public static byte cursorColumn;
	public static byte cursorPage;
	public static byte homeIndex;
	public static int budget;
	public static int money;
	public static int unitCost;
	public static int fixedCost;
	public static int extraCost;
	public static int dailyCost;
	public static byte[] timeLeft;
	public static byte[] percentages;
	public static int limitA;
	public static int limitB;
	public static byte[] board;
	public static byte firstRowPos;
	public static byte secondRowPos;
	public static byte thirdRowPos;
	public static byte[] floorValues;
	public static int eventBStart;
	public static int bonusB;

	/**
	 * Draws s word-wrapped and centred in a box w wide starting at x, one line per lineHeight, and
	 * stops once the next line would start below h.
	 */
	public final void drawWrappedText(Graphics g, String s, int x, int y, int w, int h) {

		// Null or empty text draws nothing.
		if (s == null || s.compareTo("") == 0) return;

		int start = 0;
		int end1 = 0;
		int charWidth = w - 4;
		int lineCount = 0;
		// Half the box width, so each line's centre anchor (HCENTER) sits in the middle of the
		// box.
		int currentDigit = w/2;
		String line = null;
		// The trailing space lets indexOf(' ') find the end of the last word.
		s = new StringBuffer().append(s).append(" ").toString();
		while (true)  {
			// end2 keeps the previous break point, which is the end of the last text known to fit.
			int end2 = end1;
			int newline = s.indexOf('\n', end1);
			end1 = s.indexOf(' ',  end1+1);
			// A newline before the next space forces a break there.
			if (newline <= end1 && newline >= 0) {
				end1 = newline + 1;
				// If the text up to the newline is too wide and an earlier break exists, wrap at
				// that earlier break first; the newline is handled on the next pass.
				if (MoS_MIDLet.gameScreen.font.stringWidth(s.substring(start, end1)) >= charWidth && start != end2) {
					end1 = end2;
				} else {
					end2 = end1;
				}
			} else if (end1 < 0) {
				end1 = s.length();
			} else if (MoS_MIDLet.gameScreen.font.stringWidth(s.substring(start, end1)) < charWidth) {
				// the line still fits, look for the next space
				continue;
			}
			// Prevent leading spaces
			if (s.charAt(start) == ' ') start++;

			// end2 beyond the text means nothing is left to draw.
			if (end2 >= s.length()) return;
			if (start >= s.length()) return;

			line = s.substring(start, end2);
			line = line.replace('\n', ' ');
			line = line.replace('\t',' ');
			line = line.replace((char)13,' ');

			// Lines whose top would fall below h are dropped, along with everything after them.
			if (lineCount*MoS_MIDLet.gameScreen.lineHeight > h) return;

			g.drawString(line, x+currentDigit, y+(lineCount*MoS_MIDLet.gameScreen.lineHeight), Graphics.HCENTER | Graphics.TOP);

			lineCount++;
			start = end2;
			if (end1 >= s.length())  break;
		}
		return;
	}

	/**
	 * Returns 196 strings for the language. Languages 0 to 2 share one file and 3 and up share
	 * another. If anything fails, the entries not yet filled stay null.
	 */
	public final String[] loadStrings(byte language) {
		MoS_MIDLet.gameScreen.setLoadingProgress(0);
		String[] strings = new String[196];
		try {
			InputStream stream = null;
			if (language <= 2) {
				stream = "".getClass().getResourceAsStream("/StringsEFI.txt");
			} else if (language > 2) {
				stream = "".getClass().getResourceAsStream("/StringsESG.txt");
			}
			if (stream == null) {
				throw new Exception("Input Stream is null in LoadString()");
			}
			byte[] buffer = new byte[6850];
			int length = buffer.length;
			// skip the sections of the languages before the requested one
			if (language <= 2) {
				if (language > 0) {
					stream.read(buffer, 0, 6073);
				}
				if (language > 1) {
					stream.read(buffer, 0, 6151);
				}
			} else if (language > 2) {
				if (language > 2) {
					stream.read(buffer, 0, 6073);
				}
				if (language > 3) {
					stream.read(buffer, 0, 6040);
				}
			}
			// A section is at most 6850 bytes, which fits readUTF's unsigned 16-bit length.
			int read = stream.read(buffer, 0, length);
			// prefix the data with its length so that readUTF can decode it
			byte[] utfData = new byte[read + 2];
			// Big-endian length. For example, 6000 bytes becomes 0x17, 0x70.
			utfData[0] = (byte) (read >>> 8);
			utfData[1] = (byte) read;
			System.arraycopy(buffer, 0, utfData, 2, read);
			System.gc();
			ByteArrayInputStream byteStream = new ByteArrayInputStream(utfData);
			DataInputStream dataStream = new DataInputStream(byteStream);
			String text = dataStream.readUTF();
			byteStream.close();
			dataStream.close();
			stream.close();
			System.gc();
			// The first decoded character is dropped and is not part of any string.
			String content = text.substring(1);
			System.gc();
			MoS_MIDLet.gameScreen.setLoadingProgress(1);
			int lineEnd = content.indexOf("\n", 0);
			// lineEnd - 1 drops the character just before each '\n', which is the CR of a CRLF
			// line end.
			strings[0] = content.substring(0, lineEnd - 1);
			for (int i = 1; i < strings.length; i++) {
				// Raises the loading step each time another sixth of the strings is parsed. For
				// example, step 1 moves to 2 once i passes 32.
				if (i > strings.length * MoS_MIDLet.gameScreen.loadingStep / 6) {
					MoS_MIDLet.gameScreen.setLoadingProgress(++MoS_MIDLet.gameScreen.loadingStep);
				}
				int lineStart = lineEnd + 1;
				lineEnd = content.indexOf("\n", lineStart);
				strings[i] = content.substring(lineStart, lineEnd - 1);
				// '%' in the file marks a line break inside a string.
				strings[i] = strings[i].replace('%', '\n');
				int carriageReturn;
				if ((carriageReturn = strings[i].indexOf(13)) >= 0) {
					StringBuffer sb = new StringBuffer(strings[i]);
					sb.delete(carriageReturn, strings[i].length());
					strings[i] = sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		// The loading flag is cleared even if parsing failed.
		MoS_MIDLet.gameScreen.loading = false;
		return strings;
	}

	public static final void showTitleScreen() {
		if (cheatMode) {
			money = 10000000;
		}
		// Resets both limits each time the title screen is shown.
		limitA = 32768;
		limitB = 23040;
		// Images are released and collected before the next one loads, so that only one set is
		// held in memory. The same pattern repeats in every screen method.
		MoS_MIDLet.gameScreen.tileImage = null;
		MoS_MIDLet.gameScreen.mainImage = null;
		MoS_MIDLet.gameScreen.mainImage = null;
		System.gc();
		Runtime.getRuntime().gc();
		try {
			MoS_MIDLet.gameScreen.mainImage = Image.createImage("/title-screen-MOS.png");
			MoS_MIDLet.gameScreen.mainImageWidth = MoS_MIDLet.gameScreen.mainImage.getWidth();
			MoS_MIDLet.gameScreen.mainImageHeight = MoS_MIDLet.gameScreen.mainImage.getHeight();
		} catch (Exception e) {}
		gameState = 2;
		state = 0;
		if (MoS_MIDLet.gameScreen.musicEnabled) {
			MoS_MIDLet.gameScreen.stopMusic();
			MoS_MIDLet.gameScreen.playMusic("HipHop2.mid");
		}
	}

	public final void showClubScreen() {
		MoS_MIDLet.gameScreen.setLoadingProgress(0);
		MoS_MIDLet.gameScreen.stopMusic();
		GameCanvas.selectedItem = -1;
		MoS_MIDLet.gameScreen.grid = null;
		MoS_MIDLet.gameScreen.tileImage = null;
		MoS_MIDLet.gameScreen.mainImage = null;
		System.gc();
		// Goes straight to state 23 without loading any images, so mainImage stays null.
		if (menuOptions != null && mode == 2 && modeOption == 2) {
			gameState = 23;
			MoS_MIDLet.gameScreen.loading = false;
			return;
		}
		gameState = 3;
		state = 6;
		if (MoS_MIDLet.gameScreen.iconImage == null) {
			try {
				MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
				MoS_MIDLet.gameScreen.iconImage.getWidth();
				MoS_MIDLet.gameScreen.iconImageHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
			} catch (Exception e) {}
		}
		try {
			MoS_MIDLet.gameScreen.mainImage = Image.createImage("/clubBkgd.png");
			MoS_MIDLet.gameScreen.mainImageWidth = MoS_MIDLet.gameScreen.mainImage.getWidth();
			MoS_MIDLet.gameScreen.mainImageHeight = MoS_MIDLet.gameScreen.mainImage.getHeight();
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setLoadingProgress(6);
		MoS_MIDLet.gameScreen.startTime = System.currentTimeMillis();
		if (menuOptions != null) {
			addMessage(null, (byte) -1, (byte) -1);
		}
		MoS_MIDLet.gameScreen.loading = false;
	}

	/**
	 * reset starts a new session and clears the cursor. Without it, the session resumes and the
	 * start time may be adjusted.
	 */
	public final void startDjMode(boolean reset) {
		if (reset) {
			MoS_MIDLet.gameScreen.setLoadingProgress(0);
		}
		MoS_MIDLet.gameScreen.stopMusic();
		MoS_MIDLet.gameScreen.grid = null;
		MoS_MIDLet.gameScreen.mainImage = null;
		MoS_MIDLet.gameScreen.tileImage = null;
		System.gc();
		if (MoS_MIDLet.gameScreen.iconImage == null) {
			try {
				MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
				MoS_MIDLet.gameScreen.iconImage.getWidth();
				MoS_MIDLet.gameScreen.iconImageHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
			} catch (Exception e) {}
		}
		MoS_MIDLet.gameScreen.setLoadingProgress(1);
		selectionDone = false;
		if (reset) {
			cursorPage = 0;
			cursorRow = 0;
			cursorColumn = 0;
		}
		// trackMarks and lengths must hold at least 8 entries.
		for (int i = 0; i < 8; i++) {
			trackMarks[i] = 0;
			lengths[i] = 0;
		}
		state = 0;
		// A higher counters[9] shortens the session. For example, a value of 5 gives 705 - 100 =
		// 605 ms.
		duration = (short) (705 - counters[9] * 20);
		message = MoS_MIDLet.gameScreen.texts[28];
		MoS_MIDLet.gameScreen.setLoadingProgress(2);
		try {
			MoS_MIDLet.gameScreen.mainImage = Image.createImage("/djmode.png");
			MoS_MIDLet.gameScreen.mainImageWidth = MoS_MIDLet.gameScreen.mainImage.getWidth();
			MoS_MIDLet.gameScreen.mainImageHeight = MoS_MIDLet.gameScreen.mainImage.getHeight();
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setLoadingProgress(3);
		try {
			MoS_MIDLet.gameScreen.tileImage = Image.createImage("/records.png");
			MoS_MIDLet.gameScreen.tileImageWidth = MoS_MIDLet.gameScreen.tileImage.getWidth();
			MoS_MIDLet.gameScreen.tileImageHeight = MoS_MIDLet.gameScreen.tileImage.getHeight();
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setLoadingProgress(4);
		if (!reset) {
			if (freshStart) {
				MoS_MIDLet.gameScreen.startTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - MoS_MIDLet.gameScreen.startTime > 50000L) {
				MoS_MIDLet.gameScreen.startTime += 20000L;
				MoS_MIDLet.gameScreen.counter -= 20;
			}
		} else {
			MoS_MIDLet.gameScreen.startTime = System.currentTimeMillis();
		}
		deadline = MoS_MIDLet.gameScreen.startTime + duration;
		gameState = 14;
		MoS_MIDLet.gameScreen.setLoadingProgress(5);
		MoS_MIDLet.gameScreen.setLoadingProgress(6);
		MoS_MIDLet.gameScreen.loading = false;
	}

	public final void showDjScreen() {
		updateStats();
		// Charges one period's costs. For example, dailyCost 10, unitCost 5, fixedCost 20 and
		// extraCost 0 take 60 + 15 + 20 = 95 from budget.
		budget -= 6 * dailyCost + 3 * unitCost + fixedCost + extraCost;
		try {
			// Always reloads the icons, even if they are already loaded.
			MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
			MoS_MIDLet.gameScreen.iconImage.getWidth();
			MoS_MIDLet.gameScreen.iconImageHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
		} catch (Exception e) {}
		try {
			MoS_MIDLet.gameScreen.mainImage = Image.createImage(choices[9] ? "/dj-female.png" : "/dj-male.png");
			MoS_MIDLet.gameScreen.mainImageWidth = MoS_MIDLet.gameScreen.mainImage.getWidth();
			MoS_MIDLet.gameScreen.mainImageHeight = MoS_MIDLet.gameScreen.mainImage.getHeight();
		} catch (Exception e) {}
		gameState = 21;
		state = 0;
		menuState = 0;
		finished = false;
	}

	public final void nextDay() {
		MoS_MIDLet.gameScreen.setLoadingProgress(0);
		MoS_MIDLet.gameScreen.iconImage = null;
		System.gc();
		// Inside the event window [eventBStart, eventBStart + bonusB] with item 9 locked and the
		// row not yet started, the game ends.
		if (level <= eventBStart + bonusB && level >= eventBStart && !isUnlocked((byte) 9) && firstRowPos == 0) {
			gameover = true;
			MoS_MIDLet.gameScreen.setLoadingProgress(3);
			MoS_MIDLet.gameScreen.counter = -1;
			freshStart = false;
			// The five messages are shown only once. Later visits go straight to DJ mode.
			if (!messageFlags[10]) {
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[187]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[188]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[189]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[190]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[191]).toString(), (byte) 14,
						(byte) 14);
				messageFlags[10] = true;
			} else {
				startDjMode(true);
			}
			MoS_MIDLet.gameScreen.setLoadingProgress(6);
			MoS_MIDLet.gameScreen.loading = false;
			return;
		}
		// Same window but with the row already started. The remaining positions are simulated
		// without any display, and then the next level begins.
		if (level <= eventBStart + bonusB && level >= eventBStart && !isUnlocked((byte) 9)) {
			MoS_MIDLet.gameScreen.setLoadingProgress(3);
			// play out the remaining positions of the row
			do {
				MoS_MIDLet.gameScreen.counter = -1;
				// Runs 32 steps per position, with counter going from -1 to 30.
				for (int step = MoS_MIDLet.gameScreen.counter; step <= 30; step++) {
					simulateStep();
				}
				// board holds three rows of 7 (0-6, 7-13, 14-20), and all three positions advance
				// together. Columns whose first cell is 10 and whose other two cells are 10 or 11
				// are skipped.
				do {
					firstRowPos++;
					secondRowPos++;
					thirdRowPos++;
				} while (firstRowPos != 7 && board[firstRowPos] == 10 && (board[secondRowPos] == 10 || board[secondRowPos] == 11)
						&& (board[thirdRowPos] == 10 || board[thirdRowPos] == 11));
			} while (firstRowPos != 7);
			level++;
			firstRowPos = 0;
			secondRowPos = 7;
			thirdRowPos = 14;
			MoS_MIDLet.gameScreen.setLoadingProgress(6);
			finishLevel();
			showClubScreen();
			return;
		}
		MoS_MIDLet.gameScreen.setLoadingProgress(3);
		// firstRowPos + 6 and firstRowPos + 13 are the cells just before the current position in
		// rows two and three. Both firstRowPos - 1 reads are guarded by the zero check through
		// short-circuit evaluation.
		if (board[firstRowPos] != 9 && (firstRowPos == 0 || board[firstRowPos - 1] == 9 || board[firstRowPos + 6] == 9 || board[firstRowPos + 13] == 9) || firstRowPos != 0
				&& board[firstRowPos - 1] == 10 && (board[firstRowPos + 6] == 10 || board[firstRowPos + 6] == 11)
				&& (board[firstRowPos + 13] == 10 || board[firstRowPos + 13] == 11)) {
			MoS_MIDLet.gameScreen.tileImage = null;
			MoS_MIDLet.gameScreen.mainImage = null;
			System.gc();
			// Percentage of time used. For example, timeLeft[0] = 30 out of 120 gives 75. Rows two
			// and three use a total of 45.
			percentages[0] = (byte) ((120 - timeLeft[0]) * 100 / 120);
			percentages[1] = (byte) ((45 - timeLeft[1]) * 100 / 45);
			percentages[2] = (byte) ((45 - timeLeft[2]) * 100 / 45);
			System.gc();
			try {
				MoS_MIDLet.gameScreen.tileImage = Image.createImage("/floor.png");
				MoS_MIDLet.gameScreen.tileImageWidth = MoS_MIDLet.gameScreen.tileImage.getWidth();
				MoS_MIDLet.gameScreen.tileImageHeight = MoS_MIDLet.gameScreen.tileImage.getHeight();
				// floor.png is a strip of 20 equal tiles, and sprites.png is 15 sprites wide.
				MoS_MIDLet.gameScreen.tileWidth = MoS_MIDLet.gameScreen.tileImageWidth / 20;
			} catch (Exception e) {}
			System.gc();
			try {
				MoS_MIDLet.gameScreen.mainImage = Image.createImage("/sprites.png");
				MoS_MIDLet.gameScreen.mainImageWidth = MoS_MIDLet.gameScreen.mainImage.getWidth();
				MoS_MIDLet.gameScreen.mainImageHeight = MoS_MIDLet.gameScreen.mainImage.getHeight();
			} catch (Exception e) {}
			System.gc();
			MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.mainImageWidth / 15;
		}
		MoS_MIDLet.gameScreen.setLoadingProgress(4);
		MoS_MIDLet.gameScreen.counter = -1;
		// homeIndex % 7 is the home position within a row. Reaching it ends the day the same way
		// as the game-over messages.
		if (firstRowPos == homeIndex % 7) {
			freshStart = false;
			if (!messageFlags[10]) {
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[187]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[188]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[189]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[190]).toString(), (byte) -1,
						(byte) -1);
				addMessage(new StringBuffer().append(MoS_MIDLet.gameScreen.texts[192]).append(MoS_MIDLet.gameScreen.texts[191]).toString(), (byte) 14,
						(byte) 14);
				messageFlags[10] = true;
			} else {
				startDjMode(true);
			}
			MoS_MIDLet.gameScreen.loading = false;
			return;
		}
		MoS_MIDLet.gameScreen.viewColumns = 14;
		// For example, a screen height of 208 gives 16 - 10 = 6 rows.
		MoS_MIDLet.gameScreen.viewRows = (byte) (16 - MoS_MIDLet.gameScreen.screenHeight / 20);
		MoS_MIDLet.gameScreen.setLoadingProgress(5);
		gameState = 22;
		MoS_MIDLet.gameScreen.gridActive = true;
		MoS_MIDLet.gameScreen.cursorX = 0;
		MoS_MIDLet.gameScreen.cursorY = 0;
		MoS_MIDLet.gameScreen.grid = new byte[MoS_MIDLet.gameScreen.gridColumns * MoS_MIDLet.gameScreen.gridRows];
		for (int i = 0; i < MoS_MIDLet.gameScreen.gridColumns * MoS_MIDLet.gameScreen.gridRows; i++) {
			MoS_MIDLet.gameScreen.grid[i] = 0;
		}
		MoS_MIDLet.gameScreen.setLoadingProgress(6);
		MoS_MIDLet.gameScreen.startTime = System.currentTimeMillis();
		MoS_MIDLet.gameScreen.loading = false;
	}

	public final void showFloorScreen() {
		MoS_MIDLet.gameScreen.setLoadingProgress(0);
		MoS_MIDLet.gameScreen.tileImage = null;
		MoS_MIDLet.gameScreen.mainImage = null;
		System.gc();
		MoS_MIDLet.gameScreen.setLoadingProgress(1);
		try {
			MoS_MIDLet.gameScreen.tileImage = Image.createImage("/floor.png");
			MoS_MIDLet.gameScreen.tileImageWidth = MoS_MIDLet.gameScreen.tileImage.getWidth();
			MoS_MIDLet.gameScreen.tileImageHeight = MoS_MIDLet.gameScreen.tileImage.getHeight();
			MoS_MIDLet.gameScreen.tileWidth = MoS_MIDLet.gameScreen.tileImageWidth / 20;
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setLoadingProgress(4);
		MoS_MIDLet.gameScreen.viewColumns = 14;
		MoS_MIDLet.gameScreen.viewRows = (byte) (16 - MoS_MIDLet.gameScreen.screenHeight / 20);
		MoS_MIDLet.gameScreen.setLoadingProgress(5);
		// Fixed starting values: entry 0 is 4, entry 3 is 1, and the others are 0.
		floorValues = new byte[4];
		floorValues[0] = 4;
		floorValues[3] = 1;
		state = 0;
		finished = false;
		gameState = 4;
		MoS_MIDLet.gameScreen.setLoadingProgress(6);
		MoS_MIDLet.gameScreen.loading = false;
	}
}
