package com.norlelix.resourcefw.test;

import com.norlelix.resourcefw.impl.Transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Answers requests from a scenario instead of a server. A scenario holds key=value lines
 * (BaseUrl, BasePath) and answer lines "URL TAB answer [TAB flag [TAB - TAB generator class]]",
 * where the answer is FILE:path (under BasePath), ERROR:message, or "-" for the values of the
 * generator. The answers of one URL are given in turn; the last one is given again.
 */
class ScenarioTransport implements Transport
{
	private final Map<String, String> myHeader = new HashMap<String, String>();
	private final Map<String, LinkedList<Object>> myAnswers = new HashMap<String, LinkedList<Object>>();

	ScenarioTransport(Reader scenario) throws IOException, ReflectiveOperationException
	{
		BufferedReader in = new BufferedReader(scenario);
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] columns = line.split("\t");
			if (line.trim().isEmpty())
			{
				continue;
			}
			if (columns.length == 1 && line.contains("="))
			{
				myHeader.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
				continue;
			}
			Object answer = columns[1];
			if (columns[1].equals("-"))
			{
				answer = Class.forName(columns[4].trim()).getDeclaredConstructor().newInstance();
			}
			myAnswers.computeIfAbsent(columns[0].trim(), url -> new LinkedList<Object>()).add(answer);
		}
	}

	String getBaseUrl()
	{
		return myHeader.get("BaseUrl");
	}

	public synchronized Reply call(String method, String url, byte[] body)
	{
		LinkedList<Object> answers = myAnswers.get(url);
		if (answers == null || answers.isEmpty())
		{
			return new Reply(404, ("The scenario has no answer for " + url).getBytes(StandardCharsets.UTF_8));
		}
		Object answer = answers.getFirst();
		String text;
		if (answer instanceof UrlGenerator)
		{
			text = ((UrlGenerator) answer).getNextValue();
			if (((UrlGenerator) answer).isDone() && answers.size() > 1)
			{
				answers.removeFirst();
			}
		}
		else
		{
			if (answers.size() > 1)
			{
				answers.removeFirst();
			}
			text = (String) answer;
			if (text.startsWith("ERROR:"))
			{
				return new Reply(500, text.substring(6).getBytes(StandardCharsets.UTF_8));
			}
			try
			{
				text = new String(Files.readAllBytes(Paths.get(myHeader.getOrDefault("BasePath", ""), text.substring(5))), StandardCharsets.UTF_8);
			}
			catch (IOException e)
			{
				return new Reply(404, ("The scenario's file cannot be read: " + e).getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = method.equals("POST") ? 201 : method.equals("DELETE") ? 204 : 200;
		return new Reply(status, status == 204 ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
	}
}
