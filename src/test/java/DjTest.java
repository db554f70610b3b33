import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DJ mode: the player's own DJ's gig, its rules, and the rehearsal outside the career. */
public class DjTest {
    static final int FIRE = Phone.FIRE, STAR = Phone.STAR, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, UP = Phone.UP, DOWN = Phone.DOWN;

    /** A new game with the player's own DJ booked on Monday, up to its five help pages. */
    static Phone helpPages() throws Exception {
        Phone phone = WeekTest.club();
        WeekTest.bookings(phone);
        WeekTest.book(phone, WeekTest.OWN_DJ);
        for (int day = 1; day < 7; day++)
            WeekTest.book(phone, day % 3);
        while (!phone.messages()[0].startsWith(phone.text(192)))
            phone.press(FIRE); // Monday and the first night's tip
        return phone;
    }

    static Phone gig() throws Exception {
        Phone phone = helpPages();
        WeekTest.dismiss(phone);
        phone.waitState(14);
        return phone;
    }

    static long lastBeat;

    /**
     * Waits for a new beat at the head of the queue with time to answer it before the next beat
     * and, when calm and in the career, before the night's next second; returns its type.
     */
    static int beat(Phone phone) throws Exception {
        return beat(phone, true);
    }

    static int beat(Phone phone, boolean calm) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            phone.idle();
            long now = System.currentTimeMillis(), due = ((Number) phone.get("nextBeatTime")).longValue();
            long second = ((Number) phone.screen("startMillis")).longValue() + (((Number) phone.screen("frame")).intValue() + 1) * 1000L;
            boolean rehearsal = !calm || (Boolean) phone.get("rehearsal");
            if (phone.num("state") == 14 && due != lastBeat && due - now > 150 && (rehearsal || second - now > 250 && second - due > 150)) {
                lastBeat = due;
                return ((byte[]) phone.get("beats"))[0];
            }
            assertTrue("no beat to answer", now < end);
            Thread.sleep(5);
        }
    }

    /** Answers the streak beats (4 with 4, 5 with 6) until the active side's streak reaches 8. */
    static void streak(Phone phone) throws Exception {
        while (phone.num((Boolean) phone.get("leftSide") ? "leftStreak" : "rightStreak") < 8) {
            int type = beat(phone, false);
            if (type == 4)
                phone.press(LEFT);
            else if (type == 5)
                phone.press(RIGHT);
        }
    }

    /** Waits for the game loop's next frame to end. */
    static void frame(Phone phone) throws Exception {
        Thread.sleep(150);
        phone.idle();
    }


    @Test
    public void theOwnDjPlaysTheGigOnHisNight() throws Exception {
        Phone phone = helpPages();
        assertEquals(5, phone.messages().length);
        WeekTest.dismiss(phone);
        phone.waitState(14);
        assertEquals(phone.text(28), phone.get("message"));
        assertEquals(705, phone.num("beatInterval")); // the pace of a level 0 DJ
        while (beat(phone) != 0)
            ;
        int budget = phone.num("budget");
        boolean active = (Boolean) phone.get("leftSide");
        phone.press(DOWN); // a good beat pays and switches the side
        assertEquals(budget + 100, phone.num("budget"));
        assertEquals(!active, phone.get("leftSide"));

        phone.press(STAR); // the rest of the night
        assertTrue(phone.messages()[0].endsWith(phone.text(33)));
        WeekTest.dismiss(phone);
        phone.waitState(22);
        assertEquals(1, phone.num("day"));
        phone.close();
    }

    @Test
    public void streaksCashInAndAMissedBeatCosts() throws Exception {
        Phone phone = gig();
        int budget, meter;
        String side;
        int tries = 0;
        do { // a beat may be judged before the key is read: then the streak is built again
            streak(phone);
            side = (Boolean) phone.get("leftSide") ? "leftMeter" : "rightMeter";
            int type;
            do
                type = beat(phone);
            while (type >= 1 && type <= 3); // 2 answers these
            budget = phone.num("budget");
            meter = phone.num(side);
            phone.press(UP); // cash in the streak of 8
        } while (phone.num("score") == 0 && ++tries < 4);
        assertEquals(1, phone.num("score"));
        assertEquals(meter + 1, phone.num(side));
        assertEquals(budget + 500, phone.num("budget"));

        while (beat(phone) < 4)
            ;
        assertEquals(0, phone.num((Boolean) phone.get("leftSide") ? "leftStreak" : "rightStreak"));
        budget = phone.num("budget");
        while (((Number) phone.get("nextBeatTime")).longValue() == lastBeat)
            Thread.sleep(5);
        phone.idle();
        assertEquals(budget - 100, phone.num("budget")); // let pass unanswered
        phone.close();
    }

    @Test
    public void fullMetersRaiseTheLevelAndPartedMetersEndTheGig() throws Exception {
        Phone phone = gig();
        phone.idle();
        phone.set("leftMeter", 9); // both meters full: long play
        phone.set("rightMeter", 9);
        frame(phone);
        assertEquals(1, ((byte[]) phone.get("skills"))[9]);
        assertEquals(3, phone.num("leftMeter"));
        assertEquals(3, phone.num("rightMeter"));
        assertEquals(705 - 20, phone.num("beatInterval"));
        assertEquals(14, phone.num("state"));

        phone.idle();
        phone.set("rightMeter", 7); // 7 against 3: the crowd split
        phone.waitState(22);
        assertEquals(0, ((byte[]) phone.get("skills"))[9]);
        assertEquals(1, phone.num("day"));
        phone.close();
    }

    @Test
    public void rehearsalOnceUnlockedPlaysOutsideTheCareer() throws Exception {
        Phone phone = gig();
        phone.idle();
        ((byte[]) phone.get("skills"))[9] = 8; // long play
        phone.set("leftMeter", 9);
        phone.set("rightMeter", 9);
        frame(phone);
        assertEquals(true, phone.get("bonusUnlocked"));
        while (phone.num("state") != 3) { // skip the week
            WeekTest.dismiss(phone);
            if (phone.num("state") != 3)
                phone.press(STAR);
        }
        phone.press(STAR); // to the title
        phone.press(FIRE);
        phone.waitState(2);
        phone.press(FIRE);
        phone.waitState(7);
        phone.press(DOWN, 2);
        phone.press(FIRE);
        phone.waitState(14);
        assertEquals(true, phone.get("rehearsal"));
        int budget = phone.num("budget");
        streak(phone);
        int type;
        do
            type = beat(phone);
        while (type >= 1 && type <= 3);
        phone.press(UP);
        assertEquals(1, phone.num("score"));
        assertEquals(budget, phone.num("budget")); // no money outside the career
        phone.idle();
        phone.set("leftMeter", 0); // the gig ends
        phone.waitState(23);
        assertTrue(phone.messages()[0].endsWith(phone.text(69) + phone.text(76) + "1"));
        phone.press(FIRE);
        phone.waitState(2);
        phone.close();
    }
}
