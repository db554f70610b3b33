import javax.microedition.lcdui.Image;

/**
 * Game state is held in statics shared by all instances. Board cells 10 and 11 are not items.
 * buildReport counts 10 as empty.
 */
public final class CardGame implements Runnable {

    static boolean levelActive = false;
    public volatile Thread thread = null;
    static int codeStep;
    static int leftItemValue;
    static int beat;
    public static byte phase;
    public static boolean[] flags;
    public static boolean[] messageFlags;
    public static int level;
    public static byte[] bufferY;
    public static int displayColor;
    public static int[] costs;
    public static boolean[] isSpecial;
    public static byte[] counters;
    public static byte[] itemValues;
    public static byte[] usedCounts;
    public static short[] offsets;
    public static boolean[] dirty;
    // progress needed to raise a count of 1, 2, ... 9 by one
    public static short baseSpeed;
    public static short midSpeed;
    public static short maxSpeed;
    public static short minSpeed;
    public static short dropRate;
    public static short gapWidth;
    public static short climbRate;
    public static short jumpHeight;
    public static short fallRate;
    public static byte rowCount;
    public static byte[] bets;
    public static int budget;
    public static int reportTotal;
    public static byte[] limits;
    public static short[] ratings;
    public static short[] holds;
    public static byte[] percents;
    public int[] history;
    public static byte[] modes;
    public static int limitA;
    public static int limitB;
    public static int balanceCap;
    public static byte[] board;
    public static byte column;
    public static byte codeSlot;
    public static byte leftSlot;
    public static byte[] secondTargets;
    public static byte[] firstTargets;
    public static byte[] firstShares;
    public static byte[] secondShares;
    public static short[] pool1;
    public static short[] pool2;
    public static short[] carry1;
    public static short[] carry2;
    public static short[] earnedA;
    public static short[] earnedB;
    public static int[] history1;
    public static int[] history2;
    public static int[] history3;
    public static int[] periodIncome;
    public static int[] columnIncome;

    public final void buildReport() {
        this.history = new int[7];
        // At level 0 only history[0] is set (to 99), and no counters are reset.
        if (level == 0) {
            this.history[0] = 99;
            displayColor = 0;
            return;
        }
        int bestIncome = 0;
        int bestColumn = 0;
        int maxEarned = 0;
        for (int b = 0; b < 7; b++) {
            if (columnIncome[b] > bestIncome) {
                bestIncome = columnIncome[b];
                bestColumn = b;
            }
            // Income and earnings are cleared while they are scanned, so each report covers only
            // what came in since the previous one.
            columnIncome[b] = 0;
            if (earnedA[b] + earnedB[b] > maxEarned) {
                maxEarned = earnedA[b] + earnedB[b];
            }
            earnedA[b] = 0;
            earnedB[b] = 0;
        }
        // Stays true only when no column earned anything. Then the share-ratio branches below are
        // skipped.
        boolean hasDebt = true;
        if (maxEarned != 0) {
            addMessage(MoS_MIDLet.screen.texts[156] + MoS_MIDLet.screen.texts[32 + bestColumn].substring(0, MoS_MIDLet.screen.texts[32 + bestColumn].length() - 1) + MoS_MIDLet.screen.texts[157] + maxEarned, (byte) -1, (byte) -1);
            hasDebt = false;
        }
        this.history[0] = 80;
        int total = 0;
        for (int b = 0; b < 7; b++) {
            total += ratings[b];
        }
        total /= 7;
        if (total < 10) {
            this.history[1] = 81;
        } else if (total < 20) {
            this.history[1] = 82;
        } else {
            this.history[1] = 83;
        }
        // With limits[0] = 30 this gives 75, which selects text 84. With limits[1] = 15, line 128
        // gives 66, which is not above 66.
        byte firstPercent = (byte) ((120 - limits[0]) * 100 / 120);
        if (firstPercent > 66) {
            this.history[2] = 84;
        } else if (firstPercent > 33) {
            this.history[2] = 85;
        } else {
            this.history[2] = 86;
        }
        percents[0] = firstPercent;
        total = 0;
        for (int b = 0; b < rowCount * 7; b++) {
            total += holds[b];
        }
        total /= rowCount * 7;
        if (total < 8) {
            this.history[3] = 87;
        } else if (total < 16) {
            this.history[3] = 88;
        } else {
            this.history[3] = 89;
        }
        percents[1] = (byte) ((45 - limits[1]) * 100 / 45);
        percents[2] = (byte) ((45 - limits[2]) * 100 / 45);
        if (percents[1] > 66) {
            this.history[4] = 90;
        } else if (percents[1] > 33) {
            this.history[4] = 91;
        } else {
            this.history[4] = 92;
        }
        if (percents[2] > 66) {
            this.history[5] = 93;
        } else if (percents[2] > 33) {
            this.history[5] = 94;
        } else {
            this.history[5] = 95;
        }
        for (byte b = 0; b < 11; b++) {
            this.usedCounts[b] = 0;
        }
        int missing = 0;
        int emptyCells = 0;
        for (int b = 0; b < rowCount * 7; b++) {
            if (this.board[b] == 10) {
                emptyCells++;
            }
            if (this.board[b] != 11) {
                // Adds how far the item's counter exceeds the cells of that item already seen.
                // Cells holding 11 are skipped, but 10 is counted, so counters and usedCounts need
                // index 10.
                missing += (this.usedCounts[this.board[b]] < this.counters[this.board[b]]) ? (this.counters[this.board[b]] - this.usedCounts[this.board[b]]) : 0;
                this.usedCounts[this.board[b]]++;
            }
        }
        // Cells holding 10 are left out of the divisor. The max keeps it at least 1 when every
        // cell holds 10.
        total = missing / Math.max(rowCount * 7 - emptyCells, 1);
        if (total > 6) {
            this.history[6] = 96;
        } else if (total > 3) {
            this.history[6] = 97;
        } else {
            this.history[6] = 98;
        }
        int firstSum = 0;
        int secondSum = 0;
        for (int b = 0; b < 7 * rowCount; b++) {
            firstSum += (this.firstShares[b]);
        }
        for (int b = 0; b < 7 * rowCount; b++) {
            secondSum += (this.secondShares[b]);
        }
        // When both sums are 0, this first branch is taken, provided some column earned anything.
        if (firstSum >= secondSum * 2 && !hasDebt) {
            limitA = 5608191;
            limitB = 3169697;
            if (!flags[8]) {
                addMessage(MoS_MIDLet.screen.texts[180], (byte) -1, (byte) -1);
                flags[8] = true;
            }
        } else if (secondSum >= firstSum * 2 && !hasDebt) {
            limitA = 11292356;
            limitB = 9841566;
            if (!flags[9]) {
                addMessage(MoS_MIDLet.screen.texts[181], (byte) -1, (byte) -1);
                flags[9] = true;
            }
        } else {
            limitA = 32768;
            limitB = 23040;
        }
        if (budget > balanceCap) {
            limitA = 16504909;
            limitB = 12428873;
            addMessage(MoS_MIDLet.screen.texts[75] + balanceCap / 10, (byte) -1, (byte) -1);
            // Doubling the cap means this message appears again only after the budget passes the
            // new, doubled cap.
            balanceCap <<= 1;
        }
        // ((level - 1) % 2) << 1 selects pair 0-1 or pair 2-3. The pair of the other parity is
        // scaled by its rate, and the pair of the current parity is cleared for advanceTurn to
        // fill.
        history1[(level - 1) % 2 << 1] *= (limits[1] + 10);
        history1[1 + ((level - 1) % 2 << 1)] *= (limits[2] + 25);
        history1[level % 2 << 1] = 0;
        history1[(level % 2 << 1) + 1] = 0;
        history3[level % 2 << 1] = 0;
        history3[(level % 2 << 1) + 1] = 0;
        if (history2[0] < 0) {
            // Undoes the -(column + 1) coding from advanceTurn: -1 gives text 32, -4 gives text
            // 35. The substring after it drops the last character of that text.
            int textIndex = 32 + -1 * ++history2[0];
            addMessage(MoS_MIDLet.screen.texts[184] + MoS_MIDLet.screen.texts[textIndex].substring(0, MoS_MIDLet.screen.texts[textIndex].length() - 1), (byte) -1, (byte) -1);
            history2[0] = 0;
        }
        if (history2[1] < 0) {
            int textIndex = 32 + -1 * ++history2[1];
            addMessage(MoS_MIDLet.screen.texts[185] + MoS_MIDLet.screen.texts[textIndex].substring(0, MoS_MIDLet.screen.texts[textIndex].length() - 1), (byte) -1, (byte) -1);
            history2[1] = 0;
        }
        addMessage(MoS_MIDLet.screen.texts[168] + MoS_MIDLet.screen.texts[31] + (reportTotal) / 10, (byte) -1, (byte) -1);
    }

    public final void advanceTurn() {
        // This runs before every frame check below, so those checks see the new value.
        MoS_MIDLet.screen.frame++;
        if (!levelActive) {
            byte item = board[column];
            // Items 10 and 11 have no entry in itemValues, so they read as 99.
            beat = (item < 10) ? itemValues[item] : 99;
            if (rowCount > 1) {
                byte leftItem = board[leftSlot];
                byte codeItem = board[codeSlot];
                leftItemValue = (leftItem < 10) ? itemValues[leftItem] : 99;
                codeStep = (codeItem < 10) ? itemValues[codeItem] : 99;
            }
        }
        for (int a = 0; a < rowCount; a++) {
            // The board holds rows of 7 cells. The byte cast keeps the index right only while
            // column + a*7 stays under 128.
            byte cell = (byte) (column + a * 7);
            byte item = board[cell];
            if (item != 10 && item != 11) {
                byte count = counters[item];
                short progress = offsets[item];
                byte firstShare = firstShares[cell];
                byte secondShare = secondShares[cell];
                short firstCarry = carry1[cell];
                short secondCarry = carry2[cell];
                short firstPool = pool1[column];
                short secondPool = pool2[column];
                if (item != 10) {
                    if (MoS_MIDLet.screen.frame <= 30) {
                        if (firstTargets[a] * 10 < firstShare) {
                            // The divisor shrinks to 1 at frame 30, so any excess over the target
                            // is removed in full by then. A share of 80 against a target of 5
                            // loses 10 at frame 28.
                            firstShare = (byte) (firstShare - (firstShare - firstTargets[a] * 10) / (31 - MoS_MIDLet.screen.frame));
                        }
                        if (secondTargets[a] * 3 / 2 < secondShare) {
                            secondShare = (byte) (secondShare - (secondShare - secondTargets[a] * 3 / 2) / (31 - MoS_MIDLet.screen.frame));
                        }
                    }
                    if (history2[0] > 0) {
                        firstCarry = (short) Math.min((short) (firstCarry + firstShare / 4), history2[0]);
                    }
                    if (history2[1] > 0) {
                        secondCarry = (short) Math.min((short) (secondCarry + secondShare / 4), history2[1]);
                    }
                    // Avoids division by zero when both shares are 0.
                    int shareSum = (firstShare + secondShare == 0) ? 1 : (firstShare + secondShare);
                    // Both quotas together always make 13*bets[1]/rowCount. With bets[1] = 6 and
                    // two rows that is 39, and shares of 60 and 40 split it 23 and 16.
                    int firstQuota = 13 * bets[1] / rowCount * firstShare / shareSum;
                    // Payment is limited by the quota, by the carry and by a non-negative history2
                    // value. A negative history2 value pays nothing.
                    int firstPaid = Math.min((firstCarry > firstQuota) ? firstQuota : (int) firstCarry, (history2[0] >= 0) ? history2[0] : 0);
                    firstCarry -= firstPaid;
                    history1[0 + (level % 2 << 1)] += firstPaid;
                    columnIncome[column] += firstPaid * (limits[1] + 10);
                    history2[0] -= firstPaid;
                    budget += firstPaid * (limits[1] + 10);
                    int secondQuota = 13 * bets[1] / rowCount - firstQuota;
                    int secondPaid = Math.min((secondCarry > secondQuota) ? secondQuota : (int) secondCarry, (history2[1] >= 0) ? history2[1] : 0);
                    secondCarry -= secondPaid;
                    history1[1 + (level % 2 << 1)] += secondPaid;
                    history2[1] -= secondPaid;
                    budget += secondPaid * (limits[2] + 25);
                    columnIncome[column] += secondPaid * (limits[2] + 25);
                    if (MoS_MIDLet.screen.frame < 15) {

                        int weight;

                        weight = Math.max(count - usedCounts[item], 0) * 10;

                        // A mode other than 0 to 2 leaves the weight unchanged.
                        switch (modes[column]) {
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

                        if (column == 5 || column == 4) {
                            weight = weight * 11 / 10;
                        }

                        firstPool = (short) (firstPool + (weight + (percents[1])) / 45);
                        // Frame 0 adds a one-time bonus to the pool, between 0 and 14.
                        if (MoS_MIDLet.screen.frame == 0) {
                            firstPool = (short) (firstPool + ((weight + (percents[1])) / 3) % 15);
                        }

                        secondPool = (short) (secondPool + (weight + (percents[2])) / 45);
                        if (MoS_MIDLet.screen.frame == 0) {
                            secondPool = (short) (secondPool + ((weight + (percents[2])) / 3) % 15);
                        }

                        // The gain is the smaller of the pool and bets[0]*5/2/rowCount, then
                        // capped so both shares together stay at or under 200.
                        int gain = (bets[0] * 5 / 2 / rowCount > firstPool) ? firstPool : bets[0] * 5 / 2 / rowCount;
                        if (firstShare + secondShare + gain > 200) {
                            gain = 200 - firstShare - secondShare;
                        }
                        firstPool = (short) (firstPool - gain);
                        firstShare += gain;
                        earnedA[column] += gain;
                        progress = (short) (progress + gain);
                        budget += gain * (limits[0] + 70);
                        periodIncome[level % 2] += gain * (limits[0] + 70);
                        columnIncome[column] += gain * (limits[0] + 70);

                        // Adds the remainder of bets[0]*5/rowCount that the first gain rounded
                        // off. With bets[0] = 3 and one row, the first gain is capped at 7 and
                        // this one at 8.
                        gain = (bets[0] * 5 / rowCount % 2 + bets[0] * 5 / 2 / rowCount > secondPool) ? secondPool : bets[0] * 5 / rowCount % 2 + bets[0] * 5 / 2 / rowCount;
                        if (firstShare + secondShare + gain > 200) {
                            gain = 200 - firstShare - secondShare;
                        }
                        secondPool = (short) (secondPool - gain);
                        secondShare += gain;
                        earnedB[column] += gain;
                        progress = (short) (progress + gain);
                        budget += gain * (limits[0] + 70);
                        periodIncome[level % 2] += gain * (limits[0] + 70);
                        columnIncome[column] += gain * (limits[0] + 70);

                        // raise the count by one once the progress reaches the threshold for the current count
                        if (count == 1 && progress >= baseSpeed) {
                            progress = (short) (progress - baseSpeed);
                            count = (byte) (count + 1);
                        } else if (count == 2 && progress >= midSpeed) {
                            progress = (short) (progress - midSpeed);
                            count = (byte) (count + 1);
                        } else if (count == 3 && progress >= maxSpeed) {
                            progress = (short) (progress - maxSpeed);
                            count = (byte) (count + 1);
                        } else if (count == 4 && progress >= minSpeed) {
                            progress = (short) (progress - minSpeed);
                            count = (byte) (count + 1);
                        } else if (count == 5 && progress >= dropRate) {
                            progress = (short) (progress - dropRate);
                            count = (byte) (count + 1);
                        } else if (count == 6 && progress >= gapWidth) {
                            progress = (short) (progress - gapWidth);
                            count = (byte) (count + 1);
                        } else if (count == 7 && progress >= climbRate) {
                            progress = (short) (progress - climbRate);
                            count = (byte) (count + 1);
                        } else if (count == 8 && progress >= jumpHeight) {
                            progress = (short) (progress - jumpHeight);
                            count = (byte) (count + 1);
                        } else if (count == 9 && progress >= fallRate) {
                            progress = (short) (progress - fallRate);
                            count = (byte) (count + 1);
                        }
                    } else if (MoS_MIDLet.screen.frame == 15) {
                        // bets[0] must be nonzero here. At frame 30, 13*bets[1]/rowCount must be
                        // nonzero as well.
                        ratings[column] += 8 * (firstPool + secondPool) / (5 * bets[0]);
                    } else if (MoS_MIDLet.screen.frame == 30) {
                        holds[column] += 8 * (firstCarry + secondCarry) / (13 * bets[1] / rowCount);
                        // Each item is counted as used once per turn, at frame 30. The need
                        // weights and the report both read this.
                        usedCounts[item]++;
                    }
                    firstShares[cell] = firstShare;
                    secondShares[cell] = secondShare;
                    carry1[cell] = firstCarry;
                    carry2[cell] = secondCarry;
                    pool1[column] = firstPool;
                    pool2[column] = secondPool;
                    counters[item] = count;
                    offsets[item] = progress;
                }
            }
        }
        // spread the shares over the rows by each item's remaining need
        int firstTotal = 0;
        int secondTotal = 0;
        int needTotal = 0;
        for (int a = 0; a < rowCount; a++) {
            byte cell = (byte) (column + a * 7);
            firstTotal += firstShares[cell];
            secondTotal += secondShares[cell];
            if (board[cell] < 10) {
                needTotal += Math.max(counters[board[cell]] - usedCounts[board[cell]], 1) * 10;
            }
        }
        // Keeps the division below defined when no row holds an item under 10.
        needTotal = Math.max(needTotal, 1);
        for (int a = 0; a < rowCount; a++) {
            byte cell = (byte) (column + a * 7);
            if (board[cell] <= 9) {
                // Each item row gets a part of the column total in proportion to its remaining
                // need, with at least 1 each. For example, totals of 100 with needs 3 and 1 give
                // 75 and 25. Integer division can lose a few units.
                firstShares[cell] = (byte) (firstTotal * Math.max(counters[board[cell]] - usedCounts[board[cell]], 1) * 10 / needTotal);
                secondShares[cell] = (byte) (secondTotal * Math.max(counters[board[cell]] - usedCounts[board[cell]], 1) * 10 / needTotal);
            }
        }

        // move what exceeds 200 in a row to one of the following rows
        int overflow = 0;
        for (int a = 0; a < rowCount; a++) {
            byte cell = (byte) (column + a * 7);
            if (firstShares[cell] + secondShares[cell] > 200) {
                overflow += firstShares[cell] + secondShares[cell] - 200;
                firstShares[cell] -= overflow / 2;
                // overflow is not reset between rows, so a later row gives up the sum of all
                // excess seen so far. Halving loses one unit when the total is odd.
                secondShares[cell] -= overflow / 2;
                // (a + 1) % rowCount wraps, so the last row hands on to the first. If neither of
                // the next two rows holds an item under 10 with room, the excess is dropped.
                if (board[column + (a + 1) % rowCount * 7] < 10 && firstShares[column + (a + 1) % rowCount * 7] + secondShares[column + (a + 1) % rowCount * 7] < 200) {
                    firstShares[column + (a + 1) % rowCount * 7] += overflow / 2;
                    secondShares[column + (a + 1) % rowCount * 7] += overflow / 2;
                } else if (board[column + (a + 2) % rowCount * 7] < 10 && firstShares[column + (a + 2) % rowCount * 7] + secondShares[column + (a + 2) % rowCount * 7] < 200) {
                    firstShares[column + (a + 2) % rowCount * 7] += overflow / 2;
                    secondShares[column + (a + 2) % rowCount * 7] += overflow / 2;
                }
            }
        }
        if (history2[0] == 0) {
            // When a pool runs dry, it stores the column as -(column + 1), so column 0 gives -1
            // and stays apart from the 0 that triggered this. buildReport turns it back into a
            // column: -4 becomes -3 after the pre-increment, then 3, which picks text 35.
            history2[0] = 0 - column - 1;
        }
        if (history2[1] == 0) {
            history2[1] = 0 - column - 1;
        }
    }

    public final void loadDancerImage(byte dancerIndex) {
        try {
            MoS_MIDLet.screen.bufferY = null;
            // The previous image is released and collection requested before the next one is
            // decoded.
            System.gc();
            Runtime.getRuntime().gc();

            switch (dancerIndex) {
                case 0:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj0.png");
                    break;
                case 1:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj1.png");
                    break;
                case 2:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj2.png");
                    break;
                case 3:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj3.png");
                    break;
                case 4:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj4.png");
                    break;
                case 5:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj5.png");
                    break;
                case 6:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj6.png");
                    break;
                case 7:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj7.png");
                    break;
                case 8:
                    MoS_MIDLet.screen.bufferY = Image.createImage("/dj8.png");
                    break;
                // Indices outside 0 to 8 choose one of two files by dirty[phase].
                default:
                    MoS_MIDLet.screen.bufferY = Image.createImage(dirty[phase] ? "/dj-female.png" : "/dj-male.png");
            }
            MoS_MIDLet.screen.spriteWidth = MoS_MIDLet.screen.bufferY.getWidth();
            MoS_MIDLet.screen.spriteHeight = MoS_MIDLet.screen.bufferY.getHeight();
        } catch (Exception e) {
        }
    }
}
