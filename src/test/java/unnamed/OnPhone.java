package unnamed;

import org.junit.After;

/** A test that plays the game on a phone, stopped after each test. */
public abstract class OnPhone {
    protected Phone phone;

    @After
    public void closePhone() throws Exception {
        // Boot may have thrown before phone was set; then there is no thread to stop.
        if (phone != null) phone.close();
    }
}
