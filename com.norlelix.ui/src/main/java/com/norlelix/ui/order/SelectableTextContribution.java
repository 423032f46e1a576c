package com.norlelix.ui.order;

/**
 * Вклад в текст - может уметь подсвечиваться как ссылка и обрабатывать нажатие на нее.
 * 
 */
public interface SelectableTextContribution {
    
    /**
     * Дает текст, который может подсвечиваться как ссылка.
     * @return текст
     */
    public String getText();
    
    /**
     * Может быть показываем по мере потребности в этом.
     */
    public boolean isVisible();
    
    /**
     * Дает стиль отображения.
     */
    public SelectableTextContributionStyle getStyle();
    
    /**
     * Callback для случая, когда активировали ссылку.
     */
    public void onLinkActivated();

}
