/*
 * Holds a mutable pair of strings, an article code and a price, with plain getters and setters and
 * no checks on either value.
 */
package com.norlelix.ui.product.attribute;

public class ArticleText {

    private String myCode;
    private String myPrice;

    public ArticleText(String code, String price) {
        myCode = code;
        myPrice = price;
    }

    public String getCode() {
        return myCode;
    }

    public String getPrice() {
        return myPrice;
    }

    public void setCode(String code) {
        myCode = code;
    }

    public void setPrice(String price) {
        myPrice = price;
    }
}
