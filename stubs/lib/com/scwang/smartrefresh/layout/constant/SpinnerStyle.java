/*
 * Stand-in for com.scwang.smartrefresh.layout.constant.SpinnerStyle of SmartRefreshLayout 1.1.0 (com.scwang.smartrefresh, not served).
 * How a header follows the pull: Translate moves it down at its full height, Scale sizes it to
 * the pulled distance.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
