package com.allaren.alchemy.component.text.model;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * One decorated fragment: getUrl is the exact text searched for in the body, getTitle is what
 * replaces it when clickable.
 */
public interface RichItem<T>
{

    //获取标题
    String getTitle();
    //获取Url
    String getUrl();
    //获取文字颜色
    @ColorInt
    int getTextColor();
    //获取背景色
    @ColorInt
    int getBgColor();
    //获取the icon resId
    @DrawableRes
    int getIconRes();
    //获取圆角半径
    int getCornerRadius();
    //是否允许点击
    boolean isClickable();
    //获取关联对象
    Object getData();

}
