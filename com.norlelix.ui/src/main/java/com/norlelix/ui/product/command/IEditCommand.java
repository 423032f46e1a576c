package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IIndexResource;
import com.norlelix.resourcefw.asyncresources.ISimpleResource;
import com.norlelix.resourcefw.creation.IResourceCreation;
import com.norlelix.ui.product.saver.IItemAction;

/**
 * Интерфейс для команд. Позволяет получить тип команды, ссылку на коллекцию ресурсов,
 * в которой находится ресурс, на который воздействует команда, ссылку на существующий
 * ресурс и подготовленный для отправки объект.
 *
 * @param <C> тип возвращаемого объекта подготовки к отправке
 * @param <S> тип редактируемого ресурса
 * @param <I> тип индекса для редактируемого ресурса
 */
public interface IEditCommand<C extends IResourceCreation, S extends ISimpleResource, I extends IIndexResource>
{
    /**
     * @return тип команды
     */
    public CommandType getCommandType();

    /**
     * Возвращает подготовленный объект для передачи: с именем, координатами, атрибутами, родителем. 
     * 
     * @return ресурс для отправки на сервер
     */
    public C getCreation();

    
    /**
     * Возвращает существующий редактируемый объект.
     * 
     * @return а может быть, null, если несуществующий
     */
    public S getTargetResource();
    
    /**
     * Возвращает индекс, в котором содержится объект
     * @return а может быть и null, как в getTargetResource
     */
    public I getIndexResource();

    /**
     * Производит попытку слияния с переданным новым действием. Если действие относится к тому же
     * элементу, что и данная команда, она пытается внести изменения.
     * @return true если слияние прошло успешно.
     */
    public boolean merge(IItemAction action);

    /**
     * Вызывается после выполнения команды; resource -- ресурс, полученный в ответ от сервера.
     */
    public void resourceEdited(S resource);

    /**
     * Показывает, что команда завершена. Это может быть либо после {@link #resourceEdited(S)},
     * либо после дополнительных действий с данной командой.
     *
     * @return boolean
     */
    public boolean isComplete();

    /**
     * Подготавливает команду для выполнения. О готовности сообщает переданному слушателю.
     */
    public void prepare(EditCommandListener listener);

}
