import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds the game state and runs the per-frame game logic of the MIDlet.
 */
public final class CardGame implements Runnable {
	
    // The reference to the MIDlet object
    public static MoS_MIDLet midlet;
    // The worker thread
    public volatile Thread thread = null;
    
    // These flags are used to help in the playback of the background music
    static boolean bMusicBusy = false;
    static int currentReq;
    /**
     * A value of 99 means no current track, and the requested one is taken up when music starts.
     */
    static int currentPlay;
    
    // The current state and the next state the game is to be in
    public static byte state;
    public static byte nextState;
    public static byte menuOption;
    static boolean bCheat = false;
    // Counts the beats, wrapping every four
    public static byte frame;
    public static String message;
    public static String[] speakerText;
    public static boolean[] shownOptions;
    public static boolean[] choiceMade;
    public static boolean beatsGoodEnough;
    public static boolean bRehearse;
    public static boolean bInFeverMode;
    public static boolean beatHandled;
    public static int roundsCompleted;
    // Milliseconds between two beats
    public static short beatInterval;
    /**
     * Lengths parallel b_Beats slot by slot.
     */
    public static int[] beatLengths;
    /**
     * Eight queued beats: slot 0 is due now and slot 7 is the newest. Types run from -1 to 5.
     */
    public static byte[] b_Beats;
    // Time at which the next beat is due
    public static long beatTime;
    public static int[] defaultGridMode2;
    public static boolean[] hasMemeFlag2;
    public static byte[] actionCounters;
    public static byte[] gridMode2;
    public static byte[] defaultGridFeedback;
    public static short[] lastRequestAcks;
    public static boolean[] modesCharsAdded;
    public static byte[] numSigns;
    public static short minNormalIncrement;
    public static short eSickness;
    public static short djTechniqueMultiplier;
    public static short minDragPeelInc;
    public static short minGetDownInc;
    public static short equipmentLevelSeconds;
    public static short minCrowdFatigTime;
    public static short crowdFatigueMultiplier;
    public static short crowdFatigueRate;
    public static byte leftMeter;
    public static byte rightMeter;
    public static byte graceLeft;
    public static byte graceRight;
    public static byte highScore;
    public static byte score;
    public static byte markPos;
    public static int dayFeedback;
    public static int regretInc;
    public static int rewardPerGig;
    public static byte[] choicePair;
    public static int meterLevel;
    public static int startingMoney;
    public static int minCareerEarnings;
    public static int minRehearseReward;
    public static int maxRegularRehearseReward;
    public static int rewardPerFeedback;
    public static int rewardPerContribution;
    public static int minRequestRegretInc;
    public static int minCostEncountered;
    public static int indefiniteIncrement;
    public static int defaultBlendMode;
    public static int defaultGridFeedback2;
    public static int defaultGridComplexity;
    public static int[] basegameData;
    public static int[] currentGameData;
    public static byte[] modes;
    public static byte[] indices;
    public static int fixedX;
    public static int fixedY;
    public static byte[] soundPlayed;
    public static byte calypso_k1;
    public static byte calypso_k2;
    public static byte calypso_k3;
    public static byte[] digiPotionExchanges;
    public static byte[] miniPotionExchanges;
    public static int[] knownSpeaker0Stats;
    public static int[] knownSpeaker1Stats;
    public static int[] knownSpeaker2Stats;
    public static int[] modeToUseAsDefault;
    public static int[] dateToUseAsDefault;
    public static int[] dayStats;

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
        // The values are read in a fixed order, one per line, so the file lines must follow the
        // assignment order below. A missing line feed or a non-numeric line throws, and the empty
        // catch leaves that field and every later one at its previous value, which is zero on the
        // first load.
        try {
                // Read the balance values file
                InputStream inputstream = "".getClass().getResourceAsStream("/balanceNums.txt");
                if(inputstream == null) {
                        throw new Exception("Input Stream is null in MoS_View()");
                }

                // Only one read is issued into a fixed 3096-byte buffer, so the values must fit in
                // that many bytes. Any bytes not filled stay zero and decode as U+0000 characters
                // after the text.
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
                // The first decoded character is always dropped before parsing starts.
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
                // Each integer line is scaled by ten, so a line "25" gives 250. Because one
                // character before each line feed is removed, lines need a two-character ending
                // such as CR LF; with LF alone the last digit is lost.
                CardGame.startingMoney = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                // This override must stay after the parse, or the parsed value would replace it.
                if(CardGame.bCheat) {
                        CardGame.startingMoney = 1000000;
                }
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minCareerEarnings = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minRehearseReward = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.maxRegularRehearseReward = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.rewardPerFeedback = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.rewardPerContribution = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minRequestRegretInc = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minCostEncountered = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.indefiniteIncrement = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.defaultBlendMode = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.defaultGridFeedback2 = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.defaultGridComplexity = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                MoS_MIDLet.gameScreen.setProgress(2);

                ultimateLimit = s.indexOf("\n", textIndex);
                // The short values are stored as written, without the scaling by ten, and must fit
                // in -32768 to 32767.
                CardGame.minNormalIncrement = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.eSickness = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.djTechniqueMultiplier = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minDragPeelInc = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minGetDownInc = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.equipmentLevelSeconds = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.minCrowdFatigTime = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.crowdFatigueMultiplier = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.crowdFatigueRate = Short.parseShort(s.substring(textIndex, ultimateLimit-1));
                textIndex = ultimateLimit+1;
                
                MoS_MIDLet.gameScreen.setProgress(3);

                // The base values and their current copies
                CardGame.basegameData = new int[4];
                CardGame.currentGameData = new int[4];

                ultimateLimit = s.indexOf("\n", textIndex);
                // Base and current copies start equal, and the base copy keeps the loaded value.
                CardGame.currentGameData[0] = CardGame.basegameData[0] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.currentGameData[1] = CardGame.basegameData[1] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.currentGameData[2] = CardGame.basegameData[2] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.currentGameData[3] = CardGame.basegameData[3] = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.dayFeedback = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                CardGame.regretInc = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                textIndex = ultimateLimit+1;
                
                ultimateLimit = s.indexOf("\n", textIndex);
                // This is the last value read, so textIndex is not advanced.
                CardGame.rewardPerGig = Integer.parseInt(s.substring(textIndex, ultimateLimit-1)) * 10;
                
                MoS_MIDLet.gameScreen.setProgress(4);

        } catch(Exception e) {
        }

        System.gc(); Runtime.getRuntime().gc();

        CardGame.frame = 0;
        // Music defaults to on. On the first run this default is what gets written to the new
        // store below, so it must be set before that write.
        MoS_MIDLet.gameScreen.musicEnabled = true;

        CardGame.b_Beats = new byte[8];
        CardGame.beatLengths = new int[8];
        CardGame.bInFeverMode = true;
        CardGame.defaultGridMode2 = new int[11];
        CardGame.hasMemeFlag2 = new boolean[10];
        CardGame.actionCounters = new byte[11];
        CardGame.gridMode2 = new byte[11];
        CardGame.lastRequestAcks = new short[10];
        CardGame.defaultGridFeedback = new byte[11];
        CardGame.modes = new byte[3];
        CardGame.modesCharsAdded = new boolean[11];
        CardGame.numSigns = new byte[11];
        // Index 9 of actionCounters serves as the level counter in tick.
        CardGame.actionCounters[9] = 0;

        // If there are no record stores then create the music preference
        if(RecordStore.listRecordStores() == null) {
                try {
                    ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
                    DataOutputStream recordDataStream = new DataOutputStream(recordStream);
                    // Write the data into an array
                    recordDataStream.writeBoolean(MoS_MIDLet.gameScreen.musicEnabled);
                    byte[] buffering = recordStream.toByteArray();
                    RecordStore rstore = RecordStore.openRecordStore("MoS_music", true);
                    // The first record added to a new store gets ID 1, which is the ID read back
                    // on later runs.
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
            try {
                RecordStore recordStore = RecordStore.openRecordStore("MoS_saveGame", false);
                byte[] b = recordStore.getRecord(1);
                // Garbage collect
                System.gc();
                ByteArrayInputStream dataStream = new ByteArrayInputStream(b);
                DataInputStream streamReader = new DataInputStream(dataStream);
                beatsGoodEnough = streamReader.readBoolean();
                
                streamReader.close();
                dataStream.close();
                recordStore.closeRecordStore();
                System.gc();
            } catch(Exception e) {
                e.printStackTrace();
                CardGame.beatsGoodEnough = false;
            }
        } else {
            CardGame.beatsGoodEnough = false;
        }

        MoS_MIDLet.gameScreen.setProgress(5);
        CardGame.meterLevel = 0;
        CardGame.indices = new byte[7];
        CardGame.soundPlayed = new byte[21];
        // Fill the entire grid with the ending markings
        for(int i = 0; i < 21; i++) {
                CardGame.soundPlayed[i] = (byte)11;
        }
        // The three row cursors start at the beginning of their rows
        CardGame.calypso_k1 = (byte)0;
        CardGame.calypso_k2 = (byte)7;
        CardGame.calypso_k3 = (byte)14;
        CardGame.choicePair = new byte[2];
        CardGame.fixedX = 32768; 
        CardGame.fixedY = 23040;
        CardGame.knownSpeaker1Stats = new int[2];
        CardGame.knownSpeaker0Stats = new int[4];
        CardGame.knownSpeaker2Stats = new int[4];
        CardGame.modeToUseAsDefault = new int[2];
        CardGame.dateToUseAsDefault = new int[2]; 
        CardGame.dayStats = new int[7];
        // All conditions false initially
        CardGame.shownOptions = new boolean[11];
        for(int i = 0; i < CardGame.shownOptions.length; i++)
                CardGame.shownOptions[i] = false;

        MoS_MIDLet.gameScreen.setProgress(6);
        MoS_MIDLet.gameScreen.showingProgress = false;
	}
    
    /**
     * Runs the game logic of one frame according to the current state.
     */
    public final void tick() {
        
        long timeNow;
        // Call logic update of the entire system
        MoS_MIDLet.logic.update();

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
                    // startMillis was set when the first logo appeared and is not reset in state
                    // 11, so 8000 ms here covers both logos: about 2 s for the first and 6 s for
                    // the second.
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
                    // The timer is set after loadData, so loading time does not count toward the
                    // logo delay.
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
                if(!CardGame.bRehearse && (timeNow - MoS_MIDLet.gameScreen.startMillis)/1000 > MoS_MIDLet.gameScreen.frame)
                    advanceTurn();
                // The time limit above compares whole elapsed seconds, so 2999 ms counts as 2, and
                // it is skipped while rehearsing. Meters are capped at 9 before the balance test.
                if(CardGame.leftMeter > 9) CardGame.leftMeter = 9;
                if(CardGame.rightMeter > 9) CardGame.rightMeter = 9;
                // Calculate how far apart the two meters are
                byte meterDiff = (byte)Math.abs(CardGame.leftMeter - CardGame.rightMeter);

                // Balanced means the meters differ by at most 3 and both are above zero. For
                // example, 9 and 5 are out of balance, and so are 0 and 1.
                boolean outOfBalance = !(meterDiff <= 3 && CardGame.leftMeter > 0 && CardGame.rightMeter > 0);
                
                // This block runs only during the first 60 s after startMillis and while balanced.
                // Otherwise control falls through to the level drop and the column advance below.
                if(MoS_MIDLet.gameScreen.startMillis + 60000 >= timeNow && !outOfBalance) {
                    // Given the balance test, this branch means a difference of exactly 3.
                    if(meterDiff > 2) {
                        CardGame.message = MoS_MIDLet.gameScreen.texts[30];
                        
                        if(!CardGame.bRehearse && CardGame.beatTime <= timeNow && isBlocked((byte)9)) {
                            // Both counts at markPos lose count * beatInterval / 30000, at least
                            // 1, and are clamped at zero. With a count of 100 and a 600 ms
                            // interval the loss is 2. The product is computed as int, so it does
                            // not overflow a byte before the division.
                            byte rankReached = (byte)(CardGame.digiPotionExchanges[CardGame.markPos] * CardGame.beatInterval / 30000);
                            // Reduce by at least one
                            if(rankReached <= 0) 
                                rankReached = (byte)1;
                            byte reduced = (byte)(CardGame.digiPotionExchanges[CardGame.markPos] - rankReached);
                            // Do not allow drops below zero
                            CardGame.digiPotionExchanges[CardGame.markPos] = reduced >= 0 ? reduced : (byte)0;

                            rankReached = (byte)(CardGame.miniPotionExchanges[CardGame.markPos] * CardGame.beatInterval / 30000);
                            // Reduce by at least one
                            if(rankReached <= 0) 
                                rankReached = (byte)1;
                            reduced = (byte)(CardGame.miniPotionExchanges[CardGame.markPos] - rankReached);
                            // Do not allow drops below zero
                            CardGame.miniPotionExchanges[CardGame.markPos] = reduced >= 0 ? reduced : (byte)0;
                        }
                    } else if(CardGame.leftMeter == 9 && CardGame.rightMeter == 9) {
                        // Both meters are full, so raise the level
                        CardGame.actionCounters[9]++;
                        // beatsGoodEnough is set from level 9 onward and is not cleared here.
                        if(CardGame.actionCounters[9] > 8)
                                CardGame.beatsGoodEnough = true;
                        // Resetting both meters to 3 leaves them balanced with a difference of
                        // zero.
                        CardGame.rightMeter = 3;
                        CardGame.leftMeter = 3;
                        // The beats come faster on higher levels
                        CardGame.beatInterval = (short)(705 - CardGame.actionCounters[9]*26);
                        
                        loadDjMode(false);
                    }
                    
                    // Check here whether the next beat is due
                    if(CardGame.beatTime <= timeNow) {
                        // Slot 0 holds the beat now due, and an unhandled beat of type 4 or 5
                        // counts as missed.
                        if(!CardGame.beatHandled && (CardGame.b_Beats[0] == 4 || CardGame.b_Beats[0] == 5)) {
                            // A missed beat lowers the meter level
                            if(CardGame.bInFeverMode) {
                                if(CardGame.graceLeft == 0 && !CardGame.bRehearse) {
                                    // The subtraction happens before the comparison, so the level
                                    // is reduced and then floored at zero: 150 minus 200 becomes
                                    // 0. A set grace flag, or rehearsal, absorbs the miss instead,
                                    // and the flag is cleared.
                                    CardGame.meterLevel = 0 > (CardGame.meterLevel -= CardGame.regretInc) ? 0 : CardGame.meterLevel;
                                } else {
                                    CardGame.graceLeft = 0;
                                }
                            } else if(CardGame.graceRight == 0 && !CardGame.bRehearse) {
                                CardGame.meterLevel = 0 > (CardGame.meterLevel -= CardGame.regretInc) ? 0 : CardGame.meterLevel;
                            } else {
                                CardGame.graceRight = 0;
                            }
                        }
                        
                        // frame is in 0 to 3 before this increment and is reduced modulo 4 only
                        // after the new beat is generated, so it reads 1 to 4 in between.
                        CardGame.frame++;

                        // Play the background music here
                        if(MoS_MIDLet.gameScreen.musicEnabled) {
                            if(CardGame.frame == 0) {
                                // Skip if we are already playing music
                                if(!CardGame.bMusicBusy) {
                                    // Once bMusicBusy is set, no new track is started here until
                                    // it is cleared.
                                    if(CardGame.currentPlay == 99)
                                        CardGame.currentPlay = CardGame.currentReq;
                                    MoS_MIDLet.gameScreen.stopMusic();
                                    MoS_MIDLet.gameScreen.playMusic(MoS_MIDLet.gameScreen.getTrackFile(CardGame.currentPlay));
                                    CardGame.bMusicBusy = true;
                                }
                            } else {
                                // Skip if we are already playing music
                                if(!CardGame.bMusicBusy) {
                                    if(CardGame.currentPlay == 99)
                                        CardGame.currentPlay = CardGame.currentReq;
                                    MoS_MIDLet.gameScreen.stopMusic();
                                    MoS_MIDLet.gameScreen.playMusic(MoS_MIDLet.gameScreen.getTrackFile(CardGame.currentPlay));
                                    CardGame.bMusicBusy = true;
                                }
                            }
                        }
                        // Clear the message
                        if(CardGame.b_Beats[0] != (byte)0)
                            CardGame.message = "";
                        // Shift the beats back by one position
                        int i_index;
                        // After this loop i_index is 7, so the new beat below is written into the
                        // last slot.
                        for(i_index = 0; i_index < 7; i_index++) {
                            CardGame.b_Beats[i_index] = CardGame.b_Beats[i_index+1];
                            CardGame.beatLengths[i_index] = CardGame.beatLengths[i_index+1];
                        }

                        // Generate a new last beat, avoiding three equal beats in a row
                        do {
                            int byte3 = Math.abs(MoS_MIDLet.gameScreen.random.nextInt());

                            // Both values come from the same number, so they share its parity.
                            // Within 70 to 74, type 1 comes from 70, 72 and 74 and type 2 from 71
                            // and 73. The shares are 25% for 75 to 99, 5% for 70 to 74, 2% for 68
                            // and 69, and 68% below.
                            byte nextUpType = (byte)(byte3 % 100);
                            byte nextUpPos = (byte)(byte3 % 2);

                            if(nextUpType >= (byte)75) {
                                CardGame.beatLengths[i_index] = 144;
                                // nextInt() % 100 keeps the sign of nextInt, so the right side
                                // runs from -98 to 100. At level 0 the left side is 100 and type 0
                                // is always chosen, and each level lowers it by 5.
                                if(100 - (5 * CardGame.actionCounters[9]) >= MoS_MIDLet.gameScreen.random.nextInt() % 100 + 1) {
                                    CardGame.b_Beats[i_index] = 0;
                                } else {
                                    CardGame.b_Beats[i_index] = -1;
                                }
                            } else if(nextUpType >= (byte)70) {
                                CardGame.beatLengths[i_index] = (nextUpPos + 14) * 12;
                                CardGame.b_Beats[i_index] = (byte)(1 + nextUpPos);
                            } else if(nextUpType >= (byte)68) {
                                CardGame.beatLengths[i_index] = 156;
                                CardGame.b_Beats[i_index] = 3;
                            } else {
                                CardGame.beatLengths[i_index] = (nextUpPos + 6) * 12;
                                CardGame.b_Beats[i_index] = (byte)(4 + nextUpPos);
                            }
                        } while(CardGame.b_Beats[7] == CardGame.b_Beats[6] && CardGame.b_Beats[6] == CardGame.b_Beats[5]);
                        CardGame.frame %= 4;
                        // Schedule the next beat
                        CardGame.beatTime = timeNow + CardGame.beatInterval;
                        CardGame.beatHandled = false;
                        // Returning here skips the level drop and the column advance for this
                        // tick.
                        return;
                    }
                    // With no beat due, the tick ends here and the turn continues.
                    break;
                }

                // The meters went out of balance, so lower the level
                if(outOfBalance) {
                    // The level drops by one and is floored at zero, and the meters restart
                    // balanced at 3.
                    CardGame.actionCounters[9]--;
                    CardGame.actionCounters[9] = CardGame.actionCounters[9] >= 0 ? CardGame.actionCounters[9] : (byte)0;
                    CardGame.rightMeter = 3;
                    CardGame.leftMeter = 3;
                    // The message is shown only for a large difference, not when a meter fell to
                    // zero with a small difference.
                    if(meterDiff > 3) CardGame.message = MoS_MIDLet.gameScreen.texts[30];
                }

                // Update the high score
                boolean newHighScore = CardGame.score > CardGame.highScore;
                CardGame.highScore = newHighScore ? CardGame.score : CardGame.highScore;

                // In rehearsal the turn ends here and the column cursors never move.
                if(CardGame.bRehearse) {
                    // If it is a new high-score then display it
                    if(newHighScore) {
                        addMessage((new StringBuffer(String.valueOf(MoS_MIDLet.gameScreen.texts[76]))).append(MoS_MIDLet.gameScreen.texts[76]).append(MoS_MIDLet.gameScreen.texts[69]).append(MoS_MIDLet.gameScreen.texts[76]).append(CardGame.highScore).toString(), (byte)2, (byte)2);    
                        return;
                    }
                    endRehearsal();
                    return;
                }

                // Move the row cursors to the next usable position
                do {
                    CardGame.calypso_k1++;
                    CardGame.calypso_k2++;
                    CardGame.calypso_k3++;
                }
                // The three cursors step together, skipping columns where row 1 holds 10 and rows
                // 2 and 3 hold 10 or 11. The k1 != 7 test comes first so that k3 = 21 is never
                // used as an index.
                while(CardGame.calypso_k1 != 7 && CardGame.soundPlayed[CardGame.calypso_k1] == 10 &&
                        (CardGame.soundPlayed[CardGame.calypso_k2]  == 10 || CardGame.soundPlayed[CardGame.calypso_k2] == 11) && 
                        (CardGame.soundPlayed[CardGame.calypso_k3]  == 10 || CardGame.soundPlayed[CardGame.calypso_k3] == 11));

                // k1 reaching 7 means all seven columns are done.
                if(CardGame.calypso_k1 != 7) {
                    // If it is a new high-score then display it
                    if(newHighScore) {
                        addMessage((new StringBuffer(String.valueOf(MoS_MIDLet.gameScreen.texts[76]))).append(MoS_MIDLet.gameScreen.texts[76]).append(MoS_MIDLet.gameScreen.texts[69]).append(MoS_MIDLet.gameScreen.texts[76]).append(CardGame.highScore).toString(), (byte)22, (byte)22);
                        return;
                    }
                    playTurn();
                    return;
                }

                CardGame.roundsCompleted++;
                // Cursors return to the row starts before endRound runs.
                CardGame.calypso_k1 = (byte)0;
                CardGame.calypso_k2 = (byte)7;
                CardGame.calypso_k3 = (byte)14;

                // Call the round end to reset the game
                endRound();

                // If it is a new high-score then display it
                if(newHighScore) {
                    addMessage((new StringBuffer(String.valueOf(MoS_MIDLet.gameScreen.texts[76]))).append(MoS_MIDLet.gameScreen.texts[76]).append(MoS_MIDLet.gameScreen.texts[69]).append(MoS_MIDLet.gameScreen.texts[76]).append(CardGame.highScore).toString(), (byte)3, (byte)3);
                    return;
                }
                loadClubScreen();
                return;
            //********************************************************************************************
            case 22:
                // Takes care of the time-limit
                if((timeNow - MoS_MIDLet.gameScreen.startMillis)/1000 > MoS_MIDLet.gameScreen.frame)
                    advanceTurn();
                // Unlike state 14, the time limit above also applies in rehearsal. Every 30 s the
                // cursors move to the next usable column and the timer restarts.
                if(MoS_MIDLet.gameScreen.startMillis + 30000 < timeNow) {
                    // Move the row cursors to the next usable position
                    do {
                        CardGame.calypso_k1++;
                        CardGame.calypso_k2++;
                        CardGame.calypso_k3++;
                    }
                    while(CardGame.calypso_k1 != 7 && CardGame.soundPlayed[CardGame.calypso_k1] == 10 &&
                            (CardGame.soundPlayed[CardGame.calypso_k2]  == 10 || CardGame.soundPlayed[CardGame.calypso_k2] == 11) && 
                            (CardGame.soundPlayed[CardGame.calypso_k3]  == 10 || CardGame.soundPlayed[CardGame.calypso_k3] == 11));

                    if(CardGame.calypso_k1 != 7) {
                        // Texts 32 to 38 are used for columns 0 to 6.
                        addMessage((new StringBuffer(String.valueOf(MoS_MIDLet.gameScreen.texts[76]))).append(MoS_MIDLet.gameScreen.texts[76]).append(MoS_MIDLet.gameScreen.texts[CardGame.calypso_k1 + 32]).toString(), (byte)22, (byte)22);
                    } else {
                        CardGame.roundsCompleted++;
                        CardGame.calypso_k1 = (byte)0;
                        CardGame.calypso_k2 = (byte)7;
                        CardGame.calypso_k3 = (byte)14;
                        endRound();
                        loadClubScreen();
                    }
                    MoS_MIDLet.gameScreen.startMillis = System.currentTimeMillis();
                }
                // The cursor toggles on every tick in this state, whether or not a column
                // advanced.
                MoS_MIDLet.gameScreen.showCursor = !MoS_MIDLet.gameScreen.showCursor;
                break;
        } // switch block closes	
        }
}
