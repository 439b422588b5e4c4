package androidx.recyclerview;

public final class R {
    private R() { }

    public static final class attr {
        private attr() { }

        public static final int fastScrollEnabled = 2130968860;
        public static final int fastScrollHorizontalThumbDrawable = 2130968861;
        public static final int fastScrollHorizontalTrackDrawable = 2130968862;
        public static final int fastScrollVerticalThumbDrawable = 2130968863;
        public static final int fastScrollVerticalTrackDrawable = 2130968864;
        public static final int layoutManager = 2130968946;
        public static final int recyclerViewStyle = 2130969155;
        public static final int reverseLayout = 2130969160;
        public static final int spanCount = 2130969195;
        public static final int stackFromEnd = 2130969211;
    }

    public static final class dimen {
        private dimen() { }

        public static final int fastscroll_default_thickness = 2131165339;
        public static final int fastscroll_margin = 2131165340;
        public static final int fastscroll_minimum_range = 2131165341;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165391;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165392;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165393;
    }

    public static final class id {
        private id() { }

        public static final int item_touch_helper_previous_elevation = 2131362302;
    }

    public static final class styleable {
        private styleable() { }

        /**
         * {16842948, 16842987, 16842993, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968946, 2130969160, 2130969195, 2130969211}.
         */
        public static final int[] RecyclerView;
        /**
         * 1.
         */
        public static final int RecyclerView_android_clipToPadding;
        /**
         * 2.
         */
        public static final int RecyclerView_android_descendantFocusability;
        /**
         * 0.
         */
        public static final int RecyclerView_android_orientation;
        /**
         * 3.
         */
        public static final int RecyclerView_fastScrollEnabled;
        /**
         * 4.
         */
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        /**
         * 5.
         */
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        /**
         * 6.
         */
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        /**
         * 7.
         */
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        /**
         * 8.
         */
        public static final int RecyclerView_layoutManager;
        /**
         * 9.
         */
        public static final int RecyclerView_reverseLayout;
        /**
         * 10.
         */
        public static final int RecyclerView_spanCount;
        /**
         * 11.
         */
        public static final int RecyclerView_stackFromEnd;

        static {
            RecyclerView = new int[]{
                    16842948, 16842987, 16842993,
                    2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968946,
                    2130969160, 2130969195, 2130969211
            };
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
        }
    }
}
