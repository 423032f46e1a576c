/*
 * Produces the text of a test scenario for uploading to a given number of products. generate
 * writes the login resources, then for each product two binary-resource entries followed by a
 * product entry that names this class, which implements UrlGenerator, and returns the text as a
 * Reader. getNextValue fills a product XML template with a counter. The template is read from a
 * file once and shared by all instances, and the counter is shared as well, so values keep
 * increasing across instances.
 */
package com.norlelix.ui.product.command;

import com.norlelix.resourcefw.test.UrlGenerator;
import com.norlelix.util.FileSystem;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class UploadingTestScenarioGenerator implements UrlGenerator {

  private static final String PRODUCT_TEMPLATE_PATH = "testfiles/scenarios/products_transaction/productTemplate.xml";
  
  private static String productTemplate = null;
  /**
   * Shared by all instances and never reset, so a second generator continues numbering where the
   * previous one stopped. generate's parameter of the same name hides this field.
   */
  private static int productCount = 0;
  
  /**
   * Kept per instance and set by the first getNextValue, so isDone reports true after one value.
   */
  private boolean done = false;
  
  /**
   * Constructor, initialize the product-template
   */
  public UploadingTestScenarioGenerator() {
    // The template is loaded only once. If the read fails, the constructor throws and the template
    // stays null, so the next construction tries again.
    if (productTemplate == null) {
      try {
        productTemplate = FileSystem.fileToString(PRODUCT_TEMPLATE_PATH);
      } catch (IOException e) {
        throw new RuntimeException (e);
      }
    }
  }
  
  /**
   * Generate the scenario
   */
  public Reader generate(int productCount) {
    StringBuffer scenario = new StringBuffer();
    
    addLine (scenario, "BaseUrl=http://test-server.example:3000");
    addLine (scenario, "BasePath=testfiles/scenarios/");
    
    addLine (scenario, "IgnorePeer=true");
    addLine (scenario, "PeerXML=login_sequence/peer.xml");
    
    addLine (scenario, "http://test-server.example:3000/peers\tFILE:login_sequence/peer.xml");
    addLine (scenario, "http://test-server.example:3000/shops\tFILE:login_sequence/namedShops.xml");
    addLine (scenario, "http://test-server.example:3000/shops/1\tFILE:login_sequence/rootShop.xml");
    addLine (scenario, "http://test-server.example:3000/shops/1/employees\tFILE:login_sequence/employees.xml");
    addLine (scenario, "http://test-server.example:3000/shops/1/products\tFILE:login_sequence/productsGenerated.xml");
    addLine (scenario, "http://test-server.example:3000/shops/1/buyers\tFILE:login_sequence/buyers.xml");
    addLine (scenario, "http://test-server.example:3000/shops/1/orders\tFILE:login_sequence/orders.xml");
    addLine (scenario, "http://test-server.example:3000/shops/1/workflow_items\tFILE:login_sequence/workflowItems.xml\toptional");
    addLine (scenario, "http://test-server.example:3000/shops/1/delivery_methods\tFILE:login_sequence/deliveryMethods.xml");
    
    // scenario lines for each product, in blocks of ten
    int tenCount = productCount / 10;
    // Each full block of ten is written in descending order: block i yields ids i*10+110 down to
    // i*10+101, for example 110 down to 101 for i=0.
    for (int i = 0; i < tenCount; i++) {
      for (int j = 10; j > 0; j--) {
        addLine (scenario, "http://test-server.example:3000/shops/1/binary_resources\tFILE:products_transaction/binaryResources.xml");
        addLine (scenario, "http://test-server.example:3000/shops/1/binary_resources\tFILE:products_transaction/binaryResources.xml");
        addLine (scenario, "http://test-server.example:3000/shops/1/products/" + (i * 10 + j + 100) + "\t-\trequired\t-\t" + this.getClass().getName());
      }
    }
    // The remainder runs from productCount down to just above tenCount*10. For 23 products the
    // blocks cover 101 to 120 and this loop adds 123, 122 and 121.
    for (int i = productCount, c = tenCount * 10; i > c; --i) {
      addLine (scenario, "http://test-server.example:3000/shops/1/binary_resources\tFILE:products_transaction/binaryResources.xml");
      addLine (scenario, "http://test-server.example:3000/shops/1/binary_resources\tFILE:products_transaction/binaryResources.xml");
      addLine (scenario, "http://test-server.example:3000/shops/1/products/" + (i + 100) + "\t-\trequired\t-\t" + this.getClass().getName());
    }
    addLine (scenario, "http://test-server.example:3000/shops/1/binary_resources\tFILE:products_transaction/BinaryResources.xml");
    
    
    return new StringReader (scenario.toString());
  }

  private void addLine(StringBuffer buffer, String line) {
    buffer.append(line);
    buffer.append("\n");
  }
  
  /* (non-Javadoc)
   * @see com.norlelix.resourcefw.test.UrlGenerator#getNextValue()
   */
  public String getNextValue() {
    done = true;
    return getProductXml(productCount++);
  }

  private String getProductXml(int index) {
    int next = index + 1;
    // replaceAll takes a regular expression, so the braces are escaped. Index 4 gives {index}=4
    // and {next}=5.
    return productTemplate.replaceAll("\\{index\\}", String.valueOf(index))
                          .replaceAll("\\{next\\}", String.valueOf(next));
  }

  /* (non-Javadoc)
   * @see com.norlelix.resourcefw.test.UrlGenerator#isDone()
   */
  public boolean isDone() {
    return done;
  }
  
}
