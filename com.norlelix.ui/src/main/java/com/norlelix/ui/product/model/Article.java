package com.norlelix.ui.product.model;

import java.math.BigDecimal;

/**
 * Article consists of an article code and a price delta
 * 
 */
public class Article {

  /**
   * Both fields are final and taken as given, with no null check.
   */
  final private String myCode;
  final private BigDecimal myPriceDelta;
  
  /**
   * Create a new Article
   * @param code the article code
   * @param priceDelta the price delta
   */
  public Article(String code, BigDecimal priceDelta) {
    myCode = code;
    myPriceDelta = priceDelta;
  }
  
  /**
   * @return the article code
   */
  public String getCode() {
    return myCode;
  }
  
  /**
   * @return the price delta
   */
  public BigDecimal getPriceDelta() {
    return myPriceDelta;
  }
}
