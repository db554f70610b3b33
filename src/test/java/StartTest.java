/*
 * Starts a fresh phone, waits for states 11, 1 and 27 in turn, then closes it.
 */
import org.junit.Test;

public class StartTest {
    @Test
    public void reachesTheLanguageScreenPastTheTwoLogos() throws Exception {
        Phone phone = Phone.start(false);
        phone.waitState(11);
        phone.waitState(1);
        phone.waitState(27);
        phone.close();
    }
}
