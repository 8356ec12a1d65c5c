package com.calvodex.itsf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;

/**
 * Starts the web application once for all tests, as `mvn jetty:run` does (web.xml, its listener and servlets),
 * in the tests' own class loader so that a test can also call the program's classes inside the started program.
 */
public final class StartedProgram
{
	private static Server server;
	private static int port;
	private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());

	private StartedProgram()
	{
	}

	public static synchronized void start() throws Exception
	{
		// Start is synchronized and returns once a server exists, so every test class shares one
		// server for the whole JVM. Nothing here stops it.
		if (server != null)
		{
			return;
		}
		// Port 0 lets the system pick a free port, so parallel runs on one machine do not clash.
		// The real port is read back after start.
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Without parent-first loading, the web application would load its own copies of the
		// program's classes. Static state touched by a test would then differ from what the
		// servlets see.
		context.setParentLoaderPriority(true);
		// A listener or servlet that fails at startup makes start() throw, instead of leaving a
		// server that answers every request with errors.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * Letters and digits that no other call gives, in this or any other test run on this machine
	 * (the process id, then a count that starts at the clock): for names of test data in the
	 * shared database.
	 */
	public static String unique()
	{
		// The count is written in base 36 to keep names short. For example, pid 4242 with count 36
		// gives "4242x10".
		return ProcessHandle.current().pid() + "x" + Long.toString(COUNTER.incrementAndGet(), 36);
	}

	/**
	 * Posts the form parameters to the servlet path and returns the response body.
	 */
	public static String post(String path, Map<String, String> params) throws Exception
	{
		// Started here so callers need not call start() first.
		start();
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet())
		{
			// The "&" goes only between pairs, so an empty map posts an empty body.
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Asks the table servlet for the table of the request JSON; the answer must succeed.
	 */
	public static JSONObject table(String request) throws Exception
	{
		JSONObject answer = new JSONObject(post("/ClientTableServlet", Map.of("request", request)));
		assertEquals(0, answer.getInt("STATUS_CODE"), answer.toString());
		return answer;
	}

	/**
	 * Sends the body with the given content type to the servlet path and returns the response body.
	 */
	public static String send(String path, String contentType, byte[] body) throws Exception
	{
		start();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body);
		}
		// getInputStream throws for status 400 and above, so the error stream is read instead. It
		// can be null when there is no body, which gives "".
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		if (in != null)
		{
			in.transferTo(result);
		}
		return result.toString(StandardCharsets.UTF_8);
	}
}
