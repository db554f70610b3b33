/*
 * Drives the game's title screen through the Phone helper, which presses keys, reads state and
 * phase numbers, and lists the messages on screen. Most tests begin at the title and check the
 * menu, the music setting kept across a second start, the help topics, the self-advancing credits,
 * pausing through hideNotify and showNotify, and quitting. paint records the strings one paint
 * draws, and toTitle walks a fresh start to the title state 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title menu and what it opens, the music setting, pause and quit. */
public class TitleTest {
    /** The strings one paint of the game screen draws. */
    static List<String> paint(Phone phone) throws Throwable {
        // The list is final so the anonymous Graphics can fill it; only drawString is overridden,
        // so only text is recorded.
        final List<String> drawn = new ArrayList<String>();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }
        };
        phone.idle();
        // A public lookup on the screen's runtime class finds its public paint(Graphics), whatever
        // Canvas subclass is shown, and calls it on the test thread with the recording Graphics.
        MethodHandles.publicLookup().findVirtual(phone.screen.getClass(), "paint", MethodType.methodType(void.class, Graphics.class))
                .invoke(phone.screen, g);
        return drawn;
    }


    /** From a fresh start past the logos and the language screen (English) to the title. */
    static void toTitle(Phone phone) throws Exception {
        phone.waitState(11);
        // STAR leaves the logo at once, so the next wait can go straight to the language screen
        // (27) without waiting out state 1.
        phone.press(Phone.STAR);
        phone.waitState(27);
        // FIRE confirms the language screen's cursor, and state 2 is the title.
        phone.press(Phone.FIRE);
        phone.waitState(2);
    }

    @Test
    public void titleShowsItsFourEntriesAndTheSuiteVersion() throws Throwable {
        Phone phone = Phone.title(0);
        List<String> drawn = paint(phone);
        // Texts 0 to 3 are the four menu labels; the assertion message names any that was not
        // drawn.
        for (int entry = 0; entry < 4; entry++)
            assertTrue(phone.text(entry), drawn.contains(phone.text(entry)));
        // The MIDlet-Version property must be 1.0.0, and the title draws it with a "v" in front.
        assertEquals("1.0.0", phone.midlet.getAppProperty("MIDlet-Version"));
        assertTrue(drawn.toString(), drawn.contains("v1.0.0"));
        // the cursor wraps both ways over the four entries
        phone.press(Phone.UP);
        // phase holds the cursor: UP from 0 gives 3, then DOWN from 3 gives 0.
        assertEquals(3, phone.num("phase"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.num("phase"));
        phone.close();
    }

    @Test
    public void musicSettingIsStoredAndReadBackAtTheNextStart() throws Exception {
        Phone phone = Phone.title(0);
        // With music on, the title plays HipHop2.mid.
        assertEquals("HipHop2.mid", phone.screen("playingSound"));
        // Two DOWNs put the cursor on entry 2, and FIRE opens the music setting (state 9).
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        assertEquals(9, phone.num("state"));
        assertEquals(0, phone.num("phase")); // the cursor on "on", the setting in effect
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // off
        // Choosing off returns to the title and drops both the player and the track name to null.
        assertEquals(2, phone.num("state"));
        assertEquals(Boolean.FALSE, phone.screen("musicEnabled"));
        assertNull(phone.screen("musicPlayer"));
        assertNull(phone.screen("playingSound"));

        Phone again = Phone.start(true); // the same emulator, so record store MoS_music is kept
        // The second start goes through the logos and the language screen again; musicEnabled must
        // come back false from the stored setting.
        toTitle(again);
        assertEquals(Boolean.FALSE, again.screen("musicEnabled"));
        assertNull(again.screen("playingSound"));
        again.press(Phone.DOWN, 2);
        again.press(Phone.FIRE);
        // The cursor opens on the stored setting, so here phase is 1.
        assertEquals(1, again.num("phase")); // the cursor on "off"
        again.press(Phone.UP);
        again.press(Phone.FIRE); // on: the title track plays
        assertEquals(Boolean.TRUE, again.screen("musicEnabled"));
        assertEquals("HipHop2.mid", again.screen("playingSound"));
        // Turning music on again creates a player as well as setting the track.
        assertNotNull(again.screen("musicPlayer"));
        again.close();
    }

    @Test
    public void helpShowsEachTopicAndTheFiveDjPages() throws Exception {
        Phone phone = Phone.title(0);
        // One DOWN reaches entry 1, the help list (state 8).
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(8, phone.num("state"));
        // Maps each topic to the text it shows as a single message; topic 2 opens the DJ pages
        // instead, so its -1 is never read.
        int[] page = { 8, 9, -1, 11 };
        for (int topic = 0; topic < 4; topic++) {
            phone.press(Phone.FIRE);
            String[] shown = phone.messages();
            // Topic 2 gives state 12 with six pages: text 192 before each of texts 187 to 191 (i =
            // 0 gives text 192 + text 187), then text 10.
            if (topic == 2) {
                assertEquals(12, phone.num("state"));
                assertEquals(6, shown.length);
                for (int i = 0; i < 5; i++)
                    assertEquals(phone.text(192) + phone.text(187 + i), shown[i]);
                assertEquals(phone.text(10), shown[5]);
            } else {
                // The other topics give state 23 with one page, for example topic 3 shows text 11.
                assertEquals(23, phone.num("state"));
                assertArrayEquals(new String[] { phone.text(page[topic]) }, shown);
            }
            // One FIRE per page clears them all and returns to the list with the cursor still on
            // that topic; DOWN then moves to the next.
            phone.press(Phone.FIRE, shown.length);
            assertEquals(8, phone.num("state"));
            assertEquals(topic, phone.num("phase"));
            phone.press(Phone.DOWN);
        }
        // STAR leaves help for the title, with the cursor back on entry 1, the help entry.
        phone.press(Phone.STAR);
        assertEquals(2, phone.num("state"));
        assertEquals(1, phone.num("phase"));
        phone.close();
    }

    @Test
    public void creditsAdvanceByThemselvesAndReturnToTheTitle() throws Exception {
        Phone phone = Phone.title(0);
        // Three DOWNs reach entry 3, the credits (state 10), whose pages are queued as messages.
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.FIRE);
        assertEquals(10, phone.num("state"));
        String[] pages = phone.messages();
        // three pairs of credit lines, each under the header and the version; then the two thanks
        assertEquals(5, pages.length);
        String header = "Club Manager\nCredits\nv1.0.0\n\n";
        assertEquals(header + "Design\nThe club team", pages[0]);
        assertEquals(header + "Code\nThe club team", pages[1]);
        assertEquals(header + "Music\nPlaceholder tracks", pages[2]);
        long start = System.currentTimeMillis();
        // Polls until the queue is no longer five pages long; the change must take over a second,
        // with no key pressed.
        while (phone.messages().length == 5)
            Thread.sleep(50);
        assertTrue(System.currentTimeMillis() - start > 1000);
        // After the last page the title returns, and the queue is null rather than empty.
        phone.waitState(2);
        assertNull(phone.get("queuedMessages"));
        phone.close();
    }

    @Test
    public void pauseQueuesTheMessageStopsTimeAndRestartsTheTrack() throws Exception {
        Phone phone = Phone.title(0);
        phone.press(Phone.FIRE); // play
        phone.press(Phone.FIRE); // new game: the intro pages
        // State 12 holds the new game's intro pages, and each FIRE turns one.
        while (phone.num("state") == 12)
            phone.press(Phone.FIRE);
        phone.waitState(21); // the new club's setup
        phone.press(Phone.DOWN); // the music row plays its sample
        String track = (String) phone.screen("playingSound");
        Object player = phone.screen("musicPlayer");
        assertNotNull(track);

        // Elapsed play time is measured from the screen's startMillis before hiding.
        long elapsed = System.currentTimeMillis() - ((Number) phone.screen("startMillis")).longValue();
        // hideNotify is called directly, as the platform would call it; it puts pause message text
        // 70 up in state 23 and sets paused.
        phone.call("hideNotify");
        assertEquals(23, phone.num("state"));
        assertArrayEquals(new String[] { phone.text(70) }, phone.messages());
        assertEquals(Boolean.TRUE, phone.screen("paused"));
        Thread.sleep(1500);
        // showNotify restarts the same track with a new player object.
        phone.call("showNotify");
        assertEquals(track, phone.screen("playingSound"));
        assertNotSame(player, phone.screen("musicPlayer"));
        // FIRE clears the pause message, back to state 21 with paused false.
        phone.press(Phone.FIRE);
        assertEquals(21, phone.num("state"));
        assertEquals(Boolean.FALSE, phone.screen("paused"));
        // the hidden 1.5 s do not count
        long after = System.currentTimeMillis() - ((Number) phone.screen("startMillis")).longValue();
        // startMillis must have moved on by the hidden time: if elapsed was 300 ms, after stays
        // near 300, well under 1000, instead of over 1800.
        assertTrue(after - elapsed + " ms", after - elapsed < 1000);
        phone.close();
    }

    @Test
    public void pauseMessageNeitherBeforeTheTitleNorTwice() throws Exception {
        Phone phone = Phone.start(false);
        phone.waitState(11); // a logo
        // Hiding and showing during a logo queues nothing; a FIRE-free STAR still moves on.
        phone.call("hideNotify");
        phone.call("showNotify");
        phone.press(Phone.STAR);
        phone.waitState(27); // the language screen
        phone.call("hideNotify");
        phone.call("showNotify");
        // At the language screen the state stays 27 and no message is queued.
        assertEquals(27, phone.num("state"));
        assertNull(phone.get("queuedMessages"));
        phone.press(Phone.FIRE);
        phone.waitState(2);
        // At the title, two hides then one show leave exactly one message, so a second hide does
        // not queue it again.
        phone.call("hideNotify");
        phone.call("hideNotify");
        phone.call("showNotify");
        assertEquals(1, phone.messages().length);
        phone.close();
    }

    @Test
    public void starAsksToQuitAndConfirmingEndsTheMidlet() throws Exception {
        Phone phone = Phone.title(0);
        phone.press(Phone.STAR);
        // STAR on the title asks to quit with text 121; STAR again backs out to the title and
        // clears the queue.
        assertArrayEquals(new String[] { phone.text(121) }, phone.messages());
        phone.press(Phone.STAR); // back out
        assertEquals(2, phone.num("state"));
        assertNull(phone.get("queuedMessages"));
        phone.press(Phone.STAR);
        // The loop thread is kept before confirming, since destroyApp sets the field to null.
        Thread loop = (Thread) phone.get("thread");
        // FIRE confirms the quit through the screen's keyPressed, called by reflection.
        phone.screen.getClass().getMethod("keyPressed", int.class).invoke(phone.screen, Phone.FIRE);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until MIDletBridge no longer reports this midlet as
        // current.
        while (MIDletBridge.getCurrentMIDlet() == phone.midlet && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet()); // notifyDestroyed
        assertNull(phone.get("thread")); // destroyApp
        // The frame that quit ends in repaint; MicroEmulator's serviceRepaints then waits for good,
        // since the screen is no longer shown (a phone returns at once). Let it return: the loop ends.
        loop.interrupt();
        // Waits up to five seconds for the loop to end and checks it did.
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
