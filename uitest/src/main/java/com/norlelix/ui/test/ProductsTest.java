package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.click;
import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.page;
import static com.norlelix.ui.test.TestSupport.pressEnter;
import static com.norlelix.ui.test.TestSupport.shopFile;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.waitFor;

import com.norlelix.ui.atom.menu.MenuButton;
import com.norlelix.ui.product.ProductsUI;
import com.norlelix.ui.workbench.view.IProductsView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The products tab: a category created with the menu and named in place is stored on the shop
 * server by Save.
 */
public class ProductsTest {

    @Test
    public void createdCategoryIsSavedOnTheServer() {
        ProductsUI products = ui(() -> {
            page().showView(IProductsView.ID);
            return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProductsUI.class).get(0);
        });
        // the menu reads Save, Category, Subcategory, Product, ...
        List<MenuButton> menu = ui(() -> find(products, MenuButton.class));
        click(menu.get(1));
        waitFor("the name field", () -> ui(() -> Display.getCurrent().getFocusControl() instanceof Text));
        ui(() -> {
            Text name = (Text) Display.getCurrent().getFocusControl();
            name.setText("Pizzas");
            pressEnter(name);
            return null;
        });
        click(menu.get(0));
        waitFor("the category on the server", () -> {
            for (File product : shopFile("products").listFiles()) {
                try {
                    if (Files.readString(product.toPath()).contains("<name>Pizzas</name>")) {
                        return true;
                    }
                } catch (IOException e) {
                    // being written
                }
            }
            return false;
        });
    }
}
