// Stand-in for the router, which can't be had here: a small HTTP/1.1 server on the loopback address
// that holds the router's name, its counts and the source routed to each destination, and answers
// GET and POST on /options as the router's client sends and reads them.
// java -cp target/classes standin.KumoDevice PORT [NAME] [SOURCES] [DESTINATIONS]
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KumoDevice implements Closeable {

	static final Pattern CROSSPOINT = Pattern.compile("eParamID_XPT_Destination(\\d+)_Status");

	final ServerSocket server;
	final int sources;
	final int destinations;
	final Map<String, String> params = new ConcurrentHashMap<>();
	final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	/**
	 * Starts serving on the loopback address; port 0 takes a free port. Destination d is routed from
	 * source d at first (counted round the sources).
	 */
	public KumoDevice(int _port, String _name, int _sources, int _destinations) throws IOException {
		server = new ServerSocket(_port, 50, InetAddress.getLoopbackAddress());
		sources = _sources;
		destinations = _destinations;
		params.put("eParamID_SysName", _name);
		params.put("eParamID_NumberOfSources", "" + _sources);
		params.put("eParamID_NumberOfDestinations", "" + _destinations);
		for (int d = 1; d <= _destinations; d++) {
			params.put("eParamID_XPT_Destination" + d + "_Status", "" + ((d - 1) % _sources + 1));
		}
		Thread acceptor = new Thread(this::accept, "KumoDevice " + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				if (server.isClosed()) {
					// accepted while close() ran
					client.close();
					return;
				}
				Thread connection = new Thread(() -> serve(client), "KumoDevice client");
				connection.setDaemon(true);
				connection.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/**
	 * Answers the requests of one client, one after another on its kept-alive connection.
	 */
	void serve(Socket _client) {
		try (Socket client = _client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			String request_line;
			while ((request_line = in.readLine()) != null) {
				int length = 0;
				for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
					if (header.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(header.substring(15).trim());
					}
				}
				char[] body = new char[length];
				for (int n = 0, read = 0; read < length; read += n) {
					if ((n = in.read(body, read, length - read)) < 0) {
						return;
					}
				}
				String[] request = request_line.split(" ");
				out.write(answer(request[0], request.length > 1 ? request[1] : "", new String(body)).getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// the client is gone
		} finally {
			clients.remove(_client);
		}
	}

	String answer(String _method, String _target, String _body) {
		if (_method.equals("GET") && _target.startsWith("/options?")) {
			return response("200 OK", params.getOrDefault(form(_target.substring(9)).get("paramid"), "{}"));
		}
		if (_method.equals("POST") && _target.equals("/options")) {
			Map<String, String> form = form(_body);
			Matcher crosspoint = CROSSPOINT.matcher(form.getOrDefault("paramName", ""));
			String source = form.getOrDefault("newValue", "");
			if (crosspoint.matches() && source.matches("\\d{1,9}")) {
				int destination = Integer.parseInt(crosspoint.group(1));
				int src = Integer.parseInt(source);
				if (destination >= 1 && destination <= destinations && src >= 1 && src <= sources) {
					params.put(crosspoint.group(), "" + src);
					System.out.println("destination " + destination + " <- source " + src);
					return response("200 OK", "");
				}
			}
			return response("400 Bad Request", "");
		}
		return response("404 Not Found", "");
	}

	static Map<String, String> form(String _encoded) {
		Map<String, String> fields = new HashMap<>();
		for (String field : _encoded.split("&")) {
			String[] pair = field.split("=", 2);
			fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	static String response(String _status, String _body) {
		return "HTTP/1.1 " + _status + "\r\nContent-Type: text/plain\r\nContent-Length: " + _body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + _body;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	public static void main(String[] _args) throws Exception {
		int sources = _args.length > 2 ? Integer.parseInt(_args[2]) : 16;
		int destinations = _args.length > 3 ? Integer.parseInt(_args[3]) : 16;
		KumoDevice device = new KumoDevice(Integer.parseInt(_args[0]), _args.length > 1 ? _args[1] : "Router stand-in", sources, destinations);
		System.out.println("router stand-in on " + device.server.getInetAddress().getHostAddress() + ":" + device.getPort() + " with " + sources
				+ " sources and " + destinations + " destinations");
		Thread.currentThread().join();
	}
}
