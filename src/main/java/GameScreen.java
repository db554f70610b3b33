/*
 * Draws every screen of a MIDP game on one full-screen canvas and also runs its MIDI music. paint
 * shows a loading bar while setProgress has switched it on. Otherwise it clears to white, derives
 * the font and bar sizes on its first normal call, and picks the screen from CardGame.state,
 * drawing it inline or through drawBoard, drawWorldCells, drawSetupMenu and drawStats. Most
 * screens call drawHeader, which draws the shared bars and soft-key labels through the graphics
 * field that paint and the helpers set for the length of one paint. Drawing also changes state:
 * drawBoard advances the cellTimers ring and switches the district music through stopMusic and
 * playMusic, and state 14 clears CardGame.flashColor after showing it. hideNotify and showNotify
 * stop and restart that music around the canvas being hidden and shown.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The layout fields below are pixels. The screen size and centre come from the constructor; the
 * bar sizes come from the font on the first normal paint. Until that paint runs, rowHeight,
 * boardTop, footerHeight and menuTop are 0, but paint fills them before any state is drawn.
 */
public final class GameScreen extends Canvas {
    /**
     * Stores the step as a byte and switches paint into progress mode. It then repaints the whole
     * screen and calls serviceRepaints, so the bar is on screen before this returns, and a loading
     * loop that calls it between steps shows every step. paint draws one square per step, and the
     * 74-pixel outline holds six squares on a 12-pixel pitch, so steps above 6 draw past the
     * outline.
     */
    public final void setProgress(final int step) {
        progress = (byte) step;
        showingProgress = true;
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    /**
     * Sheet of 20-by-20 tiles. Code c is cut from column c % tilesPerRow and row c / tilesPerRow
     * by offsetting the whole image and clipping to one cell. Its first cell is also drawn as the
     * ground under every non-zero map cell, and in state 14 its 33-pixel-wide frames are drawn as
     * faces.
     */
    Image tileImage;
    /**
     * Strip of 12-pixel-wide icons. One is picked by drawing the image shifted left by the icon's
     * x and clipping to 12 pixels; drawHeader takes arrows from x 132 and 192, the info icon from
     * x 48 and the page icon from selectedIndex times 12.
     */
    Image iconImage;
    /**
     * Drawn whole as a centred backdrop on the menu screens and at the left of the content in
     * states 20 and 24. drawBoard cuts it into 15-by-20 cells for the figures, where cell n sits
     * at column n % spriteColumns and row n / spriteColumns.
     */
    Image spriteImage;
    int tileImageWidth;
    /**
     * Height of the face frames in state 14; they stand on the bottom bar, with their top at
     * screenHeight - rowHeight - faceHeight.
     */
    int faceHeight;
    int tilesPerRow;
    int spriteWidth;
    int spriteColumns;
    int spriteHeight;
    /**
     * Clip height for one icon taken from iconImage; the state 14 meters clip two pixels less than
     * this.
     */
    int iconHeight;
    int screenWidth;
    int screenHeight;
    /**
     * Half the screen height and width, set in the constructor by shifting. centerX is also the
     * width given to the right-half panels, so on an odd width such as 241 the panel runs from 120
     * to 240 and the last pixel column is not covered.
     */
    int centerY;
    int centerX;
    /**
     * Height of each of the three bars, two at the top and one at the bottom. It is set on the
     * first normal paint to the font height plus 2 when the font is taller than 10 pixels, and to
     * 12 otherwise; halfRow is half of it and centres text in a bar.
     */
    int rowHeight;
    int halfRow;
    /**
     * Top of the content area, two bars down. The content is screenHeight - footerHeight tall,
     * footerHeight being the three bars together. Example: a 13-pixel font gives rowHeight 15,
     * boardTop 30 and footerHeight 45.
     */
    int boardTop;
    int footerHeight;
    /**
     * y of the first menu line, placed so the text is centred in the first content row. Highlight
     * bars start at row - halfRow + fontHalfHeight, which brings them back to the row's top. With
     * a 13-pixel font, menuTop is 30 + 7 - 6 = 31, and the first bar starts at 31 - 7 + 6 = 30.
     */
    int menuTop;
    public Font font;
    public byte fontHeight;
    public byte fontHalfHeight;
    // line pitch of drawWrappedText, the same as the screen's other multi-line text
    public byte lineHeight;
    /**
     * Optional line drawn over the progress bar. It is anchored at its bottom centre on centerY,
     * so it ends just above the bar, which starts at centerY + 2.
     */
    public String loadingText;
    /**
     * Name last passed to playMusic, recorded whether or not music is enabled. stopMusic clears
     * it, and showNotify replays lastSound only while it is non-null.
     */
    private String playingSound = null;
    /**
     * Static, so one player is shared by every instance. playMusic stops the previous player
     * before creating the next, and stopMusic closes it and sets it back to null.
     */
    static Player musicPlayer;
    /**
     * Track number last chosen by drawBoard. Starting at -1 makes the first board paint start a
     * track, unless the district in view has track 99.
     */
    static int currentTrack = -1;
    /**
     * Track number for the district now in view. 99 means silence; other values are mapped to a
     * file name by getTrackFile.
     */
    static int pendingTrack;
    /**
     * File that showNotify replays when the canvas is shown again; playMusic sets it only while
     * musicEnabled is true.
     */
    String lastSound;
    byte cheatStep;
    /**
     * Number of squares the progress bar shows; setProgress stores it as a byte.
     */
    public byte progress;
    public boolean showingProgress;
    /**
     * While running, this is the clock time at which the current countdown started. While paused
     * it holds the elapsed milliseconds instead (see togglePause). States 14 and 22 show the
     * seconds left from it.
     */
    public long startMillis;
    public boolean paused;
    /**
     * Converts startMillis between its two meanings with the same subtraction, so calls must
     * alternate with the paused flag. Example: started at 1000 and paused at 5000, it stores 4000
     * elapsed. Resumed at 9000, it stores 9000 - 4000 = 5000, and the countdown again reads 4000
     * ms elapsed.
     */
    public void togglePause() {
        startMillis = System.currentTimeMillis() - startMillis;
        paused = !paused;
    }

    public boolean nextStateGiven;
    public boolean modeGiven;
    /**
     * Cells across the screen, one more than fit whole, so a partial cell at the right edge is
     * drawn too. It is also the row length of the cellTimers ring.
     */
    public byte columns;
    /**
     * Row count of the cellTimers ring; the constructor shows how it is sized.
     */
    public byte rows;
    /**
     * Map cell shown in the top-left screen cell. Map cells are addressed as row * 40 + column,
     * and the board draws only map rows 0 to 12 and columns 0 to 39.
     */
    public byte scrollColumn;
    public byte scrollRow;
    /**
     * True from hideNotify until showNotify.
     */
    public boolean hidden;
    // milliseconds per frame of CardGame.run; at most 13 frames a second keeps the byte cell timers
    // below 128
    public int frameInterval = 100;
    /**
     * keyPressed only stores the newest code here, so a second press before this is read replaces
     * the first.
     */
    public int lastKey;
    /**
     * Frame counter read by drawBoard. Its parity alternates the two-sprite animations, and some
     * effects only start or show while it is 14 or less.
     */
    public int frame;

    /**
     * Blink flag. The editor cursor and the piece highlights are drawn only while it is true, and
     * in drawBoard it picks sprite 28 or 29 for the tile 18 figures.
     */
    public boolean showCursor;
    /**
     * Base length in frames of the random cell animations. A two-variant timer is 0 or 100, plus
     * timerBase, plus a value below timerBase, so timerBase must stay at 14 or less to fit a byte
     * (100 + 14 + 13 = 127). It also divides the spawn chances: 0 throws, and the catch in
     * drawBoard then ends the frame unfinished.
     */
    public byte timerBase;
    /**
     * Counts normal paints and wraps at the byte range; progress paints are not counted.
     */
    public byte paintCount;
    public long lastTick;
    /**
     * Graphics of the paint in progress. paint and each helper set it so that drawHeader can draw
     * without a parameter, and a paint that completes sets it back to null, so drawHeader works
     * only inside a paint.
     */
    public Graphics graphics;
    /**
     * Per-screen-cell animation timers, laid out as a ring of rows by columns. 0 means idle.
     * Values above 100 play one sprite variant and count down to 100, where they are reset to 0;
     * values from 1 to 99 play the other variant and count down to 0. The array must hold at least
     * rows * columns entries.
     */
    public byte[] cellTimers;
    /**
     * Ring offsets added to screen positions, modulo columns and rows, before indexing cellTimers.
     * Changing them moves every timer to a different screen slot without copying the array.
     */
    public byte offsetX;
    public byte offsetY;
    public MoS_MIDLet midlet;
    /**
     * Text table indexed by number. Several entries hold a title line, a newline and a body, and
     * the drawing code splits them at the first newline (character 10).
     */
    public String[] texts;


    /**
     * Platform callback run when the canvas leaves the screen. It marks music busy and the canvas
     * hidden. Unless the game is already paused, it queues texts[70] through logic.addMessage in
     * every state except 0, 1, 6, 11 and 27. Any exception is discarded so the callback always
     * returns.
     */
    public final void hideNotify() {
        try {
            CardGame.musicBusy = true;
            System.out.println("playSound HN = " + playingSound);
            hidden = true;
            if (!paused && CardGame.state != 0 && CardGame.state != 1 && CardGame.state != 6
                    && CardGame.state != 11 && CardGame.state != 27) {
                MoS_MIDLet.logic.addMessage(texts[70], (byte) -1, (byte) -1);
            }
        } catch (final Exception exception) {
        }

    }

    /**
     * Platform callback run when the canvas returns. If a sound was recorded before it was hidden,
     * the player is stopped and lastSound is started again from the beginning. Each stopMusic call
     * sleeps 200 ms, so hidden is cleared only after up to about 400 ms.
     */
    public final void showNotify() {
        CardGame.musicBusy = false;
        System.out.println("playSound SN = " + playingSound);
        if (playingSound != null) {
            stopMusic();
            playMusic(lastSound);
        }
        hidden = false;
    }

    /**
     * Sets up the size-derived layout and a clock-seeded Random. The font metrics and bar sizes
     * wait for the first normal paint, because they need a Graphics font.
     */
    public GameScreen(final MoS_MIDLet midlet) {
        // Full-screen mode is set before getWidth and getHeight, so the sizes read below cover the
        // whole display rather than the area left by a title bar.
        setFullScreenMode(true);
        showingProgress = false;
        this.midlet = midlet;
        // The game state starts at 6. paint has no case for 6, so it draws only the white
        // background until the state changes.
        CardGame.state = 6;
        startMillis = 0;
        paintCount = 0;
        lastKey = 123456789;
        random = new Random(System.currentTimeMillis());
        font = null;
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
        // Example: a 240-pixel-wide screen gives 240 / 20 + 1 = 13 columns.
        columns = (byte) (screenWidth / 20 + 1);
        // footerHeight is still 0 here, because paint sets it later, so this counts the whole
        // height: a 320-pixel screen gives 320 / 20 + 2 = 18 ring rows. drawBoard loops over only
        // (screenHeight - footerHeight) / 20 + 1 screen rows, which is fewer.
        rows = (byte) ((screenHeight - footerHeight) / 20 + 2);
    }

    /**
     * When false, playMusic creates no player but still records the name in playingSound.
     */
    public boolean musicEnabled;

    /**
     * Draws one frame. While showingProgress is set it draws the progress screen; otherwise it
     * draws a white background, derives the font metrics once, and draws the screen for
     * CardGame.state. Each state case draws from scratch from the static CardGame fields, and any
     * exception ends the frame silently.
     */
    public final void paint(final Graphics g) {
        try {
            // Progress mode returns before the font is derived, so it may draw with a null font;
            // MIDP's setFont(null) selects the default font.
            if (showingProgress) {
                g.setColor(CardGame.themeColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // 16777215 is 0xFFFFFF, white. The squares below use 0x00FF00, 0xFFFF00 and
                // 0xFF0000, which are green, yellow and red.
                g.setColor(16777215);
                g.setFont(font);

                if (loadingText != null) {
                    // Anchor 33 is BOTTOM | HCENTER, so the text ends on centerY, two pixels above
                    // the bar outline.
                    g.drawString(loadingText, centerX, centerY, 33);
                }

                g.drawRect(screenWidth / 3, centerY + 2, 74, 14);

                // Squares 0 and 1 are green, 2 and 3 yellow, and the rest red. Example: progress 3
                // draws squares at screenWidth / 3 + 2, + 14 and + 26.
                for (int segment = 0; segment < progress; segment++) {
                    if (segment < 2) {
                        g.setColor(65280);
                    } else if (segment < 4) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16711680);
                    }

                    g.fillRect(screenWidth / 3 + 2 + segment * 12, centerY + 4, 10, 10);
                    g.setColor(16777215);
                    g.drawRect(screenWidth / 3 + 2 + segment * 12, centerY + 4, 10, 10);
                }

                // Returning here leaves paintCount and graphics untouched, so progress frames are
                // not counted as paints.
                return;
            }

            paintCount++;
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // Derived once, from the face of the Graphics' current font with style 0
            // (Font.STYLE_PLAIN) and size 8 (Font.SIZE_SMALL). All the bar sizes below follow from
            // its height, and the null test stays false afterwards.
            if (font == null) {
                font = g.getFont();
                font = Font.getFont(font.getFace(), 0, 8);
                fontHeight = (byte) font.getHeight();
                lineHeight = fontHeight;
                fontHalfHeight = (byte) (fontHeight >> 1);
                // Example: a 9-pixel font gives rowHeight 12, halfRow 6, boardTop 24, footerHeight
                // 36 and menuTop 24 + 6 - 4 = 26. A 13-pixel font gives 15, 7, 30, 45 and 31.
                rowHeight = fontHeight > 10 ? fontHeight + 2 : 12;
                halfRow = rowHeight >> 1;
                boardTop = rowHeight << 1;
                footerHeight = rowHeight + boardTop;
                menuTop = boardTop + halfRow - fontHalfHeight;
            }

            g.setFont(font);
            // Stored so drawHeader and the helpers can draw with it; it is cleared again at the
            // end of the paint.
            graphics = g;

            System.out.println("MoS_MIDLet.midlet.mosrun.MODE = " + CardGame.state);

            switch (CardGame.state) {
            // States 0, 1 and 11 show only the backdrop image, centred and clipped to its own
            // size.
            case 0:
            case 1:
            case 11:
                g.setClip(centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), spriteWidth, spriteHeight);
                g.drawImage(spriteImage, centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), 20);
                break;

            // States 2 and 8 share one menu. State 2 shows entries texts[0] to texts[3], the right
            // label texts[195] and the version; state 8 shows texts[4] to texts[7] and the right
            // label texts[26].
            case 2:
            case 8: {
                g.setClip(centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), spriteWidth, spriteHeight);
                g.drawImage(spriteImage, centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), 20);
                // Soft-key line: half a bar above the bottom, minus half the font height, so with
                // anchor 20 (TOP | LEFT) the text is centred in the bottom strip of rowHeight
                // pixels.
                int row = screenHeight - halfRow - fontHalfHeight;
                graphics.setColor(255, 255, 255);
                graphics.drawString(texts[27], 0, row, 20);

                int rightX;

                if (CardGame.state == 2) {
                    rightX = screenWidth - font.stringWidth(texts[195]);
                    graphics.drawString(texts[195], rightX, row, 20);
                } else {
                    rightX = screenWidth - font.stringWidth(texts[26]);
                    graphics.drawString(texts[26], rightX, row, 20);
                }

                // getAppProperty reads the MIDlet-Version attribute from the application
                // descriptor or manifest.
                String version = "v" + midlet.getAppProperty("MIDlet-Version");

                if (CardGame.state == 2) {
                    graphics.drawString(version, centerX, row, 17);
                }

                // The menu block is four font lines tall and ends right above the soft-key line.
                // It is filled black, and then the line at index phase gets a 0x005A00 bar behind
                // its text.
                row -= fontHeight << 2;
                g.setColor(0);
                g.fillRect(0, row, screenWidth, fontHeight << 2);

                for (int item = 0; item < 4; item++) {
                    if (CardGame.phase == item) {
                        g.setColor(23040);
                        g.fillRect(0, row, screenWidth, fontHeight);
                    }

                    g.setColor(16777215);
                    g.drawString(texts[item + (CardGame.state == 2 ? 0 : 4)], centerX, row, 17);
                    row += fontHeight;
                }
                break;
            }

            // The header returns the left edge of the week box. The 72-pixel icon strip is placed
            // 74 pixels left of that edge, and a further 10-pixel piece, cut from x 206 of the
            // same image, just left of the strip.
            case 3: {
                int iconX = drawHeader(texts[19 + CardGame.phase], true, true, true, false, -1, false, false);
                iconX -= 74;
                g.setClip(iconX, halfRow - 5, 72, iconHeight);
                g.drawImage(iconImage, iconX, halfRow - 5, 20);
                g.setClip(iconX - 10, halfRow - 5, 10, iconHeight);
                g.drawImage(iconImage, iconX - 10 - 206, halfRow - 5, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Red frame over the icon for the current page. Example: phase 2 frames iconX +
                // 24; any phase of 6 or more frames iconX - 12, over the 10-pixel piece.
                int markX = iconX + (CardGame.phase < 6 ? CardGame.phase : -1) * 12;
                graphics.setColor(255, 0, 0);
                graphics.drawRect(markX, halfRow - 6, 12, 11);
                g.setColor(255, 255, 255);
                String description = texts[19 + CardGame.phase];
                // The body starts at the first newline, so the newline itself is the first
                // character passed on; it is drawn in the content area under the bars.
                MoS_MIDLet.logic.drawWrappedText(g, description.substring(description.indexOf(10)), 0, boardTop, screenWidth,
                        screenHeight - footerHeight);
                break;
            }

            // State 4 is the editor view: static map, cursor and piece preview.
            case 4:
                drawWorldCells(g);
                break;

            // Same layout as states 2 and 8, with three entries texts[16] to texts[18]. The
            // selected entry is drawn even when it would otherwise be hidden, because the hiding
            // test is only in the unselected branch.
            case 7: {
                g.setClip(centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), spriteWidth, spriteHeight);
                g.drawImage(spriteImage, centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), 20);
                int row = screenHeight - halfRow - fontHalfHeight;
                graphics.setColor(255, 255, 255);
                graphics.drawString(texts[27], 0, row, 20);
                int rightX = screenWidth - font.stringWidth(texts[26]);
                graphics.drawString(texts[26], rightX, row, 20);
                row -= fontHeight << 2;
                g.setColor(0);
                g.fillRect(0, row, screenWidth, fontHeight << 2);

                for (int item = 0; item < 3; item++) {
                    if (CardGame.phase == item) {
                        g.setColor(23040);
                        g.fillRect(0, row, screenWidth, fontHeight);
                        g.setColor(16777215);
                    } else {
                        // unavailable entries are skipped without taking a line
                        if (!CardGame.bonusUnlocked && item == 2 || (RecordStore.listRecordStores() == null
                                || RecordStore.listRecordStores().length == 1) && item == 1) {
                            // Entry 2 needs CardGame.bonusUnlocked. Entry 1 needs at least two
                            // record stores; RecordStore.listRecordStores returns null when the
                            // suite has none.
                            continue;
                        }

                        g.setColor(255, 255, 255);
                    }

                    g.drawString(texts[item + 16], centerX, row, 17);
                    row += fontHeight;
                }
                break;
            }

            // State 9 puts an unselectable heading, texts[12], on the first line and two choices,
            // texts[13] and texts[14], on the next two. The black block is four lines tall, so its
            // last line stays empty.
            case 9: {
                g.setClip(centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), spriteWidth, spriteHeight);
                g.drawImage(spriteImage, centerX - (spriteWidth >> 1), centerY - (spriteHeight >> 1), 20);
                int row = screenHeight - halfRow - fontHalfHeight;
                graphics.setColor(255, 255, 255);
                graphics.drawString(texts[27], 0, row, 20);
                int rightX = screenWidth - font.stringWidth(texts[26]);
                graphics.drawString(texts[26], rightX, row, 20);
                row -= fontHeight << 2;
                g.setColor(0);
                g.fillRect(0, row, screenWidth, fontHeight << 2);
                g.setColor(255, 255, 255);
                g.drawString(texts[12], centerX, row, 17);
                row += fontHeight;

                for (int item = 0; item < 2; item++) {
                    if (CardGame.phase == item) {
                        g.setColor(23040);
                        g.fillRect(0, row, screenWidth, fontHeight);
                    }

                    g.setColor(16777215);
                    g.drawString(texts[item + 13], centerX, row, 17);
                    row += fontHeight;
                }
                break;
            }

            // States 10, 12 and 23 fill the screen with the theme shade, draw the bars without a
            // title, and show the first queued message in the content area.
            case 10:
            case 12:
            case 23:
                g.setColor(CardGame.themeShade);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawHeader(null, false, false, false, true, -1, false, false);
                g.setColor(255, 255, 255);
                MoS_MIDLet.logic.drawWrappedText(g, CardGame.queuedMessages[0], 0, boardTop, screenWidth, screenHeight - footerHeight);
                break;

            case 14: {
                // State 14 header: CardGame.message as the title, icon 5 marked and the guest
                // total shown, with no arrows and no backdrop.
                drawHeader(CardGame.message, false, false, true, true, 5, true, false);
                g.setColor(255, 255, 255);
                // Faces are 33 pixels wide, cut from tileImage frames at x 0, 33, 66 and 99. With
                // leftSide set, the right face shows frame 0 and the left face shows frame 1, or
                // frame 2 or 3 while flashColor is non-zero, depending on finished; otherwise the
                // two sides swap.
                final int faceY = screenHeight - rowHeight - faceHeight;

                if (CardGame.leftSide) {
                    g.setClip(centerX, faceY, 33, faceHeight);
                    g.drawImage(tileImage, centerX, faceY, 20);

                    if (CardGame.flashColor == 0) {
                        g.setClip(centerX - 33, faceY, 33, faceHeight);
                        g.drawImage(tileImage, centerX - 66, faceY, 20);
                    } else {
                        g.setClip(centerX - 33, faceY, 33, faceHeight);
                        g.drawImage(tileImage, centerX - (CardGame.finished ? 99 : 132), faceY, 20);
                    }
                } else {
                    g.setClip(centerX - 33, faceY, 33, faceHeight);
                    g.drawImage(tileImage, centerX - 33, faceY, 20);

                    if (CardGame.flashColor == 0) {
                        g.setClip(centerX, faceY, 33, faceHeight);
                        g.drawImage(tileImage, centerX - 33, faceY, 20);
                    } else {
                        g.setClip(centerX, faceY, 33, faceHeight);
                        g.drawImage(tileImage, centerX - (CardGame.finished ? 66 : 99), faceY, 20);
                    }
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                // Two 22-pixel black columns at the sides of the content area hold the meters.
                g.fillRect(0, boardTop, 22, screenHeight - footerHeight);
                g.fillRect(screenWidth - 22, boardTop, screenWidth, screenHeight - footerHeight);
                // Meter steps are 9 pixels apart, going up from baseY, and each is a 12-pixel
                // icon. The first three steps use the icon at x 120, the next three x 108, and the
                // rest x 96. Example: leftMeter 5 draws steps at baseY, -9 and -18 with 120, and
                // at -27 and -36 with 108, leaving leftY at 45.
                int iconOffset = 120;
                final int baseY = screenHeight - rowHeight - 9;
                final int leftHeight = CardGame.leftMeter * 9;
                int leftY;

                for (leftY = 0; leftY < leftHeight; leftY += 9) {
                    g.setClip(4, baseY - leftY, 12, iconHeight - 2);
                    g.drawImage(iconImage, -iconOffset + 4, baseY - leftY - 1, 20);

                    if (leftY == 18 || leftY == 45) {
                        iconOffset -= 12;
                    }
                }

                g.setClip(0, 0, screenWidth, screenHeight);

                // Streak colour: white below 8, yellow from 8 to 11, red from 12.
                if (CardGame.leftStreak < 8) {
                    g.setColor(255, 255, 255);
                } else if (CardGame.leftStreak < 12) {
                    g.setColor(255, 255, 0);
                } else {
                    g.setColor(255, 0, 0);
                }

                // The count sits right above the top step. Example: with leftMeter 5 its top is
                // baseY - 36 - fontHeight, so it ends where the fifth step starts. From 9 steps on
                // it is not drawn.
                if (CardGame.leftMeter < 9) {
                    g.drawString(CardGame.leftStreak + "", 9, baseY - leftY + 9 - fontHeight, 17);
                }

                g.setColor(0, 0, 0);
                // The right meter mirrors the left one at screenWidth - 18, with the same icon
                // offsets and colours.
                int rightOffset = 120;
                final int rightHeight = CardGame.rightMeter * 9;
                int rightY;

                for (rightY = 0; rightY < rightHeight; rightY += 9) {
                    g.setClip(screenWidth - 18, baseY - rightY, 12, iconHeight - 2);
                    g.drawImage(iconImage, screenWidth - 18 - rightOffset, baseY - rightY - 1, 20);

                    if (rightY == 18 || rightY == 45) {
                        rightOffset -= 12;
                    }
                }

                g.setClip(0, 0, screenWidth, screenHeight);

                if (CardGame.rightStreak < 8) {
                    g.setColor(255, 255, 255);
                } else if (CardGame.rightStreak < 12) {
                    g.setColor(255, 255, 0);
                } else {
                    g.setColor(255, 0, 0);
                }

                if (CardGame.rightMeter < 9) {
                    g.drawString(CardGame.rightStreak + "", screenWidth - 12, baseY - rightY + 9 - fontHeight, 17);
                }

                // Seconds left of a 60-second round, in whole seconds by integer division.
                // Example: 12.5 s after startMillis it shows 60 - 12 = 48.
                g.setColor(255, 0, 0);
                g.drawString((60L - (System.currentTimeMillis() - startMillis) / 1000L) + "", screenWidth - 32,
                        baseY - fontHeight, 17);
                g.setColor(0, 0, 0);
                // Four beat slots, 14 pixels apart, starting 27 pixels left of centre. Slot 0 is
                // filled with flashColor and framed in green. flashColor is reset to 0 right
                // after, so a flash lasts one paint, and the faces above must read it before this
                // point.
                int slotX = centerX - 27;

                for (int slot = 0; slot < 4; slot++) {
                    if (0 == slot) {
                        g.setColor(CardGame.flashColor);
                        g.fillRect(slotX, footerHeight, 12, iconHeight);
                        g.setColor(0, 255, 0);
                        g.drawRect(slotX, footerHeight, 12, 10);
                        g.setColor(0, 0, 0);
                        CardGame.flashColor = 0;
                    } else {
                        g.fillRect(slotX, footerHeight, 12, 10);
                    }

                    // A non-zero beat shows its icon, cut at the offset given by the matching
                    // beatIconOffsets entry.
                    if (CardGame.beats[slot] != 0) {
                        g.setClip(slotX, footerHeight, 12, iconHeight);
                        g.drawImage(iconImage, slotX - CardGame.beatIconOffsets[slot], footerHeight, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }

                    slotX += 14;
                }
                break;
            }

            case 15: {
                // Arrows for the price of the selected item: left while the price is not 0; right
                // while it is below 120 for item 0 and below 45 for the others.
                final boolean canLeft = CardGame.prices[CardGame.phase] != 0;
                boolean canRight = CardGame.prices[CardGame.phase] < 120;

                if (CardGame.phase != 0) {
                    canRight = CardGame.prices[CardGame.phase] < 45;
                }

                drawHeader(texts[19], canLeft, canRight, true, true, 0, false, true);
                drawStats(g);
                break;
            }

            case 16: {
                boolean canLeft;
                boolean canRight;

                // Only items 0 and 1 are staff counts; their arrows show within 1 to 9, and other
                // rows get no arrows.
                if (CardGame.phase != 0 && CardGame.phase != 1) {
                    canLeft = false;
                    canRight = false;
                } else {
                    canLeft = CardGame.staff[CardGame.phase] > 1;
                    canRight = CardGame.staff[CardGame.phase] < 9;
                }

                drawHeader(texts[20], canLeft, canRight, true, true, 1, false, true);
                // The message goes to drawWrappedText with centerX as both x and width, which is
                // the right half of the content area; drawHeader has already shaded that half.
                MoS_MIDLet.logic.drawWrappedText(g, CardGame.message, centerX, boardTop, centerX, screenHeight - footerHeight);
                g.setColor(0, 0, 0);
                int row = menuTop;
                // Four rows while fewer than three areas exist, three otherwise.
                final int rowCount = CardGame.areaCount < 3 ? 4 : 3;

                for (int row2 = 0; row2 < rowCount; row2++) {
                    if (CardGame.phase == row2) {
                        g.setColor(CardGame.themeShade);
                        g.fillRect(0, row - halfRow + fontHalfHeight, centerX, rowHeight);
                        g.setColor(255, 255, 255);
                    } else {
                        g.setColor(200, 200, 200);
                    }

                    // Each row shows the title line of texts[71 + row], and rows 0 and 1 add the
                    // current staff count. The title stops before the first newline, so each of
                    // these entries needs one.
                    g.drawString(texts[row2 + 71].substring(0, texts[row2 + 71].indexOf(10))
                            + (row2 < 2 ? " " + CardGame.staff[row2] : ""), 0, row, 20);
                    row += rowHeight;
                }
                break;
            }

            case 17: {
                // The title is texts[32 + count]. The three costs are copied into a local array so
                // the phase can index them.
                drawHeader(texts[CardGame.count + 32], false, false, true, true, 2, false, true);
                final int[] values = { CardGame.promoCost0, CardGame.promoCost1, CardGame.promoCost2 };

                // Items 0 to 2 show a cost divided by 10. Any other item shows its title text
                // without the last character instead.
                if (CardGame.phase < 3) {
                    MoS_MIDLet.logic.drawWrappedText(g,
                            texts[76] + texts[CardGame.phase + 104] + texts[31] + values[CardGame.phase] / 10, centerX,
                            boardTop, centerX, screenHeight - footerHeight);
                } else {
                    MoS_MIDLet.logic.drawWrappedText(g, texts[76] + texts[CardGame.phase + 104]
                            + texts[32 + CardGame.count].substring(0, texts[32 + CardGame.count].length() - 1), centerX,
                            boardTop, centerX, screenHeight - footerHeight);
                }

                int row = menuTop;

                for (int row3 = 0; row3 < 4; row3++) {
                    if (CardGame.phase == row3) {
                        g.setColor(CardGame.themeShade);
                        g.fillRect(0, row - halfRow + fontHalfHeight, centerX, rowHeight);
                        g.setColor(255, 255, 255);
                    } else {
                        g.setColor(200, 200, 200);
                    }

                    g.drawString(texts[row3 + 100], 0, row, 20);
                    row += rowHeight;
                }
                break;
            }

            case 18: {
                // Four rows, texts[134] to texts[137]. The selected one's description, texts[138 +
                // phase], is followed by its price from eventPrices divided by 10.
                drawHeader(texts[22], true, true, true, true, 3, false, true);

                int row = menuTop;

                for (int row4 = 0; row4 < 4; row4++) {
                    if (CardGame.phase == row4) {
                        g.setColor(CardGame.themeShade);
                        g.fillRect(0, row - halfRow + fontHalfHeight, centerX, rowHeight);
                        g.setColor(255, 255, 255);
                    } else {
                        g.setColor(200, 200, 200);
                    }

                    g.drawString(texts[row4 + 134], 0, row, 20);
                    row += rowHeight;
                }

                g.setColor(255, 255, 255);
                MoS_MIDLet.logic.drawWrappedText(g, texts[CardGame.phase + 138] + texts[31]
                        + CardGame.eventPrices[CardGame.phase] / 10, centerX, boardTop, centerX, screenHeight - footerHeight);
                break;
            }

            case 19: {
                // Header without a title, with icon 4. The shade panel is half the screen tall and
                // starts one font line below boardTop, while the text starts at boardTop and may
                // run down to the bottom bar.
                drawHeader(null, false, false, true, true, 4, false, false);
                g.setColor(CardGame.themeShade);
                g.fillRect(0, boardTop + fontHeight, screenWidth, screenHeight >> 1);
                g.setColor(200, 200, 200);

                String reportText;

                // On week 0 only the first report line is shown. Otherwise the entry for the
                // selected row follows it.
                if (CardGame.week != 0) {
                    reportText = texts[76] + texts[MoS_MIDLet.logic.reportLines[0]] + texts[76]
                            + texts[MoS_MIDLet.logic.reportLines[CardGame.phase + 1]];
                } else {
                    reportText = texts[76] + texts[MoS_MIDLet.logic.reportLines[0]];
                }

                MoS_MIDLet.logic.drawWrappedText(g, reportText, 0, boardTop, screenWidth, screenHeight - rowHeight);
                break;
            }

            case 20: {
                if (CardGame.phase != 10) {
                    g.drawImage(spriteImage, 0, boardTop, 20);
                }

                // The title combines texts[count % 7 + 32] with texts[62] and the number count / 7
                // + 1. Example: count 9 gives texts[34] and 2.
                drawHeader(texts[CardGame.count % 7 + 32] + " " + texts[62] + " " + (CardGame.count / 7 + 1),
                        true, true, false, true, 5, false, true);

                int row = boardTop;

                // Phase 10 shows only one centred text. Every other phase shows the backdrop on
                // the left and a detail column in the right half, starting 2 pixels right of
                // centre.
                if (CardGame.phase != 10) {
                    if (CardGame.phase == 9) {
                        // The selected name is yellow for phase 9 and otherwise keeps the colour
                        // left by drawHeader; white is set again for the labels after it.
                        graphics.setColor(16776960);
                    }

                    g.drawString(texts[CardGame.phase + 39], centerX + 2, row, 20);
                    row += fontHeight;
                    graphics.setColor(16777215);
                    g.drawString(texts[59], centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(200, 200, 200);
                    g.drawString("   " + CardGame.skills[CardGame.phase] + "/10", centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(255, 255, 255);
                    g.drawString(texts[60], centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(200, 200, 200);

                    // Phase 9 always shows a cost of 0. The other phases read fees, as the comment
                    // below explains.
                    if (CardGame.phase == 9) {
                        g.drawString("   " + texts[31] + 0, centerX + 2, row, 20);
                    } else {
                        // The cost shows 0 when the useCounts value is even and above zero.
                        g.drawString("   " + texts[31] + (CardGame.useCounts[CardGame.phase] % 2 == 0
                                && CardGame.useCounts[CardGame.phase] > 0 ? 0 : CardGame.fees[CardGame.phase]),
                                centerX + 2, row, 20);
                    }

                    row += fontHeight;
                    g.setColor(255, 255, 255);
                    g.drawString(texts[61], centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(200, 200, 200);
                    // The style name is texts[50 + style], the same range drawSetupMenu uses for
                    // its style row.
                    g.drawString("   " + texts[CardGame.styles[CardGame.phase] + 50], centerX + 2, row, 20);
                } else {
                    g.drawString(texts[CardGame.phase + 39], centerX + (centerX >> 1), screenHeight - footerHeight >> 1, 17);
                }
                break;
            }

            case 21:
                drawSetupMenu(g);
                break;

            case 22:
                drawBoard(g);
                break;

            // State 24 reuses the state 20 layout. partyActs chooses texts[145] or texts[146] for
            // the title, and texts[182] or texts[183] for phase 10.
            case 24: {
                if (CardGame.phase != 10) {
                    g.drawImage(spriteImage, 0, boardTop, 20);
                }

                drawHeader(texts[CardGame.partyActs != null ? 145 : 146] + (CardGame.count + 1), true, true, false, false,
                        5, false, true);
                graphics.setColor(CardGame.themeShade);
                // The budget box shows the budget minus the pot in use, which is partyPot when
                // partyActs is set and tourPot otherwise, divided by 10. The box is as wide as the
                // text, and the text is centred in it.
                String budget = texts[31] + ((CardGame.budget
                        - (CardGame.partyActs != null ? CardGame.partyPot : CardGame.tourPot)) / 10L);
                // The width is cast to a byte, so text wider than 127 pixels gives a wrapped box
                // width.
                byte textWidth = (byte) font.stringWidth(budget);
                graphics.fillRect(0, 0, textWidth, rowHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString(budget, textWidth >> 1, halfRow - fontHalfHeight, 17);
                g.setColor(255, 255, 255);
                int row = boardTop;

                if (CardGame.phase != 10) {
                    if (CardGame.phase == 9) {
                        graphics.setColor(16776960);
                    }

                    g.drawString(texts[CardGame.phase + 39], centerX + 2, row, 20);
                    row += fontHeight;
                    graphics.setColor(16777215);
                    g.drawString(texts[59], centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(200, 200, 200);
                    g.drawString("   " + CardGame.skills[CardGame.phase] + "/10", centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(255, 255, 255);
                    g.drawString(texts[60], centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(200, 200, 200);

                    if (CardGame.phase == 9) {
                        g.drawString("   " + texts[31] + 0, centerX + 2, row, 20);
                    } else {
                        // The cost shows five times the base with an event present, and five times
                        // base times tourWeeks without one.
                        g.drawString("   " + texts[31] + (CardGame.partyActs != null ? CardGame.fees[CardGame.phase]
                                * 5 : CardGame.fees[CardGame.phase] * 5 * CardGame.tourWeeks), centerX + 2, row, 20);
                    }

                    row += fontHeight;
                    g.setColor(255, 255, 255);
                    g.drawString(texts[61], centerX + 2, row, 20);
                    row += fontHeight;
                    g.setColor(200, 200, 200);
                    g.drawString("   " + texts[CardGame.styles[CardGame.phase] + 50], centerX + 2, row, 20);
                } else {
                    g.drawString(texts[CardGame.partyActs != null ? 182 : 183], centerX + (centerX >> 1),
                            screenHeight - footerHeight >> 1, 17);
                }
                break;
            }

            case 25: {
                // The left arrow shows only while the selected drink's stock is at least 1000; the
                // right arrow always shows. Each drink takes two rows, name and stock, so its
                // highlight is boardTop (two rows) tall, and the rows start one pixel below
                // menuTop.
                drawHeader(texts[25], CardGame.drinkStock[CardGame.phase] >= 1000, true, true, true, 17, false, true);
                g.setColor(0, 0, 0);
                int row = menuTop + 1;

                for (int row5 = 0; row5 < 2; row5++) {
                    if (CardGame.phase == row5) {
                        g.setColor(CardGame.themeShade);
                        g.fillRect(0, row - halfRow + fontHalfHeight, centerX, boardTop);
                        g.setColor(255, 255, 255);
                    } else {
                        g.setColor(200, 200, 200);
                    }

                    g.drawString(texts[row5 + 154].substring(0, texts[row5 + 154].indexOf(10)), 0, row, 20);
                    row += rowHeight;
                    g.drawString("  " + CardGame.drinkStock[row5], 0, row, 20);
                    row += rowHeight;
                }

                g.setColor(255, 255, 255);
                // The right panel shows the body of texts[154 + phase], starting at its first
                // newline.
                String statusText = texts[154 + CardGame.phase];
                statusText = statusText.substring(statusText.indexOf(10));
                MoS_MIDLet.logic.drawWrappedText(g, statusText, centerX, boardTop, centerX, screenHeight - footerHeight);
                break;
            }

            case 27: {
                // The names are written in their own languages. Entry k is highlighted when phase
                // equals k.
                String[] languages = new String[] { "English", "Français", "Italiano", "Español", "Deutsch" };
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int row = rowHeight + fontHeight;

                for (int k = 0; k < languages.length; k++) {
                    if (CardGame.phase == k) {
                        g.setColor(23040);
                        g.fillRect(0, row, screenWidth, fontHeight);
                        // graphics is the same object as g here, so while the selected line is
                        // drawn the top and bottom bars are also filled with the highlight colour.
                        graphics.fillRect(0, 0, screenWidth, rowHeight);
                        graphics.fillRect(0, screenHeight - rowHeight, screenWidth, rowHeight);
                    }

                    g.setColor(16777215);
                    g.drawString(languages[k], centerX, row, 17);
                    row += fontHeight;
                }

                int infoY = screenHeight - halfRow - fontHalfHeight;
                // Only "Ok" is drawn, at the bottom left, in white.
                graphics.drawString("Ok", 0, infoY, 20);
                break;
            }

            default:
                break;
            }

            // Cleared so no Graphics is kept after the paint; each helper sets it again when it
            // starts.
            graphics = null;
            return;
        } catch (final Exception exception) {
        }
    }

    /**
     * Draws the shared frame of the game screens and returns the x where the week box begins;
     * callers use it to place a label or icons to its left. The order matters: backdrop first,
     * then bars, labels and icons on top, and hideRight last, so it covers the right half of the
     * content area, backdrop included. It draws through the graphics field, so it must run inside
     * a paint after that field is set.
     */
    public final int drawHeader(final String message, final boolean showLeft, final boolean showRight,
            final boolean showBackground, final boolean showBudget, final int selectedIndex, final boolean showInfo,
            final boolean hideRight) {
        // Width of the budget box, or 0 when no box is drawn; the info text is centred in the
        // space right of it.
        byte budgetRectWidth = 0;

        if (showBackground) {
            graphics.setClip(centerX - spriteWidth / 2, boardTop, spriteWidth, spriteHeight);
            graphics.drawImage(spriteImage, centerX - spriteWidth / 2, boardTop, 20);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(CardGame.themeShade);
        // The top bar is filled with the theme shade; the second bar and the bottom bar use the
        // theme colour.
        graphics.fillRect(0, 0, screenWidth, rowHeight);
        graphics.setColor(CardGame.themeColor);
        graphics.fillRect(0, rowHeight, screenWidth, rowHeight);
        graphics.fillRect(0, screenHeight - rowHeight, screenWidth, rowHeight);
        graphics.setColor(255, 255, 255);
        // Soft-key labels depend on state. States 22 and 14 get their own left label; state 19
        // overrides it, and is blank on week 0. The right label is blank in state 23 until
        // messageFlags[0] is set.
        String softLeft = CardGame.state != 22 && CardGame.state != 14 ? texts[27] : texts[159];

        if (CardGame.state == 19) {
            softLeft = texts[122];
        }

        if (CardGame.state == 19 && CardGame.week == 0) {
            softLeft = "";
        }

        int leftY = screenHeight - halfRow - fontHalfHeight;

        graphics.drawString(softLeft, 0, leftY, 20);

        // The right label is texts[26], except texts[123] in state 22 and in state 14 outside
        // rehearsal. States 3 and 23 override it below.
        String softRight = CardGame.state != 22 && (CardGame.state != 14 || CardGame.rehearsal) ? texts[26] : texts[123];

        if (CardGame.state == 3) {
            softRight = texts[195];
        }

        if (CardGame.state == 23 && !CardGame.messageFlags[0]) {
            softRight = "";
        }

        int rightX = screenWidth - font.stringWidth(softRight);
        graphics.drawString(softRight, rightX, screenHeight - halfRow - fontHalfHeight, 20);
        graphics.setColor(CardGame.themeShade);
        // The week is shown modulo 52 as two digits. Example: week 57 shows "05".
        String levelText = "" + (CardGame.week % 52 < 10 ? "0" : "") + CardGame.week % 52;
        int levelWidth = font.stringWidth(levelText);
        // The week box is as wide as its text and sits flush with the right edge of the top bar.
        int levelX = screenWidth - levelWidth;
        graphics.fillRect(levelX, 0, levelWidth, rowHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString(levelText, levelX, halfRow - fontHalfHeight, 20);

        if (message != null) {
            String centerText = message;

            // Only the title line, up to the first newline, goes in the second bar, anchored at
            // its top centre.
            if (message.indexOf(10) >= 0) {
                centerText = message.substring(0, message.indexOf(10));
            }

            graphics.drawString(centerText, centerX, rowHeight + halfRow - fontHalfHeight, 17);
        }

        // Arrow icons sit at the two ends of the second bar: the left one from icon x 132, the
        // right one from icon x 192.
        if (showLeft) {
            graphics.setClip(0, rowHeight + halfRow - 5, 12, iconHeight);
            graphics.drawImage(iconImage, -132, rowHeight + halfRow - 5, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        if (showRight) {
            graphics.setClip(screenWidth - 12, rowHeight + halfRow - 5, 12, iconHeight);
            graphics.drawImage(iconImage, screenWidth - 12 - 192, rowHeight + halfRow - 5, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        // The page icon is drawn 14 pixels left of the week box and framed in red. levelX is
        // shifted back afterwards, so the return value is the week box's edge either way.
        if (selectedIndex != -1) {
            levelX -= 14;
            graphics.setClip(levelX, halfRow - 5, 12, iconHeight);
            graphics.drawImage(iconImage, levelX - selectedIndex * 12, halfRow - 5, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 0, 0);
            graphics.drawRect(levelX, halfRow - 6, 12, 11);
            levelX += 14;
        }

        // The budget is shown divided by 10, with the remainder dropped. The box width is cast to
        // a byte, like the one in state 24.
        if (showBudget) {
            graphics.setColor(CardGame.themeShade);
            String budget = texts[31] + CardGame.budget / 10;
            budgetRectWidth = (byte) font.stringWidth(budget);
            graphics.fillRect(0, 0, budgetRectWidth, rowHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawString(budget, 15, halfRow - fontHalfHeight, 20);
        }

        // The info text is the guest total of the day slot and the two side slots. It is centred
        // in the space between the budget box and a point 14 pixels left of levelX, and an icon
        // cut at x 48 is drawn just left of the text. Example: levelX 200 and a 40-pixel budget
        // box give a centre of 40 + 73 + 6 = 119.
        if (showInfo) {
            int availableWidth = levelX - 14 - budgetRectWidth;
            int centerPoint = availableWidth >> 1;
            int infoX = budgetRectWidth + centerPoint + 6;
            String infoText;

            // In state 14 the total is shown only outside rehearsal; during rehearsal the text is
            // empty but the icon is still drawn.
            if (!CardGame.rehearsal && CardGame.state == 14 || CardGame.state != 14) {
                infoText = CardGame.guestsA[CardGame.day] + CardGame.guestsB[CardGame.day]
                        + CardGame.guestsA[CardGame.leftAreaSlot] + CardGame.guestsB[CardGame.leftAreaSlot]
                        + CardGame.guestsA[CardGame.rightAreaSlot] + CardGame.guestsB[CardGame.rightAreaSlot] + "";
            } else {
                infoText = "";
            }

            infoX -= font.stringWidth(infoText) >> 1;
            graphics.drawString(infoText, infoX, halfRow - fontHalfHeight, 20);
            infoX -= 12;
            graphics.setClip(infoX, halfRow - 5, 12, iconHeight);
            graphics.drawImage(iconImage, infoX - 48, halfRow - 5, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        // Covers the right half of the content area with the shade, so a panel drawn afterwards
        // starts on a plain background.
        if (hideRight) {
            graphics.setColor(CardGame.themeShade);
            graphics.fillRect(centerX, boardTop, centerX, screenHeight - footerHeight);
            graphics.setColor(255, 255, 255);
        }

        return levelX;
    }

    /**
     * Records the code only; see lastKey.
     */
    public final void keyPressed(final int keyCode) {
        lastKey = keyCode;
    }

    /**
     * Plays soundFile as a MIDI player read from the application's resources, replacing any player
     * in use; every file except beep.mid loops. The name is recorded in playingSound even when
     * music is disabled or the player cannot be created, because any failure is caught silently.
     */
    public final void playMusic(final String soundFile) {
        if (musicEnabled) {
            lastSound = soundFile;
            stopMusic();

            try {
                // No package is declared, so getResourceAsStream resolves these relative names
                // from the root of the resources.
                musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(soundFile), "audio/midi");

                if (!soundFile.equals("beep.mid")) {
                    // A loop count of -1 repeats forever. MMAPI does not allow setting it once the
                    // player has started, so it is set before start.
                    musicPlayer.setLoopCount(-1);
                }

                // realize loads the data before start, so a bad file fails here, inside the try.
                musicPlayer.realize();
                musicPlayer.start();
            } catch (final Exception exception) {
            }
        }

        playingSound = soundFile;
        System.out.println("playSound  STm= " + playingSound);
        System.out.println("playSound  STm= " + soundFile);
    }

    /**
     * Releases the shared player with stop, deallocate and close, and clears playingSound even
     * when no player exists. CardGame.musicBusy is reset only when a player was open, so with no
     * player it stays as hideNotify left it.
     */
    public final void stopMusic() {
        try {
            playingSound = null;

            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                CardGame.musicBusy = false;
            }
        } catch (final Exception exception) {
        }

        // Always sleeps 200 ms on the calling thread, which is the paint thread when drawBoard
        // changes track. Example: a track change there calls this once directly and once inside
        // playMusic, so painting stops for about 400 ms.
        try {
            Thread.sleep(200L);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        System.out.println("playSound  SPm= " + playingSound);
    }

    /**
     * Maps modes 0 to 6 to the seven track files; any other mode gives null. drawBoard filters out
     * 99 before it calls this.
     */
    public final String getTrackFile(final int mode) {
        String trackFile = null;

        switch (mode) {
        case 0:
            trackFile = "House.mid";
            break;

        case 1:
            trackFile = "DnB.mid";
            break;

        case 2:
            trackFile = "Techno.mid";
            break;

        case 3:
            trackFile = "Rave.mid";
            break;

        case 4:
            trackFile = "Garage.mid";
            break;

        case 5:
            trackFile = "Trance.mid";
            break;

        case 6:
            trackFile = "HipHop.mid";
            break;

        default:
            break;
        }

        return trackFile;
    }

    /**
     * Seeded from the clock in the constructor. drawBoard draws from it for tile variation, spawn
     * checks, timer lengths and sprite choice, so every board paint moves the sequence on.
     */
    public Random random;

    /**
     * Draws the club floor in play. It picks the district music from the scroll position, draws
     * the map tiles, advances and draws the per-cell animations, then draws the header, a
     * 30-second countdown, the guest counts and a row of status icons. Each call both draws and
     * changes state, so every paint moves the animations on by one step.
     */
    private void drawBoard(final Graphics g) {
        try {
            graphics = g;
            final int[] pt = new int[3];
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Screen rows to draw: the content height in 20-pixel cells, plus one for a partial
            // row.
            final int currentRow = (screenHeight - footerHeight) / 20 + 1;
            final byte currentColumn = columns;

            // background track follows the district in view
            if (scrollColumn < 11) {
                pendingTrack = CardGame.leftTrack;

                if (pendingTrack == 99) {
                    stopMusic();
                } else if (currentTrack != pendingTrack) {
                    stopMusic();
                    playMusic(getTrackFile(pendingTrack));
                }

                // Recording 99 here means the first paint after a silent district always starts
                // the next track, even when it is the one heard before.
                currentTrack = pendingTrack;
            } else {
                // scrollColumn from 11 to 20 selects the centre track; above 20 selects the right
                // track.
                if (scrollColumn > 20) {
                    pendingTrack = CardGame.rightTrack;

                    if (pendingTrack == 99) {
                        stopMusic();
                    } else if (currentTrack != pendingTrack) {
                        stopMusic();
                        playMusic(getTrackFile(pendingTrack));
                    }

                    currentTrack = pendingTrack;
                } else {
                    pendingTrack = CardGame.centerTrack;

                    if (pendingTrack == 99) {
                        stopMusic();
                    } else if (currentTrack != pendingTrack) {
                        stopMusic();
                        playMusic(getTrackFile(pendingTrack));
                    }

                    currentTrack = pendingTrack;
                }
            }

            for (int yy = 0; yy < currentRow; yy++) {
                final int scrY = scrollRow + yy;
                final int scrY2 = yy * 20;

                for (int xx = 0; xx < currentColumn; xx++) {
                    final int scrX = scrollColumn + xx;
                    final int scrX2 = xx * 20;
                    // Map index, 40 cells per row. Example: scrollRow 2, screen row 3,
                    // scrollColumn 5 and screen column 4 give 5 * 40 + 9 = 209.
                    int k = scrY * 40 + scrX;
                    // Ring slot of this screen cell. Example: with 18 ring rows, 13 columns and
                    // offsetY 16, screen row 3 uses ring row (3 + 16) % 18 = 1, so its slots start
                    // at 13.
                    final int ii = (yy + offsetY) % rows * columns + (xx + offsetX) % columns;
                    // the slot of the cell to the left, in the same ring row
                    final int leftSlot = (yy + offsetY) % rows * columns + (xx + offsetX + columns - 1) % columns;

                    // Only map rows up to 12 and columns up to 39 are drawn; a negative index is
                    // clamped to cell 0.
                    if (scrY <= 12 && scrX <= 39) {
                        if (k < 0) {
                            k = 0;
                        }

                        int mapData = CardGame.clubMap[k];

                        // Code 1 shows tile 1, 2 or 3 for this paint only. nextInt() % 3 ranges
                        // over -2 to 2 and negatives add nothing, so tile 1 comes up most often.
                        // The switch below still uses the stored code.
                        if (mapData == 1) {
                            final int rndV = random.nextInt() % 3;
                            mapData += rndV >= 0 ? rndV : 0;
                        }

                        // Cells left of column 14 need at least two areas, with the left slot's
                        // board entry not 10. Cells right of column 25 need at least three areas,
                        // with the right slot's entry not 10. Cells holding -1 are never drawn.
                        if (mapData != -1 && (CardGame.areaCount >= 2 && CardGame.board[CardGame.leftAreaSlot] != 10 || scrX >= 14)
                                && (CardGame.areaCount >= 3 && CardGame.board[CardGame.rightAreaSlot] != 10 || scrX <= 25)) {
                            // Every non-zero cell first gets the ground cell from the sheet's
                            // origin, and then its own tile on top.
                            if (mapData != 0) {
                                pt[1] = scrY2 + boardTop;
                                g.setClip(scrX2, pt[1], 20, 20);
                                g.drawImage(tileImage, scrX2, pt[1], 20);
                            }

                            // Codes below 40 are drawn. Codes 21, 22, 28 and 29 are shifted 10
                            // pixels left, and 30 to 33 10 pixels up, clip included, so they spill
                            // into the neighbouring cell. Example: with 10 tiles per row, code 23
                            // is cut from x 60, y 40.
                            if (mapData < 40) {
                                pt[0] = scrX2 - (mapData != 21 && mapData != 22 && mapData != 28 && mapData != 29 ? 0 : 10);
                                pt[1] = scrY2 + boardTop - (mapData != 30 && mapData != 31 && mapData != 32 && mapData != 33
                                        ? 0 : 10);
                                g.setClip(pt[0], pt[1], 20, 20);
                                g.drawImage(tileImage, pt[0] - mapData % tilesPerRow * 20, pt[1] - mapData / tilesPerRow * 20,
                                        20);
                            }

                            // mod is 0 for the centre area, 1 for the left and 2 for the right; it
                            // indexes the per-area divisor tables. The matching guest data sits 7
                            // entries apart from CardGame.day.
                            final int mod = (scrX < 14 ? 1 : 0) + (scrX > 25 ? 2 : 0);
                            final int offX = CardGame.day + (scrX < 14 ? 7 : 0) + (scrX > 25 ? 14 : 0);
                            // Example: day 2 and map column 30 give mod 2 and offX 16, so the
                            // grade is guestsA[16] + guestsB[16].
                            final int grade = CardGame.guestsA[offX] + CardGame.guestsB[offX];

                            // The switch uses the stored code. Cases that continue are finished
                            // with this cell; only code 43, and code 10 with a 38 to its left,
                            // reach the shared code after the switch.
                            switch (CardGame.clubMap[k]) {
                            case 1: {
                                // Spawn check: a random value below 10000 is compared with grade *
                                // 375 / singlePieceCounts[mod] / (timerBase * 1.5, rounded down),
                                // so the threshold reads as hundredths of a percent. Example:
                                // grade 40, 4 pieces and timerBase 10 give 15000 / 4 / 15 = 250, a
                                // 2.5% chance per paint. A zero piece count throws and ends the
                                // frame.
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.singlePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    // The new timer is 0 or 100, plus timerBase, plus a value
                                    // below timerBase. The 100 is chosen when a random value below
                                    // grade is at most guestsA[offX], so that variant's share
                                    // grows with guestsA. Example: timerBase 10 gives 10 to 19, or
                                    // 110 to 119.
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                // Above 100 the sprite is one of 0 to 3 or 8 to 11; from 1 to 99
                                // it is one of 12 to 15 or 20 to 23. A new one is picked at random
                                // on every paint.
                                if (cellTimers[ii] > 100) {
                                    int adr;

                                    switch (adr = Math.abs(random.nextInt()) % 8) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                        adr += 4;
                                        break;
                                    default:
                                        break;
                                    }

                                    // Figure sprites are 15 by 20 and are drawn 3 pixels right and
                                    // 8 up from the cell, so they reach above it.
                                    pt[0] = scrX2 + 3;
                                    pt[1] = scrY2 + boardTop - 8;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                } else if (cellTimers[ii] > 0) {
                                    int adr;

                                    switch (adr = Math.abs(random.nextInt()) % 8) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        adr += 12;
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                        adr += 16;
                                        break;
                                    default:
                                        break;
                                    }

                                    pt[0] = scrX2 + 3;
                                    pt[1] = scrY2 + boardTop - 8;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                // Each paint counts the timer down, and reaching 100 resets it to
                                // 0, so the upper variant ends there instead of running on as the
                                // lower one. Example: a timer at 112 shows the upper variant for
                                // 12 paints, then 101 becomes 100 and is cleared.
                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            case 5: {
                                // Drawn only at the cell stored in clubInfo[8] and clubInfo[9]:
                                // sprite 25 on odd frames up to 14, and sprite 24 otherwise.
                                final int adr = frame <= 14 && frame % 2 != 0 ? 25 : 24;

                                if (CardGame.clubInfo[8] == scrX && CardGame.clubInfo[9] == scrY) {
                                    pt[0] = scrX2 - 10;
                                    pt[1] = scrY2 - 10 + boardTop;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                // The sprite strip reaches from the tile left of clubInfo[8] up
                                // to (pool1 + pool2) / 10 + 1 cells. Example: a pool total of 25
                                // covers 3 cells. New timers start only while frame is below 15.
                                if (CardGame.clubInfo[9] == scrY && CardGame.clubInfo[8] > scrX
                                        && CardGame.clubInfo[8] - scrX <= (CardGame.pool1[CardGame.day]
                                                + CardGame.pool2[CardGame.day]) / 10 + 1) {
                                    if (frame < 15 && cellTimers[ii] == 0) {
                                        cellTimers[ii] = (byte) ((Math.abs(random.nextInt())
                                                % (CardGame.pool1[CardGame.day] + CardGame.pool2[CardGame.day] + 1)
                                                > CardGame.pool2[CardGame.day] ? 0 : 100) + timerBase
                                                        + Math.abs(random.nextInt()) % timerBase);
                                    }

                                    // The upper variant is chosen when a random value up to the
                                    // pool total is at most pool2[day]. Both variants switch
                                    // between two sprites by frame parity: 0 and 1 above 100, 12
                                    // and 13 below.
                                    if (cellTimers[ii] > 100) {
                                        int adr2 = 0;

                                        if (frame % 2 == 0) {
                                            adr2++;
                                        }

                                        pt[0] = scrX2 - 10;
                                        pt[1] = scrY2 - 10 + boardTop;
                                        g.setClip(pt[0], pt[1], 15, 20);
                                        g.drawImage(spriteImage, pt[0] - adr2 % spriteColumns * 15, pt[1] - adr2 / spriteColumns * 20, 20);
                                    } else if (cellTimers[ii] > 0) {
                                        int adr2 = 12;

                                        if (frame % 2 == 0) {
                                            adr2++;
                                        }

                                        pt[0] = scrX2 - 10;
                                        pt[1] = scrY2 - 10 + boardTop;
                                        g.setClip(pt[0], pt[1], 15, 20);
                                        g.drawImage(spriteImage, pt[0] - adr2 % spriteColumns * 15, pt[1] - adr2 / spriteColumns * 20, 20);
                                    }

                                    if (cellTimers[ii] > 0) {
                                        cellTimers[ii]--;
                                    }

                                    if (cellTimers[ii] == 100) {
                                        cellTimers[ii] = 0;
                                    }
                                }
                                continue;
                            }

                            case 10:
                                // Code 10 reaches the code after the switch only when the cell to
                                // its left holds 38; otherwise nothing more is drawn for it.
                                if (CardGame.clubMap[k - 1] != 38) {
                                    continue;
                                }
                                break;

                            case 18: {
                                // Three figures, one per area, each at its own clubInfo position:
                                // the left area at clubInfo[0] and [1], the day slot at [2] and
                                // [3], the right area at [4] and [5]. A board entry of 10 or 11
                                // hides that figure.
                                final int adr = showCursor ? 28 : 29;

                                if (CardGame.clubInfo[0] == scrX && CardGame.clubInfo[1] == scrY
                                        && CardGame.board[CardGame.leftAreaSlot] != 10 && CardGame.board[CardGame.leftAreaSlot] != 11) {
                                    pt[0] = scrX2 - 10;
                                    pt[1] = scrY2 - 10 + boardTop;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    // Shifting the sheet another 30 pixels picks the sprite two
                                    // columns further on when that area's DJ is female.
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15
                                            - (CardGame.isFemale[CardGame.board[CardGame.leftAreaSlot]] ? 30 : 0),
                                            pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (CardGame.clubInfo[2] == scrX && CardGame.clubInfo[3] == scrY
                                        && CardGame.board[CardGame.day] != 10 && CardGame.board[CardGame.day] != 11) {
                                    pt[0] = scrX2 - 10;
                                    pt[1] = scrY2 - 10 + boardTop;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15
                                            - (CardGame.isFemale[CardGame.board[CardGame.day]] ? 30 : 0),
                                            pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (CardGame.clubInfo[4] == scrX && CardGame.clubInfo[5] == scrY
                                        && CardGame.board[CardGame.rightAreaSlot] != 10 && CardGame.board[CardGame.rightAreaSlot] != 11) {
                                    pt[0] = scrX2 - 10;
                                    pt[1] = scrY2 - 10 + boardTop;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15
                                            - (CardGame.isFemale[CardGame.board[CardGame.rightAreaSlot]] ? 30 : 0),
                                            pt[1] - adr / spriteColumns * 20, 20);
                                }
                                continue;
                            }

                            // Codes 19 to 22 and 26 to 33 follow the timer rule of code 1, with
                            // widePieceCounts as the divisor. Each variant shows one fixed sprite,
                            // here 5 above 100 and 17 below, drawn 2 pixels right and 5 up.
                            case 19: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 5 : 17;
                                    pt[0] = scrX2 + 2;
                                    pt[1] = scrY2 + boardTop - 5;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 4 and 16, placed as for code 19.
                            case 20: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 4 : 16;
                                    pt[0] = scrX2 + 2;
                                    pt[1] = scrY2 + boardTop - 5;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 6 and 18, drawn 5 pixels left and 2 up, because this tile is
                            // itself drawn 10 pixels left.
                            case 21: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 6 : 18;
                                    pt[0] = scrX2 - 5;
                                    pt[1] = scrY2 + boardTop - 2;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 6 and 18, drawn 10 pixels left and 2 up.
                            case 22: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 6 : 18;
                                    pt[0] = scrX2 - 10;
                                    pt[1] = scrY2 + boardTop - 2;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Code 24 uses a simpler timer: a percent chance of 100 * staff[1] /
                            // areaCount / tallPieceCounts[mod] / (2 * timerBase), then a fixed
                            // length of 2 * timerBase with no variant, so no reset at 100 is
                            // needed. Example: staff 3, one area, one piece and timerBase 10 give
                            // 300 / 20 = 15%. Sprites 26 and 27 alternate by frame parity.
                            case 24: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 100 < 100 * CardGame.staff[1]
                                        / CardGame.areaCount / CardGame.tallPieceCounts[mod] / (byte) (timerBase << 1)) {
                                    cellTimers[ii] = (byte) (timerBase << 1);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = frame % 2 == 0 ? 26 : 27;
                                    pt[0] = scrX2 + 2;
                                    pt[1] = scrY2 + boardTop - 6;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }
                                continue;
                            }

                            // Like code 1, but with 250 instead of 375 and tallPieceCounts as the
                            // divisor. The sprite is picked at random on each paint: 6 or 7 above
                            // 100, 18 or 19 below. It is drawn 11 pixels up.
                            case 25: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 250
                                        / CardGame.tallPieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = Math.abs(random.nextInt()) % 2 + (cellTimers[ii] > 100 ? 6 : 18);
                                    pt[0] = scrX2 + 2;
                                    pt[1] = scrY2 + boardTop - 11;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 6 and 18, drawn 3 pixels right and 3 up.
                            case 26: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 6 : 18;
                                    pt[0] = scrX2 + 3;
                                    pt[1] = scrY2 + boardTop - 3;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 40 and 45, drawn 4 pixels right and 2 up.
                            case 27: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 40 : 45;
                                    pt[0] = scrX2 + 4;
                                    pt[1] = scrY2 + boardTop - 2;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 40 and 45, drawn 5 pixels left and 2 up.
                            case 28: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 40 : 45;
                                    pt[0] = scrX2 - 5;
                                    pt[1] = scrY2 + boardTop - 2;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 40 and 45, drawn 10 pixels left and 2 up.
                            case 29: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 40 : 45;
                                    pt[0] = scrX2 - 10;
                                    pt[1] = scrY2 + boardTop - 2;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 37 and 42, drawn 4 pixels right and 9 up.
                            case 30: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 37 : 42;
                                    pt[0] = scrX2 + 4;
                                    pt[1] = scrY2 + boardTop - 9;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 5 and 17, drawn 4 pixels right and 16 up.
                            case 31: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 5 : 17;
                                    pt[0] = scrX2 + 4;
                                    pt[1] = scrY2 + boardTop - 16;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 36 and 41, drawn at the cell's x and 9 pixels up.
                            case 32: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 36 : 41;
                                    pt[0] = scrX2;
                                    pt[1] = scrY2 + boardTop - 9;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Sprites 4 and 16, drawn at the cell's x and 16 pixels up.
                            case 33: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 375
                                        / CardGame.widePieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 4 : 16;
                                    pt[0] = scrX2;
                                    pt[1] = scrY2 + boardTop - 16;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Code 35 reads and writes the ring slot to its left, so it shares a
                            // timer with its left neighbour. It uses the code 24 rule and draws
                            // sprites 34 and 35 eight pixels left of the cell.
                            case 35: {
                                if (cellTimers[leftSlot] == 0 && Math.abs(random.nextInt()) % 100 < 100 * CardGame.staff[1]
                                        / CardGame.areaCount / CardGame.tallPieceCounts[mod] / (byte) (timerBase << 1)) {
                                    cellTimers[leftSlot] = (byte) (timerBase << 1);
                                }

                                if (cellTimers[leftSlot] > 0) {
                                    final int adr = frame % 2 == 0 ? 34 : 35;
                                    pt[0] = scrX2 - 20 + 12;
                                    pt[1] = scrY2 + boardTop;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[leftSlot] > 0) {
                                    cellTimers[leftSlot]--;
                                }
                                continue;
                            }

                            // Like code 25, with 250 and tallPieceCounts; sprites 38 and 43 are
                            // drawn 5 pixels left and 5 up.
                            case 36: {
                                if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 250
                                        / CardGame.tallPieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[ii] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[ii] > 0) {
                                    final int adr = cellTimers[ii] > 100 ? 38 : 43;
                                    pt[0] = scrX2 - 5;
                                    pt[1] = scrY2 + boardTop - 5;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[ii] > 0) {
                                    cellTimers[ii]--;
                                }

                                if (cellTimers[ii] == 100) {
                                    cellTimers[ii] = 0;
                                }
                                continue;
                            }

                            // Code 38 also uses the slot to its left, with the code 25 chance;
                            // sprites 39 and 44 are drawn 9 pixels left and 5 up.
                            case 38: {
                                System.out.println("Paint Weekdaymode i:" + yy + " 37");

                                if (cellTimers[leftSlot] == 0 && Math.abs(random.nextInt()) % 10000 < grade * 250
                                        / CardGame.tallPieceCounts[mod] / (timerBase + (timerBase >> 1))) {
                                    cellTimers[leftSlot] = (byte) ((Math.abs(random.nextInt()) % grade > CardGame.guestsA[offX]
                                            ? 0 : 100) + timerBase + Math.abs(random.nextInt()) % timerBase);
                                }

                                if (cellTimers[leftSlot] > 0) {
                                    final int adr = cellTimers[leftSlot] > 100 ? 39 : 44;
                                    pt[0] = scrX2 - 20 + 11;
                                    pt[1] = scrY2 + boardTop - 5;
                                    g.setClip(pt[0], pt[1], 15, 20);
                                    g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                                }

                                if (cellTimers[leftSlot] > 0) {
                                    cellTimers[leftSlot]--;
                                }

                                if (cellTimers[leftSlot] == 100) {
                                    cellTimers[leftSlot] = 0;
                                }
                                continue;
                            }

                            // Code 43 breaks out of the switch into the shared code below.
                            case 43:
                                break;

                            default:
                                continue;
                            }

                            // smoke shared by tile 43 and tile 10 next to tile 38
                            if (cellTimers[ii] == 0 && Math.abs(random.nextInt()) % 100 < 100 * CardGame.staff[1]
                                    / CardGame.areaCount / CardGame.tallPieceCounts[mod] / (byte) (timerBase << 1)) {
                                cellTimers[ii] = (byte) (timerBase << 1);
                            }

                            // The chance and length follow the code 24 rule. Sprites 32 and 33
                            // alternate by frame parity, 6 pixels left of the cell.
                            if (cellTimers[ii] > 0) {
                                final int adr = frame % 2 == 0 ? 32 : 33;
                                pt[0] = scrX2 - 6;
                                pt[1] = scrY2 + boardTop;
                                g.setClip(pt[0], pt[1], 15, 20);
                                g.drawImage(spriteImage, pt[0] - adr % spriteColumns * 15, pt[1] - adr / spriteColumns * 20, 20);
                            }

                            if (cellTimers[ii] > 0) {
                                cellTimers[ii]--;
                            }
                        }
                    }
                }
            }

            // The header is drawn after the map, so its bars cover the sprites that reach above
            // the first content row.
            drawHeader(null, false, false, false, true, -1, false, false);
            int timerY = screenHeight - rowHeight - 9;
            g.setColor(16711680);
            // Seconds left of a 30-second round. Example: 7.9 s after startMillis it shows 30 - 7
            // = 23.
            g.drawString("" + (30L - (System.currentTimeMillis() - startMillis) / 1000L), screenWidth - 24,
                    timerY - fontHeight * 2 - 4, 17);
            g.setColor(255, 255, 255);

            // Guest totals go in the second bar: the day slot's is centred, the left slot's sits
            // at the left edge, and the right slot's is right-aligned with anchor 24 (TOP |
            // RIGHT). A board entry of 10 or more hides a count.
            if (CardGame.board[CardGame.day] < 10) {
                g.drawString(" " + (CardGame.guestsA[CardGame.day] + CardGame.guestsB[CardGame.day]), centerX,
                        rowHeight + halfRow - fontHalfHeight, 17);
            }

            if (CardGame.board[CardGame.leftAreaSlot] < 10) {
                g.drawString(" " + (CardGame.guestsA[CardGame.leftAreaSlot] + CardGame.guestsB[CardGame.leftAreaSlot]), 0,
                        rowHeight + halfRow - fontHalfHeight, 20);
            }

            if (CardGame.board[CardGame.rightAreaSlot] < 10) {
                g.drawString(" " + (CardGame.guestsA[CardGame.rightAreaSlot] + CardGame.guestsB[CardGame.rightAreaSlot]), screenWidth,
                        rowHeight + halfRow - fontHalfHeight, 24);
            }

            g.setColor(255, 255, 255);
            // Status icons are pairs of tiles from the fifth tile row (y 80): a base from x 140 or
            // 160 and a symbol one bar above it. Each drawn pair moves the next one 15 pixels
            // right.
            final int moodY = screenHeight - 15 - rowHeight;
            int moodX = 0;
            // Load of the carry values against staff[1]. Eight or more up to 15 shows no icon.
            // Example: a sum of 26 with staff[1] 2 gives 26*8/26 = 8.
            final int carried = (CardGame.carry1[CardGame.day] + CardGame.carry2[CardGame.day]
                    + CardGame.carry1[CardGame.leftAreaSlot] + CardGame.carry2[CardGame.leftAreaSlot]
                    + CardGame.carry1[CardGame.rightAreaSlot] + CardGame.carry2[CardGame.rightAreaSlot]) * 8 / (13 * CardGame.staff[1]);

            if (carried < 8 && CardGame.drinkStock[0] > 0 && CardGame.drinkStock[1] > 0) {
                g.setClip(0, moodY, 20, 20);
                g.drawImage(tileImage, -140, moodY - 80, 20);
                g.setClip(0, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, -40, moodY - rowHeight - 80, 20);
                moodX += 15;
            } else if (carried >= 16 || CardGame.drinkStock[0] <= 0 || CardGame.drinkStock[1] <= 0) {
                g.setClip(0, moodY, 20, 20);
                g.drawImage(tileImage, -160, moodY - 80, 20);
                g.setClip(0, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, -40, moodY - rowHeight - 80, 20);
                moodX += 15;
            }

            // Same kind of ratio for the pool values against staff[0]. Values 10..19 show no icon.
            // Example: a sum of 50 with staff[0] 4 gives 400/20 = 20, the upper icon.
            final int pooled = 8 * (CardGame.pool1[CardGame.day] + CardGame.pool2[CardGame.day]
                    + CardGame.pool1[CardGame.leftAreaSlot] + CardGame.pool2[CardGame.leftAreaSlot]
                    + CardGame.pool1[CardGame.rightAreaSlot] + CardGame.pool2[CardGame.rightAreaSlot]) / (5 * CardGame.staff[0]);

            if (pooled < 10) {
                g.setClip(moodX, moodY, 20, 20);
                g.drawImage(tileImage, moodX - 140, moodY - 80, 20);
                g.setClip(moodX, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, moodX - 60, moodY - rowHeight - 80, 20);
                moodX += 15;
            } else if (pooled >= 20) {
                g.setClip(moodX, moodY, 20, 20);
                g.drawImage(tileImage, moodX - 160, moodY - 80, 20);
                g.setClip(moodX, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, moodX - 60, moodY - rowHeight - 80, 20);
                moodX += 15;
            }

            int mood = 0;

            // Area boards are 7 entries apart starting at CardGame.day. Only entries below 10 count
            // toward the total, but the average below still divides by every area.
            for (int i2 = 0; i2 < CardGame.areaCount; i2++) {
                if (CardGame.board[CardGame.day + i2 * 7] < 10) {
                    mood += CardGame.skills[CardGame.board[CardGame.day + i2 * 7]]
                            - CardGame.usedCounts[CardGame.board[CardGame.day + i2 * 7]];
                }
            }

            // Integer average; 4 to 6 shows no icon. Example: two areas with a total of 13 give 6
            // and no icon, and a total of 7 gives 3 and the 160 base. An areaCount of 0 throws and
            // ends the frame.
            final int average = mood / CardGame.areaCount;

            if (average > 6) {
                g.setClip(moodX, moodY, 20, 20);
                g.drawImage(tileImage, moodX - 140, moodY - 80, 20);
                g.setClip(moodX, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, moodX - 120, moodY - rowHeight - 80, 20);
                moodX += 15;
            } else if (average <= 3) {
                g.setClip(moodX, moodY, 20, 20);
                g.drawImage(tileImage, moodX - 160, moodY - 80, 20);
                g.setClip(moodX, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, moodX - 120, moodY - rowHeight - 80, 20);
                moodX += 15;
            }

            // Counts at most one area, because the loop stops at the first area whose guestsA
            // exceeds ten per wide piece.
            int crowded = 0;

            for (int i2 = 0; i2 < CardGame.areaCount; i2++) {
                if (CardGame.widePieceCounts[i2] * 10 < CardGame.guestsA[CardGame.day + i2 * 7]) {
                    crowded++;
                    break;
                }
            }

            if (crowded >= 1) {
                g.setClip(moodX, moodY, 20, 20);
                g.drawImage(tileImage, moodX - 160, moodY - 80, 20);
                g.setClip(moodX, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, moodX - 100, moodY - rowHeight - 80, 20);
                moodX += 15;
            }

            // Same test for guestsB against one and a half times the single pieces, with integer
            // halving: 5 pieces allow 7, so 8 guests show the icon. This pair is the last, so
            // moodX is not advanced.
            int overloaded = 0;

            for (int i2 = 0; i2 < CardGame.areaCount; i2++) {
                if (CardGame.singlePieceCounts[i2] * 3 / 2 < CardGame.guestsB[CardGame.day + i2 * 7]) {
                    overloaded++;
                    break;
                }
            }

            if (overloaded >= 1) {
                g.setClip(moodX, moodY, 20, 20);
                g.drawImage(tileImage, moodX - 160, moodY - 80, 20);
                g.setClip(moodX, moodY - rowHeight, 20, 20);
                g.drawImage(tileImage, moodX - 80, moodY - rowHeight - 80, 20);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Draws the static map, the header, and the placement cursor for the kind in editorCursor[0].
     * editorCursor[1] and editorCursor[2] are screen cells, not map cells; add scrollColumn and
     * scrollRow to reach the map.
     */
    private void drawWorldCells(final Graphics g) {
        try {
            graphics = g;
            final int[] p = new int[3];
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Screen rows and columns are chosen as in drawBoard.
            final int currentRow = (screenHeight - footerHeight) / 20 + 1;
            final byte currentColumn = columns;

            for (int y = 0; y < currentRow; y++) {
                final int scrY = scrollRow + y;
                final int scrY2 = y * 20;

                for (int x = 0; x < currentColumn; x++) {
                    final int scrX = scrollColumn + x;
                    final int scrX2 = x * 20;
                    int k;

                    if ((k = scrY * 40 + scrX) < 0) {
                        k = 0;
                    }

                    byte mapData;

                    // Same visibility test as drawBoard, but with no random variation of code 1
                    // and no animations, so a paint here changes no timers and no music.
                    if (scrY <= 12 && scrX <= 39 && (mapData = CardGame.clubMap[k]) != -1
                            && (CardGame.areaCount >= 2 && CardGame.board[CardGame.leftAreaSlot] != 10 || scrX >= 14)
                            && (CardGame.areaCount >= 3 && CardGame.board[CardGame.rightAreaSlot] != 10 || scrX <= 25)) {
                        if (mapData != 0) {
                            p[1] = scrY2 + boardTop;
                            g.setClip(scrX2, p[1], 20, 20);
                            g.drawImage(tileImage, scrX2, p[1], 20);
                        }

                        // Codes up to 41 are drawn here, two more than drawBoard draws.
                        if (mapData <= 41) {
                            p[0] = scrX2 - (mapData != 21 && mapData != 22 && mapData != 28 && mapData != 29 ? 0 : 10);
                            p[1] = scrY2 + boardTop - (mapData != 30 && mapData != 31 && mapData != 32 && mapData != 33 ? 0 : 10);
                            g.setClip(p[0], p[1], 20, 20);
                            g.drawImage(tileImage, p[0] - mapData % tilesPerRow * 20, p[1] - mapData / tilesPerRow * 20, 20);
                        }
                    }
                }
            }

            // Title texts[109 + phase]. Both arrows show only for kind 4, and page icon 1 is
            // marked.
            final int val = drawHeader(texts[CardGame.phase + 109], CardGame.editorCursor[0] == 4, CardGame.editorCursor[0] == 4,
                    false, true, 1, false, false);
            // texts[115] is placed left of the page icon, which sits 14 pixels left of the week
            // box.
            final int x = val - (font.stringWidth(texts[115]) + 14);
            g.setColor(255, 255, 255);
            g.drawString(texts[115], x, halfRow - fontHalfHeight, 20);

            // Most kinds draw their preview tiles at the cursor cell, an extra tile from x 20, y
            // 80 when finished is set, and a red double frame around the cells covered. The cursor
            // is in screen cells, so it is multiplied by 20 with no scroll added.
            switch (CardGame.editorCursor[0]) {
            // Kinds 0 and 6 draw the single tile whose code is stored in editorCursor[3]; only
            // kind 0 gets the finished overlay and the red frame.
            case 0:
            case 6:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - CardGame.editorCursor[3] % tilesPerRow * 20,
                            p[1] - CardGame.editorCursor[3] / tilesPerRow * 20, 20);

                    if (CardGame.finished && CardGame.editorCursor[0] == 0) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setColor(16711680);

                    if (CardGame.editorCursor[0] == 0) {
                        g.drawRect(p[0], p[1], 19, 19);
                        g.drawRect(p[0] + 1, p[1] + 1, 17, 17);
                    }
                }
                break;

            // Kind 1 draws three tiles across, cut from (180, 20), (60, 40) and (0, 40), with a
            // 61-by-21 frame starting one pixel outside the cells.
            case 1:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 180, p[1] - 20, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 60, p[1] - 40, 20);
                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0], p[1] - 40, 20);
                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20 - 1, p[1] = CardGame.editorCursor[2] * 20 + boardTop - 1,
                            61, 21);
                    g.drawRect(p[0], p[1], 60, 20);
                    g.drawRect(p[0] + 1, p[1] + 1, 58, 18);
                }
                break;

            // Kind 2 draws two tiles on top, shifted 10 pixels right, and the three tiles of kind
            // 1 below them; its frame is 60 by 43 and starts 3 pixels up.
            case 2:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20 + 10;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 20, p[1] - 40, 20);
                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 40, p[1] - 40, 20);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 180, p[1] - 20, 20);
                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 60, p[1] - 40, 20);
                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0], p[1] - 40, 20);

                    if (CardGame.finished) {
                        g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop, 20, 20);
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop - 3,
                            60, 43);
                    g.drawRect(p[0], p[1], 59, 42);
                    g.drawRect(p[0] + 1, p[1] + 1, 57, 40);
                }
                break;

            // Kind 3 stacks two tiles, from (80, 40) and (100, 40), inside a 20-by-40 frame.
            case 3:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 80, p[1] - 40, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 100, p[1] - 40, 20);
                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                            20, 40);
                    g.drawRect(p[0], p[1], 19, 39);
                    g.drawRect(p[0] + 1, p[1] + 1, 17, 37);
                }
                break;

            // Kind 4 shows the price badge; the fill colour is set to themeColor first because
            // drawBadge fills with the current colour.
            case 4:
                g.setColor(CardGame.themeColor);
                drawBadge(g);
                break;

            // Kind 5 highlights the placed object under the cursor.
            case 5:
                drawPiece(g);
                break;

            // Kind 7 draws two tiles across and, unless the cell below holds 35, a third under the
            // first. Its frame starts 13 pixels left of the cursor, is 53 wide, and is 40 or 20
            // tall.
            case 7:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 100, p[1] - 60, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 120, p[1] - 60, 20);

                    // the lower half is drawn unless the cell below already holds it
                    if (CardGame.clubMap[scrollColumn + CardGame.editorCursor[1] + 40
                            + 40 * (scrollRow + CardGame.editorCursor[2])] != 35) {
                        g.setClip(p[0] -= 20, p[1] += 20, 20, 20);
                        g.drawImage(tileImage, p[0] - 180, p[1] - 60, 20);
                        g.setColor(16711680);
                        g.setClip(p[0] = CardGame.editorCursor[1] * 20 - 13, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                                53, 40);
                        g.drawRect(p[0], p[1], 52, 39);
                        g.drawRect(p[0] + 1, p[1] + 1, 50, 37);
                    } else {
                        g.setColor(16711680);
                        g.setClip(p[0] = CardGame.editorCursor[1] * 20 - 13, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                                53, 20);
                        g.drawRect(p[0], p[1], 52, 19);
                        g.drawRect(p[0] + 1, p[1] + 1, 50, 17);
                    }
                }
                break;

            // Kind 8 is like kind 7, but checks for 37 below and puts the lower tile under the
            // second one; its frame starts at the cursor cell.
            case 8:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 140, p[1] - 60, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 160, p[1] - 60, 20);

                    // Map cell one row below the cursor: scroll plus screen cursor gives the
                    // cursor's map cell, and 40 more steps one row down.
                    if (CardGame.clubMap[scrollColumn + CardGame.editorCursor[1] + 40
                            + 40 * (scrollRow + CardGame.editorCursor[2])] != 37) {
                        g.setClip(p[0], p[1] += 20, 20, 20);
                        g.drawImage(tileImage, p[0] - 180, p[1] - 60, 20);
                        g.setColor(16711680);
                        g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                                53, 40);
                        g.drawRect(p[0], p[1], 52, 39);
                        g.drawRect(p[0] + 1, p[1] + 1, 50, 37);
                    } else {
                        g.setColor(16711680);
                        g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                                53, 20);
                        g.drawRect(p[0], p[1], 52, 19);
                        g.drawRect(p[0] + 1, p[1] + 1, 50, 17);
                    }
                }
                break;

            // Kind 9 stacks three tiles inside a 20-by-60 frame.
            case 9:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 120, p[1] - 40, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 80, p[1] - 60, 20);
                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 140, p[1] - 40, 20);
                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                            20, 60);
                    g.drawRect(p[0], p[1], 19, 59);
                    g.drawRect(p[0] + 1, p[1] + 1, 17, 57);
                }
                break;

            // Kind 10 draws a two-tile column starting 10 pixels down, then a three-tile column to
            // its right, inside a 41-by-61 frame.
            case 10:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop + 10;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0], p[1] - 60, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 20, p[1] - 60, 20);
                    g.setClip(p[0] += 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop, 20, 20);
                    g.drawImage(tileImage, p[0] - 120, p[1] - 40, 20);
                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 80, p[1] - 60, 20);
                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 140, p[1] - 40, 20);
                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20 - 1, p[1] = CardGame.editorCursor[2] * 20 + boardTop - 1,
                            41, 61);
                    g.drawRect(p[0], p[1], 40, 60);
                    g.drawRect(p[0] + 1, p[1] + 1, 38, 58);
                }
                break;

            // Kind 11 draws a three-tile column and, on its right, a two-tile column starting 10
            // pixels down, inside a 40-by-60 frame.
            case 11:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 120, p[1] - 40, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 80, p[1] - 60, 20);
                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 140, p[1] - 40, 20);
                    g.setClip(p[0] += 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop + 10, 20, 20);
                    g.drawImage(tileImage, p[0] - 40, p[1] - 60, 20);
                    g.setClip(p[0], p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 60, p[1] - 60, 20);
                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop,
                            40, 60);
                    g.drawRect(p[0], p[1], 39, 59);
                    g.drawRect(p[0] + 1, p[1] + 1, 37, 57);
                }
                break;

            // Kind 12 draws three tiles across and two below them, shifted 10 pixels right; it
            // uses the same frame as kind 2.
            case 12:
                if (showCursor) {
                    p[0] = CardGame.editorCursor[1] * 20;
                    p[1] = CardGame.editorCursor[2] * 20 + boardTop;
                    g.setClip(p[0], p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 180, p[1] - 20, 20);

                    if (CardGame.finished) {
                        g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
                    }

                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 60, p[1] - 40, 20);
                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0], p[1] - 40, 20);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20 + 10, p[1] += 20, 20, 20);
                    g.drawImage(tileImage, p[0] - 160, p[1] - 40, 20);
                    g.setClip(p[0] += 20, p[1], 20, 20);
                    g.drawImage(tileImage, p[0] - 180, p[1] - 40, 20);
                    g.setColor(16711680);
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop - 3,
                            60, 43);
                    g.drawRect(p[0], p[1], 59, 42);
                    g.drawRect(p[0] + 1, p[1] + 1, 57, 40);
                }
                break;

            default:
                break;
            }
        } catch (final Exception e) {
            System.out.println("eeeee " + e);
        }
    }

    /**
     * Setup screen with three rows. CardGame.count must be 0..6, because styleFlags has seven
     * entries.
     */
    private void drawSetupMenu(final Graphics g) {
        graphics = g;
        final boolean[] styleFlags = { false, true, true, false, true, false, false };

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // In phase 2 the backdrop fills the right half, and hideRight is passed as false so it
        // stays visible. In the other phases the right half is shaded and holds a description.
        if (CardGame.phase == 2) {
            g.drawImage(spriteImage, centerX, boardTop, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        // Title texts[125 + phase] with both arrows. The label texts[124] is placed its own width
        // plus 14 pixels left of the week box.
        final int val = drawHeader(texts[125 + CardGame.phase], true, true, false, true, -1, false, CardGame.phase != 2);
        final int x = val - (font.stringWidth(texts[124]) + 14);
        g.setColor(255, 255, 255);
        g.drawString(texts[124], x, halfRow - fontHalfHeight, 20);
        g.setColor(0, 0, 0);

        // j walks the rows down from menuTop by rowHeight while i counts them.
        for (int j = menuTop, i = 0; i < 3; j += rowHeight, i++) {
            if (CardGame.phase == i) {
                g.setColor(CardGame.themeShade);
                g.fillRect(0, j - halfRow + fontHalfHeight, centerX, rowHeight);
                g.setColor(255, 255, 255);
            } else {
                g.setColor(200, 200, 200);
            }

            switch (i) {
            case 0:
                // Row 0 depends on finished, row 1 names the style texts[50 + count], and row 2
                // depends on isFemale[9].
                g.drawString(texts[128 + (CardGame.finished ? 1 : 0)], 0, j, 20);
                break;

            case 1:
                g.drawString(texts[50 + CardGame.count], 0, j, 20);
                break;

            case 2:
                g.drawString(texts[132 + (CardGame.isFemale[9] ? 1 : 0)], 0, j, 20);
                break;

            default:
                break;
            }
        }

        // Phases 0 and 1 describe the selected row. Returning or breaking has the same effect,
        // since nothing follows the switch.
        switch (CardGame.phase) {
        case 0:
            MoS_MIDLet.logic.drawWrappedText(g, texts[130 + (CardGame.finished ? 1 : 0)], centerX, boardTop, centerX,
                    screenHeight - footerHeight);
            return;

        case 1:
            // styleFlags picks texts[57] for counts 1, 2 and 4, and texts[58] for counts 0, 3, 5
            // and 6.
            MoS_MIDLet.logic.drawWrappedText(g, texts[57 + (styleFlags[CardGame.count] ? 0 : 1)], centerX, boardTop, centerX,
                    screenHeight - footerHeight);
            break;

        default:
            break;
        }
    }

    /**
     * Shows in and out values for the page in phase, then the three prices. Nothing is filled in
     * on week 0.
     */
    private void drawStats(final Graphics g) {
        graphics = g;

        // mx steps down the right half one font line at a time, starting at boardTop.
        int mx = boardTop;

        graphics.setColor(16777215);
        graphics.setColor(16777215);
        g.drawString(texts[65], centerX + 2, mx, 20);
        mx += fontHeight;
        g.setColor(200, 200, 200);

        if (CardGame.week != 0) {
            switch (CardGame.phase) {
            case 0:
                // Two periods alternate by week parity. The index is ((week - 1) % 2) << 1,
                // because % binds tighter than <<. Example: week 4 uses entries 2 and 3.
                g.drawString("   " + (CardGame.roundCosts[(CardGame.week - 1) % 2] / 10), centerX + 2, mx, 20);
                break;

            case 1:
                // Drink 0 reads entry ((week - 1) % 2) << 1, and drink 1 the entry after it.
                // Example: week 5 reads entries 0 and 1.
                g.drawString("   " + (CardGame.drinkPurchases[(CardGame.week - 1) % 2 << 1] / 10), centerX + 2, mx, 20);
                break;

            case 2:
                g.drawString("   " + (CardGame.drinkPurchases[1 + ((CardGame.week - 1) % 2 << 1)] / 10), centerX + 2, mx, 20);
                break;

            default:
                break;
            }
        }

        // The line advances even on week 0, so the labels keep their places.
        mx += fontHeight;
        graphics.setColor(16777215);

        g.drawString(texts[64], centerX + 2, mx, 20);
        mx += fontHeight;
        g.setColor(200, 200, 200);

        if (CardGame.week != 0) {
            switch (CardGame.phase) {
            case 0:
                // Indexed like roundCosts.
                g.drawString("   " + (CardGame.roundGains[(CardGame.week - 1) % 2] / 10), centerX + 2, mx, 20);
                break;

            case 1:
                g.drawString("   " + (CardGame.drinkSales[0 + ((CardGame.week - 1) % 2 << 1)] / 10), centerX + 2, mx, 20);
                break;

            case 2:
                g.drawString("   " + (CardGame.drinkSales[1 + ((CardGame.week - 1) % 2 << 1)] / 10), centerX + 2, mx, 20);
                break;

            default:
                break;
            }
        }

        g.setColor(0, 0, 0);
        // my starts one pixel below menuTop, as in state 25, because each item uses two rows.
        int my = menuTop + 1;
        // Added to each stored price before display. Example: price 0 on row 1 shows 10 / 10 and
        // 10 % 10 as "1.00".
        final byte[] priceOffsets = { 70, 10, 25 };

        for (int j2 = 0; j2 < 3; j2++) {
            if (CardGame.phase == j2) {
                g.setColor(CardGame.themeShade);
                // The highlight is boardTop, two rows, tall, so it covers both the name and the
                // price line.
                g.fillRect(0, my - halfRow + fontHalfHeight, centerX, boardTop);
                g.setColor(255, 255, 255);
            } else {
                g.setColor(200, 200, 200);
            }

            g.drawString(texts[66 + j2], 0, my, 20);
            my += rowHeight;
            // The price plus its offset is shown with one decimal and a trailing 0. Example: price
            // 5 on row 0 gives 75, shown as "7.50".
            g.drawString("  " + texts[31] + (CardGame.prices[j2] + priceOffsets[j2]) / 10 + "."
                    + (CardGame.prices[j2] + priceOffsets[j2]) % 10 + "0", 0, my, 20);
            my += rowHeight;
        }
    }

    /**
     * Draws the price box for the piece being placed, chosen by the length of the editorCursor array.
     * Boxes are at least 30 pixels wide, or 70 for the wide pieces, and grow to fit the price.
     */
    private void drawBadge(final Graphics g) {
        graphics = g;
        final int p[] = new int[3];

        // the editorCursor length tells which building is shown
        switch (CardGame.editorCursor.length) {
        // Length 3 shows removalCost / 10 over the tile from (0, 80). The box width is the text
        // plus two spaces, at least 30. Example: a 24-pixel measure gives a 30-pixel box, and 44
        // gives 44.
        case 3: {
            final String txt = texts[31] + (CardGame.removalCost / 10);
            final int tw = font.stringWidth(txt + "  ");
            final int w = (tw > 30 ? tw : 30);
            final int halfWidth = w >> 1;
            g.fillRect(centerX - halfWidth, boardTop + 3, w, 30 + fontHeight);
            g.setColor(255, 255, 255);
            g.drawRect(centerX - halfWidth, boardTop + 3, w, 30 + fontHeight);
            g.drawString(txt, centerX, 30 + boardTop + fontHeight, 33);
            g.setClip(p[0] = centerX - 10, p[1] = 8 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0], p[1] - 80, 20);
            return;
        }

        // Length 4 shows singleCellCost / 10 over the tile from (20, 0).
        case 4: {
            final String txt = texts[31] + (CardGame.singleCellCost / 10);
            final int tw = font.stringWidth(txt + "  ");
            final int w = (tw > 30 ? tw : 30);
            final int halfWidth = w >> 1;
            g.fillRect(centerX - halfWidth, boardTop + 3, w, 30 + fontHeight);
            g.setColor(255, 255, 255);
            g.drawRect(centerX - halfWidth, boardTop + 3, w, 30 + fontHeight);
            g.drawString(txt, centerX, 30 + boardTop + fontHeight, 33);
            g.setClip(p[0] = centerX - 10, p[1] = 8 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0] - 20, p[1], 20);
            return;
        }

        // Length 5 shows tallPieceCost / 10 over two stacked tiles, so its box is 50 pixels plus a
        // font line tall.
        case 5: {
            final String txt = texts[31] + (CardGame.tallPieceCost / 10);
            final int tw = font.stringWidth(txt + "  ");
            final int w = (tw > 30 ? tw : 30);
            final int halfWidth = w >> 1;
            g.fillRect(centerX - halfWidth, boardTop + 3, w, 50 + fontHeight);
            g.setColor(255, 255, 255);
            g.drawRect(centerX - halfWidth, boardTop + 3, w, 50 + fontHeight);
            g.drawString(txt, centerX, 50 + boardTop + fontHeight, 33);
            g.setClip(p[0] = centerX - 10, p[1] = 8 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0] - 80, p[1] - 40, 20);
            g.setClip(p[0], p[1] = 28 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0] - 100, p[1] - 40, 20);
            return;
        }

        // Length 6 shows threeCellCost / 10 over three tiles across, the same three as editor kind
        // 1, in a box at least 70 wide.
        case 6: {
            final String txt = texts[31] + (CardGame.threeCellCost / 10);
            final int tw = font.stringWidth(txt + "  ");
            final int w = (tw > 70 ? tw : 70);
            final int halfWidth = w >> 1;
            g.fillRect(centerX - halfWidth, boardTop + 3, w, 30 + fontHeight);
            g.setColor(255, 255, 255);
            g.drawRect(centerX - halfWidth, boardTop + 3, w, 30 + fontHeight);
            g.drawString(txt, centerX, 30 + boardTop + fontHeight, 33);
            g.setClip(p[0] = centerX - 30, p[1] = 8 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0] - 180, p[1] - 20, 20);
            g.setClip(p[0] += 20, p[1], 20, 20);
            g.drawImage(tileImage, p[0] - 60, p[1] - 40, 20);
            g.setClip(p[0] += 20, p[1], 20, 20);
            g.drawImage(tileImage, p[0], p[1] - 40, 20);
            return;
        }

        // Length 7 draws a fixed 30-pixel box with no price, around the tile from (20, 80), and
        // resets the clip afterwards.
        case 7:
            g.fillRect(centerX - 15, boardTop + 3, 30, 30);
            g.setColor(255, 255, 255);
            g.drawRect(centerX - 15, boardTop + 3, 30, 30);
            g.setClip(p[0] = centerX - 10, p[1] = 8 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0] - 20, p[1] - 80, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            return;

        // Length 9 shows sixCellCost / 10 over the two-over-three layout of editor kind 2, in a
        // box at least 70 wide and 50 plus a font line tall.
        case 9: {
            final String txt = texts[31] + (CardGame.sixCellCost / 10);
            final int tw = font.stringWidth(txt + "  ");
            final int w = (tw > 70 ? tw : 70);
            final int halfWidth = w >> 1;
            g.fillRect(centerX - halfWidth, boardTop + 3, w, 50 + fontHeight);
            g.setColor(255, 255, 255);
            g.drawRect(centerX - halfWidth, boardTop + 3, w, 50 + fontHeight);
            g.drawString(txt, centerX, 50 + boardTop + fontHeight, 33);
            g.setClip(p[0] = centerX - 20, p[1] = 8 + boardTop, 20, 20);
            g.drawImage(tileImage, p[0] - 20, p[1] - 40, 20);
            g.setClip(p[0] += 20, p[1], 20, 20);
            g.drawImage(tileImage, p[0] - 40, p[1] - 40, 20);
            g.setClip(p[0] = centerX - 30, p[1] += 20, 20, 20);
            g.drawImage(tileImage, p[0] - 180, p[1] - 20, 20);
            g.setClip(p[0] += 20, p[1], 20, 20);
            g.drawImage(tileImage, p[0] - 60, p[1] - 40, 20);
            g.setClip(p[0] += 20, p[1], 20, 20);
            g.drawImage(tileImage, p[0], p[1] - 40, 20);
            break;
        }

        // Lengths not listed draw nothing.
        default:
            break;
        }
    }

    /**
     * Highlights the placed object under the editor cursor. From the code under the cursor and its
     * neighbours it finds the object's top-left cell and size, then overlays the tile from (0, 80)
     * on every cell of the object, first filling the cell under the cursor white. The cursor is in
     * screen cells, so drawing uses it directly, while map reads add the scroll position.
     */
    private void drawPiece(final Graphics g) {
        graphics = g;
        final int p[] = new int[3];
        // Map index of the cursor cell: screen row plus scrollRow times 40, plus screen column
        // plus scrollColumn.
        final int index = (CardGame.editorCursor[2] + scrollRow) * 40 + CardGame.editorCursor[1] + scrollColumn;
        byte cell = CardGame.clubMap[index];

        switch (cell) {
        // Code 1 is a single cell: it is filled white and overlaid.
        case 1:
            if (showCursor) {
                g.setColor(16777215);
                g.fillRect(CardGame.editorCursor[1] * 20, CardGame.editorCursor[2] * 20 + boardTop, 20, 20);
                g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20 + boardTop, 20, 20);
                g.drawImage(tileImage, p[0], p[1] - 80, 20);
                return;
            }
            break;

        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 28:
        case 29:
        case 49: {
            byte cx = CardGame.editorCursor[1];
            byte cy = CardGame.editorCursor[2];

            if (showCursor) {
                // find the top-left corner and cell count of the multi-tile object
                if (cell == 19) {
                    // Example: code 19 with 21 diagonally up and to the right (index - 39) means
                    // the cursor is on the lower row, so the three-by-two object starts one row
                    // up.
                    if (CardGame.clubMap[index - 39] == 21) {
                        cy--;
                        cell = 6;
                    } else if (CardGame.clubMap[index + 41] == 28) {
                        cell = 6;
                    } else {
                        cell = 3;
                    }
                } else if (cell == 23) {
                    if (CardGame.clubMap[index - 40] == 21) {
                        cy--;
                        cx--;
                        cell = 6;
                    } else if (CardGame.clubMap[index + 40] == 28) {
                        cx--;
                        cell = 6;
                    } else {
                        cx--;
                        cell = 3;
                    }
                } else if (cell == 20) {
                    if (CardGame.clubMap[index - 40] == 22) {
                        cy--;
                        cx -= 2;
                        cell = 6;
                    } else if (CardGame.clubMap[index + 40] == 29) {
                        cx -= 2;
                        cell = 6;
                    } else {
                        cx -= 2;
                        cell = 3;
                    }
                } else if (cell == 21) {
                    cx--;
                    cell = 6;
                } else if (cell == 22) {
                    cx -= 2;
                    cell = 6;
                } else if (cell == 49) {
                    cell = 6;

                    if (CardGame.clubMap[index + 1] == 28) {
                        cy--;
                    }
                } else if (cell == 28) {
                    cy--;
                    cx--;
                    cell = 6;
                } else if (cell == 29) {
                    cy--;
                    cx -= 2;
                    cell = 6;
                }

                // Cells are walked row by row, three per row: cell i2 is at column i2 % 3 and row
                // i2 / 3. The cell under the cursor is filled white before its overlay.
                for (int i2 = 0; i2 < cell; i2++) {
                    g.setClip(p[0] = cx * 20 + (i2 % 3) * 20, p[1] = cy * 20 + boardTop + (i2 / 3) * 20, 20, 20);
                    if (cx + i2 % 3 == CardGame.editorCursor[1] && cy + i2 / 3 == CardGame.editorCursor[2]) {
                        g.setColor(16777215);
                        g.fillRect(p[0], p[1], 20, 20);
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    } else {
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    }
                }
            }
            break;
        }

        // Code 24 covers the cursor cell and the cell below it; code 25 covers the cell above and
        // the cursor cell. Offset 0 is always the cursor cell, which is whitened.
        case 24:
        case 25:
            if (showCursor) {
                int k0, j;
                if (cell == 24) {
                    k0 = 0;
                    j = 2;
                } else {
                    k0 = -1;
                    j = 1;
                }

                for (int i2 = k0; i2 < j; i2++) {
                    g.setClip(p[0] = CardGame.editorCursor[1] * 20, p[1] = CardGame.editorCursor[2] * 20
                                    + boardTop + i2 * 20, 20, 20);
                    if (i2 != 0) {
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    } else {
                        g.setColor(16777215);
                        g.fillRect(p[0], p[1], 20, 20);
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    }
                }
            }
            break;

        case 26:
        case 27:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 48:
            // Objects with these codes are two columns wide and three rows tall, and are walked
            // column by column: cell i2 is at column i2 / 3 and row i2 % 3.
            if (showCursor) {
                byte cx2 = CardGame.editorCursor[1];
                byte cy2 = CardGame.editorCursor[2];
                int j = 0;

                if (cell == 27) {
                    cy2 -= 2;
                    if (CardGame.clubMap[index - 1] == 31) {
                        cx2--;
                        j = 6;
                    } else if (CardGame.clubMap[index + 1] == 33) {
                        j = 6;
                    } else {
                        j = 3;
                    }
                } else if (cell == 34) {
                    cy2--;
                    if (CardGame.clubMap[index - 1] == 30) {
                        cx2--;
                        j = 6;
                    } else if (CardGame.clubMap[index + 1] == 32) {
                        j = 6;
                    } else {
                        j = 3;
                    }
                } else if (cell == 26) {
                    if (CardGame.clubMap[index + 39] == 30) {
                        cx2--;
                        j = 6;
                    } else if (CardGame.clubMap[index + 41] == 32) {
                        j = 6;
                    } else {
                        j = 3;
                    }
                } else if (cell == 30) {
                    cy2--;
                    j = 6;
                } else if (cell == 31) {
                    cy2 -= 2;
                    j = 6;
                } else if (cell == 32) {
                    cx2--;
                    cy2--;
                    j = 6;
                } else if (cell == 33) {
                    cx2--;
                    cy2 -= 2;
                    j = 6;
                } else if (cell == 48) {
                    j = 6;
                    if (CardGame.clubMap[index + 40] == 32) {
                        cx2--;
                    }
                }

                for (int i2 = 0; i2 < j; i2++) {
                    g.setClip(p[0] = cx2 * 20 + (i2 / 3) * 20, p[1] = cy2 * 20 + boardTop
                                    + (i2 % 3) * 20, 20, 20);
                    if (cx2 + i2 / 3 == CardGame.editorCursor[1] && cy2 + i2 % 3 == CardGame.editorCursor[2]) {
                        g.setColor(16777215);
                        g.fillRect(p[0], p[1], 20, 20);
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    } else {
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    }
                }
            }
            break;

        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            // Always six cells, three across and two down. A cell other than the cursor gets the
            // overlay only if its map code is 35 to 38 and it lies in the top row, or if its code
            // is 39.
            if (showCursor) {
                byte cx2 = CardGame.editorCursor[1];
                byte cy2 = CardGame.editorCursor[2];

                if (cell == 39) {
                    cy2--;
                    cx2--;
                }

                if (cell == 35) {
                    cx2--;
                } else if (cell == 36) {
                    cx2 -= 2;
                } else if (cell != 37 && cell == 38) {
                    cx2--;
                }

                for (int i2 = 0; i2 < 6; i2++) {
                    g.setClip(p[0] = cx2 * 20 + (i2 % 3) * 20, p[1] = cy2 * 20 + boardTop + (i2 / 3) * 20, 20, 20);
                    if (cx2 + i2 % 3 == CardGame.editorCursor[1] && cy2 + i2 / 3 == CardGame.editorCursor[2]) {
                        g.setColor(16777215);
                        g.fillRect(p[0], p[1], 20, 20);
                        g.drawImage(tileImage, p[0], p[1] - 80, 20);
                    } else {
                        final byte cellMAP = CardGame.clubMap[scrollColumn + cx2 + i2 % 3
                                + 40 * (scrollRow + cy2 + i2 / 3)];
                        if (cellMAP == 35 || cellMAP == 36 || cellMAP == 37 || cellMAP == 38) {
                            if (i2 < 3) {
                                g.drawImage(tileImage, p[0], p[1] - 80, 20);
                            }
                        } else if (cellMAP == 39) {
                            g.drawImage(tileImage, p[0], p[1] - 80, 20);
                        }
                    }
                }
            }
            break;

        // Any other code gets a red square at the cursor, with no tile.
        default:
            if (showCursor) {
                g.setColor(255, 0, 0);
                g.fillRect(CardGame.editorCursor[1] * 20, CardGame.editorCursor[2] * 20 + boardTop, 20, 20);
            }
            break;
        }
    }
}
