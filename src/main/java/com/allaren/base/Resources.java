/*
 * Holds resource constants in nested holder classes by kind: animations, view ids, layouts and
 * styleable attribute sets. Every int field is static final with a constant value, so the Java
 * compiler inlines it into each class that uses it. Changing a value here has no effect on those
 * classes until they are recompiled as well. Each Styleable array lists the attributes of one set,
 * and the int constants named after that set are positions within its array, not resource ids.
 */
package com.allaren.base;

public final class Resources {
    /**
     * Animation resources used for enter and exit transitions, grouped by fade direction or zoom.
     */
    public static final class Anim {
        public static final int fade_alpha_in = 0x7f040012;
        public static final int fade_alpha_out = 0x7f040013;
        public static final int fade_down_in = 0x7f040014;
        public static final int fade_down_out = 0x7f040015;
        public static final int fade_left_in = 0x7f040016;
        public static final int fade_left_in_swipe = 0x7f040017;
        public static final int fade_left_out = 0x7f040018;
        public static final int fade_left_out_swipe = 0x7f040019;
        public static final int fade_right_in = 0x7f04001a;
        public static final int fade_right_out = 0x7f04001b;
        public static final int fade_zoom_in = 0x7f04001c;
        public static final int fade_zoom_out = 0x7f04001d;
        public static final int push_static = 0x7f040020;
    }

    /**
     * View ids for shared widgets such as title bars, refresh headers and status views.
     */
    public static final class Id {
        public static final int adore_head = 0x7f0e00b5;
        public static final int all_round = 0x7f0e00a9;
        public static final int anim = 0x7f0e0004;
        public static final int bottom_round = 0x7f0e00aa;
        public static final int btn_back = 0x7f0e0006;
        public static final int circle = 0x7f0e00ab;
        public static final int close_head = 0x7f0e00b6;
        public static final int common_head = 0x7f0e00b7;
        public static final int content_view = 0x7f0e0007;
        public static final int ic_refresh = 0x7f0e021f;
        public static final int iv_state_drawable = 0x7f0e0184;
        public static final int layout_refresh = 0x7f0e021d;
        public static final int light_status_bar = 0x7f0e000f;
        public static final int loading_view = 0x7f0e0181;
        public static final int object = 0x7f0e0012;
        public static final int retry_view = 0x7f0e0017;
        public static final int state_loading = 0x7f0e0182;
        public static final int statusbar_view = 0x7f0e001d;
        public static final int swipe_refresh = 0x7f0e001e;
        public static final int thumb = 0x7f0e0023;
        public static final int title_bar = 0x7f0e0025;
        public static final int tv_state_loading_title = 0x7f0e0183;
        public static final int tv_state_subtitle = 0x7f0e0186;
        public static final int tv_state_title = 0x7f0e0185;
        public static final int tv_title = 0x7f0e002e;
        public static final int toast_status_bar = 0x7f0e0026;
        public static final int top_round = 0x7f0e00ac;
        public static final int translucent_view = 0x7f0e002d;
        public static final int tv_refresh = 0x7f0e021e;
        public static final int url = 0x7f0e0030;
    }

    /**
     * Layout resources for loading, state and pull-to-refresh views.
     */
    public static final class Layout {
        public static final int common_loading_state_view = 0x7f03003b;
        public static final int common_state_view = 0x7f03003f;
        public static final int view_loading = 0x7f03009b;
        public static final int view_refresh_close_header = 0x7f0300a0;
        public static final int view_refresh_header = 0x7f0300a1;
        public static final int view_refresh_wrap = 0x7f0300a2;
    }

    /**
     * For each set, read a value at the index named set_attribute from the values obtained for
     * that set's array.
     */
    public static final class Styleable {
        /**
         * Six entries, so the index constants for this set run from 0 to 5.
         */
        public static final int[] CommonStatusView = {
                0x7f010130, 0x7f010131, 0x7f010132,
                0x7f010133, 0x7f010134, 0x7f010135
        };
        public static final int CommonStatusView_alwaysShowContent = 0x00000005;
        public static final int CommonStatusView_contentView = 0x00000004;
        public static final int CommonStatusView_emptyView = 0x00000002;
        public static final int CommonStatusView_errorView = 0x00000001;
        /**
         * Index 0 picks the first attribute of CommonStatusView, and alwaysShowContent at 5 picks
         * the last.
         */
        public static final int CommonStatusView_loadingView = 0x00000000;
        public static final int CommonStatusView_noNetworkView = 0x00000003;
        /**
         * Two entries: canExpand at index 0 and startExpanded at index 1.
         */
        public static final int[] ExpandableLayout = {
                0x7f010160, 0x7f010161
        };
        public static final int ExpandableLayout_canExpand = 0x00000000;
        public static final int ExpandableLayout_startExpanded = 0x00000001;
        /**
         * Single-entry arrays like this one have a matching constant of 0 for their only
         * attribute.
         */
        public static final int[] RectangleFrameLayout = {
                0x7f0101bc
        };
        public static final int RectangleFrameLayout_rf_proportion = 0;
        public static final int[] RectangleLinearLayout = {
                0x7f0101bd
        };
        public static final int RectangleLinearLayout_rl_proportion = 0;
        public static final int[] RectangleRelativeLayout = {
                0x7f0101be
        };
        public static final int RectangleRelativeLayout_rr_proportion = 0;
        /**
         * Five entries: radius at 0, then the top-left, top-right, bottom-left and bottom-right
         * radii at 1 to 4.
         */
        public static final int[] RoundAngleFrameLayout = {
                0x7f0101ca, 0x7f0101cb, 0x7f0101cc,
                0x7f0101cd, 0x7f0101ce
        };
        public static final int RoundAngleFrameLayout_bottomLeftRadius = 0x00000003;
        public static final int RoundAngleFrameLayout_bottomRightRadius = 0x00000004;
        public static final int RoundAngleFrameLayout_radius = 0x00000000;
        public static final int RoundAngleFrameLayout_topLeftRadius = 0x00000001;
        public static final int RoundAngleFrameLayout_topRightRadius = 0x00000002;
        /**
         * Four entries: shape_mode at 0, round_radius at 1, border_width at 2 and border_color at
         * 3.
         */
        public static final int[] ShapedImageView = {
                0x7f0101e6, 0x7f0101e7, 0x7f0101e8, 0x7f0101e9
        };
        public static final int ShapedImageView_border_color = 0x00000003;
        public static final int ShapedImageView_border_width = 0x00000002;
        public static final int ShapedImageView_round_radius = 0x00000001;
        public static final int ShapedImageView_shape_mode = 0x00000000;
        /**
         * One entry, read at head_style index 0.
         */
        public static final int[] SwipeRefreshLayout = {
                0x7f01021f
        };
        public static final int SwipeRefreshLayout_head_style = 0;
    }
}
