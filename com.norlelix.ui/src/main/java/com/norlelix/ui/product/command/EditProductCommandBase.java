/*
 * Builds the creation object sent for create and update commands from the item the command
 * targets. getCreation takes a fresh creation from the subclass through makeNewCreation. It then
 * sets parent and next sibling from the item's neighbours, followed by name, description and
 * category flag, and for a product also price, code and points. The item's attribute set writes
 * into the creation last.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IProducts;
import com.norlelix.resourcefw.creation.IProductCreation;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.ui.util.PropertyExtractor;
import com.norlelix.util.LogUtil;

import java.math.BigDecimal;

/**
 * Базовый класс для любой команды для товара. Содержит основные общие для
 * всех типов команд действия: заполнение содержимого {@link IProductCreation} на основе свойств
 * сущности, обрабатываемой командой. Реализует интерфейс {@link IEditCommand} с учётом
 * объекта, обрабатываемого данного типа команд.
 */
public abstract class EditProductCommandBase extends EditCommandBase<IProductCreation, IProduct, IProducts>
{

    protected EditProductCommandBase(IItemAction action)
    {
        super(action);
    }
    
    /**
     * Supplies the empty creation that getCreation fills; the delete command throws instead.
     */
    protected abstract IProductCreation makeNewCreation();
    
    /**
     * Создаёт новый объект {@link IProductCreation} для редактирования и заполняет его
     * свойствами обрабатываемой сущности.
     */
    public IProductCreation getCreation()
    {
        if (getCommandType() != CommandType.COMMAND_CREATE && getCommandType() != CommandType.COMMAND_UPDATE)
        {
            // Any other command type throws IllegalStateException before anything is built.
            notSupported("Method is not supported by a given type of command: " + getCommandType());
        }
        IProductCreation result = makeNewCreation();
        // The item must have a parent; the creation gets that parent's server resource.
        result.setParent(getDataSource().getParent().getSource());
        // The last item among its siblings has no next sibling and gets null here.
        result.setNextSibling(getDataSource().getNextSibling() == null ? null : getDataSource().getNextSibling().getSource());
        if (getDataSource() instanceof Category)
        {
            Category asCategory = (Category) getDataSource();
            // Names go through the item's encodeName before being stored.
            result.setName(getDataSource().encodeName(asCategory.getName()));
            result.setDescription(asCategory.getDescription());
            result.setCategory(true);
        }
        else
        {
            Product asProduct = (Product) getDataSource();
            result.setName(getDataSource().encodeName(asProduct.getName()));
            result.setDescription(asProduct.getDescription());
            result.setCategory(false);
            // A null or empty price becomes "0" before parsing, so a product without a price is
            // sent with zero.
            String priceStr = (asProduct.getPrice() == null || asProduct.getPrice().equals("")) ? "0" : asProduct.getPrice();
            BigDecimal price = MoneyUtil.getInstance().parseInput(priceStr);
            // A price that fails to parse is only logged; the null result still goes to
            // setPriceValue.
            if(price == null){
                LogUtil.error("Can't parse price: " + priceStr);
            }
            PropertyExtractor.setPriceValue(result.getPropertyDefinitions(), price);
            result.getPropertyDefinitions().setCode(asProduct.getCode());
            result.getPropertyDefinitions().setPointsEarned(asProduct.getPointsEarned());
            result.getPropertyDefinitions().setPointsRequired(asProduct.getPointsRequired());
        }
        getDataSource().getAttributeSet().save(result);
        return result;
    }

}
