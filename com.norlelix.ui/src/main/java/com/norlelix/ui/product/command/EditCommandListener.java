package com.norlelix.ui.product.command;

/**
 * Интерфейс для объекта, который получает сигнал о том, что команда готова и
 * с ней можно работать. Если что-то пошло не так, информация о возникшей проблеме
 * передаётся параметром метода. 
 */
public interface EditCommandListener
{
    /**
     * A null error means the command was prepared successfully.
     */
    void prepared(CommandPrepareError error);
}
