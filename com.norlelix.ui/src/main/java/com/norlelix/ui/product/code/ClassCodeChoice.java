/*
 * Holds one class's ID and display name, fixed at construction, and a code that the codes table
 * edits in place before it is saved back.
 */
package com.norlelix.ui.product.code;

import com.norlelix.ui.product.model.ClassID;

public class ClassCodeChoice {
	private final ClassID myClassID;
	private final String myClassName;
	private String myCode;

	public ClassCodeChoice(ClassID classID, String className, String code) {
		myClassID = classID;
		myClassName = className;
		myCode = code;
	}

	public ClassID getClassID() {
		return myClassID;
	}

	public String getClassName() {
		return myClassName;
	}

	public String getCode() {
		return myCode;
	}

	public void setCode(String code) {
		this.myCode = code;
	}
}
