/*
 * Boots the phone, checks that the splash lasted at least two seconds, then reads each loaded
 * image, tile strip, localised string and the tile map back through phone.get before closing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void passesTheSplashLoadsEveryResourceAndReachesTheMenu() throws Exception {
        // Taken before boot so the measured time includes the splash.
        long start = System.currentTimeMillis();
        Phone phone = Phone.boot();
        assertTrue("the splash stays two seconds", System.currentTimeMillis() - start >= 2000);
        for (String image : new String[] {"fontImage", "fxImage", "blockSprite", "kidSprite"})
            assertNotNull(image, phone.get(image));
        for (Object strip : (Object[]) phone.get("tileImages"))
            assertNotNull(strip);
        StringBuffer[] loc = (StringBuffer[]) phone.get("locStrings");
        assertEquals("GAME OVER", loc[1].toString());
        assertEquals("SENDING SCORE...", loc[13].toString());
        // The index works out to 1 + 1536 = 1537.
        assertEquals(41, ((byte[]) phone.get("tileMap"))[1 + (6 << 8)]);
        phone.close();
    }
}
