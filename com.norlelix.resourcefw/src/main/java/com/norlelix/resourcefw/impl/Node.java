/*
 * Holds an XML element tree in memory and converts it to and from bytes. parse builds Nodes from a
 * DOM, keeping element children and, only for leaves, their text; toXml builds a DOM back and
 * serializes it as UTF-8. XML attributes are not kept. Lookups by name return the first match, and
 * set leaves at most one child of a name. equals and hashCode compare name, text and children
 * deeply.
 */
package com.norlelix.resourcefw.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML element as the server sends it: a name and either text (null when empty) or child
 * elements.
 */
public class Node implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String myName;
	/**
	 * fromElement leaves it null for elements with children or empty content.
	 */
	private String myText;
	/**
	 * getChildren returns this list itself, so callers can change the tree directly.
	 */
	private final List<Node> myChildren = new ArrayList<Node>();

	public Node(String name)
	{
		myName = name;
	}

	public Node(String name, String text)
	{
		myName = name;
		myText = text;
	}

	public String getName()
	{
		return myName;
	}

	public String getText()
	{
		return myText;
	}

	public List<Node> getChildren()
	{
		return myChildren;
	}

	public Node add(Node child)
	{
		myChildren.add(child);
		// Returns the child rather than this, so callers can fill a newly added element.
		return child;
	}

	/** The first child of that name, or null. */
	public Node child(String name)
	{
		for (Node child : myChildren)
		{
			if (child.myName.equals(name))
			{
				return child;
			}
		}
		return null;
	}

	/** The text of the first child of that name, or null. */
	public String text(String name)
	{
		Node child = child(name);
		return child == null ? null : child.myText;
	}

	public List<Node> children(String name)
	{
		// A new list each time, so changing it does not touch the node.
		List<Node> result = new ArrayList<Node>();
		for (Node child : myChildren)
		{
			if (child.myName.equals(name))
			{
				result.add(child);
			}
		}
		return result;
	}

	/** Replaces the children of that name by the given one, in the place of the first. */
	public void set(Node child)
	{
		int index = -1;
		// Walks backwards so removals do not shift indexes still to be checked, and index ends at
		// the first match. For example, children [a, b, a] with a new a lose both a, and it lands
		// at position 0, giving [a', b]; with no match it is appended.
		for (int i = myChildren.size() - 1; i >= 0; i--)
		{
			if (myChildren.get(i).myName.equals(child.myName))
			{
				myChildren.remove(i);
				index = i;
			}
		}
		myChildren.add(index < 0 ? myChildren.size() : index, child);
	}

	public Node copy()
	{
		// Deep copy of the tree; the text strings are shared.
		Node result = new Node(myName, myText);
		for (Node child : myChildren)
		{
			result.add(child.copy());
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Node))
		{
			return false;
		}
		Node node = (Node) obj;
		return myName.equals(node.myName) && Objects.equals(myText, node.myText) && myChildren.equals(node.myChildren);
	}

	@Override
	public int hashCode()
	{
		// Hashes the whole subtree, matching equals; changing a Node while it sits in a hash set
		// makes it unfindable.
		return Objects.hash(myName, myText, myChildren);
	}

	public static Node parse(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off external general and parameter entities, external DTD loading and XInclude for
		// this parser; an unsupported feature makes parse throw.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return fromElement(factory.newDocumentBuilder().parse(in).getDocumentElement());
	}

	private static Node fromElement(Element element)
	{
		Node node = new Node(element.getTagName());
		boolean hasChildren = false;
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				node.add(fromElement((Element) child));
				hasChildren = true;
			}
		}
		// Text is kept only when there are no element children, so whitespace between child
		// elements is dropped; it is not trimmed, so <a> x </a> keeps its spaces.
		String text = element.getTextContent();
		// Empty content stays null, so <a></a> and <a/> read alike.
		if (!hasChildren && !text.isEmpty())
		{
			node.myText = text;
		}
		return node;
	}

	public byte[] toXml() throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(toElement(document));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// UTF-8 output matches the charset HttpTransport declares for request bodies.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	private Element toElement(Document document)
	{
		Element element = document.createElement(myName);
		if (myText != null)
		{
			// Text is written before the children, so a node with both gives mixed content with
			// the text first.
			element.setTextContent(myText);
		}
		for (Node child : myChildren)
		{
			element.appendChild(child.toElement(document));
		}
		return element;
	}
}
