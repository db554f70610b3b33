import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The week: nights, the settlement, the save, continuing and bankruptcy. */
public class WeekTest {
    static final int FIRE = Phone.FIRE, STAR = Phone.STAR, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, DOWN = Phone.DOWN;
    static final int CLOSED = 10, OWN_DJ = 9;

    /** A new game with the ready-made club and one door and one bar staff, on the club screen. */
    static Phone club() throws Exception {
        Phone phone = ClubTest.club(false);
        phone.press(RIGHT, 2); // page 1: staff
        phone.press(FIRE);
        dismiss(phone);
        phone.press(RIGHT); // a door staff
        phone.press(DOWN);
        phone.press(RIGHT); // a bar staff
        phone.press(STAR);
        phone.waitState(3);
        return phone;
    }

    /** Opens the booking page from the staff entry of the club screen. */
    static void bookings(Phone phone) throws Exception {
        phone.press(RIGHT, 4);
        phone.press(FIRE);
        dismiss(phone);
        phone.waitState(20);
    }

    /** Books the next day: moves the cursor to the act (10 = closed) and confirms. */
    static void book(Phone phone, int act) throws Exception {
        for (int i = 0; phone.num("phase") != act; i++) {
            assertTrue("act " + act + " not offered", i < 11);
            phone.press(RIGHT);
        }
        phone.press(FIRE);
    }

    /** Confirms the messages on screen. */
    static void dismiss(Phone phone) throws Exception {
        while (phone.num("state") == 23)
            phone.press(FIRE);
    }



    static int savedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("MoS_saveGame", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.skipBytes(1 + 520);
        return in.readInt();
    }

    @Test
    public void nightsBringGuestsAndTheSeventhEndsTheWeekInItsSettlement() throws Exception {
        Phone phone = club();
        bookings(phone);
        book(phone, 0);
        book(phone, CLOSED); // Tuesday
        for (int day = 2; day < 7; day++)
            book(phone, day % 3);
        assertEquals(23, phone.num("state"));
        assertTrue(phone.messages()[0].endsWith(phone.text(32))); // Monday
        dismiss(phone);
        phone.waitState(22);
        phone.idle();
        int kept = phone.num("budget") - ((int[]) phone.get("dayEarnings"))[0];
        while (((Number) phone.screen("frame")).intValue() < 2)
            Thread.sleep(50);
        phone.idle();
        // guests came in by the door staff and paid the entry into the budget and the day's income
        int earned = ((int[]) phone.get("dayEarnings"))[0];
        assertTrue(earned > 0);
        assertEquals(kept, phone.num("budget") - earned);
        assertTrue(((short[]) phone.get("guestsA"))[0] + ((short[]) phone.get("guestsB"))[0] > 0);
        assertEquals(phone.num("centerTrack"), ((Number) phone.screen("currentTrack")).intValue());

        phone.press(STAR); // the closed Tuesday is skipped
        assertEquals(2, phone.num("day"));
        assertTrue(phone.messages()[0].endsWith(phone.text(34)));
        while (phone.num("day") < 6) {
            dismiss(phone);
            phone.waitState(22);
            phone.press(STAR);
        }
        dismiss(phone);
        phone.waitState(22);
        phone.press(STAR); // Sunday night ends the week
        assertEquals(1, phone.num("week"));
        // rent of one area and the two staff
        assertEquals(10000 + 2 * 1500, ((int[]) phone.get("roundCosts"))[1]);
        String[] report = phone.messages();
        assertTrue(report[0].startsWith(phone.text(156) + phone.text(32).trim()));
        assertEquals(phone.text(168) + "$1000", report[report.length - 1]);
        assertEquals(1, savedLevel());
        dismiss(phone);
        assertEquals(3, phone.num("state"));
        phone.close();
    }

    @Test
    public void loadGameRestoresTheSavedWeek() throws Exception {
        Phone phone = club();
        bookings(phone);
        for (int day = 0; day < 7; day++)
            book(phone, CLOSED); // a week with nothing booked ends at once
        dismiss(phone);
        phone.waitState(3);
        String[] names = { "week", "budget", "areaCount", "themeColor", "bonusUnlocked", "balanceCap" };
        Object[] saved = new Object[names.length];
        for (int i = 0; i < names.length; i++)
            saved[i] = phone.get(names[i]);
        byte[] staff = ((byte[]) phone.get("staff")).clone(), clubMap = ((byte[]) phone.get("clubMap")).clone();
        byte[] prices = ((byte[]) phone.get("prices")).clone(), tall = ((byte[]) phone.get("tallPieceCounts")).clone();
        boolean[] tutorialShown = ((boolean[]) phone.get("tutorialShown")).clone();
        phone.press(RIGHT, 2); // after the save, one more door staff
        phone.press(FIRE);
        phone.press(RIGHT);
        assertEquals(2, ((byte[]) phone.get("staff"))[0]);
        phone.press(STAR);
        phone.set("budget", 1000000);
        ClubTest.open(phone, 3); // and a 2-week tour with its three acts
        dismiss(phone);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.press(FIRE, 3);
        dismiss(phone);
        assertEquals(3, ((byte[]) phone.get("tourActs")).length);
        phone.press(STAR);
        phone.press(STAR); // leave to the title
        phone.press(FIRE);
        phone.waitState(2);
        phone.press(FIRE); // play
        phone.waitState(7);
        phone.press(DOWN);
        phone.press(FIRE); // load game
        phone.waitState(3);
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], saved[i], phone.get(names[i]));
        assertArrayEquals(staff, (byte[]) phone.get("staff"));
        assertArrayEquals(clubMap, (byte[]) phone.get("clubMap"));
        assertArrayEquals(prices, (byte[]) phone.get("prices"));
        assertArrayEquals(tall, (byte[]) phone.get("tallPieceCounts"));
        assertTrue(java.util.Arrays.equals(tutorialShown, (boolean[]) phone.get("tutorialShown")));
        assertNull(phone.get("tourActs")); // the save had no tour: its acts are free again
        phone.close();
    }

    @Test
    public void aWeekEndingWithoutMoneyGoesBankruptToTheTitleUnsaved() throws Exception {
        Phone phone = club();
        bookings(phone);
        for (int day = 0; day < 6; day++)
            book(phone, CLOSED);
        phone.set("budget", 1); // the money is spent
        book(phone, CLOSED);
        String[] messages = phone.messages();
        assertEquals(phone.text(161), messages[messages.length - 1]);
        dismiss(phone);
        assertEquals(2, phone.num("state"));
        assertEquals(0, savedLevel()); // still the new game's save
        phone.close();
    }

    @Test
    public void aTourPaysOutAtTheEndOfEachOfItsWeeks() throws Exception {
        Phone phone = club();
        phone.set("budget", 1000000); // a rich club
        phone.press(RIGHT, 2); // page 3: events
        phone.press(FIRE);
        dismiss(phone);
        phone.press(DOWN); // a 2-week tour
        phone.press(FIRE);
        phone.press(FIRE, 3); // its three acts
        dismiss(phone);
        phone.press(STAR);
        long pot = (Long) phone.get("tourPot");
        int paid = 0;
        for (int week = 1; week <= 3; week++) {
            while (phone.num("phase") != 5)
                phone.press(RIGHT);
            phone.press(FIRE); // the DJ booking
            dismiss(phone);
            while (phone.num("state") == 20)
                book(phone, CLOSED);
            int budget = phone.num("budget");
            String[] messages = phone.messages();
            for (int i = 0; i < messages.length; i++)
                if (messages[i].startsWith(phone.text(194))) {
                    long prize = Long.parseLong(messages[i].substring(phone.text(194).length() + 1)) * 10;
                    assertTrue(prize >= pot / 2 * 90 / 100 && prize <= pot / 2 * 110 / 100);
                    paid++;
                }
            dismiss(phone);
            phone.waitState(3);
        }
        assertEquals(2, paid);
        assertEquals(-1, phone.num("tourStart"));
        phone.close();
    }

    /** The night view, painted as the phone paints it: the colour at a point of the screen. */
    static int painted(Phone phone, int x, int y) throws Exception {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        for (java.lang.reflect.Method m : phone.screen.getClass().getMethods())
            if (m.getName().equals("paint"))
                phone.invoke(m, image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aTallPieceWhereTheViewsTimersStartLeavesTheNightDrawn() throws Exception {
        Phone phone = club();
        ClubTest.open(phone, 1); // the floor editor: a tall piece turned to the right wall, at (22, 5)
        phone.press(DOWN, 2);
        phone.press(FIRE);
        ClubTest.passes(phone, 174);
        phone.press(RIGHT);
        phone.press(FIRE);
        phone.press(49, 2);
        while (((Number) phone.screen("scrollColumn")).intValue() + ((byte[]) phone.get("editorCursor"))[1] < 22)
            phone.press(RIGHT);
        while (((Number) phone.screen("scrollRow")).intValue() + ((byte[]) phone.get("editorCursor"))[2] > 5)
            phone.press(Phone.UP);
        phone.press(FIRE);
        assertEquals(38, EditorTest.cell(phone, 23, 5));
        phone.press(STAR, 3);
        ClubTest.open(phone, 5);
        dismiss(phone);
        book(phone, 0);
        for (int day = 1; day < 7; day++)
            book(phone, CLOSED);
        dismiss(phone);
        phone.waitState(22);
        phone.press(RIGHT); // the view one column on: its first timer slot falls on the 38
        assertNotEquals(0, painted(phone, 88, 5)); // the header
        assertNotEquals(0, painted(phone, 88, 110)); // the floor
        phone.close();
    }

    @Test
    public void aBigFloorLetsABusyNightsGuestsPassHalfOfTwoHundred() throws Exception {
        Phone phone = club();
        phone.set("budget", 1000000);
        ClubTest.open(phone, 0); // free entry, the first drink free and the second at its dearest
        dismiss(phone);
        phone.press(LEFT, 5);
        phone.press(Phone.UP);
        phone.press(RIGHT, 35);
        phone.press(Phone.UP);
        phone.press(LEFT, 15);
        phone.press(FIRE);
        ClubTest.open(phone, 1); // nine door staff
        phone.press(RIGHT, 8);
        phone.press(DOWN, 2); // and two 6-cell pieces on the floor
        phone.press(FIRE);
        ClubTest.passes(phone, 174);
        phone.press(RIGHT, 3);
        phone.press(FIRE);
        phone.press(Phone.UP, 3);
        phone.press(FIRE);
        phone.press(RIGHT, 3);
        phone.press(FIRE);
        phone.press(STAR, 3);
        ClubTest.open(phone, 2); // Monday's promotion
        dismiss(phone);
        phone.press(DOWN, 2);
        phone.press(FIRE);
        phone.press(DOWN);
        phone.press(FIRE, 6);
        ((byte[]) phone.get("skills"))[6] = 10; // an act at its most popular
        ClubTest.open(phone, 5);
        dismiss(phone);
        book(phone, 6);
        book(phone, 1); // Tuesday keeps the week going past Monday's night
        for (int day = 2; day < 7; day++)
            book(phone, CLOSED);
        dismiss(phone);
        phone.waitState(22);
        phone.press(STAR);
        int door = ClubTest.at(phone, "guestsA", 0), bar = ClubTest.at(phone, "guestsB", 0);
        assertTrue(door + " and " + bar, door > 127 && door + bar <= 200);
        phone.close();
    }
}
