import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public final class CardGame implements Runnable
{
	static boolean levelActive = false;

	public static MoS_MIDLet midlet;
	public volatile Thread thread = null;
	static boolean busy = false;
	static int codeStep, leftItemValue, beat;
	public static byte state, nextState, mode;
	static boolean cheatMode = false;
	public static byte phase, count;
	public static String message;
	public static String[] labels;
	public static boolean[] flags, messageFlags;
	public static boolean bonusUnlocked, inMenu, active, dirty2;
	public static int level;
	public static byte[] actionQueue;
	public static int displayColor;
	public static boolean finished;
	public static int[] costs;
	public static byte[] pickCounts, extraData;
	public static short jumpHeight;
	public static byte leftScore, rightScore, blinkOn, rightStreak, bonus, beatIndex;
	public static int stepScore, bonusValue;
	public static byte[] board2;
	public static byte upgradeLevel;
	public static byte[] bets;
	public static int budget, cost2, cost1, cost0, bet, upgradeCost, savedAmount;
	public static int[] offerPrices;
	public static byte[] limits, purchases, board;
	public static byte day, secondSlot, thirdSlot;
	public static byte[] roomSizes;
	public static byte[] blockList, blockedCards;
	public static int eventAStart, eventBStart, bonusA, bonusB;
	public static long eventAPot, eventBPot;
	public static boolean[] usedOffers;
	public static int[] history2, history3, spentTotals, earnedTotals, dayEarnings;

	public final void handleInput()
	{
		// 123456789 marks "no key". The key is cleared before it is handled, so each press is
		// acted on once. Each negative code is handled like the digit or star code listed with it:
		// 53 ('5') selects, 42 ('*') leaves, and 50, 52, 54, 56 are the '2', '4', '6', '8' keys.
		if( MoS_MIDLet.gameScreen.lastKey == 123456789 )
			return;
		int key = MoS_MIDLet.gameScreen.lastKey;
		MoS_MIDLet.gameScreen.lastKey = 123456789;
		switch( state )
		{
		case 0:
		case 1:
		case 11:
			if( key == 0xFFFFFFF9 || key == 42 )
				MoS_MIDLet.gameScreen.startMillis -= 8000L;
			// keys 5, 4, 6 in a row switch on cheat mode
			if( key == 53 && MoS_MIDLet.gameScreen.lastMode == 0 )
				MoS_MIDLet.gameScreen.lastMode = 1;
			if( key == 52 && MoS_MIDLet.gameScreen.lastMode == 1 )
				MoS_MIDLet.gameScreen.lastMode = 2;
			if( key == 54 && MoS_MIDLet.gameScreen.lastMode == 2 )
				MoS_MIDLet.gameScreen.lastMode = 3;
			// Keys in between never reset lastMode here, so 5, 7, 4, 6 also counts.
			if( MoS_MIDLet.gameScreen.lastMode == 3 )
			{
				cheatMode = true;
				return;
			}
			break;

		case 2:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				// State 26 (0x1A) is the one the message handler below turns into quit().
				addMessage( MoS_MIDLet.gameScreen.texts[ 121 ], (byte) 26, (byte) -1 );
				return;

			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
					state = 7;
					phase = 0;
					break;

				case 1:
					state = 8;
					phase = 0;
					break;

				case 2:
					state = 9;
					// The cursor starts on the setting now in effect: 0 for on, 1 for off.
					if( !MoS_MIDLet.gameScreen.musicEnabled )
						phase = 1;
					else
						phase = 0;
					break;

				case 3:
				{
					// This is the index just past the second newline. The search starts at 1, so a
					// newline at index 0 is not counted. For "A\nB\nC" it is 4.
					int headerEnd = MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', 1 ) + 1 ) + 1; // after the second \n
					// start points at the second newline itself, so each chunk below begins with a
					// line break.
					int start = headerEnd - 1;
					// MIDlet-Version is read from the application descriptor and shown after the
					// header lines.
					String header = MoS_MIDLet.gameScreen.texts[ 15 ].substring( 0, headerEnd ) + "v" + midlet.getAppProperty( "MIDlet-Version" ) + '\n';
					do
					{
						// the header followed by the next two lines
						int middle;
						// Java evaluates operands left to right, so middle is set before the
						// second substring uses it. When no further newline follows, the chunk
						// runs to the end of the text and the loop stops.
						addMessage( header + MoS_MIDLet.gameScreen.texts[ 15 ].substring( start, middle = MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', start + 1 ) ) +
									MoS_MIDLet.gameScreen.texts[ 15 ].substring( middle, ( start = MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', middle + 1 ) ) >= 0 ? start : MoS_MIDLet.gameScreen.texts[ 15 ].length() ), (byte) -1, (byte) -1 );
					}
					while( start >= 0 );
					int textPos = 0;
					do
					{
						// Every piece after the first starts at its newline; the last piece runs
						// to the end of the text.
						addMessage( MoS_MIDLet.gameScreen.texts[ 186 ].substring( textPos, ( textPos = MoS_MIDLet.gameScreen.texts[ 186 ].indexOf( '\n', textPos + 1 ) ) >= 0 ? textPos : MoS_MIDLet.gameScreen.texts[ 186 ].length() ), (byte) -1, (byte) -1 );
					}
					while( textPos >= 0 );

					state = 10;
					MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					break;
				}
				}
				return;

			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 4;
				return;

			case 0xFFFFFFFF:
			case 50:
				// Adding 3 mod 4 is one step back: 0 goes to 3.
				phase += 3;
				phase %= 4;
				return;

			default:
				return;
			}

		case 3:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				addMessage( MoS_MIDLet.gameScreen.texts[ 121 ], (byte) 2, (byte) -1 );
				return;

			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					MoS_MIDLet.gameScreen.setProgress( 5 );
					if( !flags[ 1 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 172 ], (byte) 15, (byte) 15 );
						flags[ 1 ] = true;
					}
					else
						state = 15;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 1:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + bet / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
					if( !flags[ 2 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 173 ], (byte) 16, (byte) 16 );
						flags[ 2 ] = true;
					}
					else
						state = 16;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 2:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					phase = 0;
					if( !flags[ 4 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 175 ], (byte) 17, (byte) 17 );
						flags[ 4 ] = true;
					}
					else
						state = 17;
					count = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					// count becomes the index of the first 4 in purchases, where state 0x11 writes
					// the next purchase.
					while( count < purchases.length && purchases[ count ] != 4 )
					{
						count++;
					}
					// Seven entries without a 4 leave nothing to fill, so the round ends instead.
					if( count == 7 )
					{
						endRound();
						addMessage( MoS_MIDLet.gameScreen.texts[ 108 ], (byte) -1, (byte) -1 );
						phase = 2;
					}
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 3:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					if( !flags[ 5 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 177 ], (byte) 18, (byte) 18 );
						flags[ 5 ] = true;
					}
					else
						state = 18;
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 4:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					MoS_MIDLet.gameScreen.setProgress( 3 );
					state = 19;
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 5:
					// This is refused until both bets[0] and bets[1] are at least upgradeLevel.
					if( bets[ 0 ] < upgradeLevel )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 117 ], (byte) -1, (byte) -1 );
						break;
					}
					else
						if( bets[ 1 ] < upgradeLevel )
						{
							addMessage( MoS_MIDLet.gameScreen.texts[ 118 ], (byte) -1, (byte) -1 );
							break;
						}
					MoS_MIDLet.gameScreen.setProgress( 0 );
					if( !flags[ 6 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 178 ], (byte) 20, (byte) 20 );
						flags[ 6 ] = true;
					}
					else
						state = 20;
					MoS_MIDLet.gameScreen.setProgress( 1 );
					count = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					// count becomes the index of the first 11 in board, the slot the next pick
					// fills. phase then starts at the first choice allowed there.
					while( count < board.length && board[ count ] != 11 )
					{
						count++;
					}
					MoS_MIDLet.gameScreen.setProgress( 4 );
					phase = 0;
					while( !isAllowed( phase, count ) )
						phase++;
					MoS_MIDLet.gameScreen.setProgress( 5 );
					try
					{
						loadDancerImage( phase );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 6:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					if( !flags[ 0 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 171 ], (byte) 25, (byte) 25 );
						flags[ 0 ] = true;
					}
					else
						state = 25;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;
				}
				return;

			case 0xFFFFFFFC:
			case 54:
				phase++;
				phase %= 7;
				return;

			case 0xFFFFFFFD:
			case 52:
				phase += 6;
				phase %= 7;
				return;

			default:
				return;
			}

		case 0x4:
			handleKey( key );
			break;

		case 0x7:
		{
			int maxPhase = bonusUnlocked ? 3 : 2;
			// listRecordStores returns null when no store exists. With no store or just one,
			// maxPhase drops to 1 and only entry 0 is reachable.
			if( RecordStore.listRecordStores() == null || RecordStore.listRecordStores().length == 1 )
			{
				maxPhase = 1;
			}

			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				loadTitleScreen();
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
					addMessage( MoS_MIDLet.gameScreen.texts[ 167 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 168 ] + MoS_MIDLet.gameScreen.texts[ 31 ] + savedAmount / 10, (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 169 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 170 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 160 ], (byte) 21, (byte) 2 );
					state = 12;
					break;
				case 1:
					loadGame();
					break;
				case 2:
					MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					loadMenu();
					break;
				}
				return;
			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= maxPhase;
				return;
			case 0xFFFFFFFF:
			case 50:
				// With maxPhase 1 this adds 0, so the cursor stays on entry 0.
				phase += maxPhase - 1;
				phase %= maxPhase;
				return;
			default:
				return;
			}
		}

		case 0x8:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				loadTitleScreen();
				// This puts the title cursor back on the entry that led here: entry 1 opens state
				// 8 and entry 2 opens state 9.
				phase = 1;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
					addMessage( MoS_MIDLet.gameScreen.texts[ 8 ], (byte) -1, (byte) -1 );
					break;
				case 1:
					addMessage( MoS_MIDLet.gameScreen.texts[ 9 ], (byte) -1, (byte) -1 );
					break;
				case 2:
					addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 187 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 188 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 189 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 190 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 191 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 10 ], (byte) -1, (byte) -1 );
					state = 12;
					break;
				case 3:
					addMessage( MoS_MIDLet.gameScreen.texts[ 11 ], (byte) -1, (byte) -1 );
					break;
				}
				return;
			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 4;
				return;
			case 0xFFFFFFFF:
			case 50:
				phase += 3;
				phase %= 4;
				return;
			default:
				return;
			}

		case 0x9:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				loadTitleScreen();
				phase = 2;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0: // music on
					MoS_MIDLet.gameScreen.musicEnabled = true;
					loadTitleScreen();
					phase = 2;
					break;

				case 1: // music off
					MoS_MIDLet.gameScreen.musicEnabled = false;
					loadTitleScreen();
					phase = 2;
					MoS_MIDLet.gameScreen.stopMusic();
					break;
				}
				try
				{
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream( byteArrayOutputStream );
					dataOutputStream.writeBoolean( MoS_MIDLet.gameScreen.musicEnabled );
					byte[] array = byteArrayOutputStream.toByteArray();
					// The store is opened without creating it, so the store and record 1 must
					// already exist. Otherwise the exception is printed and the setting lives only
					// in memory.
					RecordStore rms = RecordStore.openRecordStore( "MoS_music", false );
					rms.setRecord( 1, array, 0, array.length );
					rms.closeRecordStore();
					byteArrayOutputStream.close();
					dataOutputStream.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
				return;

			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 2;
				return;
			case 0xFFFFFFFF:
			case 50:
				// With only two options, up and down both just toggle.
				phase++;
				phase %= 2;
				return;

			default:
				return;
			}

		case 0xC:
		case 0x17:
		case 0xA:
			if( key == 0xFFFFFFFA || key == 0xFFFFFFFB || key == 53 )
			{
				// labels and messageFlags are parallel queues. Confirming drops the head by
				// copying the rest into arrays one shorter.
				if( labels.length > 1 )
				{
					String[] oldLabels = labels;
					boolean[] oldShakes = messageFlags;
					labels = new String[ labels.length - 1 ];
					messageFlags = new boolean[ messageFlags.length - 1 ];
					for( int index = 1; index < oldLabels.length; index++ )
					{
						labels[ index - 1 ] = oldLabels[ index ];
						messageFlags[ index - 1 ] = oldShakes[ index ];
					}
				}
				else
				{
					// After the last message the queue is emptied and state becomes nextState.
					// When inGame is set, the screen for that state is then loaded.
					MoS_MIDLet.gameScreen.togglePause();
					labels = null;
					messageFlags = null;
					state = nextState;
					if( MoS_MIDLet.gameScreen.inGame )
					{
						switch( state )
						{
						case 0x2:
							loadTitleScreen();
							break;

						case 0x3:
							endRound();
							break;

						case 0x4:
							loadFloorScreen();
							break;

						case 0xE:
							if( !flags[ 10 ] )
							{
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 187 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 188 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 189 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 190 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 191 ], (byte) 14, (byte) 14 );
								flags[ 10 ] = true;
							}
							else
								loadDjMode( true );
							break;

						case 0x15:
							loadDjAvatar();
							break;

						case 0x16:
							playTurn();
							break;

						case 0x1A:
							MoS_MIDLet.gameScreen.midlet.quit();
							break;

						default:
							state = nextState;
							break;
						}
					}
				}
			}
			// From here only the star key goes on. In state 0x17 it needs the head's flag set and
			// removes one message while more than one remain. Otherwise it dismisses the whole
			// queue and returns to mode.
			if( key != 0xFFFFFFF9 && key != 42 )
				return;
			if( !messageFlags[ 0 ] && state == 0x17 )
				return;
			if( labels.length > 1 && state == 0x17 )
			{
				String[] oldLabels = labels;
				boolean[] oldShakes = messageFlags;
				labels = new String[ labels.length - 1 ];
				messageFlags = new boolean[ messageFlags.length - 1 ];
				for( int i = 1; i < oldLabels.length; i++ )
				{
					labels[ i - 1 ] = oldLabels[ i ];
					messageFlags[ i - 1 ] = oldShakes[ i ];
				}
			}
			else
			{
				labels = null;
				messageFlags = null;
				MoS_MIDLet.gameScreen.togglePause();
				System.out.println( "MoS_Runnable.handleInput  --   1" );
				state = mode;
				if( MoS_MIDLet.gameScreen.hasSave )
				{
					switch( state )
					{
					case 0x2:
						loadTitleScreen();
						break;
					case 0x3:
						endRound();
						break;
					case 0x4:
						loadFloorScreen();
						break;
					case 0xE:
						if( !flags[ 10 ] )
						{
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 187 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 188 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 189 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 190 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 191 ], (byte) 14, (byte) 14 );
							flags[ 10 ] = true;
						}
						else
							loadDjMode( true );
						break;
					case 0x15:
						loadDjAvatar();
						break;
					case 0x16:
						playTurn();
						break;
					case 0x1A:
						MoS_MIDLet.gameScreen.midlet.quit();
						break;
					default:
						state = nextState;
						break;
					}
				}
				else
				{
					if( state == 0x16 && MoS_MIDLet.gameScreen.musicEnabled )
						return;
					if( state != 2 && state != 8 && state != 7 )
						return;
					if( MoS_MIDLet.gameScreen.musicEnabled )
						return;
				}
			}
			break;

		case 0xE:
		{
			if( key != 0xFFFFFFFA && key != 0xFFFFFFFB && key != 53 )
			{
				if( key == 42 || key == 0xFFFFFFF9 )
				{
					if( inMenu )
					{
						loadTitleScreen();
						return;
					}
					// This runs the remaining frames up to and including frame 30: from frame 25
					// it is six calls.
					for( int frame = MoS_MIDLet.gameScreen.frame; frame <= 30; frame++ )
						advanceTurn();
					// This always moves at least one day. It then keeps skipping days whose slot
					// holds 10 and whose two other slots hold 10 or 11. day, secondSlot and
					// thirdSlot stay 7 apart (0, 7 and 14 after a reset). The day != 7 test comes
					// first, so board[7] is never read as a day.
					do
					{
						day++;
						secondSlot++;
						thirdSlot++;
					}
					while( day != 7 && board[ day ] == 10 && ( board[ secondSlot ] == 10 || board[ secondSlot ] == 11 ) && ( board[ thirdSlot ] == 10 || board[ thirdSlot ] == 11 ) );
					// Outside the eventB window, or while choice 9 is blocked, the next day opens
					// with a message. Inside the window the turn starts at once.
					if( day != 7 && ( level > eventBStart + bonusB || level < eventBStart || isBlocked( (byte) 9 ) ) )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 32 + day ], (byte) 22, (byte) 22 );
					}
					else if( day != 7 )
					{
						playTurn();
					}
					else
					{
						// After day 6 the week ends: the level advances and the three slots go
						// back to 0, 7 and 14.
						levelActive = false;
						level++;
						day = 0;
						secondSlot = 7;
						thirdSlot = 14;
						endRound_();
						endRound();
					}
					MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					return;
				}
				// a streak of 8 or 12 can be cashed in
				if( ( key == 0xFFFFFFFF || key == 50 ) && ( actionQueue[ 0 ] != 1 && actionQueue[ 0 ] != 2 && actionQueue[ 0 ] != 3 || dirty2 ) )
				{
					// A cash-in is refused while the head action is 1, 2 or 3 and still
					// unanswered, because key 2 is the answer to those actions.
					if( active )
					{
						// A full streak of 12 pays double and clears it. A streak of 8 to 11 pays
						// once and keeps the rest, so 11 leaves 3. blinkOn is the streak while
						// active is set; rightStreak is the streak otherwise.
						if( blinkOn == 12 )
						{
							bonus += 2;
							leftScore += 2;
							blinkOn = 0;
							if( !inMenu )
							{
								// Totals alternate between two buckets by level parity. stepScore
								// << 1 doubles the step: a stepScore of 150 adds 300.
								earnedTotals[ level % 2 ] += stepScore << 1;
								dayEarnings[ day ] += stepScore << 1;
								budget += stepScore << 1;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							MoS_MIDLet.gameScreen.startMillis += 4000L;
							return;
						}
						if( blinkOn >= 8 )
						{
							bonus++;
							leftScore++;
							blinkOn -= 8;
							if( !inMenu )
							{
								earnedTotals[ level % 2 ] += stepScore;
								dayEarnings[ day ] += stepScore;
								budget += stepScore;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							MoS_MIDLet.gameScreen.startMillis += 2000L;
							return;
						}
					}
					else
					{
						if( rightStreak == 12 )
						{
							bonus += 2;
							rightScore += 2;
							rightStreak = 0;
							if( !inMenu )
							{
								earnedTotals[ level % 2 ] += stepScore << 1;
								dayEarnings[ day ] += stepScore << 1;
								budget += stepScore << 1;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							MoS_MIDLet.gameScreen.startMillis += 4000L;
							return;
						}
						if( rightStreak >= 8 )
						{
							bonus++;
							rightScore++;
							rightStreak -= 8;
							if( !inMenu )
							{
								earnedTotals[ level % 2 ] += stepScore;
								dayEarnings[ day ] += stepScore;
								budget += stepScore;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							MoS_MIDLet.gameScreen.startMillis += 2000L;
							return;
						}
					}
				}
				switch( key )
				{
				case 0xFFFFFFFC:
				case 0xFFFFFFFE:
				case 54:
				case 56:
					finished = false;
					break;
				case 0xFFFFFFFD:
				case 0xFFFFFFFF:
				case 50:
				case 52:
					finished = true;
					break;
				default:
				}
				// Only the first answer to the head action is judged. Once dirty2 is set, every
				// further key counts as a miss and breaks the streak.
				if( dirty2 )
				{
					displayColor = 0x00FF0000; // red
					if( active )
						blinkOn = 0;
					else
						rightStreak = 0;
					return;
				}
				dirty2 = true;
				switch( actionQueue[ 0 ] )
				{
				// Action -1 has no right answer: any key is a miss and also costs the active side
				// a point.
				case -1:
					displayColor = 0x00FF0000; // red
					if( active )
					{
						leftScore--;
						blinkOn = 0;
					}
					else
					{
						rightScore--;
						rightStreak = 0;
					}
					break;

				case 0:
					if( key == 0xFFFFFFFE || key == 56 )
					{
						displayColor = 0x0000FF00;
						if( !inMenu )
						{
							budget += 100;
							earnedTotals[ level % 2 ] += bonusValue;
							dayEarnings[ day ] += 100;
						}
					}
					else
					{
						displayColor = 0x00FF0000;
						if( active )
							blinkOn = 0;
						else
							rightStreak = 0;
					}
					break;

				// Actions 1 and 2 score for the right and left side respectively, and action 3
				// scores for both. All three push startMillis forward.
				case 1:
					if( key == 0xFFFFFFFF || key == 50 )
					{
						displayColor = 0x0000FF00;
						rightScore++;
						MoS_MIDLet.gameScreen.startMillis += 2000L;
						message = MoS_MIDLet.gameScreen.texts[ 29 ];
					}
					else
					{
						displayColor = 0x00FF0000;
						if( active )
							blinkOn = 0;
						else
							rightStreak = 0;
					}
					break;

				case 2:
					if( key == 0xFFFFFFFF || key == 50 )
					{
						displayColor = 0x0000FF00;
						leftScore++;
						MoS_MIDLet.gameScreen.startMillis += 2000L;
						message = MoS_MIDLet.gameScreen.texts[ 29 ];
					}
					else
					{
						displayColor = 0x00FF0000;
						if( active )
							blinkOn = 0;
						else
							rightStreak = 0;
					}
					break;

				case 3:
					if( key == 0xFFFFFFFF || key == 50 )
					{
						displayColor = 0x0000FF00;
						leftScore++;
						rightScore++;
						MoS_MIDLet.gameScreen.startMillis += 5000L;
						message = MoS_MIDLet.gameScreen.texts[ 29 ];
					}
					else
					{
						displayColor = 0x00FF0000;
						if( active )
							blinkOn = 0;
						else
							rightStreak = 0;
					}
					break;

				case 4:
					// Actions 4 and 5 only grow the streak of the active side. Pre-incrementing
					// and then clamping keeps it at most 12, the value the cash-in checks for.
					if( key == 0xFFFFFFFD || key == 52 )
					{
						displayColor = 0x0000FF00;
						if( active )
							blinkOn = (byte) Math.min( ++blinkOn, 12 );
						else
							rightStreak = (byte) Math.min( ++rightStreak, 12 );
					}
					else
					{
						displayColor = 0x00FF0000;
						if( active )
							blinkOn = 0;
						else
							rightStreak = 0;
					}
					break;

				case 5:
					if( key == 0xFFFFFFFC || key == 54 )
					{
						displayColor = 0x0000FF00;
						if( active )
							blinkOn = (byte) Math.min( ++blinkOn, 12 );
						else
							rightStreak = (byte) Math.min( ++rightStreak, 12 );
					}
					else
					{
						displayColor = 0x00FF0000;
						if( active )
							blinkOn = 0;
						else
							rightStreak = 0;
					}
					break;
				}
				// The side switch comes after judging, so it only affects later answers.
				if( key == 0xFFFFFFFE || key == 56 )
					active = !active;
			}
			else
			{
				System.out.println( "DJ Mode" );
				addMessage( MoS_MIDLet.gameScreen.texts[ 70 ], (byte) -1, (byte) -1 );
			}
			return;
		}

		case 0xF:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				endRound();
				// Phase is set after endRound() so the state 3 menu stands on the entry that opens
				// this screen: 0 for 0xF, 1 for 0x10, up to 5 for 0x14.
				phase = 0;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				endRound();
				phase = 0;
				return;

			case 0xFFFFFFFC:
			case 54:
				switch( phase )
				{
				case 0:
					// Entry 0 moves in steps of 10 up to 120, and entries 1 and 2 in steps of 1 up
					// to 45. Lowering never goes below 0.
					if( limits[ phase ] < 120 )
					{
						limits[ phase ] += 10;
					}
					return;

				case 1:
					if( limits[ phase ] < 45 )
					{
						limits[ phase ] += 1;
					}
					return;

				case 2:
					if( limits[ phase ] < 45 )
					{
						limits[ phase ] += 1;
					}
					return;
				}
				return;

			case 0xFFFFFFFD:
			case 52:
				switch( phase )
				{
				case 0:
					if( limits[ phase ] >= 10 )
						limits[ phase ] -= 10;
					return;
				case 1:
				case 2:
					if( limits[ phase ] >= 1 )
						limits[ phase ] -= 1;
					return;
				}
				return;

			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 3;
				return;
			case 0xFFFFFFFF:
			case 50:
				phase += 2;
				phase %= 3;
				return;

			default:
				return;
			}

		case 0x10:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				endRound();
				phase = 1;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
				case 1:
					endRound();
					phase = 1;
					break;
				case 2:
					loadFloorScreen();
					if( !flags[ 3 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 174 ], (byte) -1, (byte) -1 );
						flags[ 3 ] = true;
					}
					break;

				case 3:
					// Each purchase raises upgradeLevel by one. Reaching levels 2 and 3 clears two
					// board2 entries each.
					if( budget - upgradeCost >= 0 )
					{
						if( upgradeLevel == 1 )
						{
							board2[ 294 ] = board2[ 293 ] = 0;
						}
						if( upgradeLevel == 2 )
						{
							board2[ 306 ] = board2[ 305 ] = 0;
						}
						upgradeLevel++;
						budget -= upgradeCost;
						addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 116 ], (byte) -1, (byte) -1 );
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );

					// At level 3 the upgrade entry is no longer offered, so the cursor moves to
					// entry 0 and its text is rebuilt.
					if( upgradeLevel == 3 )
					{
						phase = 0;
						message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + bet / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
					}
					break;
				}
				return;

			case 0xFFFFFFFC:
			case 54:
				switch( phase )
				{
				case 0:
					// Each step up costs bet, capped at 9. Stepping down refunds it and never goes
					// below 1.
					if( bets[ phase ] < 9 && budget - bet >= 0 )
					{
						bets[ phase ]++;
						budget -= bet;
						spentTotals[ level % 2 ] += bet;
						return;
					}
					if( budget - bet < 0 )
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					return;

				case 1:
					// bets[1] may not exceed two thirds of the three room sizes together: rooms of
					// 3, 3 and 3 allow 6.
					if( bets[ 1 ] + 1 > ( roomSizes[ 0 ] + roomSizes[ 1 ] + roomSizes[ 2 ] ) * 2 / 3 )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 119 ], (byte) -1, (byte) -1 );
						return;
					}
					if( bets[ phase ] < 9 && budget - bet >= 0 )
					{
						bets[ phase ]++;
						budget -= bet;
						spentTotals[ level % 2 ] += bet;
						return;
					}
					if( budget - bet < 0 )
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					return;
				}
				return;

			case 0xFFFFFFFD:
			case 52:
				switch( phase )
				{
				case 0:
				case 1:
					if( bets[ phase ] > 1 )
					{
						bets[ phase ]--;
						budget += bet;
						spentTotals[ level % 2 ] -= bet;
					}
					return;
				}
				return;

			case 0xFFFFFFFE:
			case 56:
				// This skips entry 3 once upgradeLevel is 3; entries 0 to 2 always stop the loop.
				do
				{
					phase++;
					phase %= 4;
				}
				while( upgradeLevel == 3 && phase == 3 );
				// The text is the part of texts[71 + phase] after its first line. Entries 0 and 1
				// add bet and entry 3 adds upgradeCost, both divided by 10: a bet of 250 shows as
				// 25.
				message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + bet / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
				return;

			case 0xFFFFFFFF:
			case 50:
				do
				{
					phase += 3;
					phase %= 4;
				}
				while( upgradeLevel == 3 && phase == 3 );
				message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + bet / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
				return;

			default:
				return;
			}

		case 0x11:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				endRound();
				phase = 2;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
					if( budget - cost0 >= 0 )
					{
						budget -= cost0;
						// The purchase is written at the slot found in state 3. The seventh
						// purchase ends the round and puts the menu back on entry 2.
						purchases[ count++ ] = phase;
						if( count == 7 )
						{
							endRound();
							phase = 2;
						}
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;

				case 1:
					if( budget - cost1 >= 0 )
					{
						budget -= cost1;
						purchases[ count++ ] = phase;
						if( count == 7 )
						{
							endRound();
							phase = 2;
						}
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;

				case 2:
					if( budget - cost2 >= 0 )
					{
						budget -= cost2;
						purchases[ count++ ] = phase;
						if( count == 7 )
						{
							endRound();
							phase = 2;
						}
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;

				case 3: // free of charge
					purchases[ count++ ] = phase;
					if( count == 7 )
					{
						endRound();
						phase = 2;
					}
					break;
				}
				return;

			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 4;
				return;

			case 0xFFFFFFFF:
			case 50:
				phase += 3;
				phase %= 4;
				return;

			default:
				return;
			}

		case 0x12:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				endRound();
				phase = 3;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				switch( phase )
				{
				case 0:
					// Offer 0 waits until level is past both eventAStart + bonusA and eventBStart
					// + bonusB.
					if( level <= eventAStart + bonusA )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 147 ], (byte) -1, (byte) -1 );
					}
					else if( level <= eventBStart + bonusB )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 77 ], (byte) -1, (byte) -1 );
					}
					else if( budget - offerPrices[ phase ] >= 0 )
					{
						eventAPot = offerPrices[ phase ];
						phase = 0;
						count = 0;
						try
						{
							loadDancerImage( phase );
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						// Choices run from 0 to 10, so 11 is never a picked value and every entry
						// starts outside that range.
						blockList = new byte[ 12 ];
						for( int i = 0; i < 12; i++ )
							blockList[ i ] = (byte) 11;
						state = 24;
					}
					else
						if( budget - offerPrices[ phase ] < 0 )
							addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;
				case 1:
				case 2:
				case 3:
					if( level <= eventBStart + bonusB )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 148 ], (byte) -1, (byte) -1 );
						return;
					}
					// Offers 1 to 3 are refused once usedOffers[phase - 1] is set.
					if( !usedOffers[ phase - 1 ] && budget - offerPrices[ phase ] >= 0 )
					{
						eventBPot = offerPrices[ phase ];
						// bonusB and eventBPot are taken while phase still selects the offer,
						// before phase is reset below. Offers 1, 2 and 3 give bonusB 2, 4 and 8.
						// The end-of-day check treats levels from eventBStart to eventBStart +
						// bonusB as inside that window.
						bonusB = 1 << phase;
						phase = 0;
						count = 0;
						try
						{
							loadDancerImage( phase );
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						blockedCards = new byte[ 3 ];
						for( int i = 0; i < 3; i++ )
							blockedCards[ i ] = (byte) 11;
						state = 24;
						return;
					}
					if( budget - offerPrices[ phase ] < 0 )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
						return;
					}
					addMessage( MoS_MIDLet.gameScreen.texts[ 142 ], (byte) -1, (byte) -1 );
					return;
				}
				return;

			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 4;
				return;

			case 0xFFFFFFFF:
			case 50:
				phase += 3;
				phase %= 4;
				return;

			default:
				return;
			}

		case 0x13:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				endRound();
				phase = 4;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				// Nothing happens at level 0. Otherwise confirm pages through phase 0 to 5, and
				// the sixth press ends the round.
				if( level == 0 )
					return;
				phase++;
				if( phase == 6 )
				{
					endRound();
					phase = 4;
				}
				break;
			default:
				break;
			}
			return;

		case 0x14:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				endRound();
				phase = 5;
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				int cost;
				if( phase == 9 )
					cost = 0;
				else
					cost = ( pickCounts[ phase ] == 2 ? 0 : costs[ phase ] ) * 10;
				if( budget - cost >= 0 )
				{
					budget -= cost;
					board[ count ] = phase;
					pickCounts[ phase ]++;
					if( phase == 9 )
						beatIndex = count;
					count++;
					// There are seven slots per upgrade level, giving 7, 14 or 21 picks.
					if( count < 7 * upgradeLevel )
					{
						for( int i = 0; i < 11; i++ )
						{
							// The search for the next allowed choice starts with the one just
							// picked (i = 0) and wraps past 10 back to 0. Setting i to 11 ends the
							// search.
							if( isAllowed( (byte) ( ( i + phase ) % 11 ), count ) )
							{
								phase = (byte) ( ( i + phase ) % 11 );
								i = 11;
								try
								{
									loadDancerImage( phase );
								}
								catch( Exception e )
								{
									e.printStackTrace();
								}
							}
						}
					}
					else
					{
						// This is a while rather than a do-while: right after the last pick, day 0
						// itself is shown unless it can be skipped.
						while( day != 7 && board[ day ] == 10 && ( board[ secondSlot ] == 10 || board[ secondSlot ] == 11 ) && ( board[ thirdSlot ] == 10 || board[ thirdSlot ] == 11 ) )
						{
							day++;
							secondSlot++;
							thirdSlot++;
						}
						if( day != 7 )
						{
							addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + ( level >= eventBStart && !isBlocked( (byte) 9 ) && day == 0 ? MoS_MIDLet.gameScreen.texts[ 153 ] : MoS_MIDLet.gameScreen.texts[ 32 + day ] ), (byte) 22, (byte) 22 );
							if( !flags[ 7 ] )
							{
								addMessage( MoS_MIDLet.gameScreen.texts[ 179 ], (byte) 22, (byte) 22 );
								flags[ 7 ] = true;
							}
						}
						else
						{
							level++;
							day = 0;
							secondSlot = 7;
							thirdSlot = 14;
							endRound_();
							endRound();
						}
						MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					}
				}
				else
				{
					addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
				}
				return;

			case 0xFFFFFFFC:
			case 54:
				do
				{
					phase++;
					// This needs isAllowed to accept at least one of the 11 choices for this
					// count, or the loop never ends.
					phase %= 11;
				}
				while( !isAllowed( phase, count ) );
				try
				{
					loadDancerImage( phase );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				return;

			case 0xFFFFFFFD:
			case 52:
				do
				{
					// Adding 10 and taking mod 11 steps back one without going negative: 0 becomes
					// 10.
					phase += 10;
					phase %= 11;
				}
				while( !isAllowed( phase, count ) );
				try
				{
					loadDancerImage( phase );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				return;

			default:
				return;
			}

		case 24:
			handlePlacementKey( key );
			return;

		case 0x15:
			handleAvatarKey( key );
			return;

		case 0x16:
			switch( key )
			{
			case 0xFFFFFFF9:
			case 42:
				// This stops before frame 30: from frame 25 it is five calls.
				for( int fr = MoS_MIDLet.gameScreen.frame; fr != 30; fr++ )
					advanceTurn();

				do
				{
					day++;
					secondSlot++;
					thirdSlot++;
				}
				while( day != 7 && board[ day ] == 10 && ( board[ secondSlot ] == 10 || board[ secondSlot ] == 11 ) && ( board[ thirdSlot ] == 10 || board[ thirdSlot ] == 11 ) );
				if( day != 7 )
				{
					addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ day + 32 ], (byte) 22, (byte) 22 );
				}
				else
				{
					level++;
					day = 0;
					secondSlot = 7;
					thirdSlot = 14;
					endRound_();
					endRound();
				}
				MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
				return;
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				addMessage( MoS_MIDLet.gameScreen.texts[ 70 ], (byte) -1, (byte) -1 );
				System.out.println( "Week Day Mode" );
				return;
			case 0xFFFFFFFC:
			case 54:
				// The right limit is 40 less the visible columns (screenWidth / 20): a 240-pixel
				// screen stops at 28. Below upgrade level 3 it stops one past 25 less the visible
				// columns, which is 14 on that screen.
				if( MoS_MIDLet.gameScreen.scrollColumn < 40 - MoS_MIDLet.gameScreen.screenWidth / 20 )
				{
					if( upgradeLevel < 3 && MoS_MIDLet.gameScreen.scrollColumn > 25 - MoS_MIDLet.gameScreen.screenWidth / 20 )
						return;
					MoS_MIDLet.gameScreen.scrollColumn++;
					// offsetX is the ring index of the left edge among columns. Going right clears
					// the column before the edge moves; going left clears it after. Either way the
					// cleared column is the one re-entering on the other side.
					for( int i = 0; i < MoS_MIDLet.gameScreen.rows; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i * MoS_MIDLet.gameScreen.columns + MoS_MIDLet.gameScreen.offsetX ] = 0;
					MoS_MIDLet.gameScreen.offsetX++;
					MoS_MIDLet.gameScreen.offsetX %= MoS_MIDLet.gameScreen.columns;
				}
				break;

			case 0xFFFFFFFD:
			case 52:
				if( MoS_MIDLet.gameScreen.scrollColumn > 0 )
				{
					// Below upgrade level 2 the view cannot go left of column 14.
					if( upgradeLevel < 2 && MoS_MIDLet.gameScreen.scrollColumn <= 14 )
						return;
					MoS_MIDLet.gameScreen.scrollColumn--;
					MoS_MIDLet.gameScreen.offsetX--;
					// Adding columns before the modulo keeps the index non-negative, since Java's
					// % keeps the sign: 0 becomes columns - 1.
					MoS_MIDLet.gameScreen.offsetX += MoS_MIDLet.gameScreen.columns;
					MoS_MIDLet.gameScreen.offsetX %= MoS_MIDLet.gameScreen.columns;
					for( int i = 0; i < MoS_MIDLet.gameScreen.rows; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i * MoS_MIDLet.gameScreen.columns + MoS_MIDLet.gameScreen.offsetX ] = 0;
				}
				break;

			case 0xFFFFFFFE:
			case 56:
				// Down is allowed while scrollRow is at most 18 less the visible rows
				// (screenHeight / 20). A 320-pixel screen shows 16 rows and stops at 3.
				if( MoS_MIDLet.gameScreen.scrollRow <= 16 - MoS_MIDLet.gameScreen.screenHeight / 20 + 2 )
				{
					MoS_MIDLet.gameScreen.scrollRow++;
					for( int i = 0; i < MoS_MIDLet.gameScreen.columns; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i + MoS_MIDLet.gameScreen.columns * MoS_MIDLet.gameScreen.offsetY ] = 0;
					MoS_MIDLet.gameScreen.offsetY++;
					MoS_MIDLet.gameScreen.offsetY %= MoS_MIDLet.gameScreen.rows;
				}
				break;

			case 0xFFFFFFFF:
			case 50:
				if( MoS_MIDLet.gameScreen.scrollRow > 0 )
				{
					MoS_MIDLet.gameScreen.scrollRow--;
					MoS_MIDLet.gameScreen.offsetY--;
					MoS_MIDLet.gameScreen.offsetY += MoS_MIDLet.gameScreen.rows;
					MoS_MIDLet.gameScreen.offsetY %= MoS_MIDLet.gameScreen.rows;
					for( int i = 0; i < MoS_MIDLet.gameScreen.columns; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i + MoS_MIDLet.gameScreen.columns * MoS_MIDLet.gameScreen.offsetY ] = 0;
				}
				break;
			}
			break;

		case 0x19:
			switch( key )
			{
			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 0xFFFFFFF9:
			case 53:
			case 42:
				// This returns to state 3 entry 6, the entry that opens this screen.
				state = 3;
				phase = 6;
				break;

			case 0xFFFFFFFC:
			case 54:
				// Each step adds 1000 to history2 for 10000 (entry 0) or 25000 (entry 1), while
				// history2 is below 30000. Stepping down refunds the same amount.
				if( history2[ phase ] < 30000 )
				{
					switch( phase )
					{
					case 0:
						if( budget >= 10000 )
						{
							history2[ 0 ] += 1000;
							budget -= 10000;
							// The % binds tighter than <<, so the index is (level % 2) * 2. Even
							// levels use history3[0] and [1]; odd levels use [2] and [3].
							history3[ level % 2 << 1 ] += 10000;
						}
						else
							addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
						break;

					case 1:
						if( budget >= 25000 )
						{
							history2[ 1 ] += 1000;
							budget -= 25000;
							history3[ 1 + ( level % 2 << 1 ) ] += 25000;
						}
						else
							addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
						break;
					}
				}
				break;

			case 0xFFFFFFFD:
			case 52:
				switch( phase )
				{
				case 0:
					if( history2[ 0 ] >= 1000 )
					{
						history2[ 0 ] -= 1000;
						budget += 10000;
						history3[ level % 2 << 1 ] -= 10000;
					}
					break;

				case 1:
					if( history2[ 1 ] >= 1000 )
					{
						history2[ 1 ] -= 1000;
						budget += 25000;
						history3[ 1 + ( level % 2 << 1 ) ] -= 25000;
					}
					break;
				}
				return;
			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 2;
				break;

			case 0xFFFFFFFF:
			case 50:
				phase++;
				phase %= 2;
				break;
			}
			break;

		case 0x1B:
			switch( key )
			{
			case 0xFFFFFFFE:
			case 56:
				phase++;
				phase %= 5;
				break;

			case 0xFFFFFFFF:
			case 50:
				phase += 4;
				phase %= 5;
				break;

			case 0xFFFFFFFA:
			case 0xFFFFFFFB:
			case 53:
				// The whole text table is replaced. texts[31] is shown before amounts, so only its
				// first character is kept, which requires it to be non-empty. activityText is
				// reread from the new table.
				MoS_MIDLet.gameScreen.texts = loadStrings( phase );
				MoS_MIDLet.gameScreen.texts[ 31 ] = MoS_MIDLet.gameScreen.texts[ 31 ].substring( 0, 1 );
				MoS_MIDLet.gameScreen.activityText = MoS_MIDLet.gameScreen.texts[ 158 ];
				loadTitleScreen();
				phase = 0;
				break;

			case 0xFFFFFFF9:
			case 42:
				return;
			}
			return;
		}
	}
}
