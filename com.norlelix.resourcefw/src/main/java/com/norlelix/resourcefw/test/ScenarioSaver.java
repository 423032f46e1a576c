package com.norlelix.resourcefw.test;

import com.norlelix.resourcefw.impl.Server;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a scenario of the server's answers, for the tests to replay: testfiles/scenarios/
 * scenarioN.tsc with the answer files and the operations' input.bin in scenarioN/.
 */
public class ScenarioSaver
{
	private static final String BASE_PATH = "testfiles/scenarios/";
	private static final String[] LOGIN_PATHS = { "/shops", "/workflow_items", "/delivery_methods", "/payment_methods", "/buyers", "/products" };

	private static String ourName;
	private static PrintWriter ourScenario;
	private static int ourAnswers;

	/** Begins a new scenario with the answers a login gets now. */
	public static synchronized void start()
	{
		done();
		try
		{
			int number = 0;
			while (new File(BASE_PATH + "scenario" + number + ".tsc").exists())
			{
				number++;
			}
			ourName = "scenario" + number;
			new File(BASE_PATH + ourName).mkdirs();
			ourScenario = new PrintWriter(BASE_PATH + ourName + ".tsc", "UTF-8");
			ourAnswers = 0;
			Server server = Server.get();
			ourScenario.println("BaseUrl=" + server.getBase());
			ourScenario.println("BasePath=" + BASE_PATH);
			server.setRecorder((method, url, reply) -> record(url, reply.status, reply.body));
			String shop = ResourceService.getInstance().getRootShop().getUrl();
			for (String path : LOGIN_PATHS)
			{
				server.get(path.equals("/shops") ? server.absolute(path) : shop + path);
			}
		}
		catch (Exception e)
		{
			LogUtil.error("Cannot start recording a scenario", e);
			done();
		}
	}

	private static synchronized void record(String url, int status, byte[] body)
	{
		if (ourScenario == null || status >= 400)
		{
			return;
		}
		try
		{
			String file = ourName + "/" + ++ourAnswers + ".xml";
			Files.write(new File(BASE_PATH + file).toPath(), body);
			ourScenario.println(url + "\tFILE:" + file);
		}
		catch (IOException e)
		{
			LogUtil.error("Cannot record an answer of " + url, e);
		}
	}

	/** Saves the operations, then the resources they refer to, into the scenario's input.bin. */
	public static synchronized void saveInput(Iterable<?> operations)
	{
		if (ourScenario == null)
		{
			return;
		}
		List<Object> list = new ArrayList<Object>();
		for (Object operation : operations)
		{
			list.add(operation);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(BASE_PATH + ourName + "/input.bin")))
		{
			out.writeObject(list);
			out.writeObject(new ArrayList<Object>(Server.get().getResources()));
		}
		catch (IOException e)
		{
			LogUtil.error("Cannot save the input of the scenario", e);
		}
	}

	/** Records that a request to the URL failed, so that the replay fails there too. */
	public static synchronized void registerException(String url, Throwable error)
	{
		if (ourScenario != null)
		{
			ourScenario.println(url + "\tERROR:" + String.valueOf(error.getMessage()).replaceAll("\\s+", " "));
		}
	}

	/** Ends the scenario. */
	public static synchronized void done()
	{
		Server.get().setRecorder(null);
		if (ourScenario != null)
		{
			ourScenario.close();
			ourScenario = null;
		}
	}
}
