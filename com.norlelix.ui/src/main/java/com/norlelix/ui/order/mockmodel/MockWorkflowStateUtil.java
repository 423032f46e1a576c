package com.norlelix.ui.order.mockmodel;

import com.norlelix.resourcefw.asyncresources.IWorkflowState;
import com.norlelix.resourcefw.service.WorkflowStateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class which is able to calculate possible next states.
 * 
 */
public class MockWorkflowStateUtil {

    /**
     * Map which stores next states for specified state.
     */
    private Map<String, List<IWorkflowState>> nextStates = new HashMap<String, List<IWorkflowState>>();

    /**
     * Singleton instance.
     */
    private static MockWorkflowStateUtil instance = null;

    /**
     * Initialize state util with specified list of states.
     * 
     * @param states
     *            states
     */
    public static void initialize(Collection<IWorkflowState> states) {
        // Each call replaces the previous instance, so the map is rebuilt from scratch and states
        // passed in earlier calls are forgotten.
        instance = new MockWorkflowStateUtil(states);
    }

    /**
     * Get all possible next states.
     * 
     * @param state
     *            from which to make transition
     * @return list of possible next state, null if state is final
     */
    public static Collection<IWorkflowState> getPossibleNextStates(IWorkflowState state) {
        if (instance != null) {
            return instance.getNextStates(state);
        }
        else {
            // Calling before initialize fails fast instead of returning an empty result.
            throw new IllegalStateException("WorkflowStateUtil isn't initialized");
        }
    }

    /**
     * Initialize state util with specified list of states. private because singleton.
     * 
     * @param states
     *            states
     */
    private MockWorkflowStateUtil(Collection<IWorkflowState> states) {

        // for each states, get parent and add to map
        for (IWorkflowState state : states) {
            // A state with no parent is added to no list, so it is never returned as a next state
            // from this map.
            IWorkflowState parent = state.getParent();
            if (parent != null) {
                // Get parent in map, create it if not available
                List<IWorkflowState> stateList = nextStates.get(parent.getUrl());
                if (stateList == null) {
                    stateList = new ArrayList<IWorkflowState>();
                    nextStates.put(parent.getUrl(), stateList);
                }

                // Children keep the iteration order of the input collection.
                stateList.add(state);
            }
        }
    }

    /**
     * Get all possible next states.
     * 
     * @param state
     *            from which to make transition
     * @return list of possible next state, null if state is final
     */
    public Collection<IWorkflowState> getNextStates(IWorkflowState state) {
        if (state != null) {
            // The result of WorkflowStateUtil takes precedence; the mock map is consulted only
            // when it returns null. An empty collection from it is returned as is.
            Collection<IWorkflowState> nonMockStates = WorkflowStateUtil.getPossibleNextStates(state
                    );

            // A URL with no children in the map gives null, which callers read as a final state.
            return (nonMockStates == null) ? nextStates.get(state.getUrl()) : nonMockStates;
        }
        else {
            return null;
        }
    }

}
