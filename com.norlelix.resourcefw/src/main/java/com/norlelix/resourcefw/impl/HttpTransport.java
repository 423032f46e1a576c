/*
 * Performs one blocking HTTP request per call and returns the status with the whole body, turning
 * any I/O failure into TransportException.
 */
package com.norlelix.resourcefw.impl;

import com.norlelix.model.datatypes.TransportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Talks HTTP to the shop server with the Basic credentials of the account.
 */
public class HttpTransport implements Transport
{
	private final String myAuthorization;

	public HttpTransport(String login, String password)
	{
		// Built once as Base64 of the UTF-8 bytes of login:password and sent on every request.
		myAuthorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public Reply call(String method, String url, byte[] body) throws TransportException
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting waits up to 10 s and each read up to 30 s; expiry surfaces as an
			// IOException below.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", myAuthorization);
			if (body != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream())
				{
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, so a 404 still returns a
			// Reply with its body instead of throwing; getErrorStream may give null, hence the
			// empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			try
			{
				return new Reply(status, in == null ? new byte[0] : in.readAllBytes());
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}
		}
		catch (IOException e)
		{
			// initCause attaches the IOException, keeping its stack trace.
			TransportException transportException = new TransportException("Cannot reach " + url + ": " + e);
			transportException.initCause(e);
			throw transportException;
		}
	}
}
