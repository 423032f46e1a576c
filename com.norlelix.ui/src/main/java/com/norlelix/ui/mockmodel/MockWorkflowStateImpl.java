/*
 * Implements IWorkflowState in memory. The constructor fixes a name with a "(Mock) " prefix, the
 * success flag, a URL numbered by a class-wide counter, and an action set of one send_mail action
 * followed by the requested number of input_order_attribute actions. Next states gather in a list
 * that only the deprecated iterator getter exposes. The parent is the one link that can change
 * after construction; the shop, listener and other setter methods do nothing or return null.
 */
package com.norlelix.ui.mockmodel;

import com.norlelix.model.datatypes.WorkflowActionSet;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.asyncresources.listeners.state.SimpleResourceStateListener;
import com.norlelix.resourcefw.creation.IWorkflowStateCreation;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @todo Remove resource creation
 */
public class MockWorkflowStateImpl implements IWorkflowState {

    private final String myName;
    private final boolean mySuccessful;
    private final LinkedList<IWorkflowState> myPossibleNextStates = new LinkedList<IWorkflowState>();
    private final String myUrl;
    private static int ourCounter = 0;
    private IWorkflowState myParent;
    private final WorkflowActionSet myActionSet;

    /**
     * No parent and no input_order_attribute actions.
     */
    public MockWorkflowStateImpl(final String name, final boolean successful) {
    	this(name, successful, null, 0);
    }

    public MockWorkflowStateImpl(final String name, final boolean successful, IWorkflowState parent, int inputOrderAttrActionCount) {
        // The prefix is added only here. getName returns the prefixed value, and setName leaves it
        // unchanged.
        myName = "(Mock) " + name;
        mySuccessful = successful;
        myParent = parent;
        ourCounter++;
        myUrl = "mock://workflow.state/" + ourCounter;
        myActionSet = new WorkflowActionSet();
        
        // Every state starts with one send_mail action addressed to the buyer.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("to", "buyer");
		// Added before the loop, so send_mail is always the first action, even when the count is
		// zero or negative and the loop adds nothing.
		myActionSet.addItem("send_mail", parameters);
        
		for (int i = 0; i < inputOrderAttrActionCount; i++) {
			// A new map per action, so no two actions share parameters. Attribute names run
			// delivery_time, delivery_time#2, delivery_time#3 and so on.
			parameters = new HashMap<String, String>();
	        parameters.put("attribute", "delivery_time" + (i == 0 ? "" : "#" + (i + 1)));
			myActionSet.addItem("input_order_attribute", parameters);
		}
    }

    @Deprecated
    public Iterable<IWorkflowState> getPossibleNextStatesIterator() {
        // The live list filled by addPossibleNextState, not a copy.
        return myPossibleNextStates;
    }

    public String getName() {
        return myName;
    }

    public IShop getShop() {
        return null;
    }

    public Boolean isSuccessful() {
        return mySuccessful;
    }

    public String getUrl() {
        return myUrl;
    }

    public IWorkflowState getParent() {
        return myParent;
    }

    @Deprecated
    public Collection<IWorkflowState> getPossibleNextStates() {
        // Returns null rather than the list. Callers that need the states added by
        // addPossibleNextState must use getPossibleNextStatesIterator.
        return null;
    }

    public String getDefaultInclude() {
        return null;
    }

    /**
     * Does nothing, and the add and remove methods below keep no listeners, so this class sends no
     * change notifications.
     */
    public void notifyResourceStateChanged(IWorkflowState resource) {

    }

    public void addResourceStateListener(SimpleResourceStateListener<IWorkflowState> listener) {

    }

    public void removeResourceStateListener(SimpleResourceStateListener<IWorkflowState> listener) {

    }

    public void setName(String value) {

    }

    /**
     * The only setter here that changes state.
     */
    public void setParent(IWorkflowState parent) {
        myParent = parent;
    }

    public void setShop(IShop shop) {

    }

    public void setSuccessful(Boolean value) {

    }

	public IWorkflowStateCreation getResourceCreation() {
		return null;
	}

    @Deprecated
    public void addPossibleNextState(final IWorkflowState state) {
        // The LinkedList keeps insertion order and accepts duplicates and null.
        myPossibleNextStates.add(state);
    }

	public WorkflowActionSet getActions() {
		return myActionSet;
	}


}
