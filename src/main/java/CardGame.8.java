import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class CardGame implements Runnable {

    public static MoS_MIDLet midlet;

    public volatile Thread thread = null;

    static boolean canOn = false;

    static int counter;

    public static byte screenState;

    public static byte levelType;

    public static byte musicIndex;

    public static String feedback;

    public static int currentDay;

    public static byte[] board2;

    public static boolean customClub;

    public static int[] costs;

    public static boolean[] staffFlags;

    public static byte[] ratings;

    public static byte[] staffMusic;

    public static boolean[] isFemale;

    public static byte[] counters;

    public static byte beatIndex;

    public static byte[] clubData;

    public static int budget;

    public static int buildCostB;

    public static int buildCostC;

    public static int baseCost;

    public static int buildCostA;

    public static int[] progressBits;

    public static byte[] clubSettings;

    public static byte[] floorLevels;

    public static byte[] lightLevels;

    public static byte[] soundLevels;

    public static byte[] blockedCard;

    public static byte[] musicChoice;

    public static int nextPartyDay;

    public static int nextPromoDay;

    public static int bonusA;

    public static int bonusB;

    public static long eventAStart;

    public static long eventBStart;

    public static boolean[] isSpecial;

    /**
     * Handles keys on the booking screen. Two modes share it: a ten-slot list in blockedCard when
     * that array is set, otherwise a three-slot list in musicChoice. Entry 10 is the finish entry
     * and entry 9 costs nothing. 53, 54 and 52 are the MIDP key codes for 5, 6 and 4, and 42 is
     * star.
     */
    private void handleCommand(int key) {
        switch (key) {
            case -7:
            case 42:
                loadClubScreen();
                screenState = 18;
                levelType = 0;
                if (blockedCard != null) {
                    // Cancelling drops the running total for the active mode only.
                    eventAStart = 0L;
                } else {
                    eventBStart = 0L;
                }
                blockedCard = null;
                musicChoice = null;
                if (nextPromoDay < currentDay) {
                    bonusB = -1;
                    return;
                }
                break;
            case -6:
            case -5:
            case 53: {
                int clicked = 0;
                if (levelType != 9 && levelType != 10) {
                    if (blockedCard != null) {
                        clicked = costs[levelType] * 50;
                    } else {
                        clicked = costs[levelType] * 50 * bonusB;
                    }
                }
                // The check includes what is already committed in this mode, so a pick is refused
                // once the total would pass the budget.
                if (levelType != 10 && budget - clicked - (blockedCard != null ? eventAStart : eventBStart) >= 0L) {
                    if (blockedCard != null) {
                        eventAStart += (long) clicked;
                        blockedCard[musicIndex++] = levelType;
                        if (musicIndex < 10) {
                            // move the cursor to the next selectable entry
                            for (int k = 0; k < 11; k++) {
                                levelType = (byte) (++levelType % 11);
                                if (isBlocked(levelType) && levelType != 10) {
                                    k = 11;
                                    try {
                                        loadDancerImage(levelType);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        eventBStart += (long) clicked;
                        musicChoice[musicIndex++] = levelType;
                        if (musicIndex < 3) {
                            for (int k = 0; k < 11; k++) {
                                levelType = (byte) (++levelType % 11);
                                if (isBlocked(levelType) && levelType != 10) {
                                    k = 11;
                                    try {
                                        loadDancerImage(levelType);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else if (levelType != 10) {
                    addMessage(MoS_MIDLet.gameScreen.texts[79], (byte) -1, (byte) -1);
                }
                // The list is settled only when it is full (10 or 3 entries) or the cursor is on
                // the finish entry. Otherwise the key just adds one pick.
                if (musicIndex != (blockedCard != null ? 10 : 3) && levelType != 10) {
                    break;
                }
                int level = 0;
                if (blockedCard != null) {
                    int k;
                    // Entries are counted up to the first 10 or 11 marker, capped at 12. At least
                    // five are needed.
                    for (k = 0; k < 12 && blockedCard[k] != 11 && blockedCard[k] != 10; k++) {
                        level += ratings[blockedCard[k]];
                    }
                    if (k < 5) {
                        addMessage(MoS_MIDLet.gameScreen.texts[149], (byte) -1, (byte) -1);
                        return;
                    }
                    int count;
                    for (count = 0; count < 12 && blockedCard[count] != 11 && blockedCard[count] != 10; count++) {
                        counters[blockedCard[count]]++;
                    }
                    // Integer average of the ratings. bonusA = average * 100 / 125, so an average
                    // of 5 gives 4.
                    int average = level / count;
                    bonusA = average * 100 / 125;
                    // The budget is charged the unscaled total before the total is rescaled below.
                    budget = (int) (budget - eventAStart);
                    // For example, a total of 1000 with average 5 and 10 entries gives 1000 *
                    // (1500 + 1500) / 2250 = 1333 (long division truncates).
                    eventAStart = eventAStart * (300 * average + 150 * count) / 2250L;
                    nextPartyDay = currentDay + 1;
                    progressBits[0] = progressBits[0] << 1;
                    loadClubScreen();
                    addMessage(MoS_MIDLet.gameScreen.texts[151], (byte) 18, (byte) 18);
                } else if (musicChoice != null) {
                    int k;
                    for (k = 0; k < 3 && musicChoice[k] != 11 && musicChoice[k] != 10; k++) {
                        level += ratings[musicChoice[k]];
                    }
                    if (k < 3) {
                        addMessage(MoS_MIDLet.gameScreen.texts[150], (byte) -1, (byte) -1);
                        return;
                    }
                    int average = level / k;
                    budget = (int) (budget - eventBStart);
                    // For example, a total of 600 with average 4 gives 600 * 4 / 5 = 480.
                    eventBStart = eventBStart * average / 5L;
                    nextPromoDay = currentDay + 1;
                    // For a non-negative bonusB, the index is bonusB / 4.
                    isSpecial[bonusB >> 2] = true;
                    loadClubScreen();
                    addMessage(MoS_MIDLet.gameScreen.texts[152], (byte) 18, (byte) 18);
                }
                levelType = 0;
                blockedCard = null;
                break;
            }
            case -4:
            case 54:
                do {
                    // At least one entry must satisfy isBlocked, otherwise this loop never ends.
                    levelType++;
                    levelType %= 11;
                } while (!isBlocked(levelType));
                try {
                    loadDancerImage(levelType);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            case -3:
            case 52:
                do {
                    // Adding 10 mod 11 steps back by one and wraps 0 to 10.
                    levelType += 10;
                    levelType %= 11;
                } while (!isBlocked(levelType));
                try {
                    loadDancerImage(levelType);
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
     * and 2 for the DJ sprite, with levelType as the current row.
     */
    private void handleSetupCommand(int key) {
        switch (key) {
            case -7:
            case 42:
                loadTitleScreen();
                break;
            case -6:
            case -5:
            case 53: {
                // music styles that set the DJ's flag
                boolean[] styleFlags = {false, true, true, false, true, false, false};
                // styleFlags has 7 entries to match musicIndex, which stays in 0..6.
                staffFlags[9] = styleFlags[musicIndex];
                staffMusic[9] = musicIndex;
                if (!customClub) {
                    MoS_MIDLet.gameScreen.setLoadProgress(0);
                    // The old buffer is dropped and collected before the new one is allocated, so
                    // both are never held at once on a small heap.
                    clubData = null;
                    System.gc();
                    clubData = new byte[520];
                    try {
                        InputStream resourceAsStream;
                        // An empty string supplies a Class whose getResourceAsStream reads the
                        // absolute resource path from the jar.
                        if ((resourceAsStream = "".getClass().getResourceAsStream("/PreMadeClub")) == null) {
                            throw new Exception("Input Stream is null in LoadString()");
                        }
                        DataInputStream stream = new DataInputStream(resourceAsStream);
                        MoS_MIDLet.gameScreen.setLoadProgress(2);
                        stream.read(clubData, 0, clubData.length);
                        clubSettings = new byte[12];
                        MoS_MIDLet.gameScreen.setLoadProgress(4);
                        stream.read(clubSettings, 0, clubSettings.length);
                        stream.close();
                        resourceAsStream.close();
                        MoS_MIDLet.gameScreen.setLoadProgress(5);
                    } catch (Exception ex) {
                        System.out.println(ex);
                        ex.printStackTrace();
                    }
                    floorLevels[0] = 3;
                    lightLevels[0] = 6;
                    soundLevels[0] = 6;
                    MoS_MIDLet.gameScreen.setLoadProgress(6);
                    MoS_MIDLet.gameScreen.loading = false;
                }
                applyClub();
                loadClubScreen();
                break;
            }
            case -4:
            case 54:
                switch (levelType) {
                    case 0:
                        // building the club yourself refunds the build costs
                        customClub = !customClub;
                        if (!customClub) {
                            budget -= 6 * buildCostA + 3 * buildCostB + buildCostC + baseCost;
                            break;
                        }
                        budget += 6 * buildCostA + 3 * buildCostB + buildCostC + baseCost;
                        break;
                    case 1:
                        musicIndex++;
                        musicIndex %= 7;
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
            case 52:
                switch (levelType) {
                    case 0:
                        customClub = !customClub;
                        if (!customClub) {
                            budget -= 6 * buildCostA + 3 * buildCostB + buildCostC + baseCost;
                            break;
                        }
                        budget += 6 * buildCostA + 3 * buildCostB + buildCostC + baseCost;
                        break;
                    case 1:
                        musicIndex--;
                        // Adding 7 before the modulo keeps the result non-negative, because Java's
                        // % keeps the dividend's sign: 0 minus 1 gives -1, then 6.
                        musicIndex += 7;
                        musicIndex %= 7;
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
            case 56:
                levelType++;
                levelType %= 3;
                break;
            case -1:
            case 50:
                // Adding 2 mod 3 steps back one row and wraps 0 to 2.
                levelType += 2;
                levelType %= 3;
                break;
            default:
                break;
        }
        // on the music row, play a sample of the chosen track
        if (levelType == 1) {
            // The current track is stopped first so two tracks never play at once.
            MoS_MIDLet.gameScreen.stopMusic();
            MoS_MIDLet.gameScreen.playMusic(MoS_MIDLet.gameScreen.getTrackFile(musicIndex));
        }
    }
}
