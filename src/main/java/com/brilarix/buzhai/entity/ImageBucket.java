package com.brilarix.buzhai.entity;

import java.util.List;

/**
 * 相册
 */
public class ImageBucket {
    /*图片列表*/
    public List<ImageItem> imageList;
    /*图片数量*/
    public int count = 0;
    /*相册名称*/
    public String bucketName;
}
