import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class CardGame implements Runnable {

    public static MoS_MIDLet midlet;
    public volatile Thread thread = null;
    static int codeStep = 0;

    static boolean cheatMode = false;

    public static byte state, nextState, mode, phase, count;

    public static String message;
    public static String[] labels;
    public static boolean[] flags;

    public static boolean[] messageFlags;
    public static boolean bonusUnlocked;

    public static boolean inMenu;
    public static int level;

    public static int[] costs;
    public static boolean[] isSpecial;
    public static byte[] counters;
    public static byte[] kinds;
    public static byte[] useCounts;
    public static byte[] roundMarks;
    public static short[] offsets;
    public static boolean[] dirty;
    public static byte[] counts;
    public static byte reserveFirst;
    public static byte reserveSecond;
    public static byte bestScore;
    public static byte bonus;
    public static byte beatIndex;

    public static byte[] board2;
    public static byte multiplier;
    public static byte[] bets;
    public static int budget;
    public static int maxMoney;

    public static int bet;
    public static int unitCost;
    public static int[] stats;

    public static int[] defaultStats;
    public static byte[] limits;

    public static short[] ratingsA;
    public static short[] holds;
    public static byte[] selections;

    public int[] history;
    public static byte[] slotStates;
    public static byte[] clubInfo;

    public static int limitA;
    public static int limitB;
    public static int balanceCap;
    public static byte[] board;

    // start indices of the three rows of seven on the board
    public static byte firstRow;
    public static byte secondRow;
    public static byte thirdRow;
    public static byte[] extraFirst;
    public static byte[] extraSecond;
    public static byte[] extraThird;
    public static byte[] marks1;
    public static byte[] marks2;
    public static short[] pool1;
    public static short[] pool2;
    public static short[] carry1;
    public static short[] carry2;
    public static short[] earnedA;
    public static short[] earnedB;
    public static byte[] blockList;
    public static byte[] blockedCards;

    public static int eventAStart;
    public static int eventBStart;
    public static int bonusA;
    public static int bonusB;
    public static long eventAPot = 0;
    public static long eventBPot = 0;
    public static boolean[] periodFlags;

    public static int[] history1;
    public static int[] history2;
    public static int[] history3;

    public static int[] roundCosts;
    public static int[] roundGains;
    public static int[] slotCounters;

    /**
     * Queues a message and switches to state 23. A null string changes only the return states. A
     * return state of -1 means the current state, except when already in state 23, where the
     * earlier return state is kept so stacked messages do not return into 23.
     */
    public final void addMessage(java.lang.String string, byte nextState, byte mode) {

        if (!MoS_MIDLet.screen.paused) {
            MoS_MIDLet.screen.togglePause();
        }

        String[] oldLabels = labels;
        boolean[] oldFlags = messageFlags;

        if (string != null) {

            // Both arrays grow by one with the old entries copied in, keeping labels and
            // messageFlags the same length.
            labels = new String[labels != null ? labels.length + 1 : 1];
            messageFlags = new boolean[messageFlags != null ? messageFlags.length + 1 : 1];
            if (oldLabels != null) {
                for (int i = 0; i < oldLabels.length; i++) {
                    labels[i] = oldLabels[i];
                }
            }
            if (oldFlags != null) {
                for (int i = 0; i < oldFlags.length; i++) {
                    messageFlags[i] = oldFlags[i];
                }
            }
            labels[labels.length - 1] = string;
            // The flag is true when the two return states differ.
            messageFlags[messageFlags.length - 1] = nextState != mode;
        }

        if (nextState != -1) {
            this.nextState = nextState;
            MoS_MIDLet.screen.inGame = true;
        } else {
            if (state != 23) {
                this.nextState = state;
            }
            MoS_MIDLet.screen.inGame = false;
        }

        if (mode != -1) {
            this.mode = mode;
            MoS_MIDLet.screen.hasSave = true;
        } else {
            if (state != 23) {
                this.mode = state;
            }
            MoS_MIDLet.screen.hasSave = false;
        }

        state = 23;

    }

    public final void newGame() {
        MoS_MIDLet.screen.setProgress(0);
        inMenu = false;
        bonusUnlocked = false;
        counters[9] = 0;
        reserveFirst = 3;
        reserveSecond = 3;
        bestScore = 0;
        bonus = 0;

        level = 0;

        budget = maxMoney;

        MoS_MIDLet.screen.setProgress(1);

        byte[] counters2 = new byte[]{1, 2, 1, 4, 4, 5, 6, 7, 6, 0};
        boolean[] isSpecial2 = new boolean[]{false, true, true, false, true, false, false, true, false, false};
        // Only entry 9 of kinds, dirty and isSpecial is saved. The other entries always come from
        // these fixed tables, so changing the tables also changes loaded games.
        kinds = new byte[]{0, 1, 2, 3, 4, 5, 6, 1, 0, 0};
        boolean[] dirty2 = new boolean[]{true, false, true, false, true, false, true, false, true, false};

        for (int i = 0; i < 10; i++) {
            counters[i] = counters2[i];
            isSpecial[i] = isSpecial2[i];
            if (isSpecial[i]) {
                // Special cards cost 150 per counter point and others cost 200, so a counter of 4
                // costs 600 or 800. Because the counter is a byte, the product stays within short
                // range.
                costs[i] = (short) (counters[i] * 150);
            } else {
                costs[i] = (short) (counters[i] * 200);
            }
            useCounts[i] = 0;
            offsets[i] = 0;
            dirty[i] = dirty2[i];
            counts[i] = 0;
        }

        counters[10] = 0;
        costs[10] = 0;
        useCounts[10] = 0;

        multiplier = 1;
        for (int i = 0; i < 21; i++) {
            board[i] = 11;
        }
        firstRow = 0;
        secondRow = 7;
        thirdRow = 14;
        limits[0] = 50;
        limits[1] = 15;
        limits[2] = 10;
        limitA = 32768;
        // 360 * 64 = 23040.
        limitB = 360 * 64;
        ratingsA = new short[7];
        holds = new short[21];
        selections = new byte[3];

        earnedA = new short[7];
        earnedB = new short[7];
        marks1 = new byte[21];
        marks2 = new byte[21];
        pool1 = new short[21];
        pool2 = new short[21];
        carry1 = new short[21];
        carry2 = new short[21];

        MoS_MIDLet.screen.setProgress(2);

        extraFirst = new byte[3];
        extraSecond = new byte[3];
        extraThird = new byte[3];

        board2 = new byte[520];
        try {
            InputStream resource = "".getClass().getResourceAsStream("/dftClub");
            if (resource == null) {
                throw new Exception("Input Stream is null in LoadString()");
            }
            DataInputStream in = new DataInputStream(resource);
            // read may return fewer bytes than asked, and a short resource leaves the tail of
            // board2 or clubInfo as zeros. A missing resource is only printed and leaves clubInfo
            // as it was.
            in.read(board2, 0, board2.length);
            clubInfo = new byte[12];

            in.read(clubInfo, 0, clubInfo.length);
            in.close();
            resource.close();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        MoS_MIDLet.screen.setProgress(3);
        MoS_MIDLet.screen.scrollColumn = 0;
        MoS_MIDLet.screen.scrollRow = 0;
        balanceCap = 200000;
        periodFlags = new boolean[3];
        eventAStart = -1;
        eventBStart = -1;
        bonusA = -1;
        bonusB = -1;
        eventAPot = 0;
        eventBPot = 0;
        MoS_MIDLet.screen.setProgress(4);

        for (int i = 0; i < bets.length; i++) {
            bets[i] = 0;
        }
        blockedCards = null;

        for (int i = 0; i < history1.length; i++) {
            history1[i] = 0;
        }
        for (int i = 0; i < history2.length; i++) {
            history2[i] = 0;
        }
        for (int i = 0; i < history3.length; i++) {
            history3[i] = 0;
        }
        for (int i = 0; i < roundCosts.length; i++) {
            roundCosts[i] = 0;
        }
        for (int i = 0; i < roundGains.length; i++) {
            roundGains[i] = 0;
        }
        MoS_MIDLet.screen.setProgress(6);

        for (int i = 0; i < 10; i++) {
            flags[i] = false;
        }

        // endRound charges the first round against maxMoney. If the budget stays positive, it
        // saves and opens the club screen before the rest of this method runs.
        endRound();

        MoS_MIDLet.screen.setProgress(6);
        MoS_MIDLet.screen.showingProgress = false;

        for (int i = 0; i < 4; i++) {
            stats[i] = defaultStats[i];
        }
    }

    public final void loadMenu() {
        inMenu = true;
        counters[9] = 0;
        reserveFirst = 3;
        reserveSecond = 3;
        bestScore = 0;
        try {
            MoS_MIDLet.screen.iconImage = javax.microedition.lcdui.Image.createImage("/menu_icons2.png");
            MoS_MIDLet.screen.iconImage.getWidth();
            MoS_MIDLet.screen.iconHeight = MoS_MIDLet.screen.iconImage.getHeight();
        } catch (Exception e) {
        }
        loadDjMode(true);
    }

    /**
     * Reads the layout written by saveGame in the same order. A missing store or a short record
     * throws mid-read. Fields already read keep their new values, the rest keep their old ones,
     * and the club screen opens either way.
     */
    public final void loadGame() {

        MoS_MIDLet.screen.setProgress(0);

        try {
            RecordStore store;
            byte[] record = (store = RecordStore.openRecordStore("MoS_saveGame", false)).getRecord(1);
            System.gc();
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytesIn);
            this.bonusUnlocked = in.readBoolean();
            this.board2 = new byte[520];
            in.read(board2, 0, board2.length);
            this.level = in.readInt();
            MoS_MIDLet.screen.setProgress(1);
            inMenu = false;

            boolean[] isSpecial2 = new boolean[]{false, true, true, false, true, false, false, true, false, false};
            kinds = new byte[]{0, 1, 2, 3, 4, 5, 6, 1, 0, 0};
            boolean[] dirty2 = new boolean[]{true, false, true, false, true, false, true, false, true, false};

            // Overrides only the saved entry 9 of the fixed tables.
            dirty2[9] = in.readBoolean();
            isSpecial2[9] = in.readBoolean();

            MoS_MIDLet.screen.setProgress(2);

            for (int i = 0; i < 10; i++) {
                counters[i] = in.readByte();
                offsets[i] = in.readShort();
                counts[i] = in.readByte();
                isSpecial[i] = isSpecial2[i];
                if (isSpecial[i]) {
                    costs[i] = (short) (counters[i] * 150);
                } else {
                    costs[i] = (short) (counters[i] * 200);
                }
                dirty[i] = dirty2[i];
                useCounts[i] = 0;
            }

            kinds[9] = in.readByte();
            reserveFirst = in.readByte();
            reserveSecond = in.readByte();
            bestScore = in.readByte();
            bonus = 0;

            counters[10] = 0;
            costs[10] = 0;
            useCounts[10] = 0;

            budget = in.readInt();
            multiplier = in.readByte();
            limitA = in.readInt();
            limitB = in.readInt();
            for (int i = 0; i < 21; i++) {
                board[i] = 11;
            }
            beatIndex = -1;
            firstRow = 0;
            secondRow = 7;
            thirdRow = 14;
            for (int i = 0; i < limits.length; i++) {
                limits[i] = in.readByte();
            }
            MoS_MIDLet.screen.setProgress(3);
            ratingsA = new short[7];
            holds = new short[21];
            selections = new byte[3];
            earnedA = new short[7];
            earnedB = new short[7];
            marks1 = new byte[21];
            marks2 = new byte[21];
            pool1 = new short[21];
            pool2 = new short[21];
            carry1 = new short[21];
            carry2 = new short[21];
            periodFlags = new boolean[3];
            extraFirst = new byte[3];
            extraSecond = new byte[3];
            extraThird = new byte[3];

            for (int i = 0; i < 21; i++) {
                board[i] = 11;
                marks1[i] = 0;
                marks2[i] = 0;
                pool1[i] = 0;
                pool2[i] = 0;
                carry1[i] = 0;
                carry2[i] = 0;
            }

            for (int i = 0; i < 7; i++) {
                earnedA[i] = 0;
                earnedB[i] = 0;
                holds[i] = 0;
                ratingsA[i] = 0;
                slotStates[i] = 4;
                slotCounters[i] = 0;
            }

            for (int i = 0; i < 3; i++) {
                periodFlags[i] = in.readBoolean();
                extraFirst[i] = in.readByte();
                extraSecond[i] = in.readByte();
                extraThird[i] = in.readByte();
            }
            MoS_MIDLet.screen.setProgress(4);
            MoS_MIDLet.screen.scrollColumn = 0;
            MoS_MIDLet.screen.scrollRow = 0;
            balanceCap = in.readInt();
            eventAStart = in.readInt();
            eventBStart = in.readInt();
            bonusA = in.readInt();
            bonusB = in.readInt();
            eventAPot = in.readLong();
            eventBPot = in.readLong();
            for (int i = 0; i < bets.length; i++) {
                bets[i] = in.readByte();
            }
            // history is stored as a length followed by one byte per entry, so each value comes
            // back sign-extended into -128..127.
            history = new int[in.readInt()];
            for (int i = 0; i < history.length; i++) {
                history[i] = in.readByte();
            }
            clubInfo = new byte[12];
            for (int i = 0; i < clubInfo.length; i++) {
                clubInfo[i] = in.readByte();
            }
            // A leading flag tells whether the three blocked cards follow.
            if (in.readBoolean()) {
                blockedCards = new byte[3];
                for (int i = 0; i < blockedCards.length; i++) {
                    blockedCards[i] = in.readByte();
                }
            }
            MoS_MIDLet.screen.setProgress(5);

            for (int i = 0; i < history1.length; i++) {
                history1[i] = in.readInt();
            }
            for (int i = 0; i < history2.length; i++) {
                history2[i] = in.readInt();
            }
            for (int i = 0; i < history3.length; i++) {
                history3[i] = in.readInt();
            }
            for (int i = 0; i < roundCosts.length; i++) {
                roundCosts[i] = in.readInt();
            }
            for (int i = 0; i < roundGains.length; i++) {
                roundGains[i] = in.readInt();
            }
            for (int i = 0; i < flags.length; i++) {
                flags[i] = in.readBoolean();
            }
            for (int i = 0; i < 4; i++) {
                stats[i] = in.readInt();
            }
            MoS_MIDLet.screen.setProgress(6);
            store.closeRecordStore();
            bytesIn.close();
            in.close();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        System.gc();
        MoS_MIDLet.screen.showingProgress = false;
        this.loadClubScreen();
    }

    /**
     * The record layout must match loadGame field for field and in the same order. Adding,
     * removing or reordering a value here without the same change there shifts every later field
     * on load.
     */
    public final void saveGame() {

        MoS_MIDLet.screen.setProgress(0);

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            out.writeBoolean(this.bonusUnlocked);
            out.write(this.board2, 0, this.board2.length);
            out.writeInt(this.level);

            out.writeBoolean(dirty[9]);
            out.writeBoolean(isSpecial[9]);

            for (int i = 0; i < 10; i++) {
                out.writeByte(counters[i]);
                out.writeShort(offsets[i]);
                out.writeByte(counts[i]);
            }

            MoS_MIDLet.screen.setProgress(1);

            out.writeByte(kinds[9]);
            out.writeByte(reserveFirst);
            out.writeByte(reserveSecond);
            out.writeByte(bestScore);
            out.writeInt(budget);
            out.writeByte(multiplier);
            out.writeInt(limitA);
            out.writeInt(limitB);
            for (int i = 0; i < limits.length; i++) {
                out.writeByte(limits[i]);
            }

            for (int i = 0; i < 3; i++) {
                out.writeBoolean(periodFlags[i]);
                out.writeByte(extraFirst[i]);
                out.writeByte(extraSecond[i]);
                out.writeByte(extraThird[i]);
            }

            out.writeInt(balanceCap);

            MoS_MIDLet.screen.setProgress(2);

            out.writeInt(eventAStart);
            out.writeInt(eventBStart);
            out.writeInt(bonusA);
            out.writeInt(bonusB);
            out.writeLong(eventAPot);
            out.writeLong(eventBPot);

            for (int i = 0; i < bets.length; i++) {
                out.writeByte(bets[i]);
            }

            out.writeInt(history.length);
            for (int i = 0; i < history.length; i++) {
                out.writeByte(history[i]);
            }
            for (int i = 0; i < clubInfo.length; i++) {
                out.writeByte(clubInfo[i]);
            }

            out.writeBoolean(blockedCards != null);
            if (blockedCards != null) {
                for (int i = 0; i < blockedCards.length; i++) {
                    out.writeByte(blockedCards[i]);
                }
            }

            for (int i = 0; i < history1.length; i++) {
                out.writeInt(history1[i]);
            }
            for (int i = 0; i < history2.length; i++) {
                out.writeInt(history2[i]);
            }

            MoS_MIDLet.screen.setProgress(3);

            for (int i = 0; i < history3.length; i++) {
                out.writeInt(history3[i]);
            }
            for (int i = 0; i < roundCosts.length; i++) {
                out.writeInt(roundCosts[i]);
            }
            for (int i = 0; i < roundGains.length; i++) {
                out.writeInt(roundGains[i]);
            }
            for (int i = 0; i < flags.length; i++) {
                out.writeBoolean(flags[i]);
            }
            for (int i = 0; i < 4; i++) {
                out.writeInt(stats[i]);
            }

            byte[] data = buffer.toByteArray();

            MoS_MIDLet.screen.setProgress(4);

            // When no record store exists, the store is created and its first record gets ID 1,
            // the ID loadGame reads.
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

            MoS_MIDLet.screen.setProgress(6);

            buffer.close();
            out.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        System.gc();
        MoS_MIDLet.screen.showingProgress = false;
        this.loadClubScreen();
    }

    public final void endRound() {

        for (int i = 0; i < 10; i++) {
            if (isSpecial[i]) {
                costs[i] = (short) (counters[i] * 150);
            } else {
                costs[i] = (short) (counters[i] * 200);
            }
            useCounts[i] = 0;
            roundMarks[i] = 0;
            // Costs above use the counter from before this clamp. A counter above 10 still prices
            // the current round at its old value, and the clamp takes effect from the next round.
            counters[i] = (byte) Math.min(counters[i], 10);
        }
        counters[10] = 0;

        // Period flags clear at level 0 and every 52 levels after.
        if (level % 52 == 0) {
            for (int i = 0; i < periodFlags.length; i++) {
                periodFlags[i] = false;
            }
        }

        firstRow = 0;
        secondRow = 7;
        thirdRow = 14;
        beatIndex = -1;

        // A round charge with unitCost 100, multiplier 2, bet 50 and bets of 1 and 3 is 200 + 50 +
        // 150 = 400. roundCosts and roundGains keep only two slots, alternating by level parity.
        budget -= unitCost * multiplier;
        budget -= bet * bets[0];
        budget -= bet * bets[1];
        roundCosts[level % 2] = unitCost * multiplier + bet * bets[0] + bet * bets[1];
        roundGains[level % 2] = 0;
        
        // The window eventAStart < level <= eventAStart + bonusA is empty when bonusA is 0, so the
        // division by bonusA below never runs with zero. The idle values of -1 and -1 never match
        // either.
        if (level <= eventAStart + bonusA && level > eventAStart) {
            byte[] arr = {10, 15, 25, 20, 15, 10, 4, 1};
            // The table sums to 100. When bonusA does not divide 8 the tail never pays: bonusA 3
            // gives perStep 2 and pays 95 percent over its three steps, and bonusA above 8 gives
            // perStep 0 and no prize.
            int perStep = arr.length / bonusA;
            int sum = 0;
            for (int i = 0; i < perStep; i++) {
                // Only steps inside the event window reach here, so the step k = level -
                // eventAStart - 1 runs from 0 to bonusA - 1 and the index stays below bonusA *
                // perStep, never past the 8 entries. With bonusA 4, perStep is 2 and the first
                // step pays 10 + 15 = 25 percent of the pot.
                sum += arr[(level-eventAStart-1) * perStep + i];
            }
            // nextInt() % 10 lies in -9..9, so the prize is scaled by 91 to 109 percent. A pot of
            // 10000 with a sum of 25 gives 2500, and a roll of 4 makes it 2600. The message shows
            // the amount divided by 10.
            long prize = eventAPot * sum / 100 * (100 + MoS_MIDLet.screen.random.nextInt() % 10) / 100;
            addMessage(MoS_MIDLet.screen.texts[193] + MoS_MIDLet.screen.texts[31] + prize / 10,
                    (byte)-1,(byte)-1);
            // The compound assignment narrows the long prize back to int.
            budget += prize;
        }
        // This also runs on the last paying step, after the payout. It runs on every round while
        // idle too, since -1 + -1 is below any level, but there it only restores the idle values.
        if (level >= eventAStart + bonusA) {
            eventAStart = -1;
            bonusA = -1;
            eventAPot = 0;
        }
        
        if (level <= eventBStart + bonusB && level > eventBStart) {
            // The pot is split evenly over bonusB steps. A pot of 9000 with bonusB 3 pays 3000 per
            // step before the same 91 to 109 percent scaling. As for event A, the window
            // guarantees bonusB is at least 1 here.
            long prize = eventBPot / bonusB * (100 + MoS_MIDLet.screen.random.nextInt() % 10) / 100;
            addMessage(MoS_MIDLet.screen.texts[194] + MoS_MIDLet.screen.texts[31] + (prize / 10),
                    (byte)-1,(byte)-1);
            budget += prize;
        }
        // Ending event B also lifts its card block, so isAvailable stops consulting blockedCards.
        if (level >= eventBStart + bonusB) {
            eventBStart = -1;
            bonusB = -1;
            eventBPot = 0;
            blockedCards = null;
        }
        
        buildReport();

        for (int i = 0; i < 21; i++) {
            board[i] = 11;
            marks1[i] = 0;
            marks2[i] = 0;
            pool1[i] = 0;
            pool2[i] = 0;
            carry1[i] = 0;
            carry2[i] = 0;
        }

        for (int i = 0; i < 7; i++) {
            earnedA[i] = 0;
            earnedB[i] = 0;
            holds[i] = 0;
            ratingsA[i] = 0;
            slotStates[i] = 4;
        }

        // A budget at or below zero is not saved, and the message sends both return states to 2.
        // Any budget above zero is saved, and the save also opens the club screen.
        if (budget <= 0) {
            addMessage(MoS_MIDLet.screen.texts[161], (byte) 2, (byte) 2);
            MoS_MIDLet.screen.showingProgress = false;
            return;
        }
        if (budget > 0) {
            saveGame();
        }
    }

    /**
     * Card 9 may be played once per round and other cards three times. Card 10 skips the row and
     * use checks but not the block check.
     */
    public final boolean isAllowed(byte card, byte cardIndex) {
	if (!isAvailable((byte)card)) {
            return false;
        }
	if (card == 9 && useCounts[9] != 0) {
            return false;
        }
	if (card == 10) {
            return true;
        }	

        // The card may not match the same column in the other two rows, with indices wrapping over
        // the 7 * multiplier cells in use. With multiplier 1 both checks land on the cell itself.
        // With multiplier 2 and index 3 they reach cells 10 and 3.
        if (board[(cardIndex + 7) % (7 * multiplier)] != card && board[(cardIndex + 14) % (7 * multiplier)] != card) {
            if (useCounts[card] != 3) {
                return true;
            }
        }
        return false;
    }

    // false when the card is in the active block list
    public final boolean isAvailable(byte card) {
        // blockList takes precedence over blockedCards. Each applies only from its event's start
        // level, and before that every card is available. blockList is scanned for 12 entries and
        // blockedCards for 3.
        if (blockList != null) {
            if (level < eventAStart) {
                return true;
            }
            for (int i = 0; i < 12; i++) {
                if (blockList[i] == card) {
                    return false;
                }
            }
            return true;
        } else if (blockedCards != null) {
            if (level < eventBStart) {
                return true;
            }
            for (int i = 0; i < 3; i++) {
                if (blockedCards[i] == card) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
