/*
 * Builds a JUnit 3 suite that runs the command sequence, transaction error and command saver test
 * cases, in that order.
 */
package com.norlelix.ui.product.command;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {
	public static Test suite() {
		TestSuite suite = new TestSuite("Products saving commands tests");
		suite.addTestSuite(CommandSequenceTest.class);
		suite.addTestSuite(TransactionErrorTest.class);
		suite.addTestSuite(CommandSaverTest.class);
		return suite;
	}
}
