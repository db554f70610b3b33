/*
 * Starts the game once for each of five languages and checks that the title menu's text 0 is that
 * language's word for play and text 31 is "$".
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void eachLanguageLoadsTheTitleMenu() throws Exception {
        // The index of each word is the number of DOWN presses Phone.title makes on the language
        // screen before FIRE, so the order must match that list.
        String[] play = { "Play", "Jouer", "Gioca", "Jugar", "Spielen" };
        for (int language = 0; language < play.length; language++) {
            Phone phone = Phone.title(language);
            assertEquals(play[language], phone.text(0));
            assertEquals("$", phone.text(31));
            phone.close();
        }
    }
}
