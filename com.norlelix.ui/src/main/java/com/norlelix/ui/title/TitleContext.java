/*
 * Something whose title string can be read and replaced.
 */
package com.norlelix.ui.title;

public interface TitleContext {
    String getTitle();
    
    void setTitle(String title);
}
