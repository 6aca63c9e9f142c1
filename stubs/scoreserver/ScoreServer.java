// Stand-in for the game's score server, which these machines don't have. It takes the POST that
// ScoreSubmitter sends to <base>rxscadd.php, keeps every score in memory, and replies "200 " and
// the name to show, which is the pid it was sent, as it has no player register.
// Start: java -cp target/classes scoreserver.ScoreServer [port]   (8080 when no port is given)
package scoreserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
    /** Each score received, as the form's fields by name. */
    public final List<Map<String, String>> scores = new ArrayList<Map<String, String>>();
    public final HttpServer http;

    public ScoreServer(int port) throws IOException {
	http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	http.createContext("/rxscadd.php", exchange -> answer(exchange));
	http.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
	InputStream in = exchange.getRequestBody();
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	for (int b; (b = in.read()) >= 0; )
	    body.write(b);
	Map<String, String> form = new HashMap<String, String>();
	for (String pair : body.toString("UTF-8").split("&")) {
	    int eq = pair.indexOf('=');
	    if (eq > 0)
		form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
	}
	String reply;
	if (!"POST".equals(exchange.getRequestMethod()) || form.get("pid") == null || form.get("score") == null) {
	    reply = "400 bad request";
	} else {
	    synchronized (scores) {
		scores.add(form);
	    }
	    System.out.println("score " + form.get("score") + " from " + form.get("pid"));
	    reply = "200 " + form.get("pid");
	}
	byte[] bytes = reply.getBytes("UTF-8");
	exchange.sendResponseHeaders(200, bytes.length);
	OutputStream out = exchange.getResponseBody();
	out.write(bytes);
	out.close();
    }

    public static void main(String[] args) throws IOException {
	int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
	new ScoreServer(port);
	System.out.println("score server on http://127.0.0.1:" + port + "/");
    }
}
