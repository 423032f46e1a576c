package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.ui.ProgressListener;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.util.BinaryResourceSupplier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Класс для загрузки и создания последовательности элементарных комманд
 */
public class CommandsLoader
{
	private IProducts products;
	private ProgressListener listener;
	private BinaryResourceSupplier supplier;
	
	/**
	 * Конструктор загрузчика комманд
	 * @param products Дерево товаров
	 * @param supplier Поставщик бинарных ресурсов
	 * @param listener Слушатель изменения прогресса
	 */
	public CommandsLoader(IProducts products, BinaryResourceSupplier supplier, ProgressListener listener)
	{
		this.products = products;
		this.supplier = supplier;
		this.listener = listener;
	}

	/**
	 * Загрузка списка комманд из операций
	 * @param operations Операции, из которых создаются ресурсы
	 * @return Комманды для внесения правок
	 */
	public List<IEditCommand> load(Iterable<IInterfaceOperation> operations)
	{
		// LinkedHashMap keeps targets in first-seen order, and sortCommands starts from that
		// order.
		Map<Item, List<IEditCommand>> result = new LinkedHashMap<Item, List<IEditCommand>>();
		for (IInterfaceOperation operation: operations)
		{
			for (IItemAction action: operation.getActions())
			{
				boolean merged = false;
				// Every existing command is offered the action. Using |= means each one sees it
				// even after an earlier merge. A merged action creates no new command.
				for (Item previousItem: result.keySet())
				{
					List<IEditCommand> commands = result.get(previousItem);
					for (IEditCommand command: commands)
					{
						merged |= command.merge(action);
					}
				}
				if (!merged)
				{
					// Commands are grouped by target item, and one target may get several.
					List<IEditCommand> commands = result.get(action.getTarget());
					if (commands == null)
					{
						commands = new ArrayList<IEditCommand>();
						result.put(action.getTarget(), commands);
					}
					commands.add(EditCommandFactory.createCommand(action, products, supplier, listener));
				}
			}
		}
		return sortCommands(result);
	}
	
	/**
	 * Привести в правильный порядок исполнительных комманды, чтобы исправить зависимости
	 * @param commands
	 * @return
	 */
	private List<IEditCommand> sortCommands(Map<Item, List<IEditCommand>> commands)
	{
		List<IEditCommand> result = new ArrayList<IEditCommand>();
		Set<Item> items = new LinkedHashSet<Item>(commands.keySet());
		// A target's commands are emitted only after those of its parent and next sibling, when
		// these are also targets. Example: if P is A's parent, P's commands come first. A loop
		// through parents or siblings would never end.
		while (items.size() > 0)
		{
			Item current = items.iterator().next();
			while (true)
			{
				Item referenced = getReferencedItem(items, current); 
				if (referenced == null)
				{
					result.addAll(commands.get(current));
					items.remove(current);
					break;			
				}
				else
				{
					current = referenced;
				}
			}
		}
		return result;
	}
	
	/**
	 * Проверка наличие зависимых параметров в текущей коммандной строке
	 * @param items Элементы, към которых сверяем
	 * @param item Текущий элемент
	 * @return Зависимый объект
	 */
	private Item getReferencedItem(Set<Item> items, Item item)
	{
		// The parent is checked before the sibling.
		if (items.contains(item.getParent())) return item.getParent();
		if (items.contains(item.getNextSibling())) return item.getNextSibling();
		return null;
	}

	/**
	 * Установка слушателя прогресса
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener)
	{
		this.listener = listener;
	}
	
	
}
