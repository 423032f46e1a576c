package com.norlelix.ui.product.command;

import java.util.Iterator;
import java.util.List;

/**
 * Класс последовательного обработчика списка коммандов.
 */
public class CommandSequence implements Iterator<IEditCommand>
{
	/**
	 * Hands out the same command until it reports complete, then moves to the next one.
	 */
	private List<IEditCommand> commands;
	private int index;
	private IEditCommand lastCommand;
	
	
	public CommandSequence(List<IEditCommand> commands)
	{
		this.commands = commands;
		reset();
	}

	/**
	 * Перемотка последовательности комманд на начало
	 */
	public void reset()
	{
		index = 0;
		// An empty list leaves lastCommand null.
		lastCommand = commands.size() > 0 ? commands.get(0) : null;
	}

	/**
	 * Проверка на наличие следующей комманды в последовательности
	 */
	public boolean hasNext()
	{
		// The sequence ends only when the last command is current and complete. Example: one
		// command needing 3 calls gives hasNext() true three times.
		if (index >= commands.size()-1 && (lastCommand == null || lastCommand.isComplete()))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Получение следующей комманды в последовательности
	 */
	public IEditCommand next()
	{
		// Call only after hasNext() returns true; with an empty list lastCommand is null.
		if (lastCommand.isComplete())
		{
			index++;
			lastCommand = commands.get(index);
		}
		return lastCommand;
	}

	public void remove()
	{
		// Не требуемый метод для данного класса, но лучше так чем Exception
	}
	

	/**
	 * Возвращает количество всех комманд, что содержатся в последовательности.
	 * @return количество комманд в последовательности
	 */
	public int size()
	{
		return commands.size();
	}

}
