/*
 * Search categories, each carrying a display label that getLabel returns.
 */
package com.allaren.alchemy.business.search;

/**
 * 搜索类型 <br/>
 */

public enum SearchType {

    TYPE_NEWS_LETTER("快讯"), TYPE_NEWS("新闻"), TYPE_POST("讨论"), TYPE_COIN("币");

    private final String label;

    SearchType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
