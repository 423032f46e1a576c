package com.norlelix.ui.product.command;

/**
 * Константы для стандартных размеров изображений, используемых для сжатия 
 * исходных изображений
 */
public interface ImageSizes 
{
    /**
     * Both limits are in pixels; the thumbnail limit is the smaller one.
     */
    int THUMBNAIL_SIZE = 150; // pixels
    int PICTURE_SIZE = 800; // в пикселях
}
