/*
 * Sends one score over HTTP on a background thread. Callers set the game id, player id and
 * password, then call prepareSubmit, which builds a form-encoded payload and the submit URL only
 * when all three are set. start then launches a worker that posts the payload once and reads the
 * whole reply into lastReply. When the reply's first three characters parse as an integer, the
 * text from index 4 onward goes to message. payload, submitUrl, worker and running are static, so
 * they are shared by every instance, and finished becomes true after the attempt whether or not it
 * worked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a score to the score server from a background thread.
 */

public final class ScoreSubmitter implements Runnable {
    String message = "";
    boolean finished;

    public static String payload;
   /**
    * -99 marks an id as not yet set; prepareSubmit builds nothing while playerId or gameId is -99
    * or the password is empty.
    */
   private static int gameId = -99;
   private static int playerId = -99;
   private static int subGameId = -99;

    private static String playerPass = "";
    private static String rxVersion = "11";
    // The system property scoreserver.url points the submitter at another server.
    private static String baseUrl = System.getProperty("scoreserver.url") != null ? System.getProperty("scoreserver.url") : "https://www.scoreserver.example/";

    private static String lastReply;
    private static Thread worker;

    private static String submitUrl;

    private static boolean running;

    /**
     * Clearing the shared worker lets the next start create a new thread.
     */
    public ScoreSubmitter() {
        worker = null;
    }

    public static final void setGameId(int id) {
        gameId = id;
    }

    public static final void setPlayerId(int id) {
        playerId = id;
    }

    public static final void setPassword(String password) {
        playerPass = password;
    }

    /**
     * Dropping the old worker reference lets start launch a fresh thread even if one was started
     * before.
     */
    public final void restart() {
        this.finished = false;
        worker = null;
        this.start();
    }

    public final void start() {
        // A thread is created only while worker is null.
        if (worker == null) {
            worker = new Thread(this);
            ScoreSubmitter.running = true;
            worker.start();
        }

    }

    public static final void prepareSubmit(String pid, int score, String scp) {

        String url;
        if (playerId == -99) {

        } else if ("".equals(playerPass)) {

        } else if (gameId == -99) {

        } else {
            url = "gid=" + gameId;
            url = url + "&cid=" + playerId;
            url = url + "&cpw=" + playerPass;
            if (subGameId >= 0) {
                url = url + "&sgd=" + subGameId;
            }

            url = url + "&pid=" + pid;
            url = url + "&score=" + Integer.toString(score);
            url = url + "&scp=" + scp;
            url = url + "&rxv=" + rxVersion;
            submitUrl = baseUrl + "rxscadd.php";
            ScoreSubmitter.payload = url;
        }
    }

    public final void run() {
        HttpConnection connection = null;
        DataInputStream inStream = null;
        DataOutputStream outStream = null;
        StringBuffer buffer = new StringBuffer();
        lastReply = "";

        final Thread thread = Thread.currentThread();
        // The loop stops if worker is replaced, and because the finally block clears running, each
        // start makes a single attempt.
        while (worker == thread && running) {
            try {
                connection = (HttpConnection) Connector.open(submitUrl);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                outStream = connection.openDataOutputStream();
                // getBytes uses the platform's default encoding.
                outStream.write(payload.getBytes());
                outStream.close();

                inStream = new DataInputStream(connection.openInputStream());

                int i;
                while ((i = inStream.read()) != -1) {
                    buffer.append((char) i);
                }

                lastReply = buffer.toString();
                try {
                    if (lastReply != "") {
                        // The parse only checks that the reply begins with a number; if it fails,
                        // message keeps its old text.
                        Integer.parseInt(lastReply.substring(0, 3));
                        this.message = lastReply.substring(4, lastReply.length());
                    }
                } catch (Exception e) {

                }

            } catch (Exception e) {
                // Exit on fail

                running = false;
            } finally {

                try {
                    if (connection != null) {
                        connection.close();
                    }

                    connection = null;
                } catch (IOException err) {
                }

                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    inStream = null;
                } catch (IOException err) {
                }

                try {
                    if (outStream != null) {
                        outStream.close();
                    }

                    outStream = null;
                } catch (IOException err) {
                }


                running = false;
                // finished is set after every attempt, whether it succeeded or failed.
                this.finished = true;
            }

        }

    }
}
