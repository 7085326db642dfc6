/*
 * Three constants, one for each image format the code recognises.
 */
package com.allaren.common.image;

/**
 * 按文件头识别出的图片格式
 */
public enum ImageType {
    GIF,
    JPG,
    PNG
}
