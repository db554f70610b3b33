/**
 * Key handling for the board editor. All state lives in static fields, so every instance shares
 * one board, budget and cursor.
 */
public final class CardGame implements Runnable {

	public volatile Thread thread = null;
	static int codeStep;
	public static byte state;
	public static byte phase;
	public static String message;
	public static boolean finished;
	/**
	 * Board 40 cells wide; cell (column, row) sits at column + 40 * row, 0 is empty and other
	 * values are tile codes of placed pieces.
	 */
	public static byte[] board2;
	public static byte unlockedZones;
	public static int budget;
	public static int bet;
	public static int extraAmount;
	public static int buildCostA;
	public static int buildCostB;
	public static int buildCostC;
	public static int baseCost;
	public static int removalCost;
	// Per-zone counters: index 0 middle, 1 left (column < 14), 2 right (column > 25)
	public static byte[] tallPieceCounts;
	public static byte[] singlePieceCounts;
	public static byte[] widePieceCounts;
	// [0] cursor mode, [1] cursor column, [2] cursor row, [3..] tiles of the held piece
	public static byte[] keyBytes;

	/**
	 * Handles one key press. Requires keyBytes to be non-null, since every branch reads
	 * keyBytes[0] first.
	 */
	private void handleKey(int keyCode) {
		switch (keyCode) {
		case 49:
		case 51:
			// Keys 1 and 3 rotate the held piece through a fixed cycle of modes: 1 → 9 → 1, 3 → 7
			// → 8 → 3 and 2 → 10 → 11 → 12 → 2. The cursor is kept and the tiles are rewritten for
			// the new orientation.
			switch (keyBytes[0]) {
			case 1: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[6];
				storeKeyBytes(9, cursorX, cursorY, 26, 34, 27, 0, 0, 0);
				break;
			}
			case 2: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[9];
				storeKeyBytes(10, cursorX, cursorY, 48, 30, 31, 26, 34, 27);
				break;
			}
			case 3: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[6];
				storeKeyBytes(7, cursorX, cursorY, 35, 36, 39, 0, 0, 0);
				break;
			}
			case 7: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[7];
				storeKeyBytes(8, cursorX, cursorY, 37, 38, 42, 39, 0, 0);
				break;
			}
			case 8: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[5];
				storeKeyBytes(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
				break;
			}
			case 9: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[6];
				storeKeyBytes(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
				break;
			}
			case 10: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[9];
				storeKeyBytes(11, cursorX, cursorY, 26, 34, 27, 48, 32, 33);
				break;
			}
			case 11: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[9];
				storeKeyBytes(12, cursorX, cursorY, 19, 23, 20, 28, 29, 49);
				break;
			}
			case 12: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[9];
				storeKeyBytes(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
				break;
			}
			}
			break;
		case -1:
		case 50:
			// In mode 4 the cursor is hidden, so up and down do nothing.
			if (keyBytes[0] == 4) {
				return;
			} else if (keyBytes[2] > 0) {
				keyBytes[2]--;
				break;
			}
			// The view scrolls only once the cursor is already on its top row.
			if (MoS_MIDLet.gameScreen.scrollRow > 0) {
				MoS_MIDLet.gameScreen.scrollRow--;
			}
			break;
		case -3:
		case 52:
			if (keyBytes[0] == 4) {
				// Adding 5 mod 6 steps back one phase without going negative, e.g. phase 0 becomes
				// 5.
				phase += 5;
				phase %= 6;
				switch (phase) {
				case 0:
					keyBytes = new byte[4];
					storeKeyBytes(4, (byte) 0, (byte) 0, 1, 0, 0, 0, 0, 0);
					break;
				case 1:
					keyBytes = new byte[5];
					storeKeyBytes(4, (byte) 0, (byte) 0, 24, 25, 0, 0, 0, 0);
					break;
				case 2:
					keyBytes = new byte[6];
					storeKeyBytes(4, (byte) 0, (byte) 0, 19, 23, 20, 0, 0, 0);
					break;
				case 3:
					keyBytes = new byte[9];
					storeKeyBytes(4, (byte) 0, (byte) 0, 21, 22, 49, 19, 23, 20);
					break;
				case 4:
					keyBytes = new byte[3];
					keyBytes[0] = 4;
					break;
				case 5:
					keyBytes = new byte[7];
					storeKeyBytes(4, (byte) 0, (byte) 0, 41, 0, 0, 0, 0, 0);
					break;
				}
				break;
			} else if (keyBytes[1] > 0) {
				keyBytes[1]--;
			} else if (MoS_MIDLet.gameScreen.scrollColumn > 0) {
				// The left zone (columns below 14) can only be scrolled into once unlockedZones
				// reaches 2.
				if ((unlockedZones >= 2) || (MoS_MIDLet.gameScreen.scrollColumn > 14)) {
					MoS_MIDLet.gameScreen.scrollColumn--;
				}
			}
			break;
		case -4:
		case 54:
			if (keyBytes[0] == 4) {
				phase++;
				phase %= 6;
				switch (phase) {
				case 0:
					keyBytes = new byte[4];
					storeKeyBytes(4, (byte) 0, (byte) 0, 1, 0, 0, 0, 0, 0);
					break;
				case 1:
					keyBytes = new byte[5];
					storeKeyBytes(4, (byte) 0, (byte) 0, 24, 25, 0, 0, 0, 0);
					break;
				case 2:
					keyBytes = new byte[6];
					storeKeyBytes(4, (byte) 0, (byte) 0, 19, 23, 20, 0, 0, 0);
					break;
				case 3:
					keyBytes = new byte[9];
					storeKeyBytes(4, (byte) 0, (byte) 0, 21, 22, 49, 19, 23, 20);
					break;
				case 4:
					keyBytes = new byte[3];
					storeKeyBytes(4, (byte) 0, (byte) 0, 0, 0, 0, 0, 0, 0);
					break;
				case 5:
					keyBytes = new byte[7];
					storeKeyBytes(4, (byte) 0, (byte) 0, 41, 0, 0, 0, 0, 0);
					break;
				}
				break;
			}
			// The cursor marks the piece's left column, so 3-wide modes (1, 2, 12) stop 2 cells
			// early and 2-wide modes (7, 8, 10, 11) stop 1 early. With screenWidth 240, 12 columns
			// show and a 3-wide piece stops at cursor column 9.
			if ((keyBytes[1] + (keyBytes[0] == 1 || keyBytes[0] == 2 || keyBytes[0] == 12 ? 2 : 0) + (keyBytes[0] == 8 || keyBytes[0] == 7 || keyBytes[0] == 11 || keyBytes[0] == 10 ? 1 : 0)) < MoS_MIDLet.gameScreen.screenWidth / 20 - 1) {
				keyBytes[1]++;
			} else if (MoS_MIDLet.gameScreen.scrollColumn < 40 - (MoS_MIDLet.gameScreen.screenWidth / 20)) {
				// Until unlockedZones reaches 3, scrolling stops so the right edge of the view
				// stays at column 25 or less.
				if ((unlockedZones >= 3) || (MoS_MIDLet.gameScreen.scrollColumn <= 25 - (MoS_MIDLet.gameScreen.screenWidth / 20))) {
					MoS_MIDLet.gameScreen.scrollColumn++;
				}
			}
			break;
		case -2:
		case 56:
			if (keyBytes[0] == 4) {
				return;
			} else if ((keyBytes[2] + (keyBytes[0] == 7 || keyBytes[0] == 8 || keyBytes[0] == 3 || keyBytes[0] == 2 || keyBytes[0] == 12 ? 1 : 0) + (keyBytes[0] == 9 || keyBytes[0] == 11 || keyBytes[0] == 10 ? 2 : 0)) < (byte) ((MoS_MIDLet.gameScreen.screenHeight - MoS_MIDLet.gameScreen.footerHeight) / 20 - 1)) {
				keyBytes[2]++;
			} else if (MoS_MIDLet.gameScreen.scrollRow < 16 - (MoS_MIDLet.gameScreen.screenHeight / 20) + 2) {
				MoS_MIDLet.gameScreen.scrollRow++;
			}
			break;
		case -6:
		case -5:
		case 53: {
			int column = MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1];
			int row = MoS_MIDLet.gameScreen.scrollRow + keyBytes[2];
			// Board index of the cursor cell; every placement check below is an offset from it (+1
			// right, +40 down).
			int index = column + 40 * row;
			switch (keyBytes[0]) {
			case 0:
				// Columns 13, 14, 25 and 26 stay empty, as does column 24 below row 9.
				if (board2[index] != 0 || (row > 9 && column == 24) || column == 13 || column == 14 || column == 25 || column == 26) {
					return;
				} else if (!finished && (budget - baseCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= baseCost;
				}
				board2[column + row * 40] = 1;
				if (column > 25) {
					singlePieceCounts[2]++;
				} else if (column < 14) {
					singlePieceCounts[1]++;
				} else {
					singlePieceCounts[0]++;
				}
				// With finished set, the piece was picked up by a free move: it is placed at no
				// cost and the mode returns to 6 so the next piece can be moved.
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 1:
				if ((board2[index] != 0) || (board2[index + 1] != 0) || (board2[index + 2] != 0)) {
					return;
				} else if (((column >= 11) && (column <= 14)) || ((column >= 23) && (column <= 26))) {
					return;
				} else if (row > 9 && ((column + 2) == 24)) {
					return;
				} else if (!finished && (budget - buildCostB < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostB;
				}
				board2[index] = 19;
				board2[index + 1] = 23;
				board2[index + 2] = 20;
				if (column > 25) {
					// Zone counters weigh a 3-cell piece as 2 and a 6-cell piece as 4. Removal
					// below must subtract the same amounts.
					widePieceCounts[2] += 2;
				} else if (column < 14) {
					widePieceCounts[1] += 2;
				} else {
					widePieceCounts[0] += 2;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 2:
				if ((board2[index] != 0) || (board2[index + 1] != 0)
						|| (board2[index + 2] != 0)
						|| ((board2[index + 40] != 0)
						|| (board2[index + 41] != 0)
						|| (board2[index + 42] != 0))) {
					return;
				} else if (row > 8 && ((column + 2) == 24)) {
					return;
				} else if (!finished && (budget - buildCostC < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostC;
				}
				board2[index + 40] = 19;
				board2[index + 41] = 23;
				board2[index + 42] = 20;
				board2[index] = 49;
				board2[index + 1] = 21;
				board2[index + 2] = 22;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 3:
				if ((board2[index] != 0) || (row > 8 && column == 24)) {
					return;
				} else if ((board2[index + 40] != 0)) {
					return;
				} else if (!finished && (budget - buildCostA < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostA;
				}
				board2[index] = 24;
				board2[index + 40] = 25;
				if (column > 25) {
					tallPieceCounts[2]++;
				} else if (column < 14) {
					tallPieceCounts[1]++;
				} else {
					tallPieceCounts[0]++;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 4:
				// Maps the menu phase to a cursor mode: 0 single, 1 tall, 2 wide, 3 double wide, 4
				// paid removal, 5 free move.
				switch (phase) {
				case 0:
					keyBytes[0] = 0;
					break;
				case 1:
					keyBytes[0] = 3;
					break;
				case 2:
					keyBytes[0] = 1;
					break;
				case 3:
					keyBytes[0] = 2;
					break;
				case 4:
					keyBytes[0] = 5;
					break;
				case 5:
					keyBytes[0] = 6;
					break;
				}
				keyBytes[1] = 2;
				keyBytes[2] = 2;
				break;
			// Falls through into mode 5 on purpose. Mode 6 removes the same way but without cost,
			// and leaves finished set so the removed piece is then held.
			case 6:
				finished = true;
			case 5: {
				// Start cell of the removal. It is moved from the clicked cell back to the piece's
				// top-left corner below.
				byte startColumn = (byte) (keyBytes[1] + MoS_MIDLet.gameScreen.scrollColumn);
				byte startRow = (byte) (keyBytes[2] + MoS_MIDLet.gameScreen.scrollRow);
				int cellIndex = column + 40 * row;
				byte tile;
				byte originalTile = tile = board2[cellIndex];
				switch (tile) {
				case 1:
					if ((keyBytes[0] == 5) && (budget - removalCost < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (keyBytes[0] == 5) {
						budget -= removalCost;
					}
					board2[cellIndex] = 0;
					if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
						singlePieceCounts[2]--;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
						singlePieceCounts[1]--;
					} else {
						singlePieceCounts[0]--;
					}
					if (keyBytes[0] == 6) {
						byte cursorX = keyBytes[1];
						byte cursorY = keyBytes[2];
						keyBytes = new byte[4];
						storeKeyBytes(0, cursorX, cursorY, 1, 0, 0, 0, 0, 0);
					}
					break;
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 28:
				case 29:
				case 49:
					// From here on tile holds the number of cells to clear
					if (tile == 19) {
						// A 19 cell is either a bottom row under 21 (up one, right one), a top row
						// over 28 (down one, right one), or a lone 3-cell row.
						if (board2[cellIndex - 39] == 21) {
							startRow--;
							tile = 6;
						} else if (board2[cellIndex + 41] == 28) {
							tile = 6;
						} else {
							tile = 3;
						}
					} else if (tile == 23) {
						if (board2[cellIndex - 40] == 21) {
							startRow--;
							startColumn--;
							tile = 6;
						} else if (board2[cellIndex + 40] == 28) {
							startColumn--;
							tile = 6;
						} else {
							startColumn--;
							tile = 3;
						}
					} else if (tile == 20) {
						if (board2[cellIndex - 40] == 22) {
							startRow--;
							startColumn -= 2;
							tile = 6;
						} else if (board2[cellIndex + 40] == 29) {
							startColumn -= 2;
							tile = 6;
						} else {
							startColumn -= 2;
							tile = 3;
						}
					} else if (tile == 21) {
						startColumn--;
						tile = 6;
					} else if (tile == 22) {
						startColumn -= 2;
						tile = 6;
					} else if (tile == 49) {
						tile = 6;
						// 49 heads the top row of a mode 2 piece and the bottom row of a mode 12
						// piece. A 28 to its right means the latter.
						if (board2[cellIndex + 1] == 28) {
							startRow--;
						}
					} else if (tile == 28) {
						startRow--;
						startColumn--;
						tile = 6;
					} else if (tile == 29) {
						startRow--;
						startColumn -= 2;
						tile = 6;
					}
					// Removal costs removalCost per cell; in mode 6 nothing is charged.
					if ((keyBytes[0] == 5) && (budget - removalCost * tile < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (keyBytes[0] == 5) {
						budget -= removalCost * tile;
					}
					// Clears row by row, 3 per row: with tile 6 and start (c, r) it clears columns
					// c..c+2 of rows r and r+1.
					for (int i = 0; i < tile; i++) {
						board2[startColumn + i % 3 + 40 * (startRow + i / 3)] = 0;
					}
					if (tile == 6) {
						// The zone for the counter comes from the clicked cell, not from the start
						// cell.
						if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
							widePieceCounts[2] -= 4;
						} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
							widePieceCounts[1] -= 4;
						} else {
							widePieceCounts[0] -= 4;
						}
						if (keyBytes[0] == 6) {
							byte cursorX = keyBytes[1];
							byte cursorY = keyBytes[2];
							keyBytes = new byte[9];
							storeKeyBytes(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
						}
						break;
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
						widePieceCounts[2] -= 2;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
						widePieceCounts[1] -= 2;
					} else {
						widePieceCounts[0] -= 2;
					}
					if (keyBytes[0] == 6) {
						byte cursorX = keyBytes[1];
						byte cursorY = keyBytes[2];
						keyBytes = new byte[6];
						storeKeyBytes(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
					}
					break;
				case 24:
				case 25: {
					if ((keyBytes[0] == 5) && (budget - (removalCost << 1) < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (keyBytes[0] == 5) {
						budget -= removalCost << 1;
					}
					int offset;
					int end;
					if (tile == 24) {
						offset = 0;
						end = 2;
					} else {
						offset = -1;
						end = 1;
					}
					for (; offset < end; offset++) {
						board2[cellIndex + offset * 40] = 0;
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
						tallPieceCounts[2]--;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
						tallPieceCounts[1]--;
					} else {
						tallPieceCounts[0]--;
					}
					if (keyBytes[0] == 6) {
						// The cursor moves up to the top cell, so the picked-up tall piece is held
						// from its top.
						if (originalTile == 25) {
							keyBytes[2]--;
						}
						byte cursorX = keyBytes[1];
						byte cursorY = keyBytes[2];
						keyBytes = new byte[5];
						storeKeyBytes(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
					}
					break;
				}
				case 26:
				case 27:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 48: {
					int cellCount = 0;
					// Upright pieces are 1 or 2 columns wide and 3 rows tall. A neighbour tile to
					// the side tells the 6-cell shapes of modes 10 and 11 apart from the 3-cell
					// mode 9 column.
					if (tile == 27) {
						startRow -= 2;
						if (board2[cellIndex - 1] == 31) {
							startColumn--;
							cellCount = 6;
						} else if (board2[cellIndex + 1] == 33) {
							cellCount = 6;
						} else {
							cellCount = 3;
						}
					} else if (tile == 34) {
						startRow--;
						if (board2[cellIndex - 1] == 30) {
							startColumn--;
							cellCount = 6;
						} else if (board2[cellIndex + 1] == 32) {
							cellCount = 6;
						} else {
							cellCount = 3;
						}
					} else if (tile == 26) {
						if (board2[cellIndex + 39] == 30) {
							startColumn--;
							cellCount = 6;
						} else if (board2[cellIndex + 41] == 32) {
							cellCount = 6;
						} else {
							cellCount = 3;
						}
					} else if (tile == 30) {
						startRow--;
						cellCount = 6;
					} else if (tile == 31) {
						startRow -= 2;
						cellCount = 6;
					} else if (tile == 32) {
						startColumn--;
						startRow--;
						cellCount = 6;
					} else if (tile == 33) {
						startColumn--;
						startRow -= 2;
						cellCount = 6;
					} else if (tile == 48) {
						cellCount = 6;
						if (board2[cellIndex + 40] == 32) {
							startColumn--;
						}
					}
					if ((keyBytes[0] == 5) && (budget - removalCost * cellCount < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (keyBytes[0] == 5) {
						budget -= removalCost * cellCount;
					}
					// Unlike the row pieces this clears column by column: i / 3 picks the column
					// and i % 3 the row.
					for (int i = 0; i < cellCount; i++) {
						board2[startColumn + i / 3 + 40 * (startRow + i % 3)] = 0;
					}
					if (cellCount == 6) {
						if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
							widePieceCounts[2] -= 4;
						} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
							widePieceCounts[1] -= 4;
						} else {
							widePieceCounts[0] -= 4;
						}
						if (keyBytes[0] == 6) {
							byte cursorX = keyBytes[1];
							byte cursorY = keyBytes[2];
							keyBytes = new byte[9];
							storeKeyBytes(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
						}
						break;
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
						widePieceCounts[2] -= 2;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
						widePieceCounts[1] -= 2;
					} else {
						widePieceCounts[0] -= 2;
					}
					if (keyBytes[0] == 6) {
						byte cursorX = keyBytes[1];
						byte cursorY = keyBytes[2];
						keyBytes = new byte[6];
						storeKeyBytes(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
					}
					break;
				}
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
					if ((keyBytes[0] == 5) && (budget - (removalCost << 1) < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (keyBytes[0] == 5) {
						budget -= removalCost << 1;
					}
					// 39 lies under a 35 or a 38, and both sit one column right of the cleared
					// window's left edge.
					if (tile == 39) {
						startRow--;
						startColumn--;
					}
					if (tile == 35) {
						startColumn--;
					} else if (tile == 36) {
						startColumn -= 2;
					} else if (tile == 38) {
						startColumn--;
					}
					// Clears a 3×2 window: wall tiles only on its top row, 39 anywhere in it.
					for (int i = 0; i < 6; i++) {
						int wallIndex = startColumn + i % 3 + 40 * (startRow + i / 3);
						byte current;
						if (((current = board2[wallIndex]) == 35 || current == 36 || current == 37 || current == 38 || current == 42
								|| current == 43) && i < 3 || current == 39) {
							board2[wallIndex] = 0;
						}
						byte above;
						// A 39 is written back under any 35 or 38 still standing above, so a
						// neighbouring wall keeps its lower tile.
						if ((above = board2[wallIndex - 40]) == 35 || above == 38) {
							board2[wallIndex] = 39;
						}
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] > 25) {
						tallPieceCounts[2]--;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + keyBytes[1] < 14) {
						tallPieceCounts[1]--;
					} else {
						tallPieceCounts[0]--;
					}
					if (keyBytes[0] == 6) {
						byte cursorX = keyBytes[1];
						byte cursorY = keyBytes[2];
						keyBytes = new byte[5];
						storeKeyBytes(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
					}
					break;
				// Clicking an empty or unknown cell ends a pending move, so a later placement is
				// charged again.
				default:
					finished = false;
					break;
				}
				break;
			}
			case 7:
				// A mode 7 wall may sit on a 39 and above a 35 left by another wall; the side tile
				// and the one below are only added where cells are empty.
				if ((board2[index] != 0) && (board2[index] != 39)) {
					return;
				} else if (board2[index + 1] != 0) {
					return;
				} else if (board2[index + 40] != 0 && board2[index + 40] != 35) {
					return;
				} else if (board2[index - 1] != 0 && board2[index - 1] != 9) {
					return;
				} else if (!finished && (budget - buildCostA < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostA;
				}
				board2[index] = 35;
				board2[index + 1] = 36;
				if (board2[index - 1] == 0) {
					board2[index - 1] = 42;
				}
				if (board2[index + 40] == 0) {
					board2[index + 40] = 39;
				}
				if (column > 25) {
					tallPieceCounts[2]++;
				} else if (column < 14) {
					tallPieceCounts[1]++;
				} else {
					tallPieceCounts[0]++;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 8:
				if ((board2[index] != 0)) {
					return;
				} else if ((board2[index + 1] != 39) && (board2[index + 1] != 0)) {
					return;
				} else if ((board2[index + 2] != 0) && board2[index + 2] != 10) {
					return;
				} else if ((board2[index + 41] != 38) && (board2[index + 41] != 0)) {
					return;
				} else if (row > 8 && ((column + 1) == 24)) {
					return;
				} else if (!finished && (budget - buildCostA < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostA;
				}
				board2[index] = 37;
				board2[index + 1] = 38;
				if (board2[index + 2] != 10) {
					board2[index + 2] = 43;
				}
				if (board2[index + 41] != 38) {
					board2[index + 41] = 39;
				}
				if (column > 25) {
					tallPieceCounts[2]++;
				} else if (column < 14) {
					tallPieceCounts[1]++;
				} else {
					tallPieceCounts[0]++;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 9:
				if ((board2[index] != 0) || (board2[index + 40] != 0) || (board2[index + 80] != 0)) {
					return;
				} else if (row > 7 && column == 24) {
					return;
				} else if (!finished && (budget - buildCostB < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostB;
				}
				// Mode 9 takes its tiles from the held piece instead of fixed codes.
				board2[index] = keyBytes[3];
				board2[index + 40] = keyBytes[4];
				board2[index + 80] = keyBytes[5];
				if (column > 25) {
					widePieceCounts[2] += 2;
				} else if (column < 14) {
					widePieceCounts[1] += 2;
				} else {
					widePieceCounts[0] += 2;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 10:
				if ((board2[index] != 0) || (board2[index + 1] != 0) || (board2[index + 40] != 0)
						|| board2[index + 41] != 0
						|| (board2[index + 80] != 0)
						|| board2[index + 81] != 0) {
					return;
				} else if (row > 7 && column == 23) {
					return;
				} else if (!finished && (budget - buildCostC < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostC;
				}
				board2[index] = 48;
				board2[index + 1] = 26;
				board2[index + 40] = 30;
				board2[index + 41] = 34;
				board2[index + 80] = 31;
				board2[index + 81] = 27;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 11:
				if ((board2[index] != 0) || (board2[index + 1] != 0) || (board2[index + 40] != 0)
						|| board2[index + 41] != 0
						|| (board2[index + 80] != 0)
						|| board2[index + 81] != 0) {
					return;
				} else if (row > 7 && column == 23) {
					return;
				} else if (!finished && (budget - buildCostC < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostC;
				}
				board2[index] = 26;
				board2[index + 1] = 48;
				board2[index + 40] = 34;
				board2[index + 41] = 32;
				board2[index + 80] = 27;
				board2[index + 81] = 33;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 12:
				if ((board2[index] != 0) || (board2[index + 1] != 0) || (board2[index + 2] != 0)
						|| (board2[index + 40] != 0) || (board2[index + 41] != 0) || (board2[index + 42] != 0)) {
					return;
				} else if (row > 8 && ((column + 2) == 24)) {
					return;
				} else if (!finished && (budget - buildCostC < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= buildCostC;
				}
				board2[index + 40] = 49;
				board2[index + 41] = 28;
				board2[index + 42] = 29;
				board2[index] = 19;
				board2[index + 1] = 23;
				board2[index + 2] = 20;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = keyBytes[1];
					byte cursorY = keyBytes[2];
					keyBytes = new byte[7];
					storeKeyBytes(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			}
			break;
		}
		case -7:
		case 42:
			if (keyBytes[0] == 4) {
				// Leaving the editor opens the club screen at phase 2.
				loadClubScreen();
				state = 16;
				phase = 2;
				// With phase fixed at 2, the bet and extraAmount parts of the message add nothing
				// here.
				message = MoS_MIDLet.gameScreen.texts[71 + phase].substring(MoS_MIDLet.gameScreen.texts[71 + phase].indexOf('\n') + 1) + MoS_MIDLet.gameScreen.texts[76] + (phase < 2 ? (MoS_MIDLet.gameScreen.texts[31] + bet / 10) : "") + (phase == 3 ? (MoS_MIDLet.gameScreen.texts[31] + extraAmount / 10) : "");
				// keyBytes is set to null here, so handleKey must not run again until it is given
				// a new value.
				keyBytes = null;
				break;
			} else if (finished) {
				addMessage(MoS_MIDLet.gameScreen.texts[120], (byte) -1, (byte) -1);
				return;
			}
			// Rotated modes go back to their base piece layout before the mode is set to 4.
			switch (keyBytes[0]) {
			case 7:
			case 8: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[5];
				storeKeyBytes(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
				break;
			}
			case 9: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[6];
				storeKeyBytes(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
				break;
			}
			case 10:
			case 11:
			case 12: {
				byte cursorX = keyBytes[1];
				byte cursorY = keyBytes[2];
				keyBytes = new byte[9];
				storeKeyBytes(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
				break;
			}
			}
			keyBytes[0] = 4;
			break;
		}
	}

}
