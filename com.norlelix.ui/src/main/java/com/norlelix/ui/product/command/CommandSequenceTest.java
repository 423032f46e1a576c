/*
 * Tests CommandSequence with fake commands that become complete after a set number of
 * resourceEdited calls. runSequence counts every step the sequence hands out and calls
 * resourceEdited once per step. Because next keeps returning the same command until it is
 * complete, the expected count is the sum of all attempt numbers.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.ui.product.saver.IItemAction;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class CommandSequenceTest extends TestCase
{

	public void testEmptyList()
	{
		// For an empty list lastCommand is null and index 0 is at least size minus one (-1), so
		// hasNext is false at once and the count is 0.
		assertEquals(0, runSequence(new ArrayList<IEditCommand>()));
	}
	
	public void testSimpleCommands()
	{
		List<IEditCommand> commands = new ArrayList<IEditCommand>();
		int commandNumber = 5;
		for (int i = 0; i < commandNumber; i++)
		{
			commands.add(new TestingCommand(1));
		}
		assertEquals(commandNumber, runSequence(commands));
	}
	
	public void testFirstContinuous()
	{
		List<IEditCommand> commands = new ArrayList<IEditCommand>();
		int commandNumber = 3;
		commands.add(new TestingCommand(3));
		for (int i = 0; i < commandNumber; i++)
		{
			commands.add(new TestingCommand(1));
		}
		// One command needing 3 attempts is returned three times, then three one-attempt commands
		// once each: 3 + 3 = 6.
		assertEquals(commandNumber + 3, runSequence(commands));
	}

	public void testLastContinuous()
	{
		List<IEditCommand> commands = new ArrayList<IEditCommand>();
		int commandNumber = 3;
		for (int i = 0; i < commandNumber; i++)
		{
			commands.add(new TestingCommand(1));
		}
		commands.add(new TestingCommand(3));
		// At the last index hasNext stays true while the last command is incomplete, so the three
		// one-attempt commands plus the final three steps give 6.
		assertEquals(commandNumber + 3, runSequence(commands));
	}
	
	public void testAllContinuous()
	{
		List<IEditCommand> commands = new ArrayList<IEditCommand>();
		int commandNumber = 3;
		int commandLimit = 3;
		for (int i = 0; i < commandNumber; i++)
		{
			commands.add(new TestingCommand(commandLimit));
		}
		assertEquals(commandNumber * commandLimit, runSequence(commands));
		
	}
	
	private int runSequence(List<IEditCommand> commands)
	{
		CommandSequence sequence = new CommandSequence(commands);
		int result = 0;
		while (sequence.hasNext())
		{
			IEditCommand step = sequence.next();
			// Each step counts as one attempt on the returned command, which moves it toward
			// completion.
			step.resourceEdited(null);
			result++;
		}
		return result;	
	}
	
	/**
	 * Only resourceEdited and isComplete carry behavior; the resource getters return null and
	 * prepare reports success at once with a null error.
	 */
	private class TestingCommand implements IEditCommand
	{
	
		private int attemptNumber;
		private int attemptCount = 0;
		
		protected TestingCommand(int attemptNumber)
		{
			this.attemptNumber = attemptNumber;
		}

		public CommandType getCommandType()
		{
			return null;
		}

		public IResourceCreation getCreation()
		{
			return null;
		}

		public IIndexResource getIndexResource()
		{
			return null;
		}

		public ISimpleResource getTargetResource()
		{
			return null;
		}

		public boolean merge(IItemAction action)
		{
			return false;
		}

		public void resourceEdited(ISimpleResource resource)
		{
			attemptCount++;
		}

		public boolean isComplete()
		{
			// Complete once the attempt count reaches attemptNumber; a command built with 0 is
			// complete from the start.
			if (attemptCount >= attemptNumber) return true;
			else
				return false;
		}

		public void prepare(EditCommandListener listener)
		{
			listener.prepared(null);
		}

		
	}
}
