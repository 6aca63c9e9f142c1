package unnamed;
import org.junit.Test;
public class ScratchTest {
    @Test public void scratch() throws Exception {
        Phone p = Phone.boot();
        p.newGame();
        for (int attempt = 0; attempt < 3; attempt++) {
            boolean ok = p.stompWalker();
            System.out.println("stomp " + ok + " lives=" + p.player("lives") + " score=" + java.util.Arrays.toString((int[]) p.player("scoreDigits")));
        }
    }
}
