/*
 * Turns a Text into an HH:MM masked editor whose text keeps the pattern's length, with '_' marking
 * unfilled digits. onVerify cancels every user edit and applies the allowed ones itself in
 * overtype mode: only digits at digit positions, the colon kept, and each two-digit group checked
 * against its maximum (hours 23, minutes 59). setText flags its own writes, so onVerify lets them
 * through. getText and focus loss fill partly filled groups with zeros.
 */
package com.norlelix.ui.atom;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * It is a simple adaptor than convert {@link Text} component
 * to something like MaskedEdit.
 *
 */
public class TimeEditorAdaptor {

	private static final char EMPTY_CHAR = '_';
	private static final String PATTERN = "00:00";
	/**
	 * Built from PATTERN with each '0' turned into EMPTY_CHAR and fixed chars kept, giving
	 * "__:__".
	 */
	private static final String EMPTY_TEXT;
	static {
		// build empty text
		char[] initChars = new char[PATTERN.length()];
		for (int i = 0; i < PATTERN.length(); i++) {
			initChars[i] = (isFixedCharAt(i) ? PATTERN.charAt(i) : EMPTY_CHAR);
		}
		EMPTY_TEXT = String.valueOf(initChars);
	}

	private final Text myEditor;
	private LinkedList<NumberInputGroup> myGroups;
	private boolean myIsVerifyLocked;

	public TimeEditorAdaptor(Text editor) {
		myEditor = editor;
		myGroups = new LinkedList<>();

		// create groups
		{
			myGroups.add(new NumberInputGroup(0, 2, 23));
			myGroups.add(new NumberInputGroup(3, 2, 59));
		}

		myEditor.setText(EMPTY_TEXT);
		myIsVerifyLocked = false;

		// Verification
		myEditor.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				onVerify(e);
			}
		});
		// Stub data on focus lost
		myEditor.addListener(SWT.FocusOut, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onFocusOut();
			}
		});
	}

	/**
	 * Measures the width of a full value, then resets the editor to empty, discarding any value
	 * entered.
	 */
	public int computeDefaultWidth() {
		// set max text
		setText(PATTERN);
		//compute size
		int result = myEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		//clear
		setText(EMPTY_TEXT);
		return result;
	}

	public boolean isFilled() {
		// True when no group is entirely empty, so a partly filled value like "1_:5_" counts as
		// filled.
		for (NumberInputGroup group : myGroups) {
			if (group.isEmpty(getEditorText())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each '_' in a partly filled group becomes 0, so "1_:__" becomes "10:__", since an all-empty
	 * group is left as it is.
	 */
	public String getText() {
		String result = getEditorText();
		for (NumberInputGroup group : myGroups) {
			result = group.fill(result);
		}
		return result;
	}

	private String getEditorText() {
		return myEditor.getText();
	}

	public boolean isEmpty() {
		return EMPTY_TEXT.equals(myEditor.getText());
	}

	public void clear() {
		setText(EMPTY_TEXT);
	}

	/**
	 * Filter text only over mask
	 */
	private void onVerify(Event event) {
		// Writes made by setText pass through; every other change is cancelled below and applied
		// by hand.
		if (myIsVerifyLocked) {
			return;
		}
		// The text is changed by this adaptor, not by the event
		event.doit = false;

		// Backspace processing
		if (event.start + 1 >= event.end) {
			// Zero or one char is affected. A backspace clears the previous digit, skipping the
			// colon: with "12:3_" and the caret at 3, it clears index 1, giving "1_:3_", and puts
			// the caret there.
			switch (event.character) {
				case SWT.BS:
					int clearPosition = getPreviousCaretPosition(event.start);
					if (clearCharAt(clearPosition)) {
						myEditor.setSelection(clearPosition);
					}
					return; // <-- Don't redirect to MaskedInput Group
				// Delete and a typed space clear the char at the caret and move past it; on the
				// colon nothing is cleared and the caret stays.
				case SWT.DEL:
				case ' ':
					// Nothing to clear after the last element of string
					if (event.start >= PATTERN.length()) {
						return;
					}
					// Clear caret and set nex position
					if (clearCharAt(event.start)) {
						myEditor.setSelection(getNextCaretPosition(event.start));
					}
					return;  // <-- Don't redirect to MaskedInput Group
			}
		} else {
			// remove substring
			switch (event.character) {
				// Deleting a range clears each digit in it; the empty event text then fails the
				// length checks below, so nothing is inserted.
				case SWT.BS:
				case SWT.DEL:
					for (int i = event.start; i < event.end; i++) {
						clearCharAt(i);
					}
					myEditor.setSelection(event.start);
			}
		}

		// Check replace limit (start char and end char should be in input boundaries)
		boolean textInsert = false;
		// A replace needs text exactly as long as the replaced range, and an insert must not run
		// past the pattern; both overwrite chars rather than shift them.
		if (event.end > event.start) { // replace
			textInsert =
					(event.text.length() == event.end - event.start)
				 && (event.end <= PATTERN.length());
		} else if (event.end == event.start) { // insert
			textInsert = (event.start + event.text.length() <= PATTERN.length());
		}

		if (textInsert) {
			char[] newChars = getEditorText().toCharArray();
			{
				for (int i = 0; i < event.text.length(); i++) {
					char ch = event.text.charAt(i);
					char patternChar = PATTERN.charAt(event.start + i);
					switch (patternChar) {
						case '0':
							try {
								// The whole edit is rejected if the char does not parse as a
								// digit.
								Integer.valueOf(String.valueOf(ch));
							} catch (NumberFormatException exception) {
								return; // verify error, don't do any changes
							}
							break;
						default: // Other chars (fixed) should be equals
							if (ch != patternChar) {
								return; // verify error, don't do any changes
							}
					}
					// copy to candidate
					newChars[event.start + i] = ch;
				}
			}
			// Verification
			String newText = String.valueOf(newChars);
			// Each group is checked with '_' read as 0, so "3_" as hours gives 30 and is rejected,
			// while "2_" gives 20 and passes.
			for (NumberInputGroup group : myGroups) {
				if (!group.verify(newText)) {
					return;
				}
			}

			setText(newText);
			// The caret goes after the last written char, skipping the colon, so typing at index 1
			// moves it to 3.
			myEditor.setSelection(getNextCaretPosition(event.start + event.text.length() - 1));
		} else {
			return;
		}
	}

	private static boolean isFixedCharAt(int index) {
		switch (PATTERN.charAt(index)) {
			case '0':
				return false;
			default:
				return true;
		}
	}

	private int getNextCaretPosition(int start) {
		int result = start;
		while (true) {
			result++;
			if (result == PATTERN.length() || !isFixedCharAt(result)) {
				break;
			}
		}
		return result;
	}


	/**
	 * Steps back over fixed chars and stops at index 0.
	 */
	private int getPreviousCaretPosition(int start) {
		int result = start;
		while (true) {
			// skip fixed characters
			if (result == 0 || !isFixedCharAt(result)) {
				break;
			}
			result--;
		}
		return result;
	}

	/**
	 * Returns false and changes nothing when the char is fixed.
	 */
	private boolean clearCharAt(int index) {
		if (isFixedCharAt(index)) {
			return false;
		} else {
			char newChars[] = getEditorText().toCharArray();
			newChars[index] = EMPTY_CHAR;
			setText(String.valueOf(newChars));
			return true;
		}
	}

	private class NumberInputGroup {

		private final int myStart;
		private final int myLength;
		private final int myMaxValue;

		public NumberInputGroup(int start, int length, int maxValue) {
			myStart = start;
			myLength = length;
			myMaxValue = maxValue;
		}

		public boolean verify(String text) {
			// can be added empty value
			char[] value = getValue(text);
			if (isEmpty(value)) {
				return true;
			}

			fillValue(value);
			if (Integer.valueOf(String.valueOf(value)) <= myMaxValue) {
				return true;
			} else {
				return false;
			}
		}

		public String fill(String text) {
			char[] value = getValue(text);
			if (isEmpty(value)) {
				return text;
			}
			char[] result = text.toCharArray();

			fillValue(value);

			for (int i = 0; i < myLength; i++) {
				result[i + myStart] = value[i];
			}

			return String.valueOf(result);
		}

		public boolean isEmpty(String text) {
			return isEmpty(getValue(text));
		}

		private void fillValue(char[] value) {
			for (int i = 0; i < myLength; i++) {
				if (value[i] == EMPTY_CHAR) {
					value[i] = '0';
				}
			}
		}

		private char[] getValue(String text) {
			return text.substring(myStart, myStart + myLength).toCharArray();
		}

		private boolean isEmpty(char[] value) {
			for (char ch : value) {
				if (ch != EMPTY_CHAR) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Writes back the zero-filled text, so "1_:5_" becomes "10:50" when the editor loses focus.
	 */
	private void onFocusOut() {
		setText(getText());
	}

	private void setText(String text) {
		// The flag stops onVerify from cancelling this write, since Text.setText raises a Verify
		// event.
		myIsVerifyLocked = true;
		myEditor.setText(text);
		myIsVerifyLocked = false;
	}
}
