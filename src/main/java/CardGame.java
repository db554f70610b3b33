/*
 * Drives a club-management game on a MIDlet. A worker thread calls tick once per frame; tick first
 * applies the latest key through handleInput and then runs the timed states, chiefly the logo
 * sequence, the DJ beat session and the night view. All game data lives in static fields that the
 * key handlers, the screen loaders and the round logic read and write directly, with state naming
 * the current screen and phase its highlighted entry. Messages go through addMessage, which parks
 * the game in state 23 and records the states that confirming or star lead back to. A week walks
 * the three board rows of seven days through nextDay and advanceTurn, after which endRound settles
 * costs and event payouts, builds the report and saves through RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds the game state and runs the per-frame game logic of the MIDlet. All state lives in static
 * fields shared by every instance. It handles the keys of each screen, the floor editor included,
 * and switches between screens, loading each screen's images before setting state.
 *
 * Board cells 10 and 11 are not items. buildReport counts 10 as empty.
 */
public final class CardGame implements Runnable {

	// The reference to the MIDlet object
	public static MoS_MIDLet midlet;

//----- rendering an state vars


	static boolean tourGigActive = false;
	
	// The worker thread
	public volatile Thread thread = null;
	
	// These flags are used to help in the playback of the background music
	static boolean musicBusy = false;
	/**
	 * Music styles of the DJs booked today in the left, right and centre areas; 99 means none. DJ
	 * mode plays rightTrack and takes leftTrack in its place when it is 99.
	 */
	static int leftTrack;
	static int rightTrack;
	/**
	 * Style of the act in the first-row slot of the current day, set by advanceTurn, or 99 when
	 * that slot holds 10 or 11. advanceTurn refreshes rightTrack and leftTrack only while
	 * areaCount is above 1.
	 */
	static int centerTrack;
	
	// The current state and the next state the game is to be in
	public static byte state;
	/**
	 * Target state when the last queued message is confirmed with a select key. addMessage sets
	 * it; when the caller passes -1 it takes the state shown before the queue opened.
	 */
	public static byte nextState;
	/**
	 * Target state when star closes the message queue, set by addMessage in the same way as
	 * nextState. Each message records whether the two targets differed, and that decides whether
	 * star may skip it in state 23.
	 */
	public static byte mode;
	/**
	 * Switched on by the 5, 4, 6 key sequence on the logo screens. loadData and showTitleScreen
	 * each raise startMoney when they run with it set, and newGame copies startMoney into budget.
	 */
	static boolean cheatMode = false;
		
	// Counts the beats, wrapping every four
	public static byte phase;
	/**
	 * Shared counter whose meaning depends on the screen: the next board slot to fill while
	 * booking acts, the next day to receive a promotion, the number of acts picked for an event,
	 * and the chosen music style 0 to 6 on the setup screen.
	 */
	public static byte count;
	/**
	 * Status line text for the current screen. The staff screen builds it from texts[71 + phase].
	 * DJ mode sets it to texts[28], texts[29] or texts[30] and clears it when a non-zero beat
	 * leaves the head of the queue.
	 */
	public static String message;	
	/**
	 * Message queue shown in states 10, 12 and 23, oldest first. addMessage appends by copying
	 * into an array one longer, the input handler drops the head by copying into one shorter, and
	 * the field is null when nothing is queued.
	 */
	public static String[] queuedMessages;
	/**
	 * Eleven once-only help flags, each set when its help text is queued so that it never appears
	 * again. newGame clears entries 0 to 9 only, so the DJ-mode help in entry 10 stays seen across
	 * new games; all eleven are saved.
	 */
	public static boolean[] tutorialShown;
	/**
	 * Parallel to queuedMessages: an entry is true when the nextState and mode passed with that
	 * message differed. In state 23 star acts only on a head message whose flag is true.
	 */
	public static boolean[] messageFlags;
	/**
	 * Set in DJ mode once the level passes 8. It unlocks the third entry of the new-game menu and
	 * is the first value of the save record, which loadData reads on its own at start-up.
	 */
	public static boolean bonusUnlocked;
	/**
	 * True during a practice DJ session started from the new-game menu. Such a session pays
	 * nothing, runs no advanceTurn on the clock, and ends on the title screen instead of moving
	 * the day on.
	 */
	public static boolean rehearsal;
	/**
	 * Selects which streak DJ answers feed: leftStreak while true, rightStreak otherwise. Every
	 * press of key 8 in DJ mode flips it after the answer is judged.
	 */
	public static boolean leftSide;
	/**
	 * Set by the first key press after a beat arrives and cleared when the next beat is generated.
	 * While it is set, further presses count as misses.
	 */
	public static boolean beatAnswered;
	/**
	 * Round counter. Each pass through all seven days increments it; its parity picks the slot in
	 * the two-entry and four-entry money arrays, and the event windows are compared against it.
	 */
	public static int week;
	// Milliseconds between two beats
	public static short beatInterval;
	/**
	 * Icon sheet offsets of the queued beats, parallel to beats slot by slot.
	 */
	public static int[] beatIconOffsets;
	/**
	 * Queue of the next eight beats, head at index 0, newest at 7. Values run from -1 to 5: -1
	 * always counts as a miss, 0 pays on key 8, 1 to 3 raise meters on key 2, and 4 and 5 build
	 * the streak on keys 4 and 6.
	 */
	public static byte[] beats;
	// Time at which the next beat is due
	public static long nextBeatTime;
	/**
	 * Feedback colour of the last DJ answer: green on a hit and red on a miss. buildReport sets it
	 * to 0 at week 0.
	 */
	public static int flashColor;
	/**
	 * Flag shared by several screens. In the floor editor it marks a piece lifted in move mode,
	 * which makes the next placement free; on the setup screen true means the player builds the
	 * club and the premade club's cost is refunded; in DJ mode keys 2 and 4 set it and keys 6 and
	 * 8 clear it.
	 */
	public static boolean finished;
	/**
	 * Booking fee per act, derived from skill: 150 per point for special acts and 200 otherwise,
	 * recomputed by newGame, loadGame and endRound. The booking screen charges ten times this and
	 * event booking fifty times; entry 10 stays 0.
	 */
	public static int[] fees;
	/**
	 * Ten flags fixed by table except entry 9, which the setup screen takes from the chosen style.
	 * A special act has the cheaper fee rate and gets a doubled rather than tripled arrival weight
	 * under promotion 2.
	 */
	public static boolean[] isSpecial;
	/**
	 * Skill per act, 11 entries. Entries 0 to 9 rise in advanceTurn as guests accumulate and are
	 * capped at 10 by endRound; entry 10 stays 0.
	 */
	public static byte[] skills;
	/**
	 * Music style of each of the ten acts, used for the tracks while that act plays; only entry 9
	 * is chosen by the player and saved.
	 */
	public static byte[] styles;
	/**
	 * How often each act has been booked this round. The booking screen makes the third booking of
	 * an act free and isAllowed refuses a fourth, or a second for act 9; endRound and loadGame
	 * clear it.
	 */
	public static byte[] useCounts;
	/**
	 * Nights each act has already played this round, counted at position 30 of advanceTurn. Skill
	 * minus this count weights new arrivals and the spread of guests, so repeated nights of one
	 * act draw less.
	 */
	public static byte[] usedCounts;
	/**
	 * Guests gained by each act toward its next skill point. advanceTurn subtracts the matching
	 * skillUp threshold when the act levels up, and the remainder carries over.
	 */
	public static short[] skillProgress;
	/**
	 * Picks the male or female picture for each act; entry 9 is toggled on the setup screen and
	 * saved, the others come from a fixed table.
	 */
	public static boolean[] isFemale;
	/**
	 * Times each act has been part of a booked party, raised once per act when a party is
	 * confirmed, and saved with the game.
	 */
	public static byte[] counts;
	// progress needed to raise a skill of 1, 2, ... 9 by one
	public static short skillUp1;
	public static short skillUp2;
	public static short skillUp3;
	public static short skillUp4;
	public static short skillUp5;
	public static short skillUp6;
	public static short skillUp7;
	public static short skillUp8;
	public static short skillUp9;
	/**
	 * DJ-mode meters, clamped to 9 each tick. Both at 9 raises the level and resets them to 3; a
	 * gap above 3 or either at 0 ends the session and lowers the level.
	 */
	public static byte leftMeter;
	public static byte rightMeter;
	/**
	 * Streak counters for the two sides, kept between 0 and 12 by the hit handlers. A miss resets
	 * the active side's streak, and key 2 cashes a streak of 8 or more.
	 */
	public static byte leftStreak;
	public static byte rightStreak;
	/**
	 * Highest score of any session, saved with the game. Each session end compares score against
	 * it and queues a high-score message when it is beaten.
	 */
	public static byte bestScore;
	public static byte score;
	/**
	 * Board index where act 9 was booked this round, or -1. nextDay starts DJ mode on the day
	 * whose column contains it (ownDjSlot % 7), and DJ mode drains guests from this cell while the
	 * meters are exactly 3 apart.
	 */
	public static byte ownDjSlot;
	/**
	 * Money values from the balance file, multiplied by 10: the payout for cashing a streak
	 * (doubled for a full 12), the charge for an unanswered beat while no streak runs, and the
	 * amount added to the round's gains for a key-8 hit.
	 */
	public static int streakReward;
	public static int missPenalty;
	public static int hitReward;
	/**
	 * Floor layout of 40 columns by 13 rows, one tile code per byte at column + 40 * row, with 0
	 * for free floor. It is read from a resource for a new game and stored whole in the save
	 * record.
	 */
	public static byte[] clubMap;
	/**
	 * Number of rows of seven board slots in use, 1 to 3, bought on the staff screen. At 2 it also
	 * opens the left floor zone (columns below 14) and at 3 the right zone (columns above 25), in
	 * both the editor and the night view.
	 */
	public static byte areaCount;
	/**
	 * Two staff levels, each 1 to 9 once bought. staff[0] limits how many guests enter per
	 * position in advanceTurn and staff[1] sets the drink quotas, 13 * staff[1] / areaCount units
	 * per row per position; both are paid staffWage each round.
	 */
	public static byte[] staff;
	/**
	 * Money in tenths of the displayed unit: screens divide by 10, so 2500 shows as 250. endRound
	 * ends the game when it is at or below 0 after the round's charges.
	 */
	public static int budget;
	/**
	 * Budget that newGame starts a game with.
	 */
	public static int startMoney;
	/**
	 * Promotion prices for choices 2, 1 and 0; choice 3 costs nothing.
	 */
	public static int promoCost2;
	public static int promoCost1;
	public static int promoCost0;
	public static int staffWage;
	public static int upgradeCost;
	/**
	 * Floor-editor prices: tall and wall pieces cost tallPieceCost, three-cell pieces
	 * threeCellCost, six-cell pieces sixCellCost and single cells singleCellCost, while removal
	 * costs removalCost per cell.
	 */
	public static int tallPieceCost;
	/**
	 * Charged once per row in use at every round end.
	 */
	public static int areaRent;
	public static int threeCellCost;
	public static int sixCellCost;
	public static int singleCellCost;
	public static int removalCost;
	/**
	 * Current prices of the party (0) and the three tours (1 to 3). The party price doubles each
	 * time a party is booked; newGame restores all four from baseEventPrices.
	 */
	public static int[] eventPrices;
	public static int[] baseEventPrices;
	/**
	 * Entry price (0 to 120 in steps of 10) and two drink prices (0 to 45 in steps of 1), set on
	 * the price screen. Lower prices raise percents and with it the arrivals, while higher ones
	 * raise the takings per guest or drink.
	 */
	public static byte[] prices;
	/**
	 * Per-day measure of guests still waiting at position 15, written by advanceTurn and averaged
	 * by buildReport into one of three report lines.
	 */
	public static short[] doorLoads;
	/**
	 * Drink demand left at position 30, written at barLoads[day] and averaged by buildReport over
	 * the first 7 * areaCount entries.
	 */
	public static short[] barLoads;
	/**
	 * How far each price sits below its top, in percent: entry 0 against 120, entries 1 and 2
	 * against 45. advanceTurn adds them to the arrival weights, and buildReport picks report lines
	 * from them.
	 */
	public static byte[] percents;
	/**
	 * Text indices of the round report, written by buildReport and saved. At week 0 only entry 0
	 * is set, to 99.
	 */
	public int[] reportLines;
	/**
	 * Promotion chosen for each of the seven days, 0 to 3, or 4 for none. endRound and loadGame
	 * reset all to 4, and advanceTurn scales the arrival weight by it.
	 */
	public static byte[] purchases;
	/**
	 * Twelve bytes read right after the floor map from the same club resource, and stored with the
	 * save.
	 */
	public static byte[] clubInfo;
	/**
	 * Colour pair of the current theme. buildReport picks one of four pairs from the guest mix and
	 * the budget; the title screen and loadData restore 32768 and 23040.
	 */
	public static int themeColor;
	public static int themeShade;
	/**
	 * Budget threshold for the wealth message in buildReport; it starts at 200000 and doubles each
	 * time the budget exceeds it.
	 */
	public static int balanceCap;
	/**
	 * Bookings for the week: three rows of seven, row r and day d at index d + 7 * r. Cells hold
	 * an act 0 to 9, 10 for a slot booked empty, or 11 for a slot not yet filled; endRound fills
	 * all with 11.
	 */
	public static byte[] board;
	// start indices of the three rows of seven on the board
	public static byte day;
	/**
	 * Always day + 7 and day + 14, the same column in rows two and three. All three cursors step
	 * together and are reset to 0, 7 and 14; day runs 0 to 6, and 7 marks the end of the week.
	 */
	public static byte leftAreaSlot;
	public static byte rightAreaSlot;
	// Per-zone counters: index 0 middle, 1 left (column < 14), 2 right (column > 25)
	public static byte[] tallPieceCounts;
	/**
	 * Single cells placed per zone. With tallPieceCounts and widePieceCounts these counts come
	 * from the editor and are saved. advanceTurn indexes them by row, so row 0 uses the middle
	 * zone, row 1 the left and row 2 the right: the wide count times 10 caps group A and the
	 * single count times 3 / 2 caps group B.
	 */
	public static byte[] singlePieceCounts;
	public static byte[] widePieceCounts;
	/**
	 * Guests in each board cell, in two groups, A and B; advanceTurn keeps their sum at or under
	 * 200 per cell. buildReport compares the two sums to pick the theme.
	 */
	public static short[] guestsA;
	public static short[] guestsB;
	/**
	 * Guests waiting to enter, per day and group. advanceTurn adds arrivals in the first 15
	 * positions and moves at most a staff-limited number into each cell per position.
	 */
	public static short[] pool1;
	public static short[] pool2;
	/**
	 * Drink demand built up in each cell, one array per drink. It grows by a quarter of the cell's
	 * guests each position, capped at stock, and shrinks as drinks are sold.
	 */
	public static short[] carry1;
	public static short[] carry2;
	/**
	 * Guests admitted per day from each pool; buildReport takes the best daily total for the
	 * report and then clears them.
	 */
	public static short[] earnedA;
	public static short[] earnedB;
	// [0] cursor mode, [1] cursor column, [2] cursor row, [3..] tiles of the held piece
	public static byte[] editorCursor;
	/**
	 * Act choices while a party is being booked: 12 bytes set to 11 and filled from index 0. It is
	 * set to null when the booking is confirmed or cancelled.
	 */
	public static byte[] partyActs;
	/**
	 * The three acts of a booked tour, or null. It stays set after booking so that isAvailable
	 * blocks these acts from the tour's start week until endRound closes the tour.
	 */
	public static byte[] tourActs;
	/**
	 * Week numbers of the event windows, -1 when idle. A party booked in week w gets partyStart w
	 * + 1 and pays in weeks partyStart + 1 to partyStart + partyWeeks; tours use their own fields
	 * the same way.
	 */
	public static int partyStart;
	public static int tourStart;
	public static int partyWeeks;
	public static int tourWeeks;
	/**
	 * Event pot. While acts are picked it holds the event price plus the fees committed so far; on
	 * confirmation that sum is taken from budget and the pot is rescaled into the prize paid out
	 * over the event's weeks.
	 */
	public static long partyPot;
	public static long tourPot;
	/**
	 * One flag per tour offer; tourWeeks >> 2 maps lengths 2, 4 and 8 to 0, 1 and 2. The flags
	 * clear when endRound runs in a week that is a multiple of 52.
	 */
	public static boolean[] toursBooked;
	/**
	 * Drink figures in four slots: index 2 * (week % 2) for the first drink and one higher for the
	 * second, so two weeks are kept side by side.
	 */
	public static int[] drinkSales;
	/**
	 * Units of each drink in stock, changed in steps of 1000 on the drinks screen. When it reaches
	 * exactly 0 in advanceTurn it is set to -(day + 1) to record the day it ran out, which
	 * buildReport announces and clears.
	 */
	public static int[] drinkStock;
	/**
	 * Money spent on drink stock, in the same four parity slots as drinkSales.
	 */
	public static int[] drinkPurchases;
	/**
	 * Costs and takings of the round, one slot per week parity.
	 */
	public static int[] roundCosts;
	public static int[] roundGains;
	/**
	 * Takings per day of the week, used by buildReport to name the best day and then cleared.
	 */
	public static int[] dayEarnings; 
	
	/**
	 * Assigns the static midlet field through this, so all instances share whichever MIDlet was
	 * passed last.
	 */
	public CardGame(MoS_MIDLet midlet) {
		this.midlet = midlet;
	}
		

	/**
	 * Creates and starts the worker thread, then sets paused to true before togglePause so the
	 * toggle always starts from the paused side, whatever the flag was before.
	 */
	public final void start() {
		thread = new Thread(this);
		thread.start();
		
		midlet.gameScreen.paused = true;
		midlet.gameScreen.hidden = false;
		midlet.gameScreen.togglePause();
	}
	
	/**
	 * Clearing thread makes the identity test in run fail on its next pass, so the loop ends after
	 * the current frame; the thread is not interrupted.
	 */
	public final void stop() {
		thread = null;
	}
				
	/**
	 * Frame loop: while this thread is still the current worker it runs tick and a blocking
	 * repaint, then waits out the rest of frameInterval. With frameInterval 100 and a pass of 30
	 * ms it waits 70 ms; a pass of 100 ms or more only yields. Any exception ends the loop
	 * quietly.
	 */
	public final void run() {															//main loop hry
		Thread currentThread = Thread.currentThread();

		try {
			while (currentThread == thread) {
			
				long spentTime = System.currentTimeMillis();
							
				// While the screen is hidden no logic or painting runs, but the loop still paces
				// itself each frame.
				if (!midlet.gameScreen.hidden) {
				
					// tick runs on the instance held in midlet.logic, which need not be this
					// object.
					midlet.logic.tick();																	//hra se přepočítá

					midlet.gameScreen.repaint();
					// serviceRepaints blocks until the paint has finished, so spentTime also
					// covers drawing.
					midlet.gameScreen.serviceRepaints();
				}
		
				spentTime = System.currentTimeMillis()-spentTime;									//čas který zabere smyčka

				if (spentTime < midlet.gameScreen.frameInterval) {													//pokud je čas menší než frameInterval 
					synchronized (this) {
						// The wait is on this object's monitor, so a notify on it would end the
						// frame early.
						wait(midlet.gameScreen.frameInterval-spentTime);											//spí to se to dopočítá
					}
				} else {
					currentThread.yield();
				}
				System.gc();
				Runtime.getRuntime().gc();
			}
		} catch (InterruptedException e) {
			
		} catch (Exception e) {
			
		}
	}

	// uloží až devět hodnot do editorCursor, kolik se jich vejde
	private void storeEditorCursor(int key1, int key2, int key3, int key4, int key5, int key6, int key7, int key8, int key9) {
		// editorCursor must be non-null with at least one element. Each value keeps only its low 8
		// bits, so 200 is stored as -56.
		editorCursor[0] = (byte) key1;
		if (editorCursor.length > 1)
			editorCursor[1] = (byte) key2;
		if (editorCursor.length > 2)
			editorCursor[2] = (byte) key3;
		if (editorCursor.length > 3)
			editorCursor[3] = (byte) key4;
		if (editorCursor.length > 4)
			editorCursor[4] = (byte) key5;
		if (editorCursor.length > 5)
			editorCursor[5] = (byte) key6;
		if (editorCursor.length > 6)
			editorCursor[6] = (byte) key7;
		if (editorCursor.length > 7)
			editorCursor[7] = (byte) key8;
		if (editorCursor.length > 8)
			editorCursor[8] = (byte) key9;
	}

	/**
	 * Reads the pending key once per tick and applies it according to state. States 0, 1 and 11
	 * are logos, 2 the title, 3 the club hub, 4 the floor editor, 7 to 9 the title submenus, 10,
	 * 12 and 23 message display, 14 DJ mode, 15 to 20 and 25 the hub screens, 21 setup, 22 the
	 * night view, 24 event picking and 27 language choice.
	 */
	public final void handleInput()
	{
		// 123456789 marks "no key". The key is cleared before it is handled, so each press is
		// acted on once. Each negative code is handled like the digit or star code listed with it:
		// 5 selects, star leaves, and 2, 4, 6, 8 move.
		if( MoS_MIDLet.gameScreen.lastKey == 123456789 )
			return;
		int key = MoS_MIDLet.gameScreen.lastKey;
		MoS_MIDLet.gameScreen.lastKey = 123456789;
		switch( state )
		{
		case 0:
		case 1:
		case 11:
			// Moving startMillis back by 8000 ms makes both the 2-second and the 8-second logo
			// timers in tick expire on the next frame.
			if( key == -7 || key == Canvas.KEY_STAR )
				MoS_MIDLet.gameScreen.startMillis -= 8000L;
			// keys 5, 4, 6 in a row switch on cheat mode
			if( key == Canvas.KEY_NUM5 && MoS_MIDLet.gameScreen.cheatStep == 0 )
				MoS_MIDLet.gameScreen.cheatStep = 1;
			if( key == Canvas.KEY_NUM4 && MoS_MIDLet.gameScreen.cheatStep == 1 )
				MoS_MIDLet.gameScreen.cheatStep = 2;
			if( key == Canvas.KEY_NUM6 && MoS_MIDLet.gameScreen.cheatStep == 2 )
				MoS_MIDLet.gameScreen.cheatStep = 3;
			// Keys in between never reset cheatStep here, so 5, 7, 4, 6 also counts.
			if( MoS_MIDLet.gameScreen.cheatStep == 3 )
			{
				// The return consumes the key; the cheat takes effect only when showTitleScreen or
				// loadData next reads cheatMode.
				cheatMode = true;
				return;
			}
			break;

		case 2:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				// Queues the exit prompt with nextState 26 and mode -1: confirming reaches state
				// 26, which quits through the nextState switch, while star returns to the title
				// because mode then takes state 2.
				addMessage( MoS_MIDLet.gameScreen.texts[ 121 ], (byte) 26, (byte) -1 );
				return;

			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// Entries 0 to 2 open submenus 7, 8 and 9; on the sound menu the cursor starts on
				// the current setting, 0 for on and 1 for off. Entry 3 queues the credits.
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
					if( !MoS_MIDLet.gameScreen.musicEnabled )
						phase = 1;
					else
						phase = 0;
					break;

				case 3:
				{
					// headerEnd is one past the second line feed of texts[15], and start points at
					// that line feed, so the first two lines form the header and each later line
					// keeps its leading line feed. For six lines T, S, L1, L2, L3 and L4,
					// headerEnd is 4 and start is 3.
					int headerEnd = MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', 1 ) + 1 ) + 1; // after the second \n
					int start = headerEnd - 1;
					// The header gets the MIDlet-Version property after a v, so every credits page
					// repeats the first two lines and the version.
					String header = MoS_MIDLet.gameScreen.texts[ 15 ].substring( 0, headerEnd ) + "v" + midlet.getAppProperty( "MIDlet-Version" ) + '\n';
					// Each pass queues the header plus two more lines: the first part ends at the
					// next line feed (middle), the second at the one after it or at the end of
					// text, where start becomes -1 and the loop stops. The six-line example gives
					// two pages, L1 with L2 and L3 with L4.
					do
					{
						// the header followed by the next two lines
						int middle;
						addMessage( header + MoS_MIDLet.gameScreen.texts[ 15 ].substring( start, middle = MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', start + 1 ) ) +
									MoS_MIDLet.gameScreen.texts[ 15 ].substring( middle, ( start = MoS_MIDLet.gameScreen.texts[ 15 ].indexOf( '\n', middle + 1 ) ) >= 0 ? start : MoS_MIDLet.gameScreen.texts[ 15 ].length() ), (byte) -1, (byte) -1 );
					}
					while( start >= 0 );
					// texts[186] is queued one line per message; every piece after the first
					// begins with its line feed, and a textPos of -1 ends the loop after the last
					// line.
					int textPos = 0;
					do
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 186 ].substring( textPos, ( textPos = MoS_MIDLet.gameScreen.texts[ 186 ].indexOf( '\n', textPos + 1 ) ) >= 0 ? textPos : MoS_MIDLet.gameScreen.texts[ 186 ].length() ), (byte) -1, (byte) -1 );
					}
					while( textPos >= 0 );

					// addMessage has already moved to state 23; overriding it with 10 hands the
					// queue to state 10, where tick injects a select key every 2 seconds so the
					// credits page themselves. The first addMessage set both targets to the title,
					// so the last page returns there.
					state = 10;
					// Starts the 2-second page timer of state 10.
					MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					break;
				}
				}
				return;

			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 4;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				// Key 8 moves down and key 2 up; adding 3 modulo 4 is one step back without going
				// negative, so 0 wraps to 3.
				phase += 3;
				phase %= 4;
				return;

			default:
				return;
			}

		case 3:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				// Star on the hub queues the quit prompt: confirming it opens the title through
				// showTitleScreen, while star on it keeps the hub.
				addMessage( MoS_MIDLet.gameScreen.texts[ 121 ], (byte) 2, (byte) -1 );
				return;

			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch( phase )
				{
				case 0:
					// The setProgress calls drive the loading bar between steps, and
					// showingProgress is cleared once the screen is ready.
					MoS_MIDLet.gameScreen.setProgress( 0 );
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					MoS_MIDLet.gameScreen.setProgress( 5 );
					if( !tutorialShown[ 1 ] )
					{
						// The first visit queues the screen's help with nextState and mode both
						// 15. Because they are equal its flag is false, so star cannot skip it in
						// state 23, and confirming lands in state 15 through the default branch of
						// the nextState switch.
						addMessage( MoS_MIDLet.gameScreen.texts[ 172 ], (byte) 15, (byte) 15 );
						tutorialShown[ 1 ] = true;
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
					// Prepares the staff screen's status line for entry 0, built the same way as
					// when the cursor moves there.
					message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + staffWage / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
					if( !tutorialShown[ 2 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 173 ], (byte) 16, (byte) 16 );
						tutorialShown[ 2 ] = true;
					}
					else
						state = 16;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 2:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					phase = 0;
					if( !tutorialShown[ 4 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 175 ], (byte) 17, (byte) 17 );
						tutorialShown[ 4 ] = true;
					}
					else
						state = 17;
					count = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					// count becomes the first day without a promotion, where purchases holds 4;
					// after endRound all seven are 4, so it starts at 0.
					while( count < purchases.length && purchases[ count ] != 4 )
					{
						count++;
					}
					// All seven days already promoted: back to the hub with texts[108] queued and
					// the cursor on the promotion entry, 2.
					if( count == 7 )
					{
						showClubScreen();
						addMessage( MoS_MIDLet.gameScreen.texts[ 108 ], (byte) -1, (byte) -1 );
						phase = 2;
					}
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 3:
					MoS_MIDLet.gameScreen.setProgress( 0 );
					if( !tutorialShown[ 5 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 177 ], (byte) 18, (byte) 18 );
						tutorialShown[ 5 ] = true;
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
					// The report screen loads nothing; its pages are stepped by phase.
					state = 19;
					phase = 0;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;

				case 5:
					// This is refused until both staff[0] and staff[1] are at least areaCount.
					if( staff[ 0 ] < areaCount )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 117 ], (byte) -1, (byte) -1 );
						break;
					}
					else
						if( staff[ 1 ] < areaCount )
						{
							addMessage( MoS_MIDLet.gameScreen.texts[ 118 ], (byte) -1, (byte) -1 );
							break;
						}
					MoS_MIDLet.gameScreen.setProgress( 0 );
					if( !tutorialShown[ 6 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 178 ], (byte) 20, (byte) 20 );
						tutorialShown[ 6 ] = true;
					}
					else
						state = 20;
					MoS_MIDLet.gameScreen.setProgress( 1 );
					count = 0;
					MoS_MIDLet.gameScreen.setProgress( 3 );
					// count becomes the first board cell still holding 11, the next slot to book;
					// after endRound every cell is 11, so booking starts at index 0.
					while( count < board.length && board[ count ] != 11 )
					{
						count++;
					}
					MoS_MIDLet.gameScreen.setProgress( 4 );
					phase = 0;
					// phase moves to the first act isAllowed accepts for that slot. Act 10 is
					// accepted whenever isAvailable(10) holds, so in that case the search stops at
					// 10 at the latest.
					while( !isAllowed( phase, count ) )
						phase++;
					MoS_MIDLet.gameScreen.setProgress( 5 );
					try
					{
						// Shows the selected act's picture; loadDancerImage already catches its
						// own failures and then leaves spriteImage null.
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
					if( !tutorialShown[ 0 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 171 ], (byte) 25, (byte) 25 );
						tutorialShown[ 0 ] = true;
					}
					else
						state = 25;
					MoS_MIDLet.gameScreen.setProgress( 6 );
					MoS_MIDLet.gameScreen.showingProgress = false;
					break;
				}
				return;

			case -4:
			case Canvas.KEY_NUM6:
				// Keys 6 and 4 step through the seven hub entries; adding 6 modulo 7 is one step
				// back.
				phase++;
				phase %= 7;
				return;

			case -3:
			case Canvas.KEY_NUM4:
				phase += 6;
				phase %= 7;
				return;

			default:
				return;
			}

		// The floor editor's keys go to handleKey, which relies on the editorCursor set by
		// showFloorScreen.
		case 0x4:
			handleKey( key );
			break;

		case 0x7:
		{
			// The new-game menu lists new, load and, once bonusUnlocked, rehearsal. With one
			// record store or none there is no save to load, and only the first entry remains,
			// rehearsal included in what is hidden.
			int maxPhase = bonusUnlocked ? 3 : 2;
			if( RecordStore.listRecordStores() == null || RecordStore.listRecordStores().length == 1 )
			{
				maxPhase = 1;
			}

			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showTitleScreen();
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch( phase )
				{
				case 0:
					addMessage( MoS_MIDLet.gameScreen.texts[ 167 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 168 ] + MoS_MIDLet.gameScreen.texts[ 31 ] + areaRent / 10, (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 169 ], (byte) -1, (byte) -1 );
					addMessage( MoS_MIDLet.gameScreen.texts[ 170 ], (byte) -1, (byte) -1 );
					// The last intro message carries nextState 21 and mode 2: confirming through
					// the queue opens the setup screen via showSetupScreen, while star returns to
					// the title.
					addMessage( MoS_MIDLet.gameScreen.texts[ 160 ], (byte) 21, (byte) 2 );
					// State 12 shows the queue like state 23, but the star tests there only apply
					// in state 23, so star closes all remaining messages at once.
					state = 12;
					break;
				case 1:
					loadGame();
					break;
				case 2:
					MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					// The clock starts here for the rehearsal; startDjMode(true) sets startMillis
					// again.
					startRehearsal();
					break;
				}
				return;
			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				// Wraps over however many entries maxPhase allows; with a single entry phase stays
				// 0.
				phase %= maxPhase;
				return;
			case -1:
			case Canvas.KEY_NUM2:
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
			case -7:
			case Canvas.KEY_STAR:
				showTitleScreen();
				// Leaving help puts the title cursor back on the help entry.
				phase = 1;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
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
					// State 12 lets star drop the whole help text at once; with -1 targets, both
					// ways lead back to state 8.
					state = 12;
					break;
				case 3:
					addMessage( MoS_MIDLet.gameScreen.texts[ 11 ], (byte) -1, (byte) -1 );
					break;
				}
				return;
			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 4;
				return;
			case -1:
			case Canvas.KEY_NUM2:
				phase += 3;
				phase %= 4;
				return;
			default:
				return;
			}

		case 0x9:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showTitleScreen();
				// Back to the title with the cursor on the sound entry.
				phase = 2;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch( phase )
				{
				case 0: // music on
					MoS_MIDLet.gameScreen.musicEnabled = true;
					showTitleScreen();
					phase = 2;
					break;

				case 1: // music off
					MoS_MIDLet.gameScreen.musicEnabled = false;
					showTitleScreen();
					phase = 2;
					MoS_MIDLet.gameScreen.stopMusic();
					break;
				}
				// Stores the new setting in record 1 of the music store, opened without creating
				// it; loadData creates that store on a first run. If it is missing, the exception
				// is printed and only the in-memory setting changes.
				try
				{
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream( byteArrayOutputStream );
					dataOutputStream.writeBoolean( MoS_MIDLet.gameScreen.musicEnabled );
					byte[] array = byteArrayOutputStream.toByteArray();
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

			case -2:
			// Both directions toggle between the two entries.
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 2;
				return;
			case -1:
			case Canvas.KEY_NUM2:
				phase++;
				phase %= 2;
				return;

			default:
				return;
			}

		case 0xC:
		case 0x17:
		case 0xA:
			if( key == -6 || key == -5 || key == Canvas.KEY_NUM5 )
			{
				// queuedMessages and messageFlags are parallel queues. Confirming drops the head by
				// copying the rest into arrays one shorter.
				if( queuedMessages.length > 1 )
				{
					String[] oldMessages = queuedMessages;
					boolean[] oldFlags = messageFlags;
					queuedMessages = new String[ queuedMessages.length - 1 ];
					messageFlags = new boolean[ messageFlags.length - 1 ];
					for( int index = 1; index < oldMessages.length; index++ )
					{
						queuedMessages[ index - 1 ] = oldMessages[ index ];
						messageFlags[ index - 1 ] = oldFlags[ index ];
					}
				}
				else
				{
					// After the last message the queue is emptied and state becomes nextState.
					// When nextStateGiven is set, the screen for that state is then loaded.
					MoS_MIDLet.gameScreen.togglePause();
					queuedMessages = null;
					messageFlags = null;
					state = nextState;
					if( MoS_MIDLet.gameScreen.nextStateGiven )
					{
						// Only these targets need a screen set up; any other target keeps the
						// state just restored.
						switch( state )
						{
						case 0x2:
							showTitleScreen();
							break;

						case 0x3:
							showClubScreen();
							break;

						case 0x4:
							showFloorScreen();
							break;

						// State 14 is DJ mode. The first time, its help is queued instead with 14
						// as both targets, and confirming that help arrives here again to start
						// the session.
						case 0xE:
							if( !tutorialShown[ 10 ] )
							{
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 187 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 188 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 189 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 190 ], (byte) -1, (byte) -1 );
								addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 191 ], (byte) 14, (byte) 14 );
								tutorialShown[ 10 ] = true;
							}
							else
								startDjMode( true );
							break;

						case 0x15:
							showSetupScreen();
							break;

						case 0x16:
							nextDay();
							break;

						// State 26 ends the application.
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
			// Only star goes further: select was handled above, and other keys do nothing here.
			if( key != -7 && key != Canvas.KEY_STAR )
				return;
			// In state 23 star is ignored when the head message was queued with equal targets,
			// which makes such messages confirm-only.
			if( !messageFlags[ 0 ] && state == 0x17 )
				return;
			// In state 23 star drops just the head; in states 10 and 12 it goes to the else branch
			// and closes the whole queue.
			if( queuedMessages.length > 1 && state == 0x17 )
			{
				String[] oldMessages = queuedMessages;
				boolean[] oldFlags = messageFlags;
				queuedMessages = new String[ queuedMessages.length - 1 ];
				messageFlags = new boolean[ messageFlags.length - 1 ];
				for( int i = 1; i < oldMessages.length; i++ )
				{
					queuedMessages[ i - 1 ] = oldMessages[ i ];
					messageFlags[ i - 1 ] = oldFlags[ i ];
				}
			}
			else
			{
				queuedMessages = null;
				messageFlags = null;
				MoS_MIDLet.gameScreen.togglePause();
				System.out.println( "MoS_Runnable.handleInput  --   1" );
				// Star closes the queue to mode rather than nextState, so a prompt can lead one
				// way on confirm and another on star.
				state = mode;
				if( MoS_MIDLet.gameScreen.modeGiven )
				{
					switch( state )
					{
					case 0x2:
						showTitleScreen();
						break;
					case 0x3:
						showClubScreen();
						break;
					case 0x4:
						showFloorScreen();
						break;
					case 0xE:
						if( !tutorialShown[ 10 ] )
						{
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 187 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 188 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 189 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 190 ], (byte) -1, (byte) -1 );
							addMessage( MoS_MIDLet.gameScreen.texts[ 192 ] + MoS_MIDLet.gameScreen.texts[ 191 ], (byte) 14, (byte) 14 );
							tutorialShown[ 10 ] = true;
						}
						else
							startDjMode( true );
						break;
					case 0x15:
						showSetupScreen();
						break;
					case 0x16:
						nextDay();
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
			if( key != -6 && key != -5 && key != Canvas.KEY_NUM5 )
			{
				if( key == Canvas.KEY_STAR || key == -7 )
				{
					if( rehearsal )
					{
						showTitleScreen();
						return;
					}
					// Star outside rehearsal finishes the day at once: advanceTurn runs for every
					// position left up to 30, 19 calls when frame is 12, and the day then
					// advances.
					for( int frame = MoS_MIDLet.gameScreen.frame; frame <= 30; frame++ )
						advanceTurn();
					// This always moves at least one day. It then keeps skipping days whose slot
					// holds 10 and whose two other slots hold 10 or 11. day, leftAreaSlot and
					// rightAreaSlot stay 7 apart (0, 7 and 14 after a reset). The day != 7 test comes
					// first, so board[7] is never read as a day.
					do
					{
						day++;
						leftAreaSlot++;
						rightAreaSlot++;
					}
					while( day != 7 && board[ day ] == 10 && ( board[ leftAreaSlot ] == 10 || board[ leftAreaSlot ] == 11 ) && ( board[ rightAreaSlot ] == 10 || board[ rightAreaSlot ] == 11 ) );
					// Outside the tour window, or while choice 9 is blocked, the next day opens
					// with a message. Inside the window the turn starts at once.
					if( day != 7 && ( week > tourStart + tourWeeks || week < tourStart || isAvailable( (byte) 9 ) ) )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 32 + day ], (byte) 22, (byte) 22 );
					}
					else if( day != 7 )
					{
						nextDay();
					}
					else
					{
						// After day 6 the week ends: the week advances and the three slots go
						// back to 0, 7 and 14.
						tourGigActive = false;
						week++;
						day = 0;
						leftAreaSlot = 7;
						rightAreaSlot = 14;
						endRound();
						showClubScreen();
					}
					MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					return;
				}
				// a streak of 8 or 12 can be cashed in
				if( ( key == -1 || key == Canvas.KEY_NUM2 ) && ( beats[ 0 ] != 1 && beats[ 0 ] != 2 && beats[ 0 ] != 3 || beatAnswered ) )
				{
					if( leftSide )
					{
						// A full streak of 12 pays double and clears it. A streak of 8 to 11 pays
						// once and keeps the rest, so 11 leaves 3. leftStreak is the streak while
						// leftSide is set; rightStreak is the streak otherwise.
						if( leftStreak == 12 )
						{
							score += 2;
							leftMeter += 2;
							leftStreak = 0;
							if( !rehearsal )
							{
								// Totals alternate between two buckets by week parity. streakReward
								// << 1 doubles the step: a streakReward of 150 adds 300.
								roundGains[ week % 2 ] += streakReward << 1;
								dayEarnings[ day ] += streakReward << 1;
								budget += streakReward << 1;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							// Moving startMillis forward lengthens the 60-second session checked
							// in tick: 4 seconds for a full streak, 2 for a partial streak or a
							// single meter hit, and 5 for a double meter hit.
							MoS_MIDLet.gameScreen.startMillis += 4000L;
							return;
						}
						if( leftStreak >= 8 )
						{
							score++;
							leftMeter++;
							leftStreak -= 8;
							if( !rehearsal )
							{
								roundGains[ week % 2 ] += streakReward;
								dayEarnings[ day ] += streakReward;
								budget += streakReward;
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
							score += 2;
							rightMeter += 2;
							rightStreak = 0;
							if( !rehearsal )
							{
								roundGains[ week % 2 ] += streakReward << 1;
								dayEarnings[ day ] += streakReward << 1;
								budget += streakReward << 1;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							MoS_MIDLet.gameScreen.startMillis += 4000L;
							return;
						}
						if( rightStreak >= 8 )
						{
							score++;
							rightMeter++;
							rightStreak -= 8;
							if( !rehearsal )
							{
								roundGains[ week % 2 ] += streakReward;
								dayEarnings[ day ] += streakReward;
								budget += streakReward;
							}
							message = MoS_MIDLet.gameScreen.texts[ 29 ];
							MoS_MIDLet.gameScreen.startMillis += 2000L;
							return;
						}
					}
				}
				switch( key )
				{
				case -4:
				case -2:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM8:
					finished = false;
					break;
				case -3:
				case -1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM4:
					finished = true;
					break;
				default:
				}
				// Only the first answer to the head action is judged. Once beatAnswered is set, every
				// further key counts as a miss and breaks the streak.
				if( beatAnswered )
				{
					flashColor = 0x00FF0000; // red
					if( leftSide )
						leftStreak = 0;
					else
						rightStreak = 0;
					return;
				}
				beatAnswered = true;
				// Each branch sets the feedback colour. Any wrong key resets the active side's
				// streak, and only the -1 trap also lowers a meter.
				switch( beats[ 0 ] )
				{
				case -1:
					flashColor = 0x00FF0000; // red
					if( leftSide )
					{
						leftMeter--;
						leftStreak = 0;
					}
					else
					{
						rightMeter--;
						rightStreak = 0;
					}
					break;

				case 0:
					if( key == -2 || key == Canvas.KEY_NUM8 )
					{
						flashColor = 0x0000FF00;
						// Hits pay only outside rehearsal.
						if( !rehearsal )
						{
							budget += 100;
							roundGains[ week % 2 ] += hitReward;
							dayEarnings[ day ] += 100;
						}
					}
					else
					{
						flashColor = 0x00FF0000;
						if( leftSide )
							leftStreak = 0;
						else
							rightStreak = 0;
					}
					break;

				case 1:
					// Type 1 rewards key 2 with a right-meter step, type 2 with a left-meter step
					// and type 3 with both.
					if( key == -1 || key == Canvas.KEY_NUM2 )
					{
						flashColor = 0x0000FF00;
						rightMeter++;
						MoS_MIDLet.gameScreen.startMillis += 2000L;
						message = MoS_MIDLet.gameScreen.texts[ 29 ];
					}
					else
					{
						flashColor = 0x00FF0000;
						if( leftSide )
							leftStreak = 0;
						else
							rightStreak = 0;
					}
					break;

				case 2:
					if( key == -1 || key == Canvas.KEY_NUM2 )
					{
						flashColor = 0x0000FF00;
						leftMeter++;
						MoS_MIDLet.gameScreen.startMillis += 2000L;
						message = MoS_MIDLet.gameScreen.texts[ 29 ];
					}
					else
					{
						flashColor = 0x00FF0000;
						if( leftSide )
							leftStreak = 0;
						else
							rightStreak = 0;
					}
					break;

				case 3:
					if( key == -1 || key == Canvas.KEY_NUM2 )
					{
						flashColor = 0x0000FF00;
						leftMeter++;
						rightMeter++;
						MoS_MIDLet.gameScreen.startMillis += 5000L;
						message = MoS_MIDLet.gameScreen.texts[ 29 ];
					}
					else
					{
						flashColor = 0x00FF0000;
						if( leftSide )
							leftStreak = 0;
						else
							rightStreak = 0;
					}
					break;

				case 4:
					// Types 4 and 5 want keys 4 and 6. The pre-increment runs before Math.min, so
					// the streak grows by one and stays at 12 once full.
					if( key == -3 || key == Canvas.KEY_NUM4 )
					{
						flashColor = 0x0000FF00;
						if( leftSide )
							leftStreak = (byte) Math.min( ++leftStreak, 12 );
						else
							rightStreak = (byte) Math.min( ++rightStreak, 12 );
					}
					else
					{
						flashColor = 0x00FF0000;
						if( leftSide )
							leftStreak = 0;
						else
							rightStreak = 0;
					}
					break;

				case 5:
					if( key == -4 || key == Canvas.KEY_NUM6 )
					{
						flashColor = 0x0000FF00;
						if( leftSide )
							leftStreak = (byte) Math.min( ++leftStreak, 12 );
						else
							rightStreak = (byte) Math.min( ++rightStreak, 12 );
					}
					else
					{
						flashColor = 0x00FF0000;
						if( leftSide )
							leftStreak = 0;
						else
							rightStreak = 0;
					}
					break;
				}
				// Key 8 flips the side after any judging above, so the next answer feeds the other
				// streak.
				if( key == -2 || key == Canvas.KEY_NUM8 )
					leftSide = !leftSide;
			}
			else
			{
				System.out.println( "DJ Mode" );
				// While the message is up, tick does nothing for state 23, so no beats arrive and
				// the session resumes in state 14 when it closes.
				addMessage( MoS_MIDLet.gameScreen.texts[ 70 ], (byte) -1, (byte) -1 );
			}
			return;
		}

		case 0xF:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showClubScreen();
				phase = 0;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				showClubScreen();
				phase = 0;
				return;

			case -4:
			case Canvas.KEY_NUM6:
				switch( phase )
				{
				case 0:
					// The entry price rises in steps of 10 up to 120 and the drink prices in steps
					// of 1 up to 45, the tops that percents are measured against.
					if( prices[ phase ] < 120 )
					{
						prices[ phase ] += 10;
					}
					return;

				case 1:
					if( prices[ phase ] < 45 )
					{
						prices[ phase ] += 1;
					}
					return;

				case 2:
					if( prices[ phase ] < 45 )
					{
						prices[ phase ] += 1;
					}
					return;
				}
				return;

			case -3:
			case Canvas.KEY_NUM4:
				switch( phase )
				{
				case 0:
					// Lowering never goes below 0, since a step is taken only when the price is at
					// least the step.
					if( prices[ phase ] >= 10 )
						prices[ phase ] -= 10;
					return;
				case 1:
				case 2:
					if( prices[ phase ] >= 1 )
						prices[ phase ] -= 1;
					return;
				}
				return;

			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 3;
				return;
			case -1:
			case Canvas.KEY_NUM2:
				phase += 2;
				phase %= 3;
				return;

			default:
				return;
			}

		case 0x10:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showClubScreen();
				phase = 1;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch( phase )
				{
				// Entries 0 and 1 are changed with keys 4 and 6; select on them just returns to
				// the hub on the staff entry.
				case 0:
				case 1:
					showClubScreen();
					phase = 1;
					break;
				// Entry 2 opens the floor editor; the first time its help is queued over it and
				// returns to the editor.
				case 2:
					showFloorScreen();
					if( !tutorialShown[ 3 ] )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 174 ], (byte) -1, (byte) -1 );
						tutorialShown[ 3 ] = true;
					}
					break;

				case 3:
					// Each purchase raises areaCount by one. Reaching levels 2 and 3 clears two
					// clubMap entries each.
					if( budget - upgradeCost >= 0 )
					{
						if( areaCount == 1 )
						{
							// With index column + 40 * row, 293 and 294 are row 7, columns 13 and
							// 14, and 305 and 306 are row 7, columns 25 and 26, the border columns
							// that single cells may not use.
							clubMap[ 294 ] = clubMap[ 293 ] = 0;
						}
						if( areaCount == 2 )
						{
							clubMap[ 306 ] = clubMap[ 305 ] = 0;
						}
						areaCount++;
						budget -= upgradeCost;
						addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 116 ], (byte) -1, (byte) -1 );
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );

					// At three rows entry 3 can no longer be chosen, so the cursor goes to entry 0
					// and its text is rebuilt.
					if( areaCount == 3 )
					{
						phase = 0;
						message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + staffWage / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
					}
					break;
				}
				return;

			case -4:
			case Canvas.KEY_NUM6:
				switch( phase )
				{
				case 0:
					// Each step up costs staffWage, capped at 9. Stepping down refunds it and never goes
					// below 1.
					if( staff[ phase ] < 9 && budget - staffWage >= 0 )
					{
						staff[ phase ]++;
						budget -= staffWage;
						roundCosts[ week % 2 ] += staffWage;
						return;
					}
					// Only a lack of money gives a message; reaching the cap of 9 is silent.
					if( budget - staffWage < 0 )
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					return;

				case 1:
					// staff[1] may not exceed two thirds of the three room sizes together: rooms of
					// 3, 3 and 3 allow 6.
					if( staff[ 1 ] + 1 > ( tallPieceCounts[ 0 ] + tallPieceCounts[ 1 ] + tallPieceCounts[ 2 ] ) * 2 / 3 )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 119 ], (byte) -1, (byte) -1 );
						return;
					}
					if( staff[ phase ] < 9 && budget - staffWage >= 0 )
					{
						staff[ phase ]++;
						budget -= staffWage;
						roundCosts[ week % 2 ] += staffWage;
						return;
					}
					if( budget - staffWage < 0 )
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					return;
				}
				return;

			case -3:
			case Canvas.KEY_NUM4:
				switch( phase )
				{
				case 0:
				case 1:
					// Each step down refunds staffWage and removes it from this week's costs,
					// never going below one.
					if( staff[ phase ] > 1 )
					{
						staff[ phase ]--;
						budget += staffWage;
						roundCosts[ week % 2 ] -= staffWage;
					}
					return;
				}
				return;

			case -2:
			case Canvas.KEY_NUM8:
				// This skips entry 3 once areaCount is 3; entries 0 to 2 always stop the loop.
				do
				{
					phase++;
					phase %= 4;
				}
				while( areaCount == 3 && phase == 3 );
				// The text is the part of texts[71 + phase] after its first line. Entries 0 and 1
				// add staffWage and entry 3 adds upgradeCost, both divided by 10: a wage of 250
				// shows as 25.
				message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + staffWage / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
				return;

			case -1:
			case Canvas.KEY_NUM2:
				do
				{
					phase += 3;
					phase %= 4;
				}
				while( areaCount == 3 && phase == 3 );
				message = MoS_MIDLet.gameScreen.texts[ phase + 71 ].substring( MoS_MIDLet.gameScreen.texts[ phase + 71 ].indexOf( '\n' ) + 1 ) + MoS_MIDLet.gameScreen.texts[ 76 ] + ( phase < 2 ? MoS_MIDLet.gameScreen.texts[ 31 ] + staffWage / 10 : "" ) + ( phase == 3 ? MoS_MIDLet.gameScreen.texts[ 31 ] + upgradeCost / 10 : "" );
				return;

			default:
				return;
			}

		case 0x11:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showClubScreen();
				phase = 2;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch( phase )
				{
				case 0:
					// Each purchase fills purchases[count] for the next day and advances count;
					// the seventh leaves the screen with the cursor on the hub's promotion entry.
					// A refused purchase leaves count unchanged.
					if( budget - promoCost0 >= 0 )
					{
						budget -= promoCost0;
						purchases[ count++ ] = phase;
						if( count == 7 )
						{
							showClubScreen();
							phase = 2;
						}
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;

				case 1:
					if( budget - promoCost1 >= 0 )
					{
						budget -= promoCost1;
						purchases[ count++ ] = phase;
						if( count == 7 )
						{
							showClubScreen();
							phase = 2;
						}
					}
					else
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;

				case 2:
					if( budget - promoCost2 >= 0 )
					{
						budget -= promoCost2;
						purchases[ count++ ] = phase;
						if( count == 7 )
						{
							showClubScreen();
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
						showClubScreen();
						phase = 2;
					}
					break;
				}
				return;

			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 4;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				phase += 3;
				phase %= 4;
				return;

			default:
				return;
			}

		case 0x12:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showClubScreen();
				phase = 3;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch( phase )
				{
				case 0:
					// Offer 0 waits until week is past both partyStart + partyWeeks and tourStart
					// + tourWeeks.
					if( week <= partyStart + partyWeeks )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 147 ], (byte) -1, (byte) -1 );
					}
					else if( week <= tourStart + tourWeeks )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 77 ], (byte) -1, (byte) -1 );
					}
					else if( budget - eventPrices[ phase ] >= 0 )
					{
						// partyPot starts at the party's price; act fees are added while picking
						// in state 24, and the whole pot is charged on confirmation.
						partyPot = eventPrices[ phase ];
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
						// Twelve slots of 11 give the picking screen an empty list; isAvailable
						// scans all twelve.
						partyActs = new byte[ 12 ];
						for( int i = 0; i < 12; i++ )
							partyActs[ i ] = 11;
						state = 24;
					}
					else
						if( budget - eventPrices[ phase ] < 0 )
							addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
					break;
				case 1:
				case 2:
				case 3:
					if( week <= tourStart + tourWeeks )
					{
						// No tour can be booked while one is pending or running.
						addMessage( MoS_MIDLet.gameScreen.texts[ 148 ], (byte) -1, (byte) -1 );
						return;
					}
					// Offers 1 to 3 are refused once toursBooked[phase - 1] is set.
					if( !toursBooked[ phase - 1 ] && budget - eventPrices[ phase ] >= 0 )
					{
						tourPot = eventPrices[ phase ];
						// tourWeeks and tourPot are taken while phase still selects the offer,
						// before phase is reset below. Offers 1, 2 and 3 give tourWeeks 2, 4 and 8.
						// The end-of-day check treats weeks from tourStart to tourStart +
						// tourWeeks as inside that window.
						tourWeeks = 1 << phase;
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
						// Three slots of 11 for the tour's acts; tourActs stays set after booking
						// and blocks those acts once the tour starts.
						tourActs = new byte[ 3 ];
						for( int i = 0; i < 3; i++ )
							tourActs[ i ] = 11;
						state = 24;
						return;
					}
					if( budget - eventPrices[ phase ] < 0 )
					{
						addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
						return;
					}
					// Reached only when the money suffices, so the offer is refused because that
					// tour length was already booked this year.
					addMessage( MoS_MIDLet.gameScreen.texts[ 142 ], (byte) -1, (byte) -1 );
					return;
				}
				return;

			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 4;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				phase += 3;
				phase %= 4;
				return;

			default:
				return;
			}

		case 0x13:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				showClubScreen();
				phase = 4;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// Nothing happens at week 0. Otherwise confirm pages through phase 0 to 5, and
				// the sixth press ends the round.
				if( week == 0 )
					return;
				phase++;
				if( phase == 6 )
				{
					showClubScreen();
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
			case -7:
			case Canvas.KEY_STAR:
				showClubScreen();
				phase = 5;
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// Act 9, the player's own, is free, and an act booked twice this round is free the
				// third time. Otherwise a fee of 400 costs 4000.
				int cost;
				if( phase == 9 )
					cost = 0;
				else
					cost = ( useCounts[ phase ] == 2 ? 0 : fees[ phase ] ) * 10;
				if( budget - cost >= 0 )
				{
					budget -= cost;
					// Slots fill in index order: row 0 days 0 to 6, then row 1, then row 2, up to
					// 7 * areaCount slots; choosing act 10 leaves a slot empty.
					board[ count ] = phase;
					useCounts[ phase ]++;
					if( phase == 9 )
						ownDjSlot = count;
					count++;
					if( count < 7 * areaCount )
					{
						// Picks the next act isAllowed accepts for the new slot, trying the act
						// just booked first (i = 0); setting i to 11 ends the search.
						for( int i = 0; i < 11; i++ )
						{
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
						// All slots filled: skip the leading days with nothing in any row, then
						// announce the first day left, or end the week if none is left.
						while( day != 7 && board[ day ] == 10 && ( board[ leftAreaSlot ] == 10 || board[ leftAreaSlot ] == 11 ) && ( board[ rightAreaSlot ] == 10 || board[ rightAreaSlot ] == 11 ) )
						{
							day++;
							leftAreaSlot++;
							rightAreaSlot++;
						}
						if( day != 7 )
						{
							// The announcement is texts[153] instead of the day name when a tour
							// has started, act 9 is blocked by it and the first day is day 0.
							addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + ( week >= tourStart && !isAvailable( (byte) 9 ) && day == 0 ? MoS_MIDLet.gameScreen.texts[ 153 ] : MoS_MIDLet.gameScreen.texts[ 32 + day ] ), (byte) 22, (byte) 22 );
							if( !tutorialShown[ 7 ] )
							{
								addMessage( MoS_MIDLet.gameScreen.texts[ 179 ], (byte) 22, (byte) 22 );
								tutorialShown[ 7 ] = true;
							}
						}
						else
						{
							week++;
							day = 0;
							leftAreaSlot = 7;
							rightAreaSlot = 14;
							endRound();
							showClubScreen();
						}
						MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
					}
				}
				else
				{
					addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
				}
				return;

			case -4:
			case Canvas.KEY_NUM6:
				// Keys 6 and 4 cycle through the eleven choices, skipping those isAllowed refuses
				// for the current slot, and show the new act.
				do
				{
					phase++;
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

			case -3:
			case Canvas.KEY_NUM4:
				do
				{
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

		// Event act picking, for a party or a tour.
		case 24:
			handleCommand( key );
			return;

		case 0x15:
			handleSetupCommand( key );
			return;

		case 0x16:
			switch( key )
			{
			case -7:
			case Canvas.KEY_STAR:
				// Star ends the night at once: advanceTurn runs until frame reaches 30, then the
				// day advances as at the end of the 30-second night.
				for( int fr = MoS_MIDLet.gameScreen.frame; fr != 30; fr++ )
					advanceTurn();

				do
				{
					day++;
					leftAreaSlot++;
					rightAreaSlot++;
				}
				while( day != 7 && board[ day ] == 10 && ( board[ leftAreaSlot ] == 10 || board[ leftAreaSlot ] == 11 ) && ( board[ rightAreaSlot ] == 10 || board[ rightAreaSlot ] == 11 ) );
				if( day != 7 )
				{
					addMessage( MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ 76 ] + MoS_MIDLet.gameScreen.texts[ day + 32 ], (byte) 22, (byte) 22 );
				}
				else
				{
					week++;
					day = 0;
					leftAreaSlot = 7;
					rightAreaSlot = 14;
					endRound();
					showClubScreen();
				}
				MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				addMessage( MoS_MIDLet.gameScreen.texts[ 70 ], (byte) -1, (byte) -1 );
				System.out.println( "Week Day Mode" );
				return;
			case -4:
			case Canvas.KEY_NUM6:
				// The view shows screenWidth / 20 columns of 20 pixels, and its left column may
				// reach 40 minus that. With fewer than three rows the right zone is closed: at 8
				// visible columns the view stops at scrollColumn 18, whose right edge is column
				// 25.
				if( MoS_MIDLet.gameScreen.scrollColumn < 40 - MoS_MIDLet.gameScreen.screenWidth / 20 )
				{
					if( areaCount < 3 && MoS_MIDLet.gameScreen.scrollColumn > 25 - MoS_MIDLet.gameScreen.screenWidth / 20 )
						return;
					MoS_MIDLet.gameScreen.scrollColumn++;
					// cellTimers is a ring buffer of rows by columns with offsetX as its left
					// column; the column leaving the view is zeroed and reused for the one
					// entering.
					for( int i = 0; i < MoS_MIDLet.gameScreen.rows; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i * MoS_MIDLet.gameScreen.columns + MoS_MIDLet.gameScreen.offsetX ] = 0;
					MoS_MIDLet.gameScreen.offsetX++;
					MoS_MIDLet.gameScreen.offsetX %= MoS_MIDLet.gameScreen.columns;
				}
				break;

			case -3:
			case Canvas.KEY_NUM4:
				if( MoS_MIDLet.gameScreen.scrollColumn > 0 )
				{
					// With one row the left zone is closed as well, so scrollColumn cannot drop
					// below 14.
					if( areaCount < 2 && MoS_MIDLet.gameScreen.scrollColumn <= 14 )
						return;
					MoS_MIDLet.gameScreen.scrollColumn--;
					MoS_MIDLet.gameScreen.offsetX--;
					MoS_MIDLet.gameScreen.offsetX += MoS_MIDLet.gameScreen.columns;
					MoS_MIDLet.gameScreen.offsetX %= MoS_MIDLet.gameScreen.columns;
					for( int i = 0; i < MoS_MIDLet.gameScreen.rows; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i * MoS_MIDLet.gameScreen.columns + MoS_MIDLet.gameScreen.offsetX ] = 0;
				}
				break;

			case -2:
			case Canvas.KEY_NUM8:
				// Scrolling down is allowed while scrollRow is at most 16 minus the visible rows
				// plus 2; row timers use offsetY the way column timers use offsetX.
				if( MoS_MIDLet.gameScreen.scrollRow <= 16 - MoS_MIDLet.gameScreen.screenHeight / 20 + 2 )
				{
					MoS_MIDLet.gameScreen.scrollRow++;
					for( int i = 0; i < MoS_MIDLet.gameScreen.columns; i++ )
						MoS_MIDLet.gameScreen.cellTimers[ i + MoS_MIDLet.gameScreen.columns * MoS_MIDLet.gameScreen.offsetY ] = 0;
					MoS_MIDLet.gameScreen.offsetY++;
					MoS_MIDLet.gameScreen.offsetY %= MoS_MIDLet.gameScreen.rows;
				}
				break;

			case -1:
			case Canvas.KEY_NUM2:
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
			case -6:
			case -5:
			case -7:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_STAR:
				// Returns to the hub without showClubScreen; the hub's images are still loaded
				// because this screen loaded none.
				state = 3;
				phase = 6;
				break;

			case -4:
			case Canvas.KEY_NUM6:
				// Each step adds 1000 to drinkStock for 10000 (entry 0) or 25000 (entry 1), while
				// drinkStock is below 30000. Stepping down refunds the same amount.
				if( drinkStock[ phase ] < 30000 )
				{
					switch( phase )
					{
					case 0:
						if( budget >= 10000 )
						{
							drinkStock[ 0 ] += 1000;
							budget -= 10000;
							// The % binds tighter than <<, so the index is (week % 2) * 2. Even
							// weeks use drinkPurchases[0] and [1]; odd weeks use [2] and [3].
							drinkPurchases[ week % 2 << 1 ] += 10000;
						}
						else
							addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
						break;

					case 1:
						if( budget >= 25000 )
						{
							drinkStock[ 1 ] += 1000;
							budget -= 25000;
							drinkPurchases[ 1 + ( week % 2 << 1 ) ] += 25000;
						}
						else
							addMessage( MoS_MIDLet.gameScreen.texts[ 79 ], (byte) -1, (byte) -1 );
						break;
					}
				}
				break;

			case -3:
			case Canvas.KEY_NUM4:
				switch( phase )
				{
				case 0:
					// Selling back refunds the full price and removes it from this week's purchase
					// slot; nothing happens below 1000 units.
					if( drinkStock[ 0 ] >= 1000 )
					{
						drinkStock[ 0 ] -= 1000;
						budget += 10000;
						drinkPurchases[ week % 2 << 1 ] -= 10000;
					}
					break;

				case 1:
					if( drinkStock[ 1 ] >= 1000 )
					{
						drinkStock[ 1 ] -= 1000;
						budget += 25000;
						drinkPurchases[ 1 + ( week % 2 << 1 ) ] -= 25000;
					}
					break;
				}
				return;
			case -2:
			case Canvas.KEY_NUM8:
				// Both keys toggle between the two drinks.
				phase++;
				phase %= 2;
				break;

			case -1:
			case Canvas.KEY_NUM2:
				phase++;
				phase %= 2;
				break;
			}
			break;

		case 0x1B:
			switch( key )
			{
			// Five languages: loadStrings takes entries 0 to 2 from one text resource and 3 and 4
			// from another.
			case -2:
			case Canvas.KEY_NUM8:
				phase++;
				phase %= 5;
				break;

			case -1:
			case Canvas.KEY_NUM2:
				phase += 4;
				phase %= 5;
				break;

			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// The whole text table is replaced. texts[31] is shown before amounts, so only its
				// first character is kept, which requires it to be non-empty. loadingText is
				// reread from the new table.
				MoS_MIDLet.gameScreen.texts = loadStrings( phase );
				MoS_MIDLet.gameScreen.texts[ 31 ] = MoS_MIDLet.gameScreen.texts[ 31 ].substring( 0, 1 );
				MoS_MIDLet.gameScreen.loadingText = MoS_MIDLet.gameScreen.texts[ 158 ];
				showTitleScreen();
				phase = 0;
				break;

			case -7:
			case Canvas.KEY_STAR:
				return;
			}
			return;
		}
	}

	/**
	 * Draws s word-wrapped and horizontally centred in a box of width w at x, y. Lines break at
	 * spaces or line feeds so that each stays narrower than w - 4 in the screen font, and are
	 * lineHeight apart until h is passed. Null or empty text draws nothing.
	 */
	public final void drawWrappedText(Graphics g, String s, int x, int y, int w, int h) {

		if (s == null || s.compareTo("") == 0) return;

		int start = 0;
		int end1 = 0;
		int charWidth = w - 4;
		int lineCount = 0;
		// Half the box width: each line is drawn with HCENTER at x + w / 2.
		int currentDigit = w/2;
		String line = null;
		// The appended space gives the last word a following space, so it is found as a break like
		// any other.
		s = s + " ";
		while (true)  {
			// end2 keeps the last break known to fit and end1 probes the next space; when the text
			// up to end1 is too wide, the line is drawn up to end2.
			int end2 = end1;
			int newline = s.indexOf('\n', end1);
			end1 = s.indexOf(' ',  end1+1);
			// A line feed comes before the next space: the line takes it if the text through it
			// fits, otherwise it breaks at the previous space, unless the line is a single word
			// (start equals end2).
			if (newline <= end1 && newline >= 0) {
				end1 = newline + 1;
				if (MoS_MIDLet.gameScreen.font.stringWidth(s.substring(start, end1)) >= charWidth && start != end2) {
					end1 = end2;
				} else {
					end2 = end1;
				}
			} else if (end1 < 0) {
				// No space remains: draw the pending line up to end2 and leave the loop after it.
				end1 = s.length();
			} else if (MoS_MIDLet.gameScreen.font.stringWidth(s.substring(start, end1)) < charWidth) {
				// the line still fits, look for the next space
				continue;
			}
			// Prevent leading spaces
			if (s.charAt(start) == ' ') start++;

			// A break at or beyond the end leaves nothing to draw.
			if (end2 >= s.length()) return;
			if (start >= s.length()) return;

			line = s.substring(start, end2);
			// Line feeds, tabs and carriage returns inside a line are drawn as spaces.
			line = line.replace('\n', ' ');
			line = line.replace('\t',' ');
			line = line.replace((char)13,' ');

			if (lineCount*MoS_MIDLet.gameScreen.lineHeight > h) return;

			g.drawString(line, x+currentDigit, y+(lineCount*MoS_MIDLet.gameScreen.lineHeight), Graphics.HCENTER | Graphics.TOP);

			lineCount++;
			// The next line starts at the break, and its leading space is skipped on the next
			// pass.
			start = end2;
			if (end1 >= s.length())  break;
		}
		return;
	}

	/**
	 * Loads the 196 text lines of one language. Languages 0 to 2 share one resource and 3 and 4
	 * another; earlier sections are skipped by fixed sizes, at most 6850 following bytes are
	 * decoded as modified UTF-8, and the text is split at line feeds. A failure is printed, and
	 * the array is returned with the entries not yet filled left null.
	 */
	public final String[] loadStrings(byte language) {
		MoS_MIDLet.gameScreen.setProgress(0);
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
			// The count actually read becomes the two-byte big-endian length prefix readUTF
			// expects, so only the bytes read are decoded; 6850 is written as 26 and 194.
			int read = stream.read(buffer, 0, length);
			// prefix the data with its length so that readUTF can decode it
			byte[] utfData = new byte[read + 2];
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
			// The first decoded character is dropped before splitting.
			String content = text.substring(1);
			System.gc();
			MoS_MIDLet.gameScreen.setProgress(1);
			int lineEnd = content.indexOf("\n", 0);
			// Every line drops the one character just before its line feed.
			strings[0] = content.substring(0, lineEnd - 1);
			for (int i = 1; i < strings.length; i++) {
				// The progress bar steps up each time i passes the next sixth of the table: with
				// progress at 2 the step comes at i = 66, since 196 * 2 / 6 is 65.
				if (i > strings.length * MoS_MIDLet.gameScreen.progress / 6) {
					MoS_MIDLet.gameScreen.setProgress(++MoS_MIDLet.gameScreen.progress);
				}
				int lineStart = lineEnd + 1;
				lineEnd = content.indexOf("\n", lineStart);
				strings[i] = content.substring(lineStart, lineEnd - 1);
				// A percent sign in the text stands for a line break.
				strings[i] = strings[i].replace('%', '\n');
				int carriageReturn;
				// Everything from an embedded carriage return (character 13) to the end of the
				// line is cut off.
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
		MoS_MIDLet.gameScreen.showingProgress = false;
		return strings;
	}

	/**
	 * Shows the title: releases the floor and sprite images, loads the title picture, resets the
	 * theme colours, state and phase, and restarts the title track when music is on.
	 */
	public static final void showTitleScreen() {
		// With the cheat on, startMoney is raised before a new game copies it into budget.
		if (cheatMode) {
			startMoney = 10000000;
		}
		// Resets both theme colours each time the title screen is shown.
		themeColor = 32768;
		themeShade = 23040;
		// The old images are released before the next one loads, so two large images are not held
		// at once.
		MoS_MIDLet.gameScreen.tileImage = null;
		MoS_MIDLet.gameScreen.spriteImage = null;
		System.gc();
		Runtime.getRuntime().gc();
		try {
			// A failed load leaves spriteImage null and keeps the sizes of the last image.
			MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/title-screen-MOS.png");
			MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
			MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
		} catch (Exception e) {}
		state = 2;
		phase = 0;
		if (MoS_MIDLet.gameScreen.musicEnabled) {
			MoS_MIDLet.gameScreen.stopMusic();
			MoS_MIDLet.gameScreen.playMusic("HipHop2.mid");
		}
	}

	/**
	 * Switches to the hub: stops the music, releases the view and sprite images, loads the icon
	 * sheet once and the hub background, and sets state 3 with the cursor on entry 6. If messages
	 * are waiting, it reopens the queue over the hub.
	 */
	public final void showClubScreen() {
		MoS_MIDLet.gameScreen.setProgress(0);
		MoS_MIDLet.gameScreen.stopMusic();
		GameScreen.currentTrack = -1;
		MoS_MIDLet.gameScreen.cellTimers = null;
		MoS_MIDLet.gameScreen.tileImage = null;
		MoS_MIDLet.gameScreen.spriteImage = null;
		System.gc();
		// Goes straight to state 23 without loading any images, so spriteImage stays null.
		if (queuedMessages != null && nextState == 2 && mode == 2) {
			state = 23;
			MoS_MIDLet.gameScreen.showingProgress = false;
			return;
		}
		state = 3;
		phase = 6;
		// The icon sheet is kept across screens and loaded only when missing; nextDay is one place
		// that releases it.
		if (MoS_MIDLet.gameScreen.iconImage == null) {
			try {
				MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
				MoS_MIDLet.gameScreen.iconHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
			} catch (Exception e) {}
		}
		try {
			MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/clubBkgd.png");
			MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
			MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setProgress(6);
		MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
		// addMessage with null appends nothing, but with the current state 3 it sets both targets
		// to 3 and moves to state 23, so waiting messages show over the hub and lead back to it.
		if (queuedMessages != null) {
			addMessage(null, (byte) -1, (byte) -1);
		}
		MoS_MIDLet.gameScreen.showingProgress = false;
	}

	/**
	 * Starts a DJ session. reset true begins a fresh session, which also clears score and streaks
	 * and restarts the clock; false continues after a level-up, with the clock handled as below.
	 * Either way the beat queue is emptied and the DJ-mode images replace the current ones.
	 */
	public final void startDjMode(boolean reset) {
		if (reset) {
			MoS_MIDLet.gameScreen.setProgress(0);
		}
		MoS_MIDLet.gameScreen.stopMusic();
		MoS_MIDLet.gameScreen.cellTimers = null;
		MoS_MIDLet.gameScreen.spriteImage = null;
		MoS_MIDLet.gameScreen.tileImage = null;
		System.gc();
		if (MoS_MIDLet.gameScreen.iconImage == null) {
			try {
				MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
				MoS_MIDLet.gameScreen.iconHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
			} catch (Exception e) {}
		}
		MoS_MIDLet.gameScreen.setProgress(1);
		beatAnswered = false;
		if (reset) {
			score = 0;
			leftStreak = 0;
			rightStreak = 0;
		}
		// beats and beatIconOffsets must hold at least 8 entries.
		for (int i = 0; i < 8; i++) {
			beats[i] = 0;
			beatIconOffsets[i] = 0;
		}
		phase = 0;
		// A higher skills[9] shortens the session. For example, a value of 5 gives 705 - 100 =
		// 605 ms.
		beatInterval = (short) (705 - skills[9] * 20);
		message = MoS_MIDLet.gameScreen.texts[28];
		MoS_MIDLet.gameScreen.setProgress(2);
		try {
			MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/djmode.png");
			MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
			MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setProgress(3);
		try {
			MoS_MIDLet.gameScreen.tileImage = Image.createImage("/records.png");
			MoS_MIDLet.gameScreen.tileImageWidth = MoS_MIDLet.gameScreen.tileImage.getWidth();
			MoS_MIDLet.gameScreen.faceHeight = MoS_MIDLet.gameScreen.tileImage.getHeight();
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setProgress(4);
		// On a level-up a rehearsal restarts its clock. Otherwise, once more than 50 of the 60
		// seconds have passed, 20 seconds are given back and frame drops by 20, so advanceTurn
		// still runs once per elapsed second: at 55 seconds the clock then reads 35.
		if (!reset) {
			if (rehearsal) {
				MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - MoS_MIDLet.gameScreen.startMillis > 50000L) {
				MoS_MIDLet.gameScreen.startMillis += 20000L;
				MoS_MIDLet.gameScreen.frame -= 20;
			}
		} else {
			MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
		}
		// The first beat is due one interval after the clock starts.
		nextBeatTime = MoS_MIDLet.gameScreen.startMillis + beatInterval;
		state = 14;
		MoS_MIDLet.gameScreen.setProgress(5);
		MoS_MIDLet.gameScreen.setProgress(6);
		MoS_MIDLet.gameScreen.showingProgress = false;
	}

	/**
	 * Starts a new game and opens the setup screen. newGame sets the budget, and the premade
	 * club's pieces are charged here; choosing to build the club on the setup screen refunds the
	 * same sum.
	 */
	public final void showSetupScreen() {
		newGame();
		// Charges the pieces of the pre-made club. For example, singleCellCost 10, tallPieceCost 5,
		// threeCellCost 20 and sixCellCost 0 take 60 + 15 + 20 = 95 from budget.
		budget -= 6 * singleCellCost + 3 * tallPieceCost + threeCellCost + sixCellCost;
		try {
			MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
			MoS_MIDLet.gameScreen.iconHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
		} catch (Exception e) {}
		try {
			// Previews the picture of the player's own act, entry 9.
			MoS_MIDLet.gameScreen.spriteImage = Image.createImage(isFemale[9] ? "/dj-female.png" : "/dj-male.png");
			MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
			MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
		} catch (Exception e) {}
		// Row 0 selected, style 0 in count, and finished false for the premade club.
		state = 21;
		phase = 0;
		count = 0;
		finished = false;
	}

	/**
	 * Opens the current day. On a tour week at day 0 with act 9 blocked it starts DJ mode as the
	 * tour gig; later in such a week it plays the rest of the week out unseen. Otherwise it
	 * reloads the floor images when needed and either starts DJ mode on the column of ownDjSlot or
	 * opens the 30-second night view in state 22.
	 */
	public final void nextDay() {
		MoS_MIDLet.gameScreen.setProgress(0);
		// Releasing the icon sheet frees memory for the floor images; showClubScreen and
		// startDjMode reload it when missing.
		MoS_MIDLet.gameScreen.iconImage = null;
		System.gc();
		// Inside the event window [tourStart, tourStart + tourWeeks] with item 9 locked and the
		// row not yet started, the game ends.
		if (week <= tourStart + tourWeeks && week >= tourStart && !isAvailable((byte) 9) && day == 0) {
			// tourGigActive stays set until the week is ended from DJ mode, and while it is set
			// advanceTurn leaves the three track fields unchanged.
			tourGigActive = true;
			MoS_MIDLet.gameScreen.setProgress(3);
			// frame -1 makes the first advanceTurn work at position 0, which adds the opening
			// arrival amount.
			MoS_MIDLet.gameScreen.frame = -1;
			rehearsal = false;
			if (!tutorialShown[10]) {
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[187], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[188], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[189], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[190], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[191], (byte) 14,
						(byte) 14);
				tutorialShown[10] = true;
			} else {
				startDjMode(true);
			}
			MoS_MIDLet.gameScreen.setProgress(6);
			MoS_MIDLet.gameScreen.showingProgress = false;
			return;
		}
		// Same window but with the row already started. The remaining positions are simulated
		// without any display, and then the next week begins.
		if (week <= tourStart + tourWeeks && week >= tourStart && !isAvailable((byte) 9)) {
			MoS_MIDLet.gameScreen.setProgress(3);
			// play out the remaining positions of the row
			do {
				MoS_MIDLet.gameScreen.frame = -1;
				// 32 calls per day, since frame restarts at -1, so advanceTurn sees positions 0 to
				// 31.
				for (int step = MoS_MIDLet.gameScreen.frame; step <= 30; step++) {
					advanceTurn();
				}
				do {
					day++;
					leftAreaSlot++;
					rightAreaSlot++;
				} while (day != 7 && board[day] == 10 && (board[leftAreaSlot] == 10 || board[leftAreaSlot] == 11)
						&& (board[rightAreaSlot] == 10 || board[rightAreaSlot] == 11));
			} while (day != 7);
			week++;
			day = 0;
			leftAreaSlot = 7;
			rightAreaSlot = 14;
			MoS_MIDLet.gameScreen.setProgress(6);
			endRound();
			showClubScreen();
			return;
		}
		MoS_MIDLet.gameScreen.setProgress(3);
		// day + 6 and day + 13 are the cells just before the current position in
		// rows two and three. Both day - 1 reads are guarded by the zero check through
		// short-circuit evaluation.
		if (board[day] != 9 && (day == 0 || board[day - 1] == 9 || board[day + 6] == 9 || board[day + 13] == 9) || day != 0
				&& board[day - 1] == 10 && (board[day + 6] == 10 || board[day + 6] == 11)
				&& (board[day + 13] == 10 || board[day + 13] == 11)) {
			MoS_MIDLet.gameScreen.tileImage = null;
			MoS_MIDLet.gameScreen.spriteImage = null;
			System.gc();
			// Percentage below the top price. For example, prices[0] = 30 out of 120 gives 75. The
			// two drink prices use a top of 45.
			percents[0] = (byte) ((120 - prices[0]) * 100 / 120);
			percents[1] = (byte) ((45 - prices[1]) * 100 / 45);
			percents[2] = (byte) ((45 - prices[2]) * 100 / 45);
			System.gc();
			try {
				MoS_MIDLet.gameScreen.tileImage = Image.createImage("/floor.png");
				MoS_MIDLet.gameScreen.tileImageWidth = MoS_MIDLet.gameScreen.tileImage.getWidth();
				MoS_MIDLet.gameScreen.faceHeight = MoS_MIDLet.gameScreen.tileImage.getHeight();
				MoS_MIDLet.gameScreen.tilesPerRow = MoS_MIDLet.gameScreen.tileImageWidth / 20;
			} catch (Exception e) {}
			System.gc();
			try {
				MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/sprites.png");
				MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
				MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
			} catch (Exception e) {}
			System.gc();
			// Sprite frames are 15 pixels wide, so this is the number of frames per sheet row.
			MoS_MIDLet.gameScreen.spriteColumns = MoS_MIDLet.gameScreen.spriteWidth / 15;
		}
		MoS_MIDLet.gameScreen.setProgress(4);
		MoS_MIDLet.gameScreen.frame = -1;
		// ownDjSlot % 7 is the home position within a row. Reaching it ends the day the same way
		// as the game-over messages.
		if (day == ownDjSlot % 7) {
			rehearsal = false;
			if (!tutorialShown[10]) {
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[187], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[188], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[189], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[190], (byte) -1,
						(byte) -1);
				addMessage(MoS_MIDLet.gameScreen.texts[192] + MoS_MIDLet.gameScreen.texts[191], (byte) 14,
						(byte) 14);
				tutorialShown[10] = true;
			} else {
				startDjMode(true);
			}
			MoS_MIDLet.gameScreen.showingProgress = false;
			return;
		}
		// The night view opens on column 14, the left edge of the middle zone, scrolled to the
		// bottom: with 10 visible rows scrollRow is 6.
		MoS_MIDLet.gameScreen.scrollColumn = 14;
		MoS_MIDLet.gameScreen.scrollRow = (byte) (16 - MoS_MIDLet.gameScreen.screenHeight / 20);
		MoS_MIDLet.gameScreen.setProgress(5);
		state = 22;
		MoS_MIDLet.gameScreen.showCursor = true;
		MoS_MIDLet.gameScreen.offsetX = 0;
		MoS_MIDLet.gameScreen.offsetY = 0;
		// One timer byte per cell of the ring buffer, all cleared.
		MoS_MIDLet.gameScreen.cellTimers = new byte[MoS_MIDLet.gameScreen.columns * MoS_MIDLet.gameScreen.rows];
		for (int i = 0; i < MoS_MIDLet.gameScreen.columns * MoS_MIDLet.gameScreen.rows; i++) {
			MoS_MIDLet.gameScreen.cellTimers[i] = 0;
		}
		MoS_MIDLet.gameScreen.setProgress(6);
		MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
		MoS_MIDLet.gameScreen.showingProgress = false;
	}

	/**
	 * Opens the floor editor: loads the floor tiles, scrolls to column 14 and the bottom rows, and
	 * starts editorCursor in menu mode on the single-cell entry.
	 */
	public final void showFloorScreen() {
		MoS_MIDLet.gameScreen.setProgress(0);
		MoS_MIDLet.gameScreen.tileImage = null;
		MoS_MIDLet.gameScreen.spriteImage = null;
		System.gc();
		MoS_MIDLet.gameScreen.setProgress(1);
		try {
			MoS_MIDLet.gameScreen.tileImage = Image.createImage("/floor.png");
			MoS_MIDLet.gameScreen.tileImageWidth = MoS_MIDLet.gameScreen.tileImage.getWidth();
			MoS_MIDLet.gameScreen.faceHeight = MoS_MIDLet.gameScreen.tileImage.getHeight();
			MoS_MIDLet.gameScreen.tilesPerRow = MoS_MIDLet.gameScreen.tileImageWidth / 20;
		} catch (Exception e) {}
		MoS_MIDLet.gameScreen.setProgress(4);
		MoS_MIDLet.gameScreen.scrollColumn = 14;
		MoS_MIDLet.gameScreen.scrollRow = (byte) (16 - MoS_MIDLet.gameScreen.screenHeight / 20);
		MoS_MIDLet.gameScreen.setProgress(5);
		// A four-byte cursor: mode 4 (menu), column 0, row 0 and preview tile 1, matching menu
		// entry 0 that phase selects.
		editorCursor = new byte[4];
		editorCursor[0] = 4;
		editorCursor[3] = 1;
		phase = 0;
		finished = false;
		state = 4;
		MoS_MIDLet.gameScreen.setProgress(6);
		MoS_MIDLet.gameScreen.showingProgress = false;
	}

    /**
     * Loads the balance values and the stored preferences and sets up the game data.
     */
	public final void loadData() {
        
		// Reset the loading progress
        MoS_MIDLet.gameScreen.loadingText = null;
        MoS_MIDLet.gameScreen.setProgress(0);
        
        String s;
        
        // The index of the text from which to start processing
        int textIndex = 0;
        // Used to denote the end of a particular line from textIndex
        int ultimateLimit = 0;
        try {
                // Read the balance values file
                InputStream inputstream = "".getClass().getResourceAsStream("/balanceNums.txt");
                if(inputstream == null) {
                        throw new Exception("Input Stream is null in MoS_View()");
                }

                // Reads up to 3096 bytes, but the length prefix uses the full buffer size, so the
                // zero bytes after a shorter file decode as NUL characters after the last value.
                byte[] data = new byte[3096];
                int i = data.length;
                inputstream.read(data, 0, i);
                byte[] data2 = new byte[i+2];

                // Prefix the data with its length so that it can be read as a UTF string
                data2[0] = (byte)(i >>> 8 );
                data2[1] = (byte)(i );
                System.arraycopy(data, 0, data2, 2, i);
                
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data2);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

                s = datainputstream.readUTF();
                // The first decoded character is skipped before parsing.
                s = s.substring(1);

                // Clean up
                bytearrayinputstream.close();
                datainputstream.close();
                inputstream.close();
                
                // Garbage collect all references
                System.gc();

                MoS_MIDLet.gameScreen.setProgress(1);

                // Each value is on its own line; the last character before the line feed is dropped
                ultimateLimit = s.indexOf("\n", textIndex);
                // Values are scaled by 10 into the unit of budget: a file value of 250 becomes
                // 2500, which the screens show as 250 again.
                CardGame.startMoney = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                // With the cheat on, the parsed value is replaced.
                if(CardGame.cheatMode) {
                        CardGame.startMoney = 1000000;
                }
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.promoCost2 = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.promoCost1 = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.promoCost0 = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.staffWage = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.upgradeCost = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.tallPieceCost = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.areaRent = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.threeCellCost = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.sixCellCost = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.singleCellCost = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.removalCost = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                MoS_MIDLet.gameScreen.setProgress(2);

                ultimateLimit = s.indexOf("\n", textIndex);
                // Skill thresholds are taken as written, without scaling.
                CardGame.skillUp1 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp2 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp3 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp4 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp5 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp6 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp7 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp8 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.skillUp9 = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                MoS_MIDLet.gameScreen.setProgress(3);

                // The base values and their current copies
                CardGame.eventPrices = new int[4];
                CardGame.baseEventPrices = new int[4];

                ultimateLimit = s.indexOf("\n", textIndex);
                // Each event price is kept twice: baseEventPrices as read and eventPrices as the
                // working copy that bookings double.
                CardGame.baseEventPrices[0] = CardGame.eventPrices[0] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.baseEventPrices[1] = CardGame.eventPrices[1] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.baseEventPrices[2] = CardGame.eventPrices[2] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.baseEventPrices[3] = CardGame.eventPrices[3] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.streakReward = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.missPenalty = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                // The last value. A parse failure anywhere jumps to the empty catch and leaves
                // this and every later value at its previous contents.
                CardGame.hitReward = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                
                MoS_MIDLet.gameScreen.setProgress(4);

        } catch(Exception e) {
        }

        System.gc(); Runtime.getRuntime().gc();

        CardGame.phase = 0;
        MoS_MIDLet.gameScreen.musicEnabled = true;

        // Per-act arrays have 11 entries so that index 10, the empty choice, is valid; isSpecial
        // and skillProgress cover only the ten acts.
        CardGame.beats = new byte[8];
        CardGame.beatIconOffsets = new int[8];
        CardGame.leftSide = true;
        CardGame.fees = new int[11];
        CardGame.isSpecial = new boolean[10];
        CardGame.skills = new byte[11];
        CardGame.useCounts = new byte[11];
        CardGame.skillProgress = new short[10];
        CardGame.usedCounts = new byte[11];
        CardGame.prices = new byte[3];
        CardGame.isFemale = new boolean[11];
        CardGame.counts = new byte[11];
        // Index 9 of skills serves as the level counter in tick.
        CardGame.skills[9] = 0;

        // If there are no record stores then create the music preference
        if(RecordStore.listRecordStores() == null) {
                // No record store exists yet: the music store is created with the current setting,
                // true, as record 1, which the sound menu later overwrites.
                try {
                    ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
                    DataOutputStream recordDataStream = new DataOutputStream(recordStream);
                    // Write the data into an array
                    recordDataStream.writeBoolean(MoS_MIDLet.gameScreen.musicEnabled);
                    byte[] buffering = recordStream.toByteArray();
                    RecordStore rstore = RecordStore.openRecordStore("MoS_music", true);
                    rstore.addRecord(buffering, 0, buffering.length);
                    // Close the record store
                    rstore.closeRecordStore();
                    
                    recordStream.close();
                    recordDataStream.close();
                } catch(Exception e) {
                	e.printStackTrace();
                }
        } else {
            try {
                // Open the record store with the "music" data
                RecordStore recordStore = RecordStore.openRecordStore("MoS_music", false);
                // Read whether the user wants music
                byte[] b = recordStore.getRecord(1);
                // Garbage collect
                System.gc();
                ByteArrayInputStream dataStream = new ByteArrayInputStream(b);
                DataInputStream streamReader = new DataInputStream(dataStream);
                MoS_MIDLet.gameScreen.musicEnabled = streamReader.readBoolean();
                
                recordStore.closeRecordStore();
                dataStream.close();
                streamReader.close();
            } catch(Exception e) {
            	System.out.println(e);
                e.printStackTrace();
            }
        }

        // If a saved game exists then read its flag
        if(RecordStore.listRecordStores() != null && RecordStore.listRecordStores().length > 1) {
            // A second record store means a save exists; only its leading bonusUnlocked flag is
            // read here.
            try {
                RecordStore recordStore = RecordStore.openRecordStore("MoS_saveGame", false);
                byte[] b = recordStore.getRecord(1);
                // Garbage collect
                System.gc();
                ByteArrayInputStream dataStream = new ByteArrayInputStream(b);
                DataInputStream streamReader = new DataInputStream(dataStream);
                bonusUnlocked = streamReader.readBoolean();
                
                streamReader.close();
                dataStream.close();
                recordStore.closeRecordStore();
                System.gc();
            } catch(Exception e) {
                e.printStackTrace();
                CardGame.bonusUnlocked = false;
            }
        } else {
            CardGame.bonusUnlocked = false;
        }

        MoS_MIDLet.gameScreen.setProgress(5);
        // budget stays 0 until newGame or loadGame sets it.
        CardGame.budget = 0;
        CardGame.purchases = new byte[7];
        CardGame.board = new byte[21];
        // Fill the entire grid with the ending markings
        for(int i = 0; i < 21; i++) {
                CardGame.board[i] = 11;
        }
        // The three row cursors start at the beginning of their rows
        CardGame.day = 0;
        CardGame.leftAreaSlot = 7;
        CardGame.rightAreaSlot = 14;
        CardGame.staff = new byte[2];
        CardGame.themeColor = 32768; 
        CardGame.themeShade = 23040;
        CardGame.drinkStock = new int[2];
        CardGame.drinkSales = new int[4];
        CardGame.drinkPurchases = new int[4];
        CardGame.roundCosts = new int[2];
        CardGame.roundGains = new int[2]; 
        CardGame.dayEarnings = new int[7];
        // All conditions false initially
        CardGame.tutorialShown = new boolean[11];
        for(int i = 0; i < CardGame.tutorialShown.length; i++)
                CardGame.tutorialShown[i] = false;

        MoS_MIDLet.gameScreen.setProgress(6);
        MoS_MIDLet.gameScreen.showingProgress = false;
	}
    
    /**
     * Runs the game logic of one frame according to the current state.
     */
    public final void tick() {
        
        long timeNow;
        // Call logic update of the entire system
        MoS_MIDLet.logic.handleInput();

        // This updates the frame rate counter once a second
        if((timeNow = System.currentTimeMillis()) > MoS_MIDLet.gameScreen.lastTick + 1000) {
            MoS_MIDLet.gameScreen.lastTick = timeNow;
            MoS_MIDLet.gameScreen.timerBase = MoS_MIDLet.gameScreen.paintCount;
            if(MoS_MIDLet.gameScreen.timerBase == 0) MoS_MIDLet.gameScreen.timerBase = 1;
            MoS_MIDLet.gameScreen.paintCount = 0;
        }
        // Find out which state we are in and execute accordingly  
        switch(CardGame.state) {
            
            default:
            	break;
            case 0:  break;
            //******************************************************************
            // This state toggles the cursor
            case 4:
                    MoS_MIDLet.gameScreen.showCursor = !MoS_MIDLet.gameScreen.showCursor;
                    break;
            //******************************************************************
            case 24:
            case 25:
            case 27:
            case 23:
            case 17:
            case 20:
            case 18:
            case 7:
            case 2:
            case 21:
            case 19:
            case 3:
            case 15:
            case 8:
            case 16:
            case 9:
                    break;
            //*****************************************************************************************
            case 1:
                    // The second logo stays 8 seconds, then the language choice in state 27
                    // follows.
                    if(MoS_MIDLet.gameScreen.startMillis + 8000 < timeNow) {
                            CardGame.state = 27;
                    }
                    break;
            //******************************************************************
            // Load the data and show the first logo
            case 6:
                    loadData();
                    try{
                        MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/thq.png");
                        // Get the dimensions of the image
                        MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
                        MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
                    } catch(Exception e) {
                    }
                    MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
                    CardGame.state = 11;
                    break;

            //******************************************************************
            // This state shows the first logo
            case 11:
                    if(MoS_MIDLet.gameScreen.startMillis + 2000 < timeNow) {
                            CardGame.state = 1;
                            // Load the second logo
                            try{
                                MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/vendor.png");
                                // Get the dimensions of the image
                                MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
                                MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
                            } catch(Exception e) {
                            }
                    }
                    break;
            //******************************************************************
            case 10:
                // After 2 seconds the key code of Canvas.KEY_NUM5, 53, is injected, so handleInput
                // confirms the current credits page on the next tick.
                if(MoS_MIDLet.gameScreen.startMillis + 2000 < timeNow) {
                    // Generate a key press after the delay
                    MoS_MIDLet.gameScreen.lastKey = 53;
                    MoS_MIDLet.gameScreen.startMillis = timeNow;
                }
                break;
            //********************************************************************************************
            // This state implements the gameplay
            case 14:
                // Takes care of the time-limit
                if(!CardGame.rehearsal && (timeNow - MoS_MIDLet.gameScreen.startMillis)/1000 > MoS_MIDLet.gameScreen.frame)
                    advanceTurn();
                // advanceTurn has just run if more whole seconds have passed than positions
                // played, so frame tracks elapsed seconds and a slow frame catches up one second
                // per tick. The meters are then clamped to 9.
                if(CardGame.leftMeter > 9) CardGame.leftMeter = 9;
                if(CardGame.rightMeter > 9) CardGame.rightMeter = 9;
                // Calculate how far apart the two meters are
                byte meterDiff = (byte)Math.abs(CardGame.leftMeter - CardGame.rightMeter);

                // Balanced means the meters are at most 3 apart and both above 0. The session
                // continues while balanced and within 60 seconds of startMillis; otherwise control
                // falls through to the session end below.
                boolean outOfBalance = !(meterDiff <= 3 && CardGame.leftMeter > 0 && CardGame.rightMeter > 0);
                
                if(MoS_MIDLet.gameScreen.startMillis + 60000 >= timeNow && !outOfBalance) {
                    // A gap of exactly 3 shows the warning, and each due beat then also drains
                    // guests from the player's own cell while act 9 is not blocked.
                    if(meterDiff > 2) {
                        CardGame.message = MoS_MIDLet.gameScreen.texts[30];
                        
                        if(!CardGame.rehearsal && CardGame.nextBeatTime <= timeNow && isAvailable((byte)9)) {
                            // Both counts at ownDjSlot lose count * beatInterval / 30000, at least
                            // 1, and are clamped at zero. With a count of 100 and a 600 ms
                            // interval the loss is 2. The product is computed as int, so it does
                            // not overflow a byte before the division.
                            byte rankReached = (byte)(CardGame.guestsA[CardGame.ownDjSlot] * CardGame.beatInterval / 30000);
                            // Reduce by at least one
                            if(rankReached <= 0) 
                                rankReached = 1;
                            // Held in a short so the result can be tested for being below zero
                            // before it is stored.
                            short reduced = (short)(CardGame.guestsA[CardGame.ownDjSlot] - rankReached);
                            // Do not allow drops below zero
                            CardGame.guestsA[CardGame.ownDjSlot] = reduced >= 0 ? reduced : 0;

                            rankReached = (byte)(CardGame.guestsB[CardGame.ownDjSlot] * CardGame.beatInterval / 30000);
                            // Reduce by at least one
                            if(rankReached <= 0) 
                                rankReached = 1;
                            reduced = (short)(CardGame.guestsB[CardGame.ownDjSlot] - rankReached);
                            // Do not allow drops below zero
                            CardGame.guestsB[CardGame.ownDjSlot] = reduced >= 0 ? reduced : 0;
                        }
                    } else if(CardGame.leftMeter == 9 && CardGame.rightMeter == 9) {
                        // Both meters are full, so raise the level
                        CardGame.skills[9]++;
                        // bonusUnlocked is set from level 9 onward and is not cleared here.
                        if(CardGame.skills[9] > 8)
                                CardGame.bonusUnlocked = true;
                        CardGame.rightMeter = 3;
                        CardGame.leftMeter = 3;
                        // The beats come faster on higher levels
                        CardGame.beatInterval = (short)(705 - CardGame.skills[9]*26);
                        
                        // Continues the session with reset false, which keeps score and streaks
                        // and handles the clock as in startDjMode.
                        startDjMode(false);
                    }
                    
                    // Check here whether the next beat is due
                    if(CardGame.nextBeatTime <= timeNow) {
                        // An unanswered 4 or 5 beat is a miss: with no streak running it charges
                        // missPenalty, floored at 0, so a budget of 300 and a penalty of 500 give
                        // 0; with a streak running it only resets that streak.
                        if(!CardGame.beatAnswered && (CardGame.beats[0] == 4 || CardGame.beats[0] == 5)) {
                            // A missed beat lowers the meter level
                            if(CardGame.leftSide) {
                                if(CardGame.leftStreak == 0 && !CardGame.rehearsal) {
                                    // The subtraction happens inside the comparison, so budget is
                                    // lowered first and replaced by 0 if it went negative.
                                    CardGame.budget = 0 > (CardGame.budget -= CardGame.missPenalty) ? 0 : CardGame.budget;
                                } else {
                                    CardGame.leftStreak = 0;
                                }
                            } else if(CardGame.rightStreak == 0 && !CardGame.rehearsal) {
                                CardGame.budget = 0 > (CardGame.budget -= CardGame.missPenalty) ? 0 : CardGame.budget;
                            } else {
                                CardGame.rightStreak = 0;
                            }
                        }
                        
                        // phase is in 0 to 3 before this increment and is reduced modulo 4 only
                        // after the new beat is generated, so it reads 1 to 4 in between.
                        CardGame.phase++;

                        // Play the background music here
                        if(MoS_MIDLet.gameScreen.musicEnabled) {
                            if(CardGame.phase == 0) {
                                // Skip if we are already playing music
                                if(!CardGame.musicBusy) {
                                    // Once musicBusy is set, no new track is started here until
                                    // it is cleared.
                                    if(CardGame.rightTrack == 99)
                                        CardGame.rightTrack = CardGame.leftTrack;
                                    MoS_MIDLet.gameScreen.stopMusic();
                                    MoS_MIDLet.gameScreen.playMusic(MoS_MIDLet.gameScreen.getTrackFile(CardGame.rightTrack));
                                    CardGame.musicBusy = true;
                                }
                            } else {
                                // Skip if we are already playing music
                                if(!CardGame.musicBusy) {
                                    if(CardGame.rightTrack == 99)
                                        CardGame.rightTrack = CardGame.leftTrack;
                                    MoS_MIDLet.gameScreen.stopMusic();
                                    MoS_MIDLet.gameScreen.playMusic(MoS_MIDLet.gameScreen.getTrackFile(CardGame.rightTrack));
                                    CardGame.musicBusy = true;
                                }
                            }
                        }
                        // Clear the message
                        if(CardGame.beats[0] != 0)
                            CardGame.message = "";
                        // Shift the beats back by one position
                        int i_index;
                        // After the loop i_index is 7, so the new beat below is written into the
                        // last slot.
                        for(i_index = 0; i_index < 7; i_index++) {
                            CardGame.beats[i_index] = CardGame.beats[i_index+1];
                            CardGame.beatIconOffsets[i_index] = CardGame.beatIconOffsets[i_index+1];
                        }

                        // Generate a new last beat, avoiding three equal beats in a row
                        do {
                            // Draws a type roll of 0 to 99 and a side of 0 or 1: 75 to 99 gives a
                            // 0 or -1 beat, 70 to 74 type 1 or 2, 68 and 69 type 3, and 0 to 67
                            // type 4 or 5. Icon offsets are multiples of 12 into the icon sheet.
                            int byte3 = Math.abs(MoS_MIDLet.gameScreen.random.nextInt());

                            byte nextUpType = (byte)(byte3 % 100);
                            byte nextUpPos = (byte)(byte3 % 2);

                            if(nextUpType >= 75) {
                                CardGame.beatIconOffsets[i_index] = 144;
                                // The roll on the right runs from -98 to 100. At level 0 the
                                // threshold is 100, so only 0 beats appear; at level 4 it is 80,
                                // and rolls of 81 to 100 give a -1 trap.
                                if(100 - (5 * CardGame.skills[9]) >= MoS_MIDLet.gameScreen.random.nextInt() % 100 + 1) {
                                    CardGame.beats[i_index] = 0;
                                } else {
                                    CardGame.beats[i_index] = -1;
                                }
                            } else if(nextUpType >= 70) {
                                CardGame.beatIconOffsets[i_index] = (nextUpPos + 14) * 12;
                                CardGame.beats[i_index] = (byte)(1 + nextUpPos);
                            } else if(nextUpType >= 68) {
                                CardGame.beatIconOffsets[i_index] = 156;
                                CardGame.beats[i_index] = 3;
                            } else {
                                CardGame.beatIconOffsets[i_index] = (nextUpPos + 6) * 12;
                                CardGame.beats[i_index] = (byte)(4 + nextUpPos);
                            }
                        } while(CardGame.beats[7] == CardGame.beats[6] && CardGame.beats[6] == CardGame.beats[5]);
                        // The draw above repeats while the last three beats are equal; phase then
                        // wraps back into 0 to 3.
                        CardGame.phase %= 4;
                        // Schedule the next beat
                        CardGame.nextBeatTime = timeNow + CardGame.beatInterval;
                        CardGame.beatAnswered = false;
                        return;
                    }
                    break;
                }

                // The meters went out of balance, so lower the level
                if(outOfBalance) {
                    CardGame.skills[9]--;
                    CardGame.skills[9] = CardGame.skills[9] >= 0 ? CardGame.skills[9] : 0;
                    CardGame.rightMeter = 3;
                    CardGame.leftMeter = 3;
                    if(meterDiff > 3) CardGame.message = MoS_MIDLet.gameScreen.texts[30];
                }

                // Update the high score
                boolean newHighScore = CardGame.score > CardGame.bestScore;
                CardGame.bestScore = newHighScore ? CardGame.score : CardGame.bestScore;

                if(CardGame.rehearsal) {
                    // If it is a new high-score then display it
                    if(newHighScore) {
                        // A rehearsal shows a new best with the title as both targets, otherwise
                        // it goes straight to the title.
                        addMessage(MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[69] + MoS_MIDLet.gameScreen.texts[76] + CardGame.bestScore, (byte)2, (byte)2);    
                        return;
                    }
                    showTitleScreen();
                    return;
                }

                // Move the row cursors to the next usable position
                do {
                    CardGame.day++;
                    CardGame.leftAreaSlot++;
                    CardGame.rightAreaSlot++;
                }
                // The three cursors step together, skipping columns where row 1 holds 10 and rows
                // 2 and 3 hold 10 or 11. The day != 7 test comes first so that rightAreaSlot = 21 is never
                // used as an index.
                while(CardGame.day != 7 && CardGame.board[CardGame.day] == 10 &&
                        (CardGame.board[CardGame.leftAreaSlot]  == 10 || CardGame.board[CardGame.leftAreaSlot] == 11) && 
                        (CardGame.board[CardGame.rightAreaSlot]  == 10 || CardGame.board[CardGame.rightAreaSlot] == 11));

                // day reaching 7 means all seven columns are done.
                if(CardGame.day != 7) {
                    // If it is a new high-score then display it
                    if(newHighScore) {
                        // A new best is announced first with state 22 as both targets; confirming
                        // it calls nextDay through the nextState switch.
                        addMessage(MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[69] + MoS_MIDLet.gameScreen.texts[76] + CardGame.bestScore, (byte)22, (byte)22);
                        return;
                    }
                    nextDay();
                    return;
                }

                CardGame.week++;
                CardGame.day = 0;
                CardGame.leftAreaSlot = 7;
                CardGame.rightAreaSlot = 14;

                // Call the round end to reset the game
                endRound();

                // If it is a new high-score then display it
                if(newHighScore) {
                    // At the week's end the round is settled first; the best-score message then
                    // returns to the hub through showClubScreen.
                    addMessage(MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[69] + MoS_MIDLet.gameScreen.texts[76] + CardGame.bestScore, (byte)3, (byte)3);
                    return;
                }
                showClubScreen();
                return;
            //********************************************************************************************
            case 22:
                // Takes care of the time-limit
                if((timeNow - MoS_MIDLet.gameScreen.startMillis)/1000 > MoS_MIDLet.gameScreen.frame)
                    advanceTurn();
                // The night view advances one position per second and ends after 30 seconds,
                // moving to the next day with an announcement or ending the week; the cursor
                // blinks every tick.
                if(MoS_MIDLet.gameScreen.startMillis + 30000 < timeNow) {
                    // Move the row cursors to the next usable position
                    do {
                        CardGame.day++;
                        CardGame.leftAreaSlot++;
                        CardGame.rightAreaSlot++;
                    }
                    while(CardGame.day != 7 && CardGame.board[CardGame.day] == 10 &&
                            (CardGame.board[CardGame.leftAreaSlot]  == 10 || CardGame.board[CardGame.leftAreaSlot] == 11) && 
                            (CardGame.board[CardGame.rightAreaSlot]  == 10 || CardGame.board[CardGame.rightAreaSlot] == 11));

                    if(CardGame.day != 7) {
                        // The announcement returns to state 22, whose nextState branch calls
                        // nextDay for the new day.
                        addMessage(MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[76] + MoS_MIDLet.gameScreen.texts[CardGame.day + 32], (byte)22, (byte)22);
                    } else {
                        CardGame.week++;
                        CardGame.day = 0;
                        CardGame.leftAreaSlot = 7;
                        CardGame.rightAreaSlot = 14;
                        endRound();
                        showClubScreen();
                    }
                    MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
                }
                MoS_MIDLet.gameScreen.showCursor = !MoS_MIDLet.gameScreen.showCursor;
                break;
        } // switch block closes	
        }

    /**
     * Appends string to the message queue and switches to state 23. nextState and mode set where
     * confirming and star lead; -1 keeps the current state, or, when the queue is already open,
     * the targets set before. A null string adds nothing but still sets the targets and opens the
     * queue.
     */
    public final void addMessage(String string, byte nextState, byte mode) {

        // The game is paused whenever a queue opens.
        if (!MoS_MIDLet.gameScreen.paused) {
            MoS_MIDLet.gameScreen.togglePause();
        }

        String[] oldMessages = queuedMessages;
        boolean[] oldFlags = messageFlags;

        if (string != null) {

            // Both arrays grow by one with the old entries copied in, keeping queuedMessages
            // and messageFlags the same length.
            queuedMessages = new String[queuedMessages != null ? queuedMessages.length + 1 : 1];
            messageFlags = new boolean[messageFlags != null ? messageFlags.length + 1 : 1];
            if (oldMessages != null) {
                for (int i = 0; i < oldMessages.length; i++) {
                    queuedMessages[i] = oldMessages[i];
                }
            }
            if (oldFlags != null) {
                for (int i = 0; i < oldFlags.length; i++) {
                    messageFlags[i] = oldFlags[i];
                }
            }
            queuedMessages[queuedMessages.length - 1] = string;
            // Records whether this message may be skipped with star in state 23.
            messageFlags[messageFlags.length - 1] = nextState != mode;
        }

        if (nextState != -1) {
            this.nextState = nextState;
            // nextStateGiven tells the input handler to set up the target's screen, not only
            // restore its state.
            MoS_MIDLet.gameScreen.nextStateGiven = true;
        } else {
            if (state != 23) {
                this.nextState = state;
            }
            MoS_MIDLet.gameScreen.nextStateGiven = false;
        }

        if (mode != -1) {
            this.mode = mode;
            MoS_MIDLet.gameScreen.modeGiven = true;
        } else {
            if (state != 23) {
                this.mode = state;
            }
            MoS_MIDLet.gameScreen.modeGiven = false;
        }

        // Every call ends in state 23, even when a caller sets another message state such as 10 or
        // 12 right after.
        state = 23;

    }

    /**
     * Resets every per-game value: skills and fees from the default tables, one row, an empty
     * board, default prices, cleared counters and event state, the default club from a resource,
     * and budget from startMoney. It ends with endRound, which charges the first round.
     */
    public final void newGame() {
        MoS_MIDLet.gameScreen.setProgress(0);
        rehearsal = false;
        bonusUnlocked = false;
        skills[9] = 0;
        leftMeter = 3;
        rightMeter = 3;
        bestScore = 0;
        score = 0;

        week = 0;

        budget = startMoney;

        MoS_MIDLet.gameScreen.setProgress(1);

        // Default skills of the ten acts; the player's act 9 starts at 0.
        byte[] skillDefaults = new byte[]{1, 2, 1, 4, 4, 5, 6, 7, 6, 0};
        boolean[] specialDefaults = new boolean[]{false, true, true, false, true, false, false, true, false, false};
        // Only entry 9 of styles, isFemale and isSpecial is saved. The other entries always come from
        // these fixed tables, so changing the tables also changes loaded games.
        styles = new byte[]{0, 1, 2, 3, 4, 5, 6, 1, 0, 0};
        boolean[] femaleDefaults = new boolean[]{true, false, true, false, true, false, true, false, true, false};

        for (int i = 0; i < 10; i++) {
            skills[i] = skillDefaults[i];
            isSpecial[i] = specialDefaults[i];
            if (isSpecial[i]) {
                // Special DJs cost 150 per skill point and others cost 200, so a skill of 4
                // costs 600 or 800. Because the skill is a byte, the product stays within short
                // range.
                fees[i] = (short) (skills[i] * 150);
            } else {
                fees[i] = (short) (skills[i] * 200);
            }
            useCounts[i] = 0;
            skillProgress[i] = 0;
            isFemale[i] = femaleDefaults[i];
            counts[i] = 0;
        }

        // Entry 10 is the empty choice, with no skill and no fee.
        skills[10] = 0;
        fees[10] = 0;
        useCounts[10] = 0;

        areaCount = 1;
        for (int i = 0; i < 21; i++) {
            board[i] = 11;
        }
        day = 0;
        leftAreaSlot = 7;
        rightAreaSlot = 14;
        prices[0] = 50;
        prices[1] = 15;
        prices[2] = 10;
        themeColor = 32768;
        // 360 * 64 is 23040, the value the title screen sets.
        themeShade = 360 * 64;
        doorLoads = new short[7];
        barLoads = new short[21];
        percents = new byte[3];

        earnedA = new short[7];
        earnedB = new short[7];
        guestsA = new short[21];
        guestsB = new short[21];
        pool1 = new short[21];
        pool2 = new short[21];
        carry1 = new short[21];
        carry2 = new short[21];

        MoS_MIDLet.gameScreen.setProgress(2);

        tallPieceCounts = new byte[3];
        singlePieceCounts = new byte[3];
        widePieceCounts = new byte[3];

        clubMap = new byte[520];
        try {
            InputStream resource = "".getClass().getResourceAsStream("/dftClub");
            if (resource == null) {
                throw new Exception("Input Stream is null in LoadString()");
            }
            DataInputStream in = new DataInputStream(resource);
            // read may return fewer bytes than asked, and a short resource leaves the tail of
            // clubMap or clubInfo as zeros. A missing resource is only printed and leaves clubInfo
            // as it was.
            in.read(clubMap, 0, clubMap.length);
            clubInfo = new byte[12];

            in.read(clubInfo, 0, clubInfo.length);
            in.close();
            resource.close();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        MoS_MIDLet.gameScreen.setProgress(3);
        MoS_MIDLet.gameScreen.scrollColumn = 0;
        MoS_MIDLet.gameScreen.scrollRow = 0;
        // The wealth message first appears above 200000, shown as 20000.
        balanceCap = 200000;
        toursBooked = new boolean[3];
        // -1 marks no event; the windows in endRound and nextDay then never contain a week.
        partyStart = -1;
        tourStart = -1;
        partyWeeks = -1;
        tourWeeks = -1;
        partyPot = 0;
        tourPot = 0;
        MoS_MIDLet.gameScreen.setProgress(4);

        for (int i = 0; i < staff.length; i++) {
            staff[i] = 0;
        }
        tourActs = null;

        for (int i = 0; i < drinkSales.length; i++) {
            drinkSales[i] = 0;
        }
        for (int i = 0; i < drinkStock.length; i++) {
            drinkStock[i] = 0;
        }
        for (int i = 0; i < drinkPurchases.length; i++) {
            drinkPurchases[i] = 0;
        }
        for (int i = 0; i < roundCosts.length; i++) {
            roundCosts[i] = 0;
        }
        for (int i = 0; i < roundGains.length; i++) {
            roundGains[i] = 0;
        }
        MoS_MIDLet.gameScreen.setProgress(6);

        // Entry 10, the DJ-mode help, is not cleared.
        for (int i = 0; i < 10; i++) {
            tutorialShown[i] = false;
        }

        for (int i = 0; i < 4; i++) {
            eventPrices[i] = baseEventPrices[i];
        }

        // endRound charges the first round against startMoney. If the budget stays positive, it
        // saves and opens the club screen before the rest of this method runs.
        endRound();

        MoS_MIDLet.gameScreen.setProgress(6);
        MoS_MIDLet.gameScreen.showingProgress = false;
    }

    public final void startRehearsal() {
        rehearsal = true;
        skills[9] = 0;
        leftMeter = 3;
        rightMeter = 3;
        bestScore = 0;
        try {
            MoS_MIDLet.gameScreen.iconImage = Image.createImage("/menu_icons2.png");
            MoS_MIDLet.gameScreen.iconHeight = MoS_MIDLet.gameScreen.iconImage.getHeight();
        } catch (Exception e) {
        }
        startDjMode(true);
    }

    /**
     * Restores a game from record 1 of the save store, reading fields in exactly the order
     * saveGame writes them. Acts other than 9 take their sex and special flag from the fixed
     * tables, and the board, guests and per-day counters start empty as at a round start. Failures
     * are printed, and the hub opens either way.
     */
    public final void loadGame() {

        MoS_MIDLet.gameScreen.setProgress(0);

        try {
            RecordStore store;
            // Opening without create throws when no save exists, and the catch prints it.
            byte[] record = (store = RecordStore.openRecordStore("MoS_saveGame", false)).getRecord(1);
            System.gc();
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytesIn);
            bonusUnlocked = in.readBoolean();
            clubMap = new byte[520];
            in.read(clubMap, 0, clubMap.length);
            week = in.readInt();
            MoS_MIDLet.gameScreen.setProgress(1);
            rehearsal = false;

            boolean[] specialDefaults = new boolean[]{false, true, true, false, true, false, false, true, false, false};
            styles = new byte[]{0, 1, 2, 3, 4, 5, 6, 1, 0, 0};
            boolean[] femaleDefaults = new boolean[]{true, false, true, false, true, false, true, false, true, false};

            femaleDefaults[9] = in.readBoolean();
            specialDefaults[9] = in.readBoolean();

            MoS_MIDLet.gameScreen.setProgress(2);

            for (int i = 0; i < 10; i++) {
                skills[i] = in.readByte();
                skillProgress[i] = in.readShort();
                counts[i] = in.readByte();
                isSpecial[i] = specialDefaults[i];
                if (isSpecial[i]) {
                    fees[i] = (short) (skills[i] * 150);
                } else {
                    fees[i] = (short) (skills[i] * 200);
                }
                isFemale[i] = femaleDefaults[i];
                useCounts[i] = 0;
            }

            styles[9] = in.readByte();
            // Meters come back as saved; score restarts at 0.
            leftMeter = in.readByte();
            rightMeter = in.readByte();
            bestScore = in.readByte();
            score = 0;

            skills[10] = 0;
            fees[10] = 0;
            useCounts[10] = 0;

            budget = in.readInt();
            areaCount = in.readByte();
            themeColor = in.readInt();
            themeShade = in.readInt();
            for (int i = 0; i < 21; i++) {
                // The board, cursors and ownDjSlot start as after endRound, since saves are
                // written by endRound and on leaving the setup screen.
                board[i] = 11;
            }
            ownDjSlot = -1;
            day = 0;
            leftAreaSlot = 7;
            rightAreaSlot = 14;
            for (int i = 0; i < prices.length; i++) {
                prices[i] = in.readByte();
            }
            MoS_MIDLet.gameScreen.setProgress(3);
            doorLoads = new short[7];
            barLoads = new short[21];
            percents = new byte[3];
            earnedA = new short[7];
            earnedB = new short[7];
            guestsA = new short[21];
            guestsB = new short[21];
            pool1 = new short[21];
            pool2 = new short[21];
            carry1 = new short[21];
            carry2 = new short[21];
            toursBooked = new boolean[3];
            tallPieceCounts = new byte[3];
            singlePieceCounts = new byte[3];
            widePieceCounts = new byte[3];

            for (int i = 0; i < 21; i++) {
                board[i] = 11;
                guestsA[i] = 0;
                guestsB[i] = 0;
                pool1[i] = 0;
                pool2[i] = 0;
                carry1[i] = 0;
                carry2[i] = 0;
            }

            for (int i = 0; i < 7; i++) {
                earnedA[i] = 0;
                earnedB[i] = 0;
                barLoads[i] = 0;
                doorLoads[i] = 0;
                // Promotions start empty (4) for the new round.
                purchases[i] = 4;
                dayEarnings[i] = 0;
            }

            for (int i = 0; i < 3; i++) {
                toursBooked[i] = in.readBoolean();
                tallPieceCounts[i] = in.readByte();
                singlePieceCounts[i] = in.readByte();
                widePieceCounts[i] = in.readByte();
            }
            MoS_MIDLet.gameScreen.setProgress(4);
            MoS_MIDLet.gameScreen.scrollColumn = 0;
            MoS_MIDLet.gameScreen.scrollRow = 0;
            balanceCap = in.readInt();
            partyStart = in.readInt();
            tourStart = in.readInt();
            partyWeeks = in.readInt();
            tourWeeks = in.readInt();
            partyPot = in.readLong();
            tourPot = in.readLong();
            for (int i = 0; i < staff.length; i++) {
                staff[i] = in.readByte();
            }
            // reportLines is stored as a length followed by one byte per entry, so each value comes
            // back sign-extended into -128..127.
            reportLines = new int[in.readInt()];
            for (int i = 0; i < reportLines.length; i++) {
                reportLines[i] = in.readByte();
            }
            clubInfo = new byte[12];
            for (int i = 0; i < clubInfo.length; i++) {
                clubInfo[i] = in.readByte();
            }
            // A leading flag tells whether the three tour acts follow.
            if (in.readBoolean()) {
                tourActs = new byte[3];
                for (int i = 0; i < tourActs.length; i++) {
                    tourActs[i] = in.readByte();
                }
            } else {
                tourActs = null;
            }
            MoS_MIDLet.gameScreen.setProgress(5);

            for (int i = 0; i < drinkSales.length; i++) {
                drinkSales[i] = in.readInt();
            }
            for (int i = 0; i < drinkStock.length; i++) {
                drinkStock[i] = in.readInt();
            }
            for (int i = 0; i < drinkPurchases.length; i++) {
                drinkPurchases[i] = in.readInt();
            }
            for (int i = 0; i < roundCosts.length; i++) {
                roundCosts[i] = in.readInt();
            }
            for (int i = 0; i < roundGains.length; i++) {
                roundGains[i] = in.readInt();
            }
            for (int i = 0; i < tutorialShown.length; i++) {
                tutorialShown[i] = in.readBoolean();
            }
            for (int i = 0; i < 4; i++) {
                eventPrices[i] = in.readInt();
            }
            MoS_MIDLet.gameScreen.setProgress(6);
            store.closeRecordStore();
            bytesIn.close();
            in.close();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        System.gc();
        MoS_MIDLet.gameScreen.showingProgress = false;
        // The hub opens even when loading stopped part way, with whatever was read so far.
        showClubScreen();
    }

    /**
     * Serialises the persistent game into one record with DataOutputStream and stores it as record
     * 1 of the save store, then opens the hub. The order must match loadGame field for field, and
     * reportLines must be set, which endRound ensures through buildReport.
     */
    public final void saveGame() {

        MoS_MIDLet.gameScreen.setProgress(0);

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            out.writeBoolean(bonusUnlocked);
            out.write(clubMap, 0, clubMap.length);
            out.writeInt(week);

            out.writeBoolean(isFemale[9]);
            out.writeBoolean(isSpecial[9]);

            for (int i = 0; i < 10; i++) {
                out.writeByte(skills[i]);
                out.writeShort(skillProgress[i]);
                out.writeByte(counts[i]);
            }

            MoS_MIDLet.gameScreen.setProgress(1);

            out.writeByte(styles[9]);
            out.writeByte(leftMeter);
            out.writeByte(rightMeter);
            out.writeByte(bestScore);
            out.writeInt(budget);
            out.writeByte(areaCount);
            out.writeInt(themeColor);
            out.writeInt(themeShade);
            for (int i = 0; i < prices.length; i++) {
                out.writeByte(prices[i]);
            }

            for (int i = 0; i < 3; i++) {
                out.writeBoolean(toursBooked[i]);
                out.writeByte(tallPieceCounts[i]);
                out.writeByte(singlePieceCounts[i]);
                out.writeByte(widePieceCounts[i]);
            }

            out.writeInt(balanceCap);

            MoS_MIDLet.gameScreen.setProgress(2);

            out.writeInt(partyStart);
            out.writeInt(tourStart);
            out.writeInt(partyWeeks);
            out.writeInt(tourWeeks);
            out.writeLong(partyPot);
            out.writeLong(tourPot);

            for (int i = 0; i < staff.length; i++) {
                out.writeByte(staff[i]);
            }

            out.writeInt(reportLines.length);
            for (int i = 0; i < reportLines.length; i++) {
                out.writeByte(reportLines[i]);
            }
            for (int i = 0; i < clubInfo.length; i++) {
                out.writeByte(clubInfo[i]);
            }

            // A flag tells loadGame whether the three tour acts follow.
            out.writeBoolean(tourActs != null);
            if (tourActs != null) {
                for (int i = 0; i < tourActs.length; i++) {
                    out.writeByte(tourActs[i]);
                }
            }

            for (int i = 0; i < drinkSales.length; i++) {
                out.writeInt(drinkSales[i]);
            }
            for (int i = 0; i < drinkStock.length; i++) {
                out.writeInt(drinkStock[i]);
            }

            MoS_MIDLet.gameScreen.setProgress(3);

            for (int i = 0; i < drinkPurchases.length; i++) {
                out.writeInt(drinkPurchases[i]);
            }
            for (int i = 0; i < roundCosts.length; i++) {
                out.writeInt(roundCosts[i]);
            }
            for (int i = 0; i < roundGains.length; i++) {
                out.writeInt(roundGains[i]);
            }
            for (int i = 0; i < tutorialShown.length; i++) {
                out.writeBoolean(tutorialShown[i]);
            }
            for (int i = 0; i < 4; i++) {
                out.writeInt(eventPrices[i]);
            }

            byte[] data = buffer.toByteArray();

            MoS_MIDLet.gameScreen.setProgress(4);

            // With more than one store a save already exists and record 1 is overwritten;
            // otherwise the store is created and the record added, becoming record 1.
            if (RecordStore.listRecordStores() != null
                    && RecordStore.listRecordStores().length != 1) {
                RecordStore store;
                (store = RecordStore.openRecordStore("MoS_saveGame", false)).setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            } else {
                RecordStore store;
                (store = RecordStore.openRecordStore("MoS_saveGame", true)).addRecord(data, 0, data.length);
                store.closeRecordStore();
            }

            MoS_MIDLet.gameScreen.setProgress(6);

            buffer.close();
            out.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        System.gc();
        MoS_MIDLet.gameScreen.showingProgress = false;
        // Like loadGame it ends on the hub, so callers need not open it.
        showClubScreen();
    }

    /**
     * Settles a round: recomputes fees from skills, clears booking counts, charges rent and wages,
     * pays the party or tour step due this week and closes finished events, builds the report,
     * clears the board and guest arrays, and then either ends the game or saves. Most callers
     * increment week before calling it.
     */
    public final void endRound() {

        for (int i = 0; i < 10; i++) {
            if (isSpecial[i]) {
                fees[i] = (short) (skills[i] * 150);
            } else {
                fees[i] = (short) (skills[i] * 200);
            }
            // Booking counts restart each round.
            useCounts[i] = 0;
            usedCounts[i] = 0;
            // Costs above use the skill from before this clamp. A skill above 10 still prices
            // the current round at its old value, and the clamp takes effect from the next round.
            skills[i] = (byte) Math.min(skills[i], 10);
        }
        skills[10] = 0;

        // toursBooked clears at week 0 and every 52 weeks after.
        if (week % 52 == 0) {
            for (int i = 0; i < toursBooked.length; i++) {
                toursBooked[i] = false;
            }
        }

        // Cursors go back to the first column and no own act is booked.
        day = 0;
        leftAreaSlot = 7;
        rightAreaSlot = 14;
        ownDjSlot = -1;

        // A round charge with areaRent 100, areaCount 2, staffWage 50 and staff of 1 and 3 is 200 + 50 +
        // 150 = 400. roundCosts and roundGains keep only two slots, alternating by week parity.
        budget -= areaRent * areaCount;
        budget -= staffWage * staff[0];
        budget -= staffWage * staff[1];
        roundCosts[week % 2] = areaRent * areaCount + staffWage * staff[0] + staffWage * staff[1];
        roundGains[week % 2] = 0;
        
        // The window partyStart < week <= partyStart + partyWeeks is empty when partyWeeks is 0, so the
        // division by partyWeeks below never runs with zero. The idle values of -1 and -1 never match
        // either.
        if (week <= partyStart + partyWeeks && week > partyStart) {
            byte[] arr = {10, 15, 25, 20, 15, 10, 4, 1};
            // The table sums to 100. When partyWeeks does not divide 8 the tail never pays: partyWeeks 3
            // gives perStep 2 and pays 95 percent over its three steps, and partyWeeks above 8 gives
            // perStep 0 and no prize.
            int perStep = arr.length / partyWeeks;
            int sum = 0;
            for (int i = 0; i < perStep; i++) {
                // Only steps inside the event window reach here, so the step k = week -
                // partyStart - 1 runs from 0 to partyWeeks - 1 and the index stays below partyWeeks *
                // perStep, never past the 8 entries. With partyWeeks 4, perStep is 2 and the first
                // step pays 10 + 15 = 25 percent of the pot.
                sum += arr[(week-partyStart-1) * perStep + i];
            }
            // The prize is the pot times this step's percentage, then scaled by 100 + r percent
            // with r from nextInt() % 10, between -9 and 9. A pot of 10000 at 25 percent with r =
            // 5 gives 2625.
            long prize = partyPot * sum / 100 * (100 + MoS_MIDLet.gameScreen.random.nextInt() % 10) / 100;
            addMessage(MoS_MIDLet.gameScreen.texts[193] + MoS_MIDLet.gameScreen.texts[31] + prize / 10,
                    (byte)-1,(byte)-1);
            // The message shows the prize divided by 10, the display unit.
            budget += prize;
        }
        // This also runs on the last paying step, after the payout. It runs on every round while
        // idle too, since -1 + -1 is below any week, but there it only restores the idle values.
        if (week >= partyStart + partyWeeks) {
            partyStart = -1;
            partyWeeks = -1;
            partyPot = 0;
        }
        
        if (week <= tourStart + tourWeeks && week > tourStart) {
            // The pot is split evenly over tourWeeks steps. A pot of 9000 with tourWeeks 3 pays 3000 per
            // step before the same 91 to 109 percent scaling. As for the party, the window
            // guarantees tourWeeks is at least 1 here.
            long prize = tourPot / tourWeeks * (100 + MoS_MIDLet.gameScreen.random.nextInt() % 10) / 100;
            addMessage(MoS_MIDLet.gameScreen.texts[194] + MoS_MIDLet.gameScreen.texts[31] + (prize / 10),
                    (byte)-1,(byte)-1);
            budget += prize;
        }
        // Ending the tour also lifts its act block, so isAvailable stops consulting tourActs.
        if (week >= tourStart + tourWeeks) {
            tourStart = -1;
            tourWeeks = -1;
            tourPot = 0;
            tourActs = null;
        }
        
        // The report reads this round's board, loads and earnings, so it must run before they are
        // cleared below.
        buildReport();

        for (int i = 0; i < 21; i++) {
            board[i] = 11;
            guestsA[i] = 0;
            guestsB[i] = 0;
            pool1[i] = 0;
            pool2[i] = 0;
            carry1[i] = 0;
            carry2[i] = 0;
        }

        for (int i = 0; i < 7; i++) {
            earnedA[i] = 0;
            earnedB[i] = 0;
            barLoads[i] = 0;
            doorLoads[i] = 0;
            purchases[i] = 4;
        }

        // A budget at or below 0 ends the game: the message leads to the title both ways, and
        // nothing is saved.
        if (budget <= 0) {
            addMessage(MoS_MIDLet.gameScreen.texts[161], (byte) 2, (byte) 2);
            MoS_MIDLet.gameScreen.showingProgress = false;
            return;
        }
        if (budget > 0) {
            saveGame();
        }
    }

    /**
     * Act 9 may be booked once per round and other acts three times. Act 10 skips the row and
     * use checks but not the block check.
     */
    public final boolean isAllowed(byte act, byte slot) {
	if (!isAvailable(act)) {
            return false;
        }
	if (act == 9 && useCounts[9] != 0) {
            return false;
        }
	if (act == 10) {
            return true;
        }	

        // The act may not match the same column in the other two rows, with indices wrapping over
        // the 7 * areaCount cells in use. With areaCount 1 both checks land on the cell itself.
        // With areaCount 2 and index 3 they reach cells 10 and 3.
        if (board[(slot + 7) % (7 * areaCount)] != act && board[(slot + 14) % (7 * areaCount)] != act) {
            if (useCounts[act] != 3) {
                return true;
            }
        }
        return false;
    }

    // false when the act is in the active block list
    public final boolean isAvailable(byte act) {
        // partyActs takes precedence over tourActs. Each applies only from its event's start
        // week, and before that every act is available. partyActs is scanned for 12 entries and
        // tourActs for 3.
        if (partyActs != null) {
            if (week < partyStart) {
                return true;
            }
            for (int i = 0; i < 12; i++) {
                if (partyActs[i] == act) {
                    return false;
                }
            }
            return true;
        } else if (tourActs != null) {
            if (week < tourStart) {
                return true;
            }
            for (int i = 0; i < 3; i++) {
                if (tourActs[i] == act) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Fills reportLines with text indices for the round report and queues the report messages. It
     * names the best day, grades door load, entry price, bar load, both drink prices and unused
     * skill into three levels each, picks the theme colours from the guest mix and the budget, and
     * settles the drink figures. At week 0 it only marks the report as empty.
     */
    public final void buildReport() {
        this.reportLines = new int[7];
        // At week 0 only reportLines[0] is set (to 99), and no counters are reset.
        if (week == 0) {
            this.reportLines[0] = 99;
            flashColor = 0;
            return;
        }
        int bestIncome = 0;
        int bestColumn = 0;
        int maxEarned = 0;
        // The best day by takings is kept, and the largest daily total of admitted guests over
        // both groups becomes maxEarned; both arrays are cleared as they are read.
        for (int b = 0; b < 7; b++) {
            if (dayEarnings[b] > bestIncome) {
                bestIncome = dayEarnings[b];
                bestColumn = b;
            }
            dayEarnings[b] = 0;
            if (earnedA[b] + earnedB[b] > maxEarned) {
                maxEarned = earnedA[b] + earnedB[b];
            }
            earnedA[b] = 0;
            earnedB[b] = 0;
        }
        // hasDebt stays true only when no day admitted anyone, and then neither guest-mix theme
        // below is chosen.
        boolean hasDebt = true;
        if (maxEarned != 0) {
            // The day name loses its last character before texts[157] and the guest total are
            // appended.
            addMessage(MoS_MIDLet.gameScreen.texts[156] + MoS_MIDLet.gameScreen.texts[32 + bestColumn].substring(0, MoS_MIDLet.gameScreen.texts[32 + bestColumn].length() - 1) + MoS_MIDLet.gameScreen.texts[157] + maxEarned, (byte) -1, (byte) -1);
            hasDebt = false;
        }
        this.reportLines[0] = 80;
        int total = 0;
        for (int b = 0; b < 7; b++) {
            total += doorLoads[b];
        }
        // Average guests waiting per day at position 15: below 10, below 20 or more select texts
        // 81 to 83.
        total /= 7;
        if (total < 10) {
            this.reportLines[1] = 81;
        } else if (total < 20) {
            this.reportLines[1] = 82;
        } else {
            this.reportLines[1] = 83;
        }
        // With prices[0] = 30 this gives 75, which selects text 84. With prices[1] = 15, the drink
        // percentage below is 66, which is not above 66.
        byte firstPercent = (byte) ((120 - prices[0]) * 100 / 120);
        if (firstPercent > 66) {
            this.reportLines[2] = 84;
        } else if (firstPercent > 33) {
            this.reportLines[2] = 85;
        } else {
            this.reportLines[2] = 86;
        }
        percents[0] = firstPercent;
        total = 0;
        for (int b = 0; b < areaCount * 7; b++) {
            total += barLoads[b];
        }
        // Average drink demand left per cell in use, graded at 8 and 16.
        total /= areaCount * 7;
        if (total < 8) {
            this.reportLines[3] = 87;
        } else if (total < 16) {
            this.reportLines[3] = 88;
        } else {
            this.reportLines[3] = 89;
        }
        percents[1] = (byte) ((45 - prices[1]) * 100 / 45);
        percents[2] = (byte) ((45 - prices[2]) * 100 / 45);
        if (percents[1] > 66) {
            this.reportLines[4] = 90;
        } else if (percents[1] > 33) {
            this.reportLines[4] = 91;
        } else {
            this.reportLines[4] = 92;
        }
        if (percents[2] > 66) {
            this.reportLines[5] = 93;
        } else if (percents[2] > 33) {
            this.reportLines[5] = 94;
        } else {
            this.reportLines[5] = 95;
        }
        for (byte b = 0; b < 11; b++) {
            usedCounts[b] = 0;
        }
        int missing = 0;
        int emptyCells = 0;
        // missing sums, for each booked cell in use, how much of its act's skill earlier cells
        // with the same act have not yet covered, so an act of skill 4 booked twice adds 4 and
        // then 3. The average over non-empty cells grades the line at above 3 and above 6.
        for (int b = 0; b < areaCount * 7; b++) {
            if (board[b] == 10) {
                emptyCells++;
            }
            if (board[b] != 11) {
                // Adds how far the item's skill exceeds the cells of that item already seen.
                // Cells holding 11 are skipped, but 10 is counted, so skills and usedCounts need
                // index 10.
                missing += (usedCounts[board[b]] < skills[board[b]]) ? (skills[board[b]] - usedCounts[board[b]]) : 0;
                usedCounts[board[b]]++;
            }
        }
        total = missing / Math.max(areaCount * 7 - emptyCells, 1);
        if (total > 6) {
            this.reportLines[6] = 96;
        } else if (total > 3) {
            this.reportLines[6] = 97;
        } else {
            this.reportLines[6] = 98;
        }
        int firstSum = 0;
        int secondSum = 0;
        for (int b = 0; b < 7 * areaCount; b++) {
            firstSum += (guestsA[b]);
        }
        for (int b = 0; b < 7 * areaCount; b++) {
            secondSum += (guestsB[b]);
        }
        // One guest group at least twice the other selects one of two themes and shows its help
        // once; otherwise the default colours return.
        if (firstSum >= secondSum * 2 && !hasDebt) {
            themeColor = 5608191;
            themeShade = 3169697;
            if (!tutorialShown[8]) {
                addMessage(MoS_MIDLet.gameScreen.texts[180], (byte) -1, (byte) -1);
                tutorialShown[8] = true;
            }
        } else if (secondSum >= firstSum * 2 && !hasDebt) {
            themeColor = 11292356;
            themeShade = 9841566;
            if (!tutorialShown[9]) {
                addMessage(MoS_MIDLet.gameScreen.texts[181], (byte) -1, (byte) -1);
                tutorialShown[9] = true;
            }
        } else {
            themeColor = 32768;
            themeShade = 23040;
        }
        // Passing the cap sets the wealth theme and message, and the cap doubles, so 200000
        // becomes 400000.
        if (budget > balanceCap) {
            themeColor = 16504909;
            themeShade = 12428873;
            addMessage(MoS_MIDLet.gameScreen.texts[75] + balanceCap / 10, (byte) -1, (byte) -1);
            balanceCap <<= 1;
        }
        // ((week - 1) % 2) << 1 selects pair 0-1 or pair 2-3. The pair of the other parity is
        // scaled by its rate, and the pair of the current parity is cleared for advanceTurn to
        // fill.
        drinkSales[(week - 1) % 2 << 1] *= (prices[1] + 10);
        drinkSales[1 + ((week - 1) % 2 << 1)] *= (prices[2] + 25);
        drinkSales[week % 2 << 1] = 0;
        drinkSales[(week % 2 << 1) + 1] = 0;
        drinkPurchases[week % 2 << 1] = 0;
        drinkPurchases[(week % 2 << 1) + 1] = 0;
        if (drinkStock[0] < 0) {
            // The stock holds -(day + 1) for the day it ran out; incrementing and negating gives
            // the day, so -4 names texts[35], day 3, in the sold-out message.
            int textIndex = 32 + -1 * ++drinkStock[0];
            addMessage(MoS_MIDLet.gameScreen.texts[184] + MoS_MIDLet.gameScreen.texts[textIndex].substring(0, MoS_MIDLet.gameScreen.texts[textIndex].length() - 1), (byte) -1, (byte) -1);
            drinkStock[0] = 0;
        }
        if (drinkStock[1] < 0) {
            int textIndex = 32 + -1 * ++drinkStock[1];
            addMessage(MoS_MIDLet.gameScreen.texts[185] + MoS_MIDLet.gameScreen.texts[textIndex].substring(0, MoS_MIDLet.gameScreen.texts[textIndex].length() - 1), (byte) -1, (byte) -1);
            drinkStock[1] = 0;
        }
        // The report always closes with the rent per row.
        addMessage(MoS_MIDLet.gameScreen.texts[168] + MoS_MIDLet.gameScreen.texts[31] + (areaRent) / 10, (byte) -1, (byte) -1);
    }

    /**
     * Advances the current day by one position for every row in use. Each booked cell sheds guests
     * above its capacity, sells drinks within quota and stock, and in the first 15 positions
     * admits new guests from the day's pools, paying for them and building the act's skill.
     * Afterwards guests are shared among the rows by remaining skill, and the excess over 200 per
     * cell moves to another row.
     */
    public final void advanceTurn() {
        MoS_MIDLet.gameScreen.frame++;
        if (!tourGigActive) {
            byte item = board[day];
            // Items 10 and 11 have no entry in styles, so they read as 99.
            centerTrack = (item < 10) ? styles[item] : 99;
            if (areaCount > 1) {
                byte leftItem = board[rightAreaSlot];
                byte codeItem = board[leftAreaSlot];
                // rightTrack reads the third row (rightAreaSlot) and leftTrack the second
                // (leftAreaSlot).
                rightTrack = (leftItem < 10) ? styles[leftItem] : 99;
                leftTrack = (codeItem < 10) ? styles[codeItem] : 99;
            }
        }
        for (int a = 0; a < areaCount; a++) {
            // The cell of row a in today's column.
            byte cell = (byte) (day + a * 7);
            byte item = board[cell];
            if (item != 10 && item != 11) {
                byte count = skills[item];
                short progress = skillProgress[item];
                short firstShare = guestsA[cell];
                short secondShare = guestsB[cell];
                short firstCarry = carry1[cell];
                short secondCarry = carry2[cell];
                // Pools are per day, so the rows draw from the same pool in turn, row 0 first.
                short firstPool = pool1[day];
                short secondPool = pool2[day];
                if (item != 10) {
                    if (MoS_MIDLet.gameScreen.frame <= 30) {
                        // Up to position 30 each group above its capacity sheds the excess spread
                        // over the positions left. Group A's capacity is the wide count times 10
                        // and group B's the single count times 3 / 2: with 4 wide units, 100
                        // guests at position 10 lose 60 / 21 = 2.
                        if (widePieceCounts[a] * 10 < firstShare) {
                            firstShare = (short) (firstShare - (firstShare - widePieceCounts[a] * 10) / (31 - MoS_MIDLet.gameScreen.frame));
                        }
                        if (singlePieceCounts[a] * 3 / 2 < secondShare) {
                            secondShare = (short) (secondShare - (secondShare - singlePieceCounts[a] * 3 / 2) / (31 - MoS_MIDLet.gameScreen.frame));
                        }
                    }
                    if (drinkStock[0] > 0) {
                        // Drink demand grows by a quarter of the guests each position but never
                        // above the stock.
                        firstCarry = (short) Math.min((short) (firstCarry + firstShare / 4), drinkStock[0]);
                    }
                    if (drinkStock[1] > 0) {
                        secondCarry = (short) Math.min((short) (secondCarry + secondShare / 4), drinkStock[1]);
                    }
                    int shareSum = (firstShare + secondShare == 0) ? 1 : (firstShare + secondShare);
                    // Both quotas together always make 13*staff[1]/areaCount. With staff[1] = 6 and
                    // two rows that is 39, and shares of 60 and 40 split it 23 and 16.
                    int firstQuota = 13 * staff[1] / areaCount * firstShare / shareSum;
                    // Payment is limited by the quota, by the carry and by a non-negative drinkStock
                    // value. A negative drinkStock value pays nothing.
                    int firstPaid = Math.min((firstCarry > firstQuota) ? firstQuota : (int) firstCarry, (drinkStock[0] >= 0) ? drinkStock[0] : 0);
                    firstCarry -= firstPaid;
                    drinkSales[0 + (week % 2 << 1)] += firstPaid;
                    // Drink 0 pays prices[1] + 10 per unit and drink 1 pays prices[2] + 25; with
                    // prices[1] at 15, 4 units bring 100.
                    dayEarnings[day] += firstPaid * (prices[1] + 10);
                    drinkStock[0] -= firstPaid;
                    budget += firstPaid * (prices[1] + 10);
                    // The second quota takes the remainder, so no unit is lost to rounding.
                    int secondQuota = 13 * staff[1] / areaCount - firstQuota;
                    int secondPaid = Math.min((secondCarry > secondQuota) ? secondQuota : (int) secondCarry, (drinkStock[1] >= 0) ? drinkStock[1] : 0);
                    secondCarry -= secondPaid;
                    drinkSales[1 + (week % 2 << 1)] += secondPaid;
                    drinkStock[1] -= secondPaid;
                    budget += secondPaid * (prices[2] + 25);
                    dayEarnings[day] += secondPaid * (prices[2] + 25);
                    if (MoS_MIDLet.gameScreen.frame < 15) {

                        int weight;

                        // The arrival weight starts at 10 per point of skill not yet used this
                        // round: skill 6 after 2 nights gives 40, promotion 1 doubles it to 80,
                        // and the entry-price percentage is added.
                        weight = Math.max(count - usedCounts[item], 0) * 10;

                        switch (purchases[day]) {
                            case 0:
                                weight = weight * 3 / 2;
                                break;
                            case 1:
                                weight *= 2;
                                break;
                            case 2:
                                if (isSpecial[item]) {
                                    weight *= 2;
                                } else {
                                    weight *= 3;
                                }
                                break;
                        }

                        weight += (percents[0]);

                        // Days 4 and 5 draw 10 percent more.
                        if (day == 5 || day == 4) {
                            weight = weight * 11 / 10;
                        }

                        // Each position adds weight plus the drink percentage over 45 to each
                        // pool; position 0 adds an opening amount of 0 to 14 from ((weight +
                        // percentage) / 3) % 15.
                        firstPool = (short) (firstPool + (weight + (percents[1])) / 45);
                        if (MoS_MIDLet.gameScreen.frame == 0) {
                            firstPool = (short) (firstPool + ((weight + (percents[1])) / 3) % 15);
                        }

                        secondPool = (short) (secondPool + (weight + (percents[2])) / 45);
                        if (MoS_MIDLet.gameScreen.frame == 0) {
                            secondPool = (short) (secondPool + ((weight + (percents[2])) / 3) % 15);
                        }

                        // The gain is the smaller of the pool and staff[0]*5/2/areaCount, then
                        // capped so both shares together stay at or under 200.
                        int gain = (staff[0] * 5 / 2 / areaCount > firstPool) ? firstPool : staff[0] * 5 / 2 / areaCount;
                        if (firstShare + secondShare + gain > 200) {
                            gain = 200 - firstShare - secondShare;
                        }
                        firstPool = (short) (firstPool - gain);
                        firstShare += gain;
                        earnedA[day] += gain;
                        progress = (short) (progress + gain);
                        // Each admitted guest pays prices[0] + 70 into budget, the round's gains
                        // and the day's takings, and counts toward the act's skill progress.
                        budget += gain * (prices[0] + 70);
                        roundGains[week % 2] += gain * (prices[0] + 70);
                        dayEarnings[day] += gain * (prices[0] + 70);

                        // Adds the remainder of staff[0]*5/areaCount that the first gain rounded
                        // off. With staff[0] = 3 and one row, the first gain is capped at 7 and
                        // this one at 8.
                        gain = (staff[0] * 5 / areaCount % 2 + staff[0] * 5 / 2 / areaCount > secondPool) ? secondPool : staff[0] * 5 / areaCount % 2 + staff[0] * 5 / 2 / areaCount;
                        if (firstShare + secondShare + gain > 200) {
                            gain = 200 - firstShare - secondShare;
                        }
                        secondPool = (short) (secondPool - gain);
                        secondShare += gain;
                        earnedB[day] += gain;
                        progress = (short) (progress + gain);
                        budget += gain * (prices[0] + 70);
                        roundGains[week % 2] += gain * (prices[0] + 70);
                        dayEarnings[day] += gain * (prices[0] + 70);

                        // raise the count by one once the progress reaches the threshold for the current count
                        if (count == 1 && progress >= skillUp1) {
                            progress = (short) (progress - skillUp1);
                            count = (byte) (count + 1);
                        } else if (count == 2 && progress >= skillUp2) {
                            progress = (short) (progress - skillUp2);
                            count = (byte) (count + 1);
                        } else if (count == 3 && progress >= skillUp3) {
                            progress = (short) (progress - skillUp3);
                            count = (byte) (count + 1);
                        } else if (count == 4 && progress >= skillUp4) {
                            progress = (short) (progress - skillUp4);
                            count = (byte) (count + 1);
                        } else if (count == 5 && progress >= skillUp5) {
                            progress = (short) (progress - skillUp5);
                            count = (byte) (count + 1);
                        } else if (count == 6 && progress >= skillUp6) {
                            progress = (short) (progress - skillUp6);
                            count = (byte) (count + 1);
                        } else if (count == 7 && progress >= skillUp7) {
                            progress = (short) (progress - skillUp7);
                            count = (byte) (count + 1);
                        } else if (count == 8 && progress >= skillUp8) {
                            progress = (short) (progress - skillUp8);
                            count = (byte) (count + 1);
                        } else if (count == 9 && progress >= skillUp9) {
                            progress = (short) (progress - skillUp9);
                            count = (byte) (count + 1);
                        }
                    } else if (MoS_MIDLet.gameScreen.frame == 15) {
                        // staff[0] must be nonzero here. At frame 30, 13*staff[1]/areaCount must be
                        // nonzero as well.
                        doorLoads[day] += 8 * (firstPool + secondPool) / (5 * staff[0]);
                    } else if (MoS_MIDLet.gameScreen.frame == 30) {
                        barLoads[day] += 8 * (firstCarry + secondCarry) / (13 * staff[1] / areaCount);
                        usedCounts[item]++;
                    }
                    // The working copies are written back, including the raised skill and the
                    // remaining progress.
                    guestsA[cell] = firstShare;
                    guestsB[cell] = secondShare;
                    carry1[cell] = firstCarry;
                    carry2[cell] = secondCarry;
                    pool1[day] = firstPool;
                    pool2[day] = secondPool;
                    skills[item] = count;
                    skillProgress[item] = progress;
                }
            }
        }
        // spread the shares over the rows by each item's remaining need
        int firstTotal = 0;
        int secondTotal = 0;
        int needTotal = 0;
        for (int a = 0; a < areaCount; a++) {
            byte cell = (byte) (day + a * 7);
            firstTotal += guestsA[cell];
            secondTotal += guestsB[cell];
            if (board[cell] < 10) {
                // Each act's need is its unused skill, at least 1, times 10; cells holding 10 or
                // 11 take no share. Totals of 100 over needs of 40 and 10 give 80 and 20.
                needTotal += Math.max(skills[board[cell]] - usedCounts[board[cell]], 1) * 10;
            }
        }
        needTotal = Math.max(needTotal, 1);
        for (int a = 0; a < areaCount; a++) {
            byte cell = (byte) (day + a * 7);
            if (board[cell] <= 9) {
                // Integer division may lose a few guests in the redistribution.
                guestsA[cell] = (short) (firstTotal * Math.max(skills[board[cell]] - usedCounts[board[cell]], 1) * 10 / needTotal);
                guestsB[cell] = (short) (secondTotal * Math.max(skills[board[cell]] - usedCounts[board[cell]], 1) * 10 / needTotal);
            }
        }

        // move what exceeds 200 in a row to one of the following rows
        int overflow = 0;
        for (int a = 0; a < areaCount; a++) {
            byte cell = (byte) (day + a * 7);
            if (guestsA[cell] + guestsB[cell] > 200) {
                overflow = guestsA[cell] + guestsB[cell] - 200;
                guestsA[cell] -= overflow / 2;
                // Halving loses one unit when the total is odd.
                guestsB[cell] -= overflow / 2;
                // (a + 1) % areaCount wraps, so the last row hands on to the first. If neither of
                // the next two rows holds an item under 10 with room, the excess is dropped.
                if (board[day + (a + 1) % areaCount * 7] < 10 && guestsA[day + (a + 1) % areaCount * 7] + guestsB[day + (a + 1) % areaCount * 7] < 200) {
                    guestsA[day + (a + 1) % areaCount * 7] += overflow / 2;
                    guestsB[day + (a + 1) % areaCount * 7] += overflow / 2;
                } else if (board[day + (a + 2) % areaCount * 7] < 10 && guestsA[day + (a + 2) % areaCount * 7] + guestsB[day + (a + 2) % areaCount * 7] < 200) {
                    guestsA[day + (a + 2) % areaCount * 7] += overflow / 2;
                    guestsB[day + (a + 2) % areaCount * 7] += overflow / 2;
                }
            }
        }
        // A stock used up to exactly 0 is marked with -(day + 1) for buildReport; no drink is sold
        // while it is negative.
        if (drinkStock[0] == 0) {
            drinkStock[0] = 0 - day - 1;
        }
        if (drinkStock[1] == 0) {
            drinkStock[1] = 0 - day - 1;
        }
    }

    /**
     * Replaces the sprite with an act's picture: acts 0 to 8 each have their own file, and any
     * other index loads the male or female DJ picture. The old image is released first; a failure
     * leaves spriteImage null and keeps the previous sizes.
     */
    public final void loadDancerImage(byte dancerIndex) {
        try {
            MoS_MIDLet.gameScreen.spriteImage = null;
            System.gc();
            Runtime.getRuntime().gc();

            switch (dancerIndex) {
                case 0:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj0.png");
                    break;
                case 1:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj1.png");
                    break;
                case 2:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj2.png");
                    break;
                case 3:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj3.png");
                    break;
                case 4:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj4.png");
                    break;
                case 5:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj5.png");
                    break;
                case 6:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj6.png");
                    break;
                case 7:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj7.png");
                    break;
                case 8:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage("/dj8.png");
                    break;
                // Indices outside 0 to 8 choose one of two files by isFemale[phase].
                default:
                    MoS_MIDLet.gameScreen.spriteImage = Image.createImage(isFemale[phase] ? "/dj-female.png" : "/dj-male.png");
            }
            MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
            MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
        } catch (Exception e) {
        }
    }

	/**
	 * Handles one key press. Requires editorCursor to be non-null, since every branch reads
	 * editorCursor[0] first.
	 */
	private void handleKey(int keyCode) {
		// editorCursor[0] is the editor mode: 4 is the piece menu; 0 to 3 place a single cell, a
		// three-cell, a six-cell or a tall piece; 5 removes at removalCost per cell; 6 lifts a
		// piece without charge; 7 to 12 are rotated variants. Bytes 1 and 2 are the cursor's view
		// position.
		switch (keyCode) {
		// Keys 1 and 3 rotate the held piece and keep the cursor position: three-cell modes 1 and
		// 9 swap, tall mode 3 goes to wall modes 7 and then 8 and back, and six-cell mode 2 cycles
		// through 10, 11 and 12. Bytes 3 onward are the tiles of the preview.
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM3:
			switch (editorCursor[0]) {
			case 1: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[6];
				storeEditorCursor(9, cursorX, cursorY, 26, 34, 27, 0, 0, 0);
				break;
			}
			case 2: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[9];
				storeEditorCursor(10, cursorX, cursorY, 48, 30, 31, 26, 34, 27);
				break;
			}
			case 3: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[6];
				storeEditorCursor(7, cursorX, cursorY, 35, 36, 39, 0, 0, 0);
				break;
			}
			case 7: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[7];
				storeEditorCursor(8, cursorX, cursorY, 37, 38, 42, 39, 0, 0);
				break;
			}
			case 8: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[5];
				storeEditorCursor(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
				break;
			}
			case 9: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[6];
				storeEditorCursor(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
				break;
			}
			case 10: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[9];
				storeEditorCursor(11, cursorX, cursorY, 26, 34, 27, 48, 32, 33);
				break;
			}
			case 11: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[9];
				storeEditorCursor(12, cursorX, cursorY, 19, 23, 20, 28, 29, 49);
				break;
			}
			case 12: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[9];
				storeEditorCursor(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
				break;
			}
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			if (editorCursor[0] == 4) {
				return;
			} else if (editorCursor[2] > 0) {
				editorCursor[2]--;
				break;
			}
			if (MoS_MIDLet.gameScreen.scrollRow > 0) {
				MoS_MIDLet.gameScreen.scrollRow--;
			}
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if (editorCursor[0] == 4) {
				// In the menu, keys 4 and 6 cycle the six entries and rebuild the preview: single
				// cell, tall piece, three-cell, six-cell, remove (no tiles) and move (tile 41).
				// Menu mode keeps 4 in byte 0 and the preview from byte 3.
				phase += 5;
				phase %= 6;
				switch (phase) {
				case 0:
					editorCursor = new byte[4];
					storeEditorCursor(4, (byte) 0, (byte) 0, 1, 0, 0, 0, 0, 0);
					break;
				case 1:
					editorCursor = new byte[5];
					storeEditorCursor(4, (byte) 0, (byte) 0, 24, 25, 0, 0, 0, 0);
					break;
				case 2:
					editorCursor = new byte[6];
					storeEditorCursor(4, (byte) 0, (byte) 0, 19, 23, 20, 0, 0, 0);
					break;
				case 3:
					editorCursor = new byte[9];
					storeEditorCursor(4, (byte) 0, (byte) 0, 21, 22, 49, 19, 23, 20);
					break;
				case 4:
					editorCursor = new byte[3];
					editorCursor[0] = 4;
					break;
				case 5:
					editorCursor = new byte[7];
					storeEditorCursor(4, (byte) 0, (byte) 0, 41, 0, 0, 0, 0, 0);
					break;
				}
				break;
			} else if (editorCursor[1] > 0) {
				editorCursor[1]--;
			} else if (MoS_MIDLet.gameScreen.scrollColumn > 0) {
				// The left zone (columns below 14) can only be scrolled into once areaCount
				// reaches 2.
				if ((areaCount >= 2) || (MoS_MIDLet.gameScreen.scrollColumn > 14)) {
					MoS_MIDLet.gameScreen.scrollColumn--;
				}
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (editorCursor[0] == 4) {
				phase++;
				phase %= 6;
				switch (phase) {
				case 0:
					editorCursor = new byte[4];
					storeEditorCursor(4, (byte) 0, (byte) 0, 1, 0, 0, 0, 0, 0);
					break;
				case 1:
					editorCursor = new byte[5];
					storeEditorCursor(4, (byte) 0, (byte) 0, 24, 25, 0, 0, 0, 0);
					break;
				case 2:
					editorCursor = new byte[6];
					storeEditorCursor(4, (byte) 0, (byte) 0, 19, 23, 20, 0, 0, 0);
					break;
				case 3:
					editorCursor = new byte[9];
					storeEditorCursor(4, (byte) 0, (byte) 0, 21, 22, 49, 19, 23, 20);
					break;
				case 4:
					editorCursor = new byte[3];
					storeEditorCursor(4, (byte) 0, (byte) 0, 0, 0, 0, 0, 0, 0);
					break;
				case 5:
					editorCursor = new byte[7];
					storeEditorCursor(4, (byte) 0, (byte) 0, 41, 0, 0, 0, 0, 0);
					break;
				}
				break;
			}
			// The cursor may move right while the piece's right edge stays inside the view:
			// three-wide modes add 2 and two-wide modes 1, so with 8 visible columns a three-wide
			// piece stops with its left cell at view column 5. Beyond that the view scrolls.
			if ((editorCursor[1] + (editorCursor[0] == 1 || editorCursor[0] == 2 || editorCursor[0] == 12 ? 2 : 0) + (editorCursor[0] == 8 || editorCursor[0] == 7 || editorCursor[0] == 11 || editorCursor[0] == 10 ? 1 : 0)) < MoS_MIDLet.gameScreen.screenWidth / 20 - 1) {
				editorCursor[1]++;
			} else if (MoS_MIDLet.gameScreen.scrollColumn < 40 - (MoS_MIDLet.gameScreen.screenWidth / 20)) {
				// Until areaCount reaches 3, scrolling stops so the right edge of the view
				// stays at column 25 or less.
				if ((areaCount >= 3) || (MoS_MIDLet.gameScreen.scrollColumn <= 25 - (MoS_MIDLet.gameScreen.screenWidth / 20))) {
					MoS_MIDLet.gameScreen.scrollColumn++;
				}
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (editorCursor[0] == 4) {
				return;
			} else if ((editorCursor[2] + (editorCursor[0] == 7 || editorCursor[0] == 8 || editorCursor[0] == 3 || editorCursor[0] == 2 || editorCursor[0] == 12 ? 1 : 0) + (editorCursor[0] == 9 || editorCursor[0] == 11 || editorCursor[0] == 10 ? 2 : 0)) < (byte) ((MoS_MIDLet.gameScreen.screenHeight - MoS_MIDLet.gameScreen.footerHeight) / 20 - 1)) {
				editorCursor[2]++;
			} else if (MoS_MIDLet.gameScreen.scrollRow < 16 - (MoS_MIDLet.gameScreen.screenHeight / 20)) {
				MoS_MIDLet.gameScreen.scrollRow++;
			}
			break;
		case -6:
		case -5:
		case Canvas.KEY_NUM5: {
			// Absolute floor position of the cursor and its clubMap index.
			int column = MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1];
			int row = MoS_MIDLet.gameScreen.scrollRow + editorCursor[2];
			int index = column + 40 * row;
			switch (editorCursor[0]) {
			case 0:
				// A single cell needs free floor outside columns 13, 14, 25 and 26, and not in
				// column 24 below row 9. In move mode (finished set) it is placed free of charge.
				if (clubMap[index] != 0 || (row > 9 && column == 24) || column == 13 || column == 14 || column == 25 || column == 26) {
					return;
				} else if (!finished && (budget - singleCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= singleCellCost;
				}
				clubMap[column + row * 40] = 1;
				// Zone counters: columns above 25 count as right, below 14 as left, the rest as
				// middle.
				if (column > 25) {
					singlePieceCounts[2]++;
				} else if (column < 14) {
					singlePieceCounts[1]++;
				} else {
					singlePieceCounts[0]++;
				}
				// After a free placement the editor returns to move mode 6 with an empty hand.
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 1:
				if ((clubMap[index] != 0) || (clubMap[index + 1] != 0) || (clubMap[index + 2] != 0)) {
					return;
				} else if (((column >= 11) && (column <= 14)) || ((column >= 23) && (column <= 26))) {
					return;
				} else if (row > 9 && ((column + 2) == 24)) {
					return;
				} else if (!finished && (budget - threeCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= threeCellCost;
				}
				clubMap[index] = 19;
				clubMap[index + 1] = 23;
				clubMap[index + 2] = 20;
				if (column > 25) {
					// A three-cell piece adds 2 to its zone's wide count and a six-cell piece adds
					// 4.
					widePieceCounts[2] += 2;
				} else if (column < 14) {
					widePieceCounts[1] += 2;
				} else {
					widePieceCounts[0] += 2;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 2:
				if ((clubMap[index] != 0) || (clubMap[index + 1] != 0)
						|| (clubMap[index + 2] != 0)
						|| ((clubMap[index + 40] != 0)
						|| (clubMap[index + 41] != 0)
						|| (clubMap[index + 42] != 0))) {
					return;
				} else if (row > 8 && ((column + 2) == 24)) {
					return;
				} else if (!finished && (budget - sixCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= sixCellCost;
				}
				// The six-cell piece is tiles 49, 21 and 22 on top and 19, 23 and 20 below.
				clubMap[index + 40] = 19;
				clubMap[index + 41] = 23;
				clubMap[index + 42] = 20;
				clubMap[index] = 49;
				clubMap[index + 1] = 21;
				clubMap[index + 2] = 22;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 3:
				if ((clubMap[index] != 0) || (row > 8 && column == 24)) {
					return;
				} else if ((clubMap[index + 40] != 0)) {
					return;
				} else if (!finished && (budget - tallPieceCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= tallPieceCost;
				}
				clubMap[index] = 24;
				clubMap[index + 40] = 25;
				if (column > 25) {
					tallPieceCounts[2]++;
				} else if (column < 14) {
					tallPieceCounts[1]++;
				} else {
					tallPieceCounts[0]++;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 4:
				switch (phase) {
				case 0:
					// Select in the menu turns the chosen entry into its working mode (single 0,
					// tall 3, three-cell 1, six-cell 2, remove 5, move 6), with the cursor at view
					// column 2, row 2.
					editorCursor[0] = 0;
					break;
				case 1:
					editorCursor[0] = 3;
					break;
				case 2:
					editorCursor[0] = 1;
					break;
				case 3:
					editorCursor[0] = 2;
					break;
				case 4:
					editorCursor[0] = 5;
					break;
				case 5:
					editorCursor[0] = 6;
					break;
				}
				editorCursor[1] = 2;
				editorCursor[2] = 2;
				break;
			case 6:
				// Move mode falls through to removal with finished set, so nothing is charged and
				// the lifted piece becomes the held piece to place again.
				finished = true;
			case 5: {
				byte startColumn = (byte) (editorCursor[1] + MoS_MIDLet.gameScreen.scrollColumn);
				byte startRow = (byte) (editorCursor[2] + MoS_MIDLet.gameScreen.scrollRow);
				int cellIndex = column + 40 * row;
				byte tile;
				// tile starts as the tile under the cursor; for multi-cell pieces it becomes the
				// cell count, while startColumn and startRow move to the piece's top-left cell.
				byte originalTile = tile = clubMap[cellIndex];
				switch (tile) {
				case 1:
					// In remove mode the charge, removalCost per cell, is checked before anything
					// changes.
					if ((editorCursor[0] == 5) && (budget - removalCost < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (editorCursor[0] == 5) {
						budget -= removalCost;
					}
					clubMap[cellIndex] = 0;
					if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
						singlePieceCounts[2]--;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
						singlePieceCounts[1]--;
					} else {
						singlePieceCounts[0]--;
					}
					if (editorCursor[0] == 6) {
						byte cursorX = editorCursor[1];
						byte cursorY = editorCursor[2];
						editorCursor = new byte[4];
						storeEditorCursor(0, cursorX, cursorY, 1, 0, 0, 0, 0, 0);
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
						if (clubMap[cellIndex - 39] == 21) {
							startRow--;
							tile = 6;
						} else if (clubMap[cellIndex + 41] == 28) {
							tile = 6;
						} else {
							tile = 3;
						}
					} else if (tile == 23) {
						if (clubMap[cellIndex - 40] == 21) {
							startRow--;
							startColumn--;
							tile = 6;
						} else if (clubMap[cellIndex + 40] == 28) {
							startColumn--;
							tile = 6;
						} else {
							startColumn--;
							tile = 3;
						}
					} else if (tile == 20) {
						if (clubMap[cellIndex - 40] == 22) {
							startRow--;
							startColumn -= 2;
							tile = 6;
						} else if (clubMap[cellIndex + 40] == 29) {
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
						if (clubMap[cellIndex + 1] == 28) {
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
					if ((editorCursor[0] == 5) && (budget - removalCost * tile < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (editorCursor[0] == 5) {
						budget -= removalCost * tile;
					}
					// Cells are cleared row by row, three per row, from the top-left corner.
					for (int i = 0; i < tile; i++) {
						clubMap[startColumn + i % 3 + 40 * (startRow + i / 3)] = 0;
					}
					if (tile == 6) {
						if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
							widePieceCounts[2] -= 4;
						} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
							widePieceCounts[1] -= 4;
						} else {
							widePieceCounts[0] -= 4;
						}
						// A lifted six-cell piece is held in the horizontal mode 2 layout and a
						// three-cell piece in mode 1.
						if (editorCursor[0] == 6) {
							byte cursorX = editorCursor[1];
							byte cursorY = editorCursor[2];
							editorCursor = new byte[9];
							storeEditorCursor(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
						}
						break;
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
						widePieceCounts[2] -= 2;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
						widePieceCounts[1] -= 2;
					} else {
						widePieceCounts[0] -= 2;
					}
					if (editorCursor[0] == 6) {
						byte cursorX = editorCursor[1];
						byte cursorY = editorCursor[2];
						editorCursor = new byte[6];
						storeEditorCursor(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
					}
					break;
				case 24:
				case 25: {
					if ((editorCursor[0] == 5) && (budget - (removalCost << 1) < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (editorCursor[0] == 5) {
						budget -= removalCost << 1;
					}
					int offset;
					int end;
					// A tall piece is 24 above 25, so clearing starts at the clicked cell or one
					// row above it.
					if (tile == 24) {
						offset = 0;
						end = 2;
					} else {
						offset = -1;
						end = 1;
					}
					for (; offset < end; offset++) {
						clubMap[cellIndex + offset * 40] = 0;
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
						tallPieceCounts[2]--;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
						tallPieceCounts[1]--;
					} else {
						tallPieceCounts[0]--;
					}
					if (editorCursor[0] == 6) {
						if (originalTile == 25) {
							// When lifted by its lower half, the cursor moves up one row so the
							// held piece is drawn where it was.
							editorCursor[2]--;
						}
						byte cursorX = editorCursor[1];
						byte cursorY = editorCursor[2];
						editorCursor = new byte[5];
						storeEditorCursor(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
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
					// Vertical pieces: startRow and startColumn move to the top-left cell, and
					// cells are cleared column by column, three per column.
					int cellCount = 0;
					if (tile == 27) {
						startRow -= 2;
						if (clubMap[cellIndex - 1] == 31) {
							startColumn--;
							cellCount = 6;
						} else if (clubMap[cellIndex + 1] == 33) {
							cellCount = 6;
						} else {
							cellCount = 3;
						}
					} else if (tile == 34) {
						startRow--;
						if (clubMap[cellIndex - 1] == 30) {
							startColumn--;
							cellCount = 6;
						} else if (clubMap[cellIndex + 1] == 32) {
							cellCount = 6;
						} else {
							cellCount = 3;
						}
					} else if (tile == 26) {
						if (clubMap[cellIndex + 39] == 30) {
							startColumn--;
							cellCount = 6;
						} else if (clubMap[cellIndex + 41] == 32) {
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
						if (clubMap[cellIndex + 40] == 32) {
							startColumn--;
						}
					}
					if ((editorCursor[0] == 5) && (budget - removalCost * cellCount < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (editorCursor[0] == 5) {
						budget -= removalCost * cellCount;
					}
					for (int i = 0; i < cellCount; i++) {
						clubMap[startColumn + i / 3 + 40 * (startRow + i % 3)] = 0;
					}
					if (cellCount == 6) {
						if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
							widePieceCounts[2] -= 4;
						} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
							widePieceCounts[1] -= 4;
						} else {
							widePieceCounts[0] -= 4;
						}
						if (editorCursor[0] == 6) {
							byte cursorX = editorCursor[1];
							byte cursorY = editorCursor[2];
							editorCursor = new byte[9];
							storeEditorCursor(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
						}
						break;
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
						widePieceCounts[2] -= 2;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
						widePieceCounts[1] -= 2;
					} else {
						widePieceCounts[0] -= 2;
					}
					if (editorCursor[0] == 6) {
						byte cursorX = editorCursor[1];
						byte cursorY = editorCursor[2];
						editorCursor = new byte[6];
						storeEditorCursor(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
					}
					break;
				}
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
					// A wall piece is charged as two cells.
					if ((editorCursor[0] == 5) && (budget - (removalCost << 1) < 0)) {
						addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
						break;
					}
					if (editorCursor[0] == 5) {
						budget -= removalCost << 1;
					}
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
					for (int i = 0; i < 6; i++) {
						int wallIndex = startColumn + i % 3 + 40 * (startRow + i / 3);
						byte current;
						if (((current = clubMap[wallIndex]) == 35 || current == 36 || current == 37 || current == 38 || current == 42
								|| current == 43) && i < 3 || current == 39) {
							clubMap[wallIndex] = 0;
						}
						byte above;
						if ((above = clubMap[wallIndex - 40]) == 35 || above == 38) {
							clubMap[wallIndex] = 39;
						}
					}
					if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] > 25) {
						tallPieceCounts[2]--;
					} else if (MoS_MIDLet.gameScreen.scrollColumn + editorCursor[1] < 14) {
						tallPieceCounts[1]--;
					} else {
						tallPieceCounts[0]--;
					}
					if (editorCursor[0] == 6) {
						byte cursorX = editorCursor[1];
						byte cursorY = editorCursor[2];
						editorCursor = new byte[5];
						storeEditorCursor(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
					}
					break;
				default:
					finished = false;
					break;
				}
				break;
			}
			case 7:
				if ((clubMap[index] != 0) && (clubMap[index] != 39)) {
					return;
				} else if (clubMap[index + 1] != 0) {
					return;
				} else if (clubMap[index + 40] != 0 && clubMap[index + 40] != 35) {
					return;
				} else if (clubMap[index - 1] != 0 && clubMap[index - 1] != 9) {
					return;
				} else if (!finished && (budget - tallPieceCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= tallPieceCost;
				}
				clubMap[index] = 35;
				clubMap[index + 1] = 36;
				if (clubMap[index - 1] == 0) {
					clubMap[index - 1] = 42;
				}
				if (clubMap[index + 40] == 0) {
					clubMap[index + 40] = 39;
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
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 8:
				if ((clubMap[index] != 0)) {
					return;
				} else if ((clubMap[index + 1] != 39) && (clubMap[index + 1] != 0)) {
					return;
				} else if ((clubMap[index + 2] != 0) && clubMap[index + 2] != 10) {
					return;
				} else if ((clubMap[index + 41] != 38) && (clubMap[index + 41] != 0)) {
					return;
				} else if (row > 8 && ((column + 1) == 24)) {
					return;
				} else if (!finished && (budget - tallPieceCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= tallPieceCost;
				}
				clubMap[index] = 37;
				clubMap[index + 1] = 38;
				if (clubMap[index + 2] != 10) {
					clubMap[index + 2] = 43;
				}
				if (clubMap[index + 41] != 38) {
					clubMap[index + 41] = 39;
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
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 9:
				if ((clubMap[index] != 0) || (clubMap[index + 40] != 0) || (clubMap[index + 80] != 0)) {
					return;
				} else if (row > 7 && column == 24) {
					return;
				} else if (!finished && (budget - threeCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= threeCellCost;
				}
				clubMap[index] = editorCursor[3];
				clubMap[index + 40] = editorCursor[4];
				clubMap[index + 80] = editorCursor[5];
				if (column > 25) {
					widePieceCounts[2] += 2;
				} else if (column < 14) {
					widePieceCounts[1] += 2;
				} else {
					widePieceCounts[0] += 2;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 10:
				if ((clubMap[index] != 0) || (clubMap[index + 1] != 0) || (clubMap[index + 40] != 0)
						|| clubMap[index + 41] != 0
						|| (clubMap[index + 80] != 0)
						|| clubMap[index + 81] != 0) {
					return;
				} else if (row > 7 && column == 23) {
					return;
				} else if (!finished && (budget - sixCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= sixCellCost;
				}
				clubMap[index] = 48;
				clubMap[index + 1] = 26;
				clubMap[index + 40] = 30;
				clubMap[index + 41] = 34;
				clubMap[index + 80] = 31;
				clubMap[index + 81] = 27;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 11:
				if ((clubMap[index] != 0) || (clubMap[index + 1] != 0) || (clubMap[index + 40] != 0)
						|| clubMap[index + 41] != 0
						|| (clubMap[index + 80] != 0)
						|| clubMap[index + 81] != 0) {
					return;
				} else if (row > 7 && column == 23) {
					return;
				} else if (!finished && (budget - sixCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= sixCellCost;
				}
				clubMap[index] = 26;
				clubMap[index + 1] = 48;
				clubMap[index + 40] = 34;
				clubMap[index + 41] = 32;
				clubMap[index + 80] = 27;
				clubMap[index + 81] = 33;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			case 12:
				if ((clubMap[index] != 0) || (clubMap[index + 1] != 0) || (clubMap[index + 2] != 0)
						|| (clubMap[index + 40] != 0) || (clubMap[index + 41] != 0) || (clubMap[index + 42] != 0)) {
					return;
				} else if (row > 8 && ((column + 2) == 24)) {
					return;
				} else if (!finished && (budget - sixCellCost < 0)) {
					addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
					return;
				}
				if (!finished) {
					budget -= sixCellCost;
				}
				clubMap[index + 40] = 49;
				clubMap[index + 41] = 28;
				clubMap[index + 42] = 29;
				clubMap[index] = 19;
				clubMap[index + 1] = 23;
				clubMap[index + 2] = 20;
				if (column > 25) {
					widePieceCounts[2] += 4;
				} else if (column < 14) {
					widePieceCounts[1] += 4;
				} else {
					widePieceCounts[0] += 4;
				}
				if (finished) {
					finished = false;
					byte cursorX = editorCursor[1];
					byte cursorY = editorCursor[2];
					editorCursor = new byte[7];
					storeEditorCursor(6, cursorX, cursorY, 41, 0, 0, 0, 0, 0);
				}
				break;
			}
			break;
		}
		case -7:
		case Canvas.KEY_STAR:
			if (editorCursor[0] == 4) {
				showClubScreen();
				state = 16;
				phase = 2;
				// With phase fixed at 2, the staffWage and upgradeCost parts of the message add nothing
				// here.
				message = MoS_MIDLet.gameScreen.texts[71 + phase].substring(MoS_MIDLet.gameScreen.texts[71 + phase].indexOf('\n') + 1) + MoS_MIDLet.gameScreen.texts[76] + (phase < 2 ? (MoS_MIDLet.gameScreen.texts[31] + staffWage / 10) : "") + (phase == 3 ? (MoS_MIDLet.gameScreen.texts[31] + upgradeCost / 10) : "");
				// editorCursor is set to null here, so handleKey must not run again until it is given
				// a new value.
				editorCursor = null;
				break;
			} else if (finished) {
				addMessage(MoS_MIDLet.gameScreen.texts[120], (byte) -1, (byte) -1);
				return;
			}
			switch (editorCursor[0]) {
			case 7:
			case 8: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[5];
				storeEditorCursor(3, cursorX, cursorY, 24, 25, 0, 0, 0, 0);
				break;
			}
			case 9: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[6];
				storeEditorCursor(1, cursorX, cursorY, 19, 23, 20, 0, 0, 0);
				break;
			}
			case 10:
			case 11:
			case 12: {
				byte cursorX = editorCursor[1];
				byte cursorY = editorCursor[2];
				editorCursor = new byte[9];
				storeEditorCursor(2, cursorX, cursorY, 21, 22, 49, 19, 23, 20);
				break;
			}
			}
			editorCursor[0] = 4;
			break;
		}
	}

    /**
     * Handles keys on the booking screen. Two modes share it: a ten-slot list in partyActs when
     * that array is set, otherwise a three-slot list in tourActs. Entry 10 is the finish entry
     * and entry 9 costs nothing.
     */
    private void handleCommand(int key) {
        switch (key) {
            case -7:
            case Canvas.KEY_STAR:
                showClubScreen();
                state = 18;
                phase = 0;
                if (partyActs != null) {
                    partyPot = 0L;
                } else {
                    tourPot = 0L;
                }
                partyActs = null;
                tourActs = null;
                if (tourStart < week) {
                    tourWeeks = -1;
                    return;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                int clicked = 0;
                if (phase != 9 && phase != 10) {
                    if (partyActs != null) {
                        clicked = fees[phase] * 50;
                    } else {
                        clicked = fees[phase] * 50 * tourWeeks;
                    }
                }
                if (phase != 10 && budget - clicked - (partyActs != null ? partyPot : tourPot) >= 0L) {
                    if (partyActs != null) {
                        partyPot += clicked;
                        partyActs[count++] = phase;
                        if (count < 10) {
                            // move the cursor to the next selectable entry
                            for (int k = 0; k < 11; k++) {
                                phase = (byte) (++phase % 11);
                                if (isAvailable(phase) && phase != 10) {
                                    k = 11;
                                    try {
                                        loadDancerImage(phase);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        tourPot += clicked;
                        tourActs[count++] = phase;
                        if (count < 3) {
                            for (int k = 0; k < 11; k++) {
                                phase = (byte) (++phase % 11);
                                if (isAvailable(phase) && phase != 10) {
                                    k = 11;
                                    try {
                                        loadDancerImage(phase);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else if (phase != 10) {
                    addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
                }
                if (count != (partyActs != null ? 10 : 3) && phase != 10) {
                    break;
                }
                int ratingSum = 0;
                if (partyActs != null) {
                    int k;
                    for (k = 0; k < 12 && partyActs[k] != 11 && partyActs[k] != 10; k++) {
                        ratingSum += skills[partyActs[k]];
                    }
                    if (k < 5) {
                        addMessage(MoS_MIDLet.gameScreen.texts[149], (byte) -1, (byte) -1);
                        return;
                    }
                    int actCount;
                    for (actCount = 0; actCount < 12 && partyActs[actCount] != 11 && partyActs[actCount] != 10; actCount++) {
                        counts[partyActs[actCount]]++;
                    }
                    // Integer average of the ratings. partyWeeks = average * 100 / 125, so an average
                    // of 5 gives 4.
                    int average = ratingSum / actCount;
                    partyWeeks = average * 100 / 125;
                    budget = (int) (budget - partyPot);
                    partyPot = partyPot * (300 * average + 150 * actCount) / 2250L;
                    partyStart = week + 1;
                    eventPrices[0] = eventPrices[0] << 1;
                    showClubScreen();
                    addMessage(MoS_MIDLet.gameScreen.texts[151], (byte) 18, (byte) 18);
                } else if (tourActs != null) {
                    int k;
                    for (k = 0; k < 3 && tourActs[k] != 11 && tourActs[k] != 10; k++) {
                        ratingSum += skills[tourActs[k]];
                    }
                    if (k < 3) {
                        addMessage(MoS_MIDLet.gameScreen.texts[150], (byte) -1, (byte) -1);
                        return;
                    }
                    int average = ratingSum / k;
                    budget = (int) (budget - tourPot);
                    tourPot = tourPot * average / 5L;
                    tourStart = week + 1;
                    // For a non-negative tourWeeks, the index is tourWeeks / 4.
                    toursBooked[tourWeeks >> 2] = true;
                    showClubScreen();
                    addMessage(MoS_MIDLet.gameScreen.texts[152], (byte) 18, (byte) 18);
                }
                phase = 0;
                partyActs = null;
                break;
            }
            case -4:
            case Canvas.KEY_NUM6:
                do {
                    // At least one entry must satisfy isAvailable, otherwise this loop never ends.
                    phase++;
                    phase %= 11;
                } while (!isAvailable(phase));
                try {
                    loadDancerImage(phase);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            case -3:
            case Canvas.KEY_NUM4:
                do {
                    phase += 10;
                    phase %= 11;
                } while (!isAvailable(phase));
                try {
                    loadDancerImage(phase);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Handles keys on the setup screen. Its rows are 0 for the club choice, 1 for the music style
     * and 2 for the DJ sprite, with phase as the current row.
     */
    private void handleSetupCommand(int key) {
        switch (key) {
            case -7:
            case Canvas.KEY_STAR:
                showTitleScreen();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                // music styles that set the DJ's flag
                boolean[] styleFlags = {false, true, true, false, true, false, false};
                // styleFlags has 7 entries to match count, which stays in 0..6.
                isSpecial[9] = styleFlags[count];
                styles[9] = count;
                if (!finished) {
                    MoS_MIDLet.gameScreen.setProgress(0);
                    clubMap = null;
                    System.gc();
                    clubMap = new byte[520];
                    try {
                        InputStream resourceAsStream;
                        if ((resourceAsStream = "".getClass().getResourceAsStream("/PreMadeClub")) == null) {
                            throw new Exception("Input Stream is null in LoadString()");
                        }
                        DataInputStream stream = new DataInputStream(resourceAsStream);
                        MoS_MIDLet.gameScreen.setProgress(2);
                        stream.read(clubMap, 0, clubMap.length);
                        clubInfo = new byte[12];
                        MoS_MIDLet.gameScreen.setProgress(4);
                        stream.read(clubInfo, 0, clubInfo.length);
                        stream.close();
                        resourceAsStream.close();
                        MoS_MIDLet.gameScreen.setProgress(5);
                    } catch (Exception ex) {
                        System.out.println(ex);
                        ex.printStackTrace();
                    }
                    tallPieceCounts[0] = 3;
                    singlePieceCounts[0] = 6;
                    widePieceCounts[0] = 6;
                    MoS_MIDLet.gameScreen.setProgress(6);
                    MoS_MIDLet.gameScreen.showingProgress = false;
                }
                saveGame();
                showClubScreen();
                break;
            }
            case -4:
            case Canvas.KEY_NUM6:
                switch (phase) {
                    case 0:
                        // building the club yourself refunds the build costs
                        finished = !finished;
                        if (!finished) {
                            budget -= 6 * singleCellCost + 3 * tallPieceCost + threeCellCost + sixCellCost;
                            break;
                        }
                        budget += 6 * singleCellCost + 3 * tallPieceCost + threeCellCost + sixCellCost;
                        break;
                    case 1:
                        count++;
                        count %= 7;
                        break;
                    case 2:
                        isFemale[9] = !isFemale[9];
                        try {
                            MoS_MIDLet.gameScreen.spriteImage = Image.createImage(isFemale[9] ? "/dj-female.png" : "/dj-male.png");
                            MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
                            MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    default:
                        break;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                switch (phase) {
                    case 0:
                        finished = !finished;
                        if (!finished) {
                            budget -= 6 * singleCellCost + 3 * tallPieceCost + threeCellCost + sixCellCost;
                            break;
                        }
                        budget += 6 * singleCellCost + 3 * tallPieceCost + threeCellCost + sixCellCost;
                        break;
                    case 1:
                        count--;
                        count += 7;
                        count %= 7;
                        break;
                    case 2:
                        isFemale[9] = !isFemale[9];
                        try {
                            MoS_MIDLet.gameScreen.spriteImage = Image.createImage(isFemale[9] ? "/dj-female.png" : "/dj-male.png");
                            MoS_MIDLet.gameScreen.spriteWidth = MoS_MIDLet.gameScreen.spriteImage.getWidth();
                            MoS_MIDLet.gameScreen.spriteHeight = MoS_MIDLet.gameScreen.spriteImage.getHeight();
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    default:
                        break;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                phase++;
                phase %= 3;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                phase += 2;
                phase %= 3;
                break;
            default:
                break;
        }
        // on the music row, play a sample of the chosen track
        if (phase == 1) {
            MoS_MIDLet.gameScreen.stopMusic();
            MoS_MIDLet.gameScreen.playMusic(MoS_MIDLet.gameScreen.getTrackFile(count));
        }
    }

}
