import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTest {
    @Test
    public void newGameChargesRentAndTheReadyMadeClubFromTheBalanceFile() throws Exception {
        Phone phone = Phone.title(0);
        phone.press(Phone.FIRE); // play
        phone.waitState(7);
        phone.press(Phone.FIRE); // new game: the intro pages
        while (phone.num("state") == 12)
            phone.press(Phone.FIRE);
        phone.waitState(21);
        // start money 10000, less one week's rent 1000 and the club: 6*100 + 3*400 + 600 + 1200
        assertEquals(54000, phone.num("budget"));
        phone.press(Phone.FIRE);
        phone.waitState(3);
        assertEquals(3, ((byte[]) phone.get("tallPieceCounts"))[0]);
        phone.close();
    }
}
