/*
 * Tests the router's HTTP client against a loopback server socket. The socket's thread answers
 * each request with the next of a list of scripted replies. script() starts that thread, connects
 * a client whose unit records its error messages in errors, and returns the client. Each test then
 * checks what the client parsed, how many connections were accepted and what was logged. The
 * scripts pair their replies, a sources body first and then the reply to the call, so each call on
 * the client here takes two of them.
 */
package oncore.units.kumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.toolsonair.core.workflow.model.Unit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

/**
 * The router's HTTP client against a test socket that answers each request with scripted bytes.
 */
public class AJAKumoTest {

	/**
	 * A 200 reply with the two-byte body "12". The CRLF after it lies beyond Content-Length, so
	 * the next read on that connection starts with those two bytes.
	 */
	static final String SOURCES = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n12\r\n";

	ServerSocket server;
	/**
	 * Counts the sockets the server accepted; a reconnect shows here as 2.
	 */
	final AtomicInteger connections = new AtomicInteger();
	final List<String> errors = new ArrayList<>();

	/**
	 * @return a client connected to a socket that answers the requests of its connections with
	 *         _responses in turn, closing a connection after a response that says Connection: close
	 */
	AJAKumo script(String... _responses) throws IOException {
		// Port 0 lets the system pick a free port, which is read back for setConnectionParams;
		// only loopback is bound.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread answering = new Thread(() -> {
			int next = 0;
			try {
				while (next < _responses.length) {
					Socket socket = server.accept();
					connections.incrementAndGet();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (String line; next < _responses.length;) {
						// Skips the request's header lines up to the blank one, so a request is
						// taken to have no body. A null line means the client closed, and the
						// thread goes back to wait for its next connection.
						while ((line = in.readLine()) != null && !line.isEmpty()) {
						}
						if (line == null) {
							break;
						}
						socket.getOutputStream().write(_responses[next].getBytes());
						// A reply with Connection: close ends its connection, so the following
						// reply goes out on the client's next connection.
						if (_responses[next++].contains("Connection: close")) {
							socket.close();
							break;
						}
					}
				}
			} catch (IOException e) {
				// the client is gone
			}
		});
		// Daemon, so a thread still blocked in accept or readLine doesn't keep the JVM running.
		answering.setDaemon(true);
		answering.start();
		AJAKumo kumo = new AJAKumo(new Unit() {
			@Override
			public void error(String _message) {
				errors.add(_message);
			}
		});
		kumo.setConnectionParams("127.0.0.1", server.getLocalPort());
		assertTrue(kumo.connect());
		return kumo;
	}

	@After
	public void tearDown() throws IOException {
		// Closing the server makes a pending accept throw, which ends the answering thread through
		// its catch.
		server.close();
	}

	@Test
	public void readsABodySizedByContentLengthWithoutWaitingForMore() throws IOException {
		// These bodies end without a line break and the socket stays open, so a client that read
		// until a line end or end of stream would block here.
		String sources = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n12", destinations = "HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\n6";
		AJAKumo kumo = script(sources, destinations, sources, destinations);
		for (int i = 0; i < 2; i++) {
			assertEquals(6, kumo.getNumberOfDestinations());
		}
		assertEquals(List.of(), errors);
		// the probe's buffer holds the last reply alone
		assertEquals("12", AJAKumo.TEMP_SB.toString());
	}

	@Test
	public void readsAChunkedBody() throws IOException {
		// Chunk sizes are hex: 5 bytes "Studi" and 3 bytes "o A" give "Studio A", and the 0 chunk
		// ends the body. The header name is spelled in two cases across the replies.
		AJAKumo kumo = script(SOURCES, "HTTP/1.1 200 OK\r\nTransfer-encoding: chunked\r\n\r\n5\r\nStudi\r\n3\r\no A\r\n0\r\n\r\n",
				SOURCES, "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nDoo\r\n0\r\n\r\n", SOURCES, "HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\n6\r\n");
		assertEquals("Studio A", kumo.getRouterName());
		assertEquals("Doo", kumo.getRouterName());
		assertEquals(6, kumo.getNumberOfDestinations());
	}

	@Test
	public void reconnectsWhenTheRouterSaysConnectionClose() throws IOException {
		AJAKumo kumo = script("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 2\r\n\r\n12\r\n", "HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\n6\r\n");
		assertEquals(6, kumo.getNumberOfDestinations());
		assertEquals(2, connections.get());
	}

	@Test
	public void treatsAnyStatusBut200AsFailure() throws IOException {
		// The 500 reply's body would parse as 12, so getting the default 7 back shows that the
		// status alone made the call fail.
		AJAKumo kumo = script(SOURCES, "HTTP/1.1 500 Internal Server Error\r\nContent-Length: 2\r\n\r\n12\r\n");
		assertEquals(7, kumo.getIntParam(AJAKumo.PARAM_NUM_DESTINATIONS, 7));
	}
}
