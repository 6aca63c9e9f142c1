package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void passesTheSplashLoadsEverythingAndReachesTheMenu() throws Exception {
        Phone phone = Phone.boot();
        assertEquals(0, phone.state());
        phone.waitState(2, 10000);
        StringBuffer[] loc = (StringBuffer[]) phone.get("locStrings");
        assertEquals("GAME OVER", loc[1].toString());
        assertEquals("SENDING SCORE...", loc[13].toString());
        System.out.println("W=" + phone.get("screenWidth") + " H=" + phone.get("screenHeight"));
    }
}
