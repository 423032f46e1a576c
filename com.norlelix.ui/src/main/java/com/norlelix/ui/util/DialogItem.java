/*
 * Value object holding what an error dialog needs: parent shell, title, message and an optional
 * worker that is run instead of showing a message box.
 */
package com.norlelix.ui.util;

import com.norlelix.util.ObjectUtils;

import org.eclipse.swt.widgets.Shell;

public class DialogItem {

	private Shell shell;
	private String title;
	private String message;
	/**
	 * Null when the three-argument constructor is used, which means a message box is shown.
	 */
	private Runnable worker;

	public DialogItem(Shell shell, String title, String message) {
		this(shell, title, message, null);
	}

	public DialogItem(Shell shell, String title, String message,
			Runnable worker) {
		this.shell = shell;
		this.title = title;
		this.message = message;
		this.worker = worker;
	}

	public String getMessage() {
		return message;
	}

	public Shell getShell() {
		return shell;
	}

	public String getTitle() {
		return title;
	}

	public Runnable getWorker() {
		return worker;
	}

	/**
	 * Equality uses only title and message. Items with the same text but a different shell or
	 * worker compare equal.
	 */
	@Override
	public boolean equals(Object target) {
		if (target != null && target instanceof DialogItem) {
			DialogItem targetItem = (DialogItem) target;
			if (!ObjectUtils.safeEquals(title, targetItem.getTitle())) {
				return false;
			}
			return ObjectUtils.safeEquals(message, targetItem.getMessage());
		}
		return false;
	}
}
