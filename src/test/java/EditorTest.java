import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The floor editor (state 4), opened from the staff page of a self-built club. The view starts at
 * column 14 and row 5 (176x220 screen); a tool puts the cursor at view cell (2, 2), board cell
 * (16, 7).
 */
public class EditorTest {
    static final int FIRE = Phone.FIRE, STAR = Phone.STAR, UP = Phone.UP, DOWN = Phone.DOWN, LEFT = Phone.LEFT,
            RIGHT = Phone.RIGHT, KEY1 = 49;

    /** A self-built club's editor, past its first-visit message. */
    static Phone editor() throws Exception {
        Phone phone = ClubTest.club(true);
        ClubTest.enter(phone, 1, 173);
        phone.press(DOWN, 2);
        phone.press(FIRE);
        ClubTest.passes(phone, 174);
        assertEquals(4, phone.num("state"));
        return phone;
    }

    static byte cell(Phone phone, int column, int row) throws Exception {
        return ((byte[]) phone.get("clubMap"))[column + 40 * row];
    }

    static byte[] counts(Phone phone, String kind) throws Exception {
        return (byte[]) phone.get(kind + "PieceCounts");
    }

    @Test
    public void eachKindOfPieceIsPaidAndCountedInItsZone() throws Exception {
        Phone phone = editor();
        int budget = phone.num("budget");
        phone.press(FIRE); // the single tile, $100
        phone.press(FIRE);
        assertEquals(1, cell(phone, 16, 7));
        phone.press(FIRE); // not on a taken cell
        phone.press(LEFT);
        phone.set("budget", 999);
        phone.press(FIRE);
        ClubTest.passes(phone, 79);
        assertEquals(0, cell(phone, 15, 7));
        phone.set("budget", budget - 1000);

        phone.press(STAR); // back to the tools: the tall piece, $400
        phone.press(RIGHT);
        phone.press(FIRE);
        phone.press(RIGHT);
        phone.press(FIRE);
        assertArrayEquals(new byte[] { 24, 25 }, new byte[] { cell(phone, 17, 7), cell(phone, 17, 8) });
        phone.press(KEY1); // turned to stand against the left wall
        phone.press(LEFT, 2);
        phone.press(DOWN);
        phone.press(FIRE);
        assertArrayEquals(new byte[] { 9, 35, 36, 39 }, new byte[] { cell(phone, 14, 8), cell(phone, 15, 8), cell(phone, 16, 8), cell(phone, 15, 9) });

        phone.press(STAR); // the 3-cell piece, $600, along a row and turned upright with key 1
        phone.press(RIGHT);
        phone.press(FIRE);
        phone.press(DOWN, 2);
        phone.press(FIRE);
        assertArrayEquals(new byte[] { 19, 23, 20 }, new byte[] { cell(phone, 16, 9), cell(phone, 17, 9), cell(phone, 18, 9) });
        phone.press(KEY1);
        phone.press(RIGHT, 3);
        phone.press(FIRE);
        assertArrayEquals(new byte[] { 26, 34, 27 }, new byte[] { cell(phone, 19, 9), cell(phone, 19, 10), cell(phone, 19, 11) });

        phone.press(STAR); // the 6-cell piece, $1200
        phone.press(RIGHT);
        phone.press(FIRE);
        phone.press(UP, 2);
        phone.press(FIRE);
        assertArrayEquals(new byte[] { 49, 21, 22, 19, 23, 20 }, new byte[] { cell(phone, 16, 5), cell(phone, 17, 5),
                cell(phone, 18, 5), cell(phone, 16, 6), cell(phone, 17, 6), cell(phone, 18, 6) });

        assertEquals(budget - 1000 - 2 * 4000 - 2 * 6000 - 12000, phone.num("budget"));
        assertArrayEquals(new byte[] { 1, 0, 0 }, counts(phone, "single"));
        assertArrayEquals(new byte[] { 2, 0, 0 }, counts(phone, "tall"));
        assertArrayEquals(new byte[] { 2 + 2 + 4, 0, 0 }, counts(phone, "wide"));
        phone.close();
    }

    @Test
    public void removingIsPaidMovingIsFreeAndTheEditorLeavesToTheStaffPage() throws Exception {
        Phone phone = editor();
        phone.press(RIGHT, 2); // a 3-cell piece and a single tile under it
        phone.press(FIRE);
        phone.press(FIRE);
        phone.press(STAR);
        phone.press(LEFT, 2);
        phone.press(FIRE);
        phone.press(DOWN);
        phone.press(FIRE);
        int budget = phone.num("budget");

        phone.press(STAR);
        phone.press(LEFT, 2); // remove: $50 a cell
        phone.press(FIRE);
        phone.press(RIGHT); // any cell of the piece
        phone.press(FIRE);
        assertEquals(0, cell(phone, 16, 7) | cell(phone, 17, 7) | cell(phone, 18, 7));
        assertEquals(budget - 1500, phone.num("budget"));
        assertArrayEquals(new byte[] { 0, 0, 0 }, counts(phone, "wide"));

        phone.press(STAR);
        phone.press(RIGHT); // move: pick the tile up and put it down, free
        phone.press(FIRE);
        phone.press(DOWN);
        phone.press(FIRE);
        assertEquals(0, cell(phone, 16, 8));
        phone.press(STAR); // not while holding it
        ClubTest.passes(phone, 120);
        phone.press(UP);
        phone.press(FIRE);
        assertEquals(1, cell(phone, 16, 7));
        assertArrayEquals(new byte[] { 1, 0, 0 }, counts(phone, "single"));
        assertEquals(budget - 1500, phone.num("budget"));
        assertFalse((Boolean) phone.get("finished"));

        phone.press(STAR);
        phone.press(STAR);
        assertEquals(16, phone.num("state"));
        assertEquals(2, phone.num("phase"));
        phone.close();
    }

    @Test
    public void theViewFollowsTheCursorOverTheOpenAreasOnly() throws Exception {
        Phone phone = editor();
        phone.press(FIRE);
        phone.press(RIGHT, 10); // the cursor to the view's edge, then the view up to the centre area's end
        assertEquals(7, ((byte[]) phone.get("editorCursor"))[1]);
        assertEquals(18, ((Number) phone.screen("scrollColumn")).intValue());
        phone.press(LEFT, 12); // and back, not past it while the left area is closed
        assertEquals(0, ((byte[]) phone.get("editorCursor"))[1]);
        assertEquals(14, ((Number) phone.screen("scrollColumn")).intValue());
        phone.press(DOWN, 6); // the view starts at the board's bottom row and goes no lower
        assertEquals(7, ((byte[]) phone.get("editorCursor"))[2]);
        assertEquals(5, ((Number) phone.screen("scrollRow")).intValue());
        phone.press(FIRE); // on the bottom wall: nothing
        phone.press(UP, 10);
        assertEquals(0, ((byte[]) phone.get("editorCursor"))[2]);
        assertEquals(2, ((Number) phone.screen("scrollRow")).intValue());
        phone.press(STAR);
        phone.press(STAR);

        phone.press(DOWN); // the next area opens the view to its left
        phone.press(FIRE);
        assertTrue(ClubTest.shown(phone).endsWith(phone.text(116)));
        phone.press(FIRE);
        phone.press(UP);
        phone.press(FIRE);
        phone.press(FIRE);
        phone.press(LEFT, 4);
        assertEquals(12, ((Number) phone.screen("scrollColumn")).intValue());
        phone.press(FIRE);
        assertEquals(1, cell(phone, 12, 7));
        assertArrayEquals(new byte[] { 0, 1, 0 }, counts(phone, "single"));
        phone.close();
    }
}
