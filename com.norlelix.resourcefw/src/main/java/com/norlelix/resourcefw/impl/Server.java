package com.norlelix.resourcefw.impl;

import com.norlelix.model.datatypes.TransportException;
import com.norlelix.resourcefw.service.ConnectionListener;
import com.norlelix.util.ApplicationSettings;
import com.norlelix.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session with the shop server: where it is, how requests reach it, whether it is reachable,
 * and the one resource object per URL.
 */
public class Server
{
	private static final Server ourInstance = new Server();

	private volatile String myBase = "";
	private volatile Transport myTransport;
	private volatile String myReplacementBase;
	private volatile Transport myReplacement;
	private final Map<String, AbstractResource> myResources = new HashMap<String, AbstractResource>();
	private final List<ConnectionListener> myConnectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private boolean myConnectionLost;
	private volatile RequestRecorder myRecorder;

	public static Server get()
	{
		return ourInstance;
	}

	/**
	 * Starts a session of the account with the server of the settings, or with the replacement
	 * if one is set; forgets all resources.
	 */
	public void open(String login, String password)
	{
		if (myReplacement != null)
		{
			connect(myReplacementBase, myReplacement);
		}
		else
		{
			connect(ApplicationSettings.getCorporateServerAddress(), new HttpTransport(login, password));
		}
	}

	/** Makes the sessions talk to the transport (a scenario) with the base URL; null undoes it. */
	public void replace(String base, Transport transport)
	{
		myReplacementBase = base;
		myReplacement = transport;
	}

	private void connect(String base, Transport transport)
	{
		myBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		myTransport = transport;
		synchronized (myResources)
		{
			myResources.clear();
		}
	}

	public void setRecorder(RequestRecorder recorder)
	{
		myRecorder = recorder;
	}

	/** The scheme, host and port of the server. */
	public String getBase()
	{
		return myBase;
	}

	/** The absolute URL of a path the server sends (e.g. /shops/1/buyers/2). */
	public String absolute(String path)
	{
		return path == null || !path.startsWith("/") ? path : myBase + path;
	}

	/** The path of an absolute URL, as the server writes references. */
	public String path(String url)
	{
		return url != null && url.startsWith(myBase + "/") ? url.substring(myBase.length()) : url;
	}

	/** The one resource object of the URL. */
	public AbstractResource resource(String url)
	{
		synchronized (myResources)
		{
			AbstractResource resource = myResources.get(url);
			if (resource == null)
			{
				resource = Resources.create(kind(url), url);
				myResources.put(url, resource);
			}
			return resource;
		}
	}

	/** The registered object of the resource's URL, registering the resource if there is none. */
	AbstractResource canonical(AbstractResource resource)
	{
		synchronized (myResources)
		{
			return myResources.computeIfAbsent(resource.getUrl(), url -> resource);
		}
	}

	/** All resources, for saving a scenario. */
	public List<AbstractResource> getResources()
	{
		synchronized (myResources)
		{
			return new ArrayList<AbstractResource>(myResources.values());
		}
	}

	/** The element name of a URL's resource: "orders" for .../orders?seen=false, "order" for .../orders/7. */
	static String kind(String url)
	{
		String[] segments = URI.create(url).getPath().split("/");
		String last = segments[segments.length - 1];
		if (last.matches("\\d+"))
		{
			String collection = segments[segments.length - 2];
			return collection.substring(0, collection.length() - 1);
		}
		return last;
	}

	/** Applies an element the server sent (with its url) to its resource object. */
	public AbstractResource apply(Node element)
	{
		AbstractResource resource = resource(absolute(element.text("url")));
		resource.apply(element);
		return resource;
	}

	public Node get(String url) throws TransportException, ServerException
	{
		return call("GET", url, null);
	}

	/** Sends a request and parses the answer; null when the answer has no body. */
	public Node call(String method, String url, Node body) throws TransportException, ServerException
	{
		Transport.Reply reply;
		try
		{
			reply = myTransport.call(method, url, body == null ? null : body.toXml());
		}
		catch (TransportException e)
		{
			connectionState(true);
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		connectionState(false);
		RequestRecorder recorder = myRecorder;
		if (recorder != null)
		{
			recorder.record(method, url, reply);
		}
		if (reply.status >= 400)
		{
			String message = new String(reply.body, StandardCharsets.UTF_8).trim();
			throw new ServerException(reply.status, method + " " + url + ": " + reply.status + (message.isEmpty() ? "" : " " + message));
		}
		if (reply.body.length == 0)
		{
			return null;
		}
		try
		{
			return Node.parse(new ByteArrayInputStream(reply.body));
		}
		catch (Exception e)
		{
			throw new ServerException(reply.status, method + " " + url + ": unreadable answer: " + e.getMessage());
		}
	}

	/**
	 * GETs the referenced resources the include string names below the element that are not loaded
	 * yet, and those below them; adds their elements to loaded.
	 */
	public void fetchIncludes(Node element, Include include, List<Node> loaded, Set<String> fetched)
		throws TransportException, ServerException
	{
		for (Map.Entry<String, Include> entry : include.getChildren().entrySet())
		{
			for (Node child : element.children(entry.getKey()))
			{
				if (!child.getChildren().isEmpty())
				{
					fetchIncludes(child, entry.getValue(), loaded, fetched);
				}
				else if (child.getText() != null && child.getText().startsWith("/"))
				{
					String url = absolute(child.getText());
					if (!resource(url).isLoaded() && fetched.add(url))
					{
						Node target = get(url);
						loaded.add(target);
						fetchIncludes(target, entry.getValue(), loaded, fetched);
					}
				}
			}
		}
	}

	/** GETs a resource and what the include string names; the first element is the resource's. */
	public List<Node> fetch(String url, String include) throws TransportException, ServerException
	{
		List<Node> loaded = new ArrayList<Node>();
		Node main = get(url);
		loaded.add(main);
		Include parsed = Include.parse(include);
		if (!(resource(url) instanceof IndexResource))
		{
			fetchIncludes(main, parsed, loaded, new HashSet<String>());
			return loaded;
		}
		// a list: an item whose references cannot be read comes as it is, without the others failing
		Set<String> fetched = new HashSet<String>();
		for (Map.Entry<String, Include> entry : parsed.getChildren().entrySet())
		{
			for (Node item : main.children(entry.getKey()))
			{
				try
				{
					fetchIncludes(item, entry.getValue(), loaded, fetched);
				}
				catch (ServerException e)
				{
					LogUtil.error("Could not read what " + item.text("url") + " refers to: " + e.getMessage());
				}
			}
		}
		return loaded;
	}

	/**
	 * Applies what fetch brought: the included resources first, then the resource of url. A simple
	 * resource loaded on its own joins its collection if that was read.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void applyFetched(String url, List<Node> loaded)
	{
		for (int i = loaded.size() - 1; i >= 0; i--)
		{
			Node element = loaded.get(i);
			AbstractResource resource = i == 0 ? resource(url) : resource(absolute(element.text("url")));
			resource.apply(element);
			AbstractResource index;
			synchronized (myResources)
			{
				index = myResources.get(resource.getUrl().substring(0, resource.getUrl().lastIndexOf('/')));
			}
			if (resource instanceof SimpleResource && index instanceof IndexResource && index.isLoaded())
			{
				((IndexResource) index).add(resource);
			}
		}
	}

	public void addConnectionListener(ConnectionListener listener)
	{
		myConnectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener)
	{
		myConnectionListeners.remove(listener);
	}

	private void connectionState(boolean lost)
	{
		synchronized (this)
		{
			if (myConnectionLost == lost)
			{
				return;
			}
			myConnectionLost = lost;
		}
		for (ConnectionListener listener : myConnectionListeners)
		{
			if (lost)
			{
				listener.connectionLost();
			}
			else
			{
				listener.connectionRestored();
			}
		}
	}

	/** Told about every answer, for recording a scenario. */
	public interface RequestRecorder
	{
		void record(String method, String url, Transport.Reply reply);
	}
}
