package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.service.ResourceService;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.saver.ActionCutNPaste;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.product.saver.OperationCutNPaste;
import com.norlelix.ui.product.saver.OperationDelete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Класс для валидации перед запуском транзакции. Производит набор проверок,
 * предупреждающих о наличии ошибок, которые могут привести к поломке
 * сохранения данных.
 *
 * А именно. Инвариант: если удалена категория, то все её элементы, которые
 * были загружены у сервера, должны оказаться в части сохранённых удалений.
 *
 * Принимает список операций, которые будут выполняться транзакцией.
 *
 */
public class TransactionValidator
{
    private ResourceService service;

    public TransactionValidator()
    {
        service = ResourceService.getInstance();
    }

    /**
     * Производит все проверки сразу. Возвращает результат выполнения
     * валидации.
     *
     * @return TransactionValidationResult
     */
    public TransactionValidationResult validate(Iterable<IInterfaceOperation> operations)
    {
        // одна группа проверок на наличие всех внутренних элементов
        // в сохранённых операциях удаления категории
        TransactionValidationResult result = checkCategoryRemoval(operations);
        // The first failed check decides the result; later checks would go here.
        if (!result.isSuccess()) { return result; }

        return new TransactionValidationResult(true);
    }

    /**
     * Собирает удалённые категории, затем объекты, которые входили в них. Проверяет,
     * что все входящие в них
     * реальные объекты, полученные при загрузке с сервера, оказались тоже
     * удалёнными.
     *
     * @return TransactionValidationResult
     */
    private TransactionValidationResult checkCategoryRemoval(Iterable<IInterfaceOperation> operations)
    {
        /*
         * Проверяем следующее:
         * -- проведение операции над каждым продуктом
         * -- родители продуктов, находившихся в удалённых категориях
         * -- проведение этих операций для каждого из родителей.
         */
        Set<String> removed = new HashSet<>();
        // Maps a moved resource URL to its new parent URL. It is filled only when both the item
        // and its new parent exist on the server.
        Map<String, String> moved = new HashMap<>();
        Set<String> removedCategories = new HashSet<>();
        Set<Category> removedNewCategories = new HashSet<>();
        // собираем все ресурсы, которые существовали на сервере до начала
        // операций и которые должны были быть удалены
        for (IInterfaceOperation operation : operations)
        {
            if (operation instanceof OperationDelete)
            {
                for (IItemAction action : operation.getActions())
                {
                    // Only targets that exist on the server are recorded by URL.
                    if (action.getTarget().getSource() != null && action.getTarget().getSource() != null)
                    {
                        removed.add(action.getTarget().getSource().getUrl());
                        if (action.getTarget().getSource().isCategory())
                        {
                            removedCategories.add(action.getTarget().getSource().getUrl());
                        }
                    }
                    // Deleted categories not yet on the server are kept as model objects and
                    // checked through their removed-children lists.
                    if (action.getTarget().getSource() == null && action.getTarget() instanceof Category)
                    {
                        removedNewCategories.add((Category) action.getTarget());
                    }
                }
            }
            if (operation instanceof OperationCutNPaste)
            {
                for (IItemAction action : operation.getActions())
                {
                    // Every action of a cut-and-paste operation is assumed to be an
                    // ActionCutNPaste.
                    ActionCutNPaste cutAction = (ActionCutNPaste) action;
                    if (cutAction.getTarget().getSource() != null && action.getTarget().getParent().getSource() != null)
                    {
                        moved.put(cutAction.getTarget().getSource().getUrl(),
                            cutAction.getTarget().getParent().getSource().getUrl());
                    }
                }
            }
        }

        // строим иерархию с учётом перемещённых элементов
        Map<String, List<String>> hierarchy = new HashMap<>();
        // Products are placed under their parent after any move. A child moved out of a deleted
        // category is then not required to be deleted, and one moved into it is.
        for (IProduct product : service.getRootShop().getProducts().getItems())
        {
            // Items with no parent that were not moved sit at the top level and belong to no category.
            String parentUrl = product.getParent() == null ? null : product.getParent().getUrl();
            if (moved.containsKey(product.getUrl()))
            {
                parentUrl = moved.get(product.getUrl());
            }
            if (parentUrl == null) continue;
            List<String> children = hierarchy.get(parentUrl);
            if (children == null)
            {
                children = new ArrayList<String>();
                hierarchy.put(parentUrl, children);
            }
            children.add(product.getUrl());
        }

        // в этом цикле происходит обработка загруженных с сервера
        // категорий и продуктов, которые хотелось бы удалить
        Set<String> missing = new HashSet<>();
        for (String category : removedCategories)
        {
            checkMissing(category, hierarchy, removed, missing);
        }

        // в этом цикле происходит обработка добавленных категорий
        // и продуктов, которые хотелось бы удалить
        for (Category category : removedNewCategories)
        {
            checkMissing(category, removed, missing);
        }

        return getResultOnMissing(missing);
    }

    /**
     * Производит возврат соответствующего результата валидации в случае, если
     * проверка не была пройдена.
     *
     * @return TransactionValidationResult
     */
    private TransactionValidationResult getResultOnMissing(Set<String> missing)
    {
        // No missing items means the validation passes.
        if (missing.size() == 0) return new TransactionValidationResult(true);
        StringBuffer result = new StringBuffer();
        result.append("Follow products are supposed to be removed as child items but aren't being removed:\n");
        for (String item : missing)
        {
            result.append(item);
            result.append("\n");
        }
        return new TransactionValidationResult(false, "CategoryRemovalError", result.toString());
    }

    /**
     * Depth-first walk. The category and every descendant in the hierarchy must be in removed;
     * each one that is not goes into missing. For example, deleting C with children P1 and P2
     * while only P1 is deleted gives missing = {P2}.
     */
    private void checkMissing(String category, Map<String, List<String>> hierarchy, Set<String> removed,
                              Set<String> missing)
    {
        List<String> children = hierarchy.get(category);
        if (children != null)
        {
            for (String child : children)
            {
                checkMissing(child, hierarchy, removed, missing);
            }
        }
        if (!removed.contains(category))
        {
            missing.add(category);
        }
    }

    /**
     * Only children that exist on the server must be deleted. New children are skipped, but every
     * subcategory is still walked, because a new subcategory may hold server products.
     */
    private void checkMissing(Category category, Set<String> removed, Set<String> missing)
    {
        for (Product product : category.getDebugRemovedChildProducts())
        {
            if (product.getSource() != null && !removed.contains(product.getSource().getUrl()))
            {
                missing.add(product.getSource().getUrl());
            }
        }
        for (Category subcategory : category.getDebugRemovedChildCategories())
        {
            if (subcategory.getSource() != null && !removed.contains(subcategory.getSource().getUrl()))
            {
                missing.add(subcategory.getSource().getUrl());
            }
            checkMissing(subcategory, removed, missing);
        }
    }
}
