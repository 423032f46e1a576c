package com.norlelix.resourcefw.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed include string: which child elements of a resource to follow, and what to include
 * below each. "order.(order_items.order_item+buyer)" follows "order", below it "order_items" (and
 * below that "order_item") and "buyer".
 */
public class Include
{
	private final Map<String, Include> myChildren = new LinkedHashMap<String, Include>();

	public Map<String, Include> getChildren()
	{
		return myChildren;
	}

	public static Include parse(String text)
	{
		Include result = new Include();
		if (text != null && !text.isEmpty())
		{
			Parser parser = new Parser(text);
			parser.list(result);
			if (parser.myPosition < text.length())
			{
				throw new IllegalArgumentException("Bad include string: " + text);
			}
		}
		return result;
	}

	private static class Parser
	{
		private final String myText;
		private int myPosition;

		Parser(String text)
		{
			myText = text;
		}

		private boolean next(char c)
		{
			if (myPosition < myText.length() && myText.charAt(myPosition) == c)
			{
				myPosition++;
				return true;
			}
			return false;
		}

		/** list := path ('+' path)* */
		void list(Include target)
		{
			do
			{
				path(target);
			}
			while (next('+'));
		}

		/** path := '(' list ')' | name ('.' path)? */
		void path(Include target)
		{
			if (next('('))
			{
				list(target);
				if (!next(')'))
				{
					throw new IllegalArgumentException("Bad include string: " + myText);
				}
				return;
			}
			int start = myPosition;
			while (myPosition < myText.length() && "().+".indexOf(myText.charAt(myPosition)) < 0)
			{
				myPosition++;
			}
			String name = myText.substring(start, myPosition).trim();
			if (name.isEmpty())
			{
				throw new IllegalArgumentException("Bad include string: " + myText);
			}
			Include child = target.myChildren.computeIfAbsent(name, key -> new Include());
			if (next('.'))
			{
				path(child);
			}
		}
	}
}
