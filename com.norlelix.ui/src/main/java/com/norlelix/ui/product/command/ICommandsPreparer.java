package com.norlelix.ui.product.command;

import com.norlelix.ui.ProgressListener;

import java.util.List;

/**
 * Интерфейс для методов, которые производят разные подготовительные действия для
 * всех команд. Предусмотрен фильтрация имён, преобразование изображений, разрезание команд
 * (например, из одной команды по созданию получить пачку обычных команд по созданию и
 * постановке изображений). Первый параметр -- исходный список команд, второй -- объект,
 * который получает подготовленный список команд, третий -- индикатор прогресса.
 */
public interface ICommandsPreparer
{
    /**
     * The prepared list is delivered through the listener, not a return value, so implementations
     * may finish asynchronously.
     */
    void prepare(List<IEditCommand> commands, CommandsPreparerListener listener, ProgressListener progressListener);
}
