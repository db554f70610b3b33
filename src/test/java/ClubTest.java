import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, the setup screen and the club screen's seven pages, through the game's keys. */
public class ClubTest {
    static final int FIRE = Phone.FIRE, STAR = Phone.STAR, UP = Phone.UP, DOWN = Phone.DOWN, LEFT = Phone.LEFT,
            RIGHT = Phone.RIGHT;

    /** A new game up to the club screen, with the ready-made club or the self-built one. */
    static Phone club(boolean build) throws Exception {
        Phone phone = Phone.title(0);
        phone.press(FIRE);
        phone.waitState(7);
        phone.press(FIRE);
        while (phone.num("state") == 12)
            phone.press(FIRE);
        phone.waitState(21);
        if (build)
            phone.press(RIGHT);
        phone.press(FIRE);
        phone.waitState(3);
        return phone;
    }

    /** From the club screen, opens a page. */
    static void open(Phone phone, int page) throws Exception {
        while (phone.num("phase") != page)
            phone.press(RIGHT);
        phone.press(FIRE);
    }

    /** Opens a page on its first visit, past its tutorial. */
    static void enter(Phone phone, int page, int tutorial) throws Exception {
        open(phone, page);
        passes(phone, tutorial);
    }

    /** The message on screen, or null. */
    static String shown(Phone phone) throws Exception {
        String[] messages = (String[]) phone.get("queuedMessages");
        return phone.num("state") == 23 || phone.num("state") == 12 ? messages[0] : null;
    }

    /** Checks the message on screen and passes it with OK. */
    static void passes(Phone phone, int text) throws Exception {
        assertEquals(phone.text(text), shown(phone));
        phone.press(FIRE);
    }

    static int at(Phone phone, String array, int index) throws Exception {
        return java.lang.reflect.Array.getInt(phone.get(array), index);
    }

    @Test
    public void newGameShowsTheIntroThenSetsUpABuiltClubItsMusicAndDjAndSavesIt() throws Exception {
        Phone phone = Phone.title(0);
        phone.press(FIRE);
        phone.waitState(7);
        phone.press(FIRE);
        StringBuilder intro = new StringBuilder();
        while (phone.num("state") == 12) {
            intro.append(shown(phone)).append('|');
            phone.press(FIRE);
        }
        assertTrue(intro.toString(), intro.indexOf(phone.text(168) + "$1000|") > 0); // the weekly rent
        assertTrue(intro.toString().endsWith(phone.text(160) + "|"));
        phone.waitState(21);
        int readyMade = phone.num("budget");
        phone.press(RIGHT); // build it yourself: the ready-made club's price comes back
        assertEquals(readyMade + 36000, phone.num("budget"));
        phone.press(DOWN); // the music style, with a sample of each
        assertEquals("House.mid", phone.screen("lastSound"));
        phone.press(LEFT);
        assertEquals(6, phone.num("count"));
        assertEquals("HipHop.mid", phone.screen("lastSound"));
        phone.press(RIGHT, 3);
        assertEquals("Techno.mid", phone.screen("lastSound"));
        phone.press(DOWN); // the DJ's look
        phone.press(RIGHT);
        assertTrue(((boolean[]) phone.get("isFemale"))[9]);
        phone.press(FIRE);
        phone.waitState(3);
        assertEquals(readyMade + 36000, phone.num("budget"));
        assertEquals(2, at(phone, "styles", 9));
        assertTrue(((boolean[]) phone.get("isSpecial"))[9]);
        assertEquals(0, ((byte[]) phone.get("clubMap"))[18 + 8 * 40]); // the empty club, not the ready-made one
        // the save holds the choices: the DJ's look, the music style and the budget
        java.io.DataInputStream save = new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                javax.microedition.rms.RecordStore.openRecordStore("MoS_saveGame", false).getRecord(1)));
        save.skipBytes(1 + 520 + 4);
        assertTrue(save.readBoolean());
        save.skipBytes(1 + 10 * 4);
        assertEquals(2, save.readByte());
        save.skipBytes(3);
        assertEquals(readyMade + 36000, save.readInt());
        phone.close();
    }

    @Test
    public void eachPageShowsItsTutorialOnlyOnTheFirstVisit() throws Exception {
        Phone phone = club(false);
        int[] pages = { 0, 1, 2, 3, 6 }, tutorials = { 172, 173, 175, 177, 171 }, states = { 15, 16, 17, 18, 25 };
        for (int visit = 0; visit < 2; visit++)
            for (int i = 0; i < pages.length; i++) {
                open(phone, pages[i]);
                if (visit == 0) {
                    assertEquals(phone.text(tutorials[i]), shown(phone));
                    phone.press(FIRE);
                }
                assertEquals(states[i], phone.num("state"));
                phone.press(STAR);
                assertEquals(3, phone.num("state"));
            }
        open(phone, 4); // the report has no tutorial
        assertEquals(19, phone.num("state"));
        phone.close();
    }

    @Test
    public void pricesMoveInTheirStepsWithinTheirBounds() throws Exception {
        Phone phone = club(false);
        enter(phone, 0, 172);
        assertArrayEquals(new byte[] { 50, 15, 10 }, (byte[]) phone.get("prices"));
        phone.press(RIGHT, 8); // entry price: steps of 10 up to 120
        assertEquals(120, at(phone, "prices", 0));
        phone.press(LEFT, 13);
        assertEquals(0, at(phone, "prices", 0));
        phone.press(UP); // the second drink price: steps of 1 up to 45
        phone.press(LEFT, 11);
        assertEquals(0, at(phone, "prices", 2));
        ((byte[]) phone.get("prices"))[2] = 44;
        phone.press(RIGHT, 2);
        assertEquals(45, at(phone, "prices", 2));
        phone.press(UP);
        phone.press(RIGHT);
        assertEquals(16, at(phone, "prices", 1));
        phone.press(FIRE);
        assertEquals(3, phone.num("state"));
        phone.close();
    }

    @Test
    public void staffIsPaidAndRefundedAndBarStaffIsCappedByTheClubsSize() throws Exception {
        Phone phone = club(false);
        enter(phone, 1, 173);
        int budget = phone.num("budget");
        phone.press(RIGHT, 2); // door staff at $150 each
        assertEquals(2, at(phone, "staff", 0));
        assertEquals(budget - 3000, phone.num("budget"));
        phone.press(LEFT, 2); // refunded, but never below one
        assertEquals(1, at(phone, "staff", 0));
        assertEquals(budget - 1500, phone.num("budget"));
        phone.press(DOWN);
        phone.press(RIGHT, 2); // three tall pieces allow two bar staff
        assertEquals(2, at(phone, "staff", 1));
        phone.press(RIGHT);
        passes(phone, 119);
        assertEquals(2, at(phone, "staff", 1));
        phone.press(LEFT);
        phone.set("budget", 1000);
        phone.press(RIGHT);
        passes(phone, 79);
        assertEquals(1, at(phone, "staff", 1));
        assertEquals(1000, phone.num("budget"));
        phone.close();
    }


    @Test
    public void buyingAnAreaOpensItsDoorsUntilTheThird() throws Exception {
        Phone phone = club(false);
        enter(phone, 1, 173);
        phone.press(UP); // the last entry: the next area
        assertEquals(3, phone.num("phase"));
        phone.set("budget", 19999);
        phone.press(FIRE);
        passes(phone, 79);
        assertEquals(1, phone.num("areaCount"));
        phone.set("budget", 50000);
        phone.press(FIRE);
        assertTrue(shown(phone).endsWith(phone.text(116)));
        phone.press(FIRE);
        byte[] board = (byte[]) phone.get("clubMap");
        assertEquals(2, phone.num("areaCount"));
        assertEquals(30000, phone.num("budget"));
        assertEquals(0, board[293] | board[294]);
        assertEquals(10, board[305]);
        phone.press(FIRE);
        phone.press(FIRE);
        assertEquals(3, phone.num("areaCount"));
        assertEquals(0, board[305] | board[306]);
        assertEquals(0, phone.num("phase")); // the entry is gone
        phone.press(UP);
        assertEquals(2, phone.num("phase"));
        phone.close();
    }

    @Test
    public void aPromotionIsBoughtForEachOfTheSevenDays() throws Exception {
        Phone phone = club(false);
        phone.set("budget", 700);
        enter(phone, 2, 175);
        phone.press(FIRE); // $75 is too much
        passes(phone, 79);
        phone.set("budget", 10000);
        phone.press(FIRE); // $75
        phone.press(DOWN);
        phone.press(FIRE); // $150
        phone.press(DOWN);
        phone.press(FIRE); // $250
        phone.press(DOWN);
        phone.press(FIRE, 3); // free
        assertEquals(17, phone.num("state"));
        phone.press(UP);
        phone.press(FIRE); // the seventh day: back to the club screen
        assertEquals(3, phone.num("state"));
        assertArrayEquals(new byte[] { 0, 1, 2, 3, 3, 3, 2 }, (byte[]) phone.get("purchases"));
        assertEquals(10000 - 750 - 1500 - 2500 - 2500, phone.num("budget"));
        phone.press(FIRE);
        passes(phone, 108); // the week is planned
        phone.close();
    }

    @Test
    public void eventsBookTheirActsAndAreRefusedWhileOneIsRunning() throws Exception {
        Phone phone = club(false);
        phone.set("budget", 1000000);
        enter(phone, 3, 177);
        phone.press(FIRE); // the party: $2000 and 5 to 10 acts at five times their fee
        assertEquals(24, phone.num("state"));
        phone.press(FIRE, 4); // acts 0 to 3
        while (phone.num("phase") != 10)
            phone.press(RIGHT);
        phone.press(FIRE);
        passes(phone, 149);
        phone.press(LEFT); // the player's own DJ is free
        phone.press(FIRE);
        while (phone.num("phase") != 10)
            phone.press(RIGHT);
        phone.press(FIRE);
        passes(phone, 151);
        assertEquals(18, phone.num("state"));
        assertEquals(1000000 - 20000 - 50 * (200 + 300 + 150 + 800), phone.num("budget"));
        assertEquals(40000, at(phone, "eventPrices", 0)); // the next party costs twice as much
        assertEquals(1, phone.num("partyStart"));

        phone.press(DOWN); // a 2-week tour: $1000 and 3 acts at ten times their fee
        phone.press(FIRE);
        phone.press(FIRE);
        while (phone.num("phase") != 10)
            phone.press(RIGHT);
        phone.press(FIRE);
        passes(phone, 150);
        phone.press(STAR); // cancelled: nothing is paid
        assertEquals(18, phone.num("state"));
        assertEquals(1000000 - 92500, phone.num("budget"));
        phone.press(DOWN);
        phone.press(FIRE);
        phone.press(FIRE, 3);
        passes(phone, 152);
        assertEquals(1000000 - 92500 - 10000 - 100 * (200 + 300 + 150), phone.num("budget"));
        assertTrue(((boolean[]) phone.get("toursBooked"))[0]);

        phone.press(DOWN); // while both run
        phone.press(FIRE);
        passes(phone, 148);
        phone.press(UP);
        phone.press(FIRE);
        passes(phone, 147);
        phone.set("week", 10); // weeks later
        phone.press(DOWN);
        phone.press(FIRE);
        passes(phone, 142); // each tour once
        phone.close();
    }

    @Test
    public void djBookingNeedsStaffForEachAreaAndItsLastPickStartsTheWeek() throws Exception {
        Phone phone = club(false);
        open(phone, 5);
        passes(phone, 117);
        enter(phone, 1, 173);
        phone.press(RIGHT); // one door staff
        phone.press(STAR);
        open(phone, 5);
        passes(phone, 118);
        open(phone, 1);
        phone.press(DOWN);
        phone.press(RIGHT); // one bar staff
        phone.press(STAR);
        phone.press(RIGHT, 4);
        phone.press(FIRE);
        passes(phone, 178);
        assertEquals(20, phone.num("state"));
        int budget = phone.num("budget");
        phone.set("budget", 1999);
        phone.press(FIRE);
        passes(phone, 79);
        phone.set("budget", budget);
        phone.press(FIRE, 3); // $200, $200, then the third booking of an act is free
        phone.press(FIRE, 3); // $300, $300, free
        assertEquals(budget - 10000, phone.num("budget"));
        phone.press(LEFT, 2); // the player's own DJ: free, once a week
        assertEquals(9, phone.num("phase"));
        phone.press(FIRE); // the last night's act starts the week
        assertEquals(budget - 10000, phone.num("budget"));
        assertEquals(6, phone.num("ownDjSlot"));
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 1, 1, 9 }, java.util.Arrays.copyOf((byte[]) phone.get("board"), 7));
        assertEquals(phone.text(179), ((String[]) phone.get("queuedMessages"))[1]);
        phone.press(FIRE, 2);
        assertEquals(22, phone.num("state"));
        phone.close();
    }

    @Test
    public void theReportIsPagedAndLeftAfterItsLastPage() throws Exception {
        Phone phone = club(false);
        open(phone, 4);
        phone.press(FIRE); // no report before the first week
        assertEquals(19, phone.num("state"));
        assertEquals(0, phone.num("phase"));
        phone.set("week", 1); // a week later
        for (int page = 1; page < 6; page++) {
            phone.press(FIRE);
            assertEquals(page, phone.num("phase"));
        }
        phone.press(FIRE);
        assertEquals(3, phone.num("state"));
        assertEquals(4, phone.num("phase"));
        phone.close();
    }

    @Test
    public void drinkStockIsBoughtAndSoldInStepsOfAThousand() throws Exception {
        Phone phone = club(false);
        enter(phone, 6, 171);
        int budget = phone.num("budget");
        phone.press(RIGHT, 2); // $1000 per thousand
        phone.press(DOWN);
        phone.press(RIGHT); // $2500 per thousand
        assertArrayEquals(new int[] { 2000, 1000 }, java.util.Arrays.copyOf((int[]) phone.get("drinkStock"), 2));
        assertEquals(budget - 45000, phone.num("budget"));
        phone.press(LEFT, 2); // sold back, not below 0
        assertEquals(0, at(phone, "drinkStock", 1));
        assertEquals(budget - 20000, phone.num("budget"));
        phone.set("budget", 24999);
        phone.press(RIGHT);
        passes(phone, 79);
        phone.press(UP);
        ((int[]) phone.get("drinkStock"))[0] = 30000;
        phone.press(RIGHT); // at most 30000
        assertEquals(30000, at(phone, "drinkStock", 0));
        assertEquals(24999, phone.num("budget"));
        phone.press(FIRE);
        assertEquals(3, phone.num("state"));
        assertEquals(6, phone.num("phase"));
        phone.close();
    }
}
