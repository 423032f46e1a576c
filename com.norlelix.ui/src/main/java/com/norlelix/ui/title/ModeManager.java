/*
 * Lazily created shared holder of one flag: whether the product tab is read-only, set from the
 * login result's franchise flag.
 */
package com.norlelix.ui.title;

import com.norlelix.ui.login.model.LoginResult;

public class ModeManager {
    
	private static ModeManager instance;
	
	/**
	 * Stays false until setInput is called.
	 */
	private boolean myProductTabReadOnly;
	
	public static ModeManager getInstance() {
	    if(instance == null) {
	        instance = new ModeManager();
	    }
	    return instance;
	}
	
	public void setInput(LoginResult loginResult) {
		// loginResult must not be null.
		myProductTabReadOnly = loginResult.isFranchise();
	}
	
	public boolean isProductTabReadOnly() {
		return myProductTabReadOnly;
	}
}
