package oncore.units.kumo;

import com.toolsonair.core.lib.Logging;
import com.toolsonair.core.workflow.model.Unit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringTokenizer;

public class AJAKumo extends Router {

	final static int maxRetryCount = 5;
	final static boolean logHTTP = true;

	final static String TEXT_PLAIN_TYPE = "text-plain";
	final static String PARAM_SYS_NAME = "eParamID_SysName";
	final static String PARAM_NUM_SOURCES = "eParamID_NumberOfSources";
	final static String PARAM_NUM_DESTINATIONS = "eParamID_NumberOfDestinations";
	final static String PARAM_SRC = "eParamID_XPT_Source";
	final static String PARAM_DST = "eParamID_XPT_Destination";
	final static String PARAM_STATUS = "_Status";

	/**
	 * This is 40960 characters per read call, not a limit on the total response size.
	 */
	final static int MAX_RESPONSE_BUFFER_SIZE = 40 * 1024;

	// HTTP read buffer
	char[] readBuffer = new char[MAX_RESPONSE_BUFFER_SIZE];

	// tcp/ip connection
	Socket httpSocket = null;
	// buffered writer
	BufferedWriter httpWriter = null;
	// buffered reader
	BufferedReader httpReader = null;

	static final StringBuffer TEMP_SB = new StringBuffer();

	public AJAKumo(Unit _routerUnit) {
		super(_routerUnit);
	}

	/**
	 * check connectedness
	 */
	@Override
	boolean isConnected() {
		// A socket can still look open after the router has dropped it, so connectedness is tested
		// with a live GET of the source count. Only success matters here; the returned value is
		// appended to the shared TEMP_SB buffer, which is emptied first.
		TEMP_SB.setLength(0);
		return (httpSocket != null && httpReader != null) ? getParamInternal(PARAM_NUM_SOURCES, TEMP_SB, TEXT_PLAIN_TYPE) : false;

	}

	/**
	 * connect to the router
	 */
	@Override
	boolean connect() {
		// Any previous socket is closed first, so a reconnect never leaves the old connection
		// open.
		disconnect();

		InetAddress inetAddress = null;

		/*
		 * we do a ping before setting up a connection
		 *
		 * we're using a small timeout
		 */
		try {

			URL hosturl = new URL("http://" + ipAddress);
			inetAddress = InetAddress.getByName(hosturl.getHost());

			// An unreachable host fails after a single 1 s check, without the connection retries
			// below.
			if (!inetAddress.isReachable(1000)) {
				Logging.error("unable to ping " + hosturl.getHost());
				return false;
			}
		} catch (Exception e) {
			Logging.error("unable to ping " + e.getMessage());
			return false;
		}

		// There are up to 5 attempts, each waiting up to 1 s to connect, with a 25 ms pause after
		// each failure.
		int retries = maxRetryCount;
		while (retries > 0) {
			retries--;
			try {
				URL hosturl = new URL("http://" + ipAddress);
				// setting up a new socket connection

				httpSocket = new Socket();

				// read timeout of 1 sec
				httpSocket.setSoTimeout(1000);

				// connection timeout of 1 sec
				httpSocket.connect(new InetSocketAddress(hosturl.getHost(), port), 1000);

				// writes commands that are sent to the router
				httpWriter = new BufferedWriter(new OutputStreamWriter(httpSocket.getOutputStream(), "UTF8"));

				// reads responses from the router
				httpReader = new BufferedReader(new InputStreamReader(httpSocket.getInputStream()));
			} catch (Exception e) {
				routerUnit.error("connect error: " + e.getMessage());
				try {
					Thread.sleep(25);
				} catch (InterruptedException e1) {
				}
				// Clearing the partly created fields makes the check below fail, so a half-built
				// connection is never reported as connected.
				disconnect();
			}

			if (httpSocket != null && httpWriter != null && httpReader != null) {
				return true;
			}
		}
		return httpSocket != null && httpWriter != null && httpReader != null;

	}

	/**
	 * disconnect from the router
	 */
	@Override
	boolean disconnect() {

		if (httpWriter != null) {
			try {
				// closing writer
				httpWriter.close();
			} catch (IOException e) {
			}
			httpWriter = null;
		}

		if (httpReader != null) {
			try {
				// closing reader
				httpReader.close();
			} catch (IOException e) {
			}
			httpReader = null;
		}

		if (httpSocket != null) {
			try {
				// closing socket
				httpSocket.close();
			} catch (IOException e) {
			}
			httpSocket = null;
		}

		return true;
	}

	@Override
	int getCrossPoint(int _destination) {
		String param_name = PARAM_DST + _destination + PARAM_STATUS;
		StringBuffer value = new StringBuffer();
		int src = 0;

		boolean result = getParam(param_name, value);
		if (result) {

			String result_str = value.toString();
			// The result is 0 when the read fails or the body is "{}". Any other body must be a
			// plain integer, or parseInt throws NumberFormatException. Destination 3 reads
			// "eParamID_XPT_Destination3_Status".
			if (!result_str.equals("{}")) { // an empty JSON object carries no crosspoint value
				src = Integer.parseInt(value.toString());
			}
		}

		return src;
	}

	@Override
	boolean setCrossPoint(int _destination, int _source) {
		// Writing uses the same status parameter that getCrossPoint reads. Source 5 is sent as the
		// string "5".
		String param_name = PARAM_DST + _destination + PARAM_STATUS;
		String value = _source + "";
		return setParam(param_name, value);
	}

	String readLine() {
		String result = "";
		int n = 0;
		try {
			// Reading stops at end of stream (-1), at '\n', or at a NUL character, since read()
			// returning 0 also ends the loop. '\r' is dropped, so CRLF and bare LF both end a
			// line. A read timeout is caught below, and the partial line is returned.
			while ((n = httpReader.read()) > 0) {

				char ch = (char) n;

				if (ch == '\r') {
					continue;
				}

				if (ch == '\n') {
					break;
				}

				result += ch;
			}

			if (n < 0) {
				routerUnit.error("HTTP read error, connection probably closed");
			}
		} catch (IOException e) {
			routerUnit.error("read error: " + e.getMessage());
		}

		if (logHTTP) {
			routerUnit.info("HTTP receive: " + result);
		}

		return result;
	}

	/**
	 * gets a string param from the router
	 *
	 * @param _param
	 * @param _value receives the parameter value
	 * @return true on success, false otherwise
	 */
	boolean getParam(String _param, StringBuffer _value) {
		return getParam(_param, _value, TEXT_PLAIN_TYPE);
	}

	/**
	 * gets a param from the router, internal version
	 *
	 * @param _param
	 * @param _value receives the parameter value
	 * @return true on success, false otherwise
	 */
	private boolean getParamInternal(String _param, StringBuffer _value, final String _type) {
		int http_status;

		try {

			// Kumo HTTP request

			String http_request = "GET /options?action=get&configid=0&paramid=" + URLEncoder.encode(_param, "UTF-8") + "&alt=" + URLEncoder.encode(_type, "UTF-8") + " HTTP/1.1\r\n" +
					"Host: " + ipAddress + "\r\n" +
					"Connection: keep-alive\r\n" +
					"Content-type: application/x-www-form-urlencoded\r\n" +
					"Content-length: 0\r\n\r\n";

			try {

				if (logHTTP) {
					routerUnit.info("HTTP send: " + http_request);
				}

				// sending the HTTP GET request to the router
				httpWriter.write(http_request);
				// flushing the request to the server
				httpWriter.flush();

				ArrayList<String> response_headers = new ArrayList<String>();
				StringBuffer response_content = new StringBuffer();

				http_status = readHTTPResponse(response_headers, response_content);

				if (http_status == 200) {
					_value.append(response_content);
				}

			} catch (IOException e) {
				routerUnit.error("getParam() failed: " + e.getMessage());
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}

		return (http_status == 200);
	}

	/**
	 * gets a param from the router, connecting first if needed
	 *
	 * @param _param
	 * @param _value receives the parameter value
	 * @return true on success, false otherwise
	 */
	boolean getParam(String _param, StringBuffer _value, final String _type) {

		if (!isConnected()) {
			if (!connect()) {
				return false;
			}
		}

		// When connected, every call costs two round trips, because isConnected() itself sends a
		// request before the real one.
		return getParamInternal(_param, _value, _type);
	}

	/**
	 * sets a parameter to the router
	 *
	 * @param _paramID  ID of the parameter to set
	 * @param _value    Param Value String
	 * @return true on success, false on failure
	 */
	boolean setParam(String _paramID, String _value) {
		if (!isConnected()) {
			if (!connect()) {
				return false;
			}
		}

		try {
			// URLEncoder output is ASCII, so content.length() equals the UTF-8 byte count given in
			// Content-length.
			String content = "paramName=" + URLEncoder.encode(_paramID, "UTF-8") + "&newValue=" + URLEncoder.encode(_value, "UTF-8");

			String http_request = "POST /options" + " HTTP/1.1\r\n" +
					"Host: " + ipAddress + "\r\n" +
					"Connection: keep-alive\r\n" +
					"Content-type: application/x-www-form-urlencoded\r\n" +
					"Content-length: " + content.length() + "\r\n" +
					"\r\n" +
					content;

			try {

				if (logHTTP) {
					routerUnit.info("HTTP send: " + http_request);
				}

				// sending the HTTP POST request to the router
				httpWriter.write(http_request);
				// flushing the request to the server
				httpWriter.flush();

				return (readHTTPResponse() == 200);

			} catch (IOException e) {
				routerUnit.error("setParam() failed: " + e.getMessage());
				return false;
			}

		} catch (UnsupportedEncodingException e) {
			routerUnit.error("setParam() failed: " + e.getMessage());
		}

		return false;
	}

	/**
	 * reads the HTTP response header
	 *
	 * @return HTTP status
	 * @throws IOException
	 */
	int readHTTPResponse() throws IOException {

		ArrayList<String> headers = new ArrayList<String>();
		StringBuffer content = new StringBuffer();
		return readHTTPResponse(headers, content);
	}

	/**
	 * reads the HTTP response header, response content
	 *
	 * @return HTTP status
	 * @throws IOException
	 */
	int readHTTPResponse(ArrayList<String> _headers, StringBuffer _content) throws IOException {

		int content_length = 0;
		boolean chunked = false;
		boolean connection_close = false;
		int http_status = 0;

		String header;

		do {
			header = readLine();
			_headers.add(header);

			// parse http response header fields

			{
				// The status is the second token of a line such as "HTTP/1.1 200 OK", which gives
				// 200. A response with any other version string leaves the status at 0, which
				// callers treat as failure.
				long pos = header.indexOf("HTTP/1.1 ");
				if (pos != -1) {
					Scanner s = new Scanner(header);
					s.next();
					http_status = s.nextInt();
					s.close();
				}
			}

			{
				long pos = header.indexOf("Connection: close");
				if (pos != -1) {
					connection_close = true;
				}
			}

			{
				// Header names are matched with this exact case. A differently capitalised header
				// is ignored, and the length stays 0.
				long pos = header.indexOf("Content-Length: ");
				if (pos != -1) {
					Scanner s = new Scanner(header);
					s.useDelimiter("\\s*Content-Length:\\s*");
					content_length = s.nextInt();
					s.close();
				}
			}

			{
				long pos = header.toLowerCase().indexOf("transfer-encoding: chunked");
				if (pos != -1) {
					chunked = true;
				}
			}

		} while (!header.isEmpty());

		// read and process response content

		if (content_length > 0) {
			StringBuffer body = new StringBuffer();
			readContent(content_length, body);

			// The body goes in front of whatever _content already holds. All callers pass an empty
			// buffer.
			_content.insert(0, body);

			// read last empty line, if the router sent one: HTTP itself sends nothing after the body
			if (httpReader.ready())
				readLine();
		} else if (chunked) {
			// Chunked HTTP transactions

			String chunk_str;
			do {
				chunk_str = readLine();

				int chunk_size = 0;

				StringTokenizer s = new StringTokenizer(chunk_str);

				// A chunk-size line is hex, so "1a" means 26 characters. Any line that is not
				// exactly one token is skipped, including the blank line after each chunk's data.
				// The loop ends at the "0" line.
				if (s.countTokens() == 1) {
					chunk_size = Integer.parseInt(s.nextToken(), 16);
				} else {
					continue;
				}

				if (chunk_size > 0) {
					readContent(chunk_size, _content);
				}

			} while (!chunk_str.equals("0"));

			// read last empty line
			readLine();
		}

		// close connection if connection close was requested
		if (connection_close) {
			disconnect();
			connect();
		}

		return http_status;
	}

	/**
	 * reads _length characters of response content through the read buffer
	 *
	 * @param _length  number of characters to read
	 * @param _content receives the content
	 * @throws IOException
	 */
	private void readContent(int _length, StringBuffer _content) throws IOException {
		int remaining = _length;
		while (remaining > 0) {
			// Each read takes at most readBuffer.length characters. For example, 100000 characters
			// arrive in reads of at most 40960, 40960 and 18080. At end of stream, reading stops
			// with fewer characters than requested.
			int n = httpReader.read(readBuffer, 0, Math.min(remaining, readBuffer.length));
			if (n < 0) {
				break;
			}
			_content.append(readBuffer, 0, n);
			remaining -= n;
		}
	}

	/**
	 * get parameter
	 *
	 * @param _param
	 * @return
	 */
	public String getParam(String _param) {
		StringBuffer value = new StringBuffer();
		getParam(_param, value);
		return value.toString();
	}

	/**
	 * get int parameter
	 *
	 * @param _param
	 * @param _defaultValue value to return if the parameter can't be read from the
	 *                      Switcher
	 * @return integer parameter value
	 */
	public int getIntParam(String _param, int _defaultValue) {

		StringBuffer value = new StringBuffer();
		int result = _defaultValue;

		if (getParam(_param, value)) {
			// The default applies only when the request fails. A successful but non-numeric reply
			// throws NumberFormatException.
			result = Integer.parseInt(value.toString());
		}

		return result;
	}

	/**
	 * get int Parameter
	 *
	 * @param _param
	 * @return
	 */
	public int getIntParam(String _param) {

		return getIntParam(_param, 0);
	}

	/**
	 *
	 * @return number of Sources the router has
	 */
	@Override
	public int getNumberOfSources() {
		return getIntParam(PARAM_NUM_SOURCES);
	}

	/**
	 *
	 * @return number of Destinations the router has
	 */
	@Override
	public int getNumberOfDestinations() {
		return getIntParam(PARAM_NUM_DESTINATIONS);
	}

	/**
	 *
	 * @return Name of the Router
	 */
	@Override
	public String getRouterName() {
		return getParam(PARAM_SYS_NAME);
	}

	@Override
	int getDefaultLevels() {
		return 32;
	}

	@Override
	boolean needsConstantUpdate() {
		// Because this is true, listenTo() refreshes the source and destination counts on every
		// event.
		return true;
	}
}
