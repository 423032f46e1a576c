/*
 * Stress-tests image uploads by giving the command saver one operation that attaches the same
 * large image to several products at once. getOperation builds one ActionChooseImage per product,
 * all sharing one UploadImageResource, and wraps them in a single TestingOperation. The scenario
 * comes from UploadingTestScenarioGenerator with the same count, so the products looked up here
 * exist in it.
 */
package com.norlelix.ui.product.command;

import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.ActionChooseImage;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadingStressTest extends CommandSaverTestBase {
  
  
  private static final String BIG_IMAGE = "testfiles/images/BigImage.jpg";
  private static final int UPLOAD_COUNT = 6;
  
  public void testCreate() throws Throwable {
    // Raised before run so that the long sequence of uploads fits within the limit.
    TIMEOUT = 1000000;
    new CommandSaverTestInteraction() {
      @Override
      protected void checkResults() {
      }
      
      @Override
      protected Iterable<IInterfaceOperation> getOperation(final List<Item> rootItems) {
        try {
          List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();
          List<IItemAction> actions = new ArrayList<IItemAction>();
          UploadImageResource imageResource = new UploadImageResource(BIG_IMAGE);
          for (int i = 0; i < UPLOAD_COUNT; ++i) {
            // For i from 0 to 5 this looks up products 101 to 106, the same ids the generator
            // emits for a count of six.
            Item product = getItemByUrl(rootItems, "http://test-server.example:3000/shops/1/products/" + (101 + i));
            ActionChooseImage imageAction = new ActionChooseImage(product, imageResource);
            actions.add(imageAction);
          }
          result.add(new TestingOperation(actions));
          return result;
        } catch (IOException e) {
          // On a read failure the test stops with the I/O error.
          throw new RuntimeException(e);
        }
      }

    }.run(new UploadingTestScenarioGenerator().generate(UPLOAD_COUNT));

  }
}
