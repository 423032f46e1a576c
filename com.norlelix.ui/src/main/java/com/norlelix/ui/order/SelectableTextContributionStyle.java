package com.norlelix.ui.order;

/**
 * Стиль отображения вклада в текст. 
 * 
 */
public enum SelectableTextContributionStyle {
    /** Обычный */
    NORMAL,
    /** Жирный */
    BOLD,
    /** Ссылка */
    LINK
}
