package by.dalsano.green;

public final class R {
      public static final class xml {
        public static final int green=0x7f040000;
    };

    public static final class string {
        public static final int desc=0x7f050002;
        public static final int leaf=0x7f050007;
        public static final int maple=0x7f050003;
        public static final int maple2=0x7f050004;
        public static final int poplar=0x7f050005;
        public static final int poplar2=0x7f050006;
        public static final int wallpaper=0x7f050000;
        public static final int wallpaper_name=0x7f050001;
    };

    public static final class layout {
        public static final int prefs=0x7f030000;
    };

    public static final class id {
        public static final int pref_table=0x7f060000;
        public static final int row1=0x7f060001;
        public static final int row2=0x7f060002;
        public static final int row3=0x7f060003;
        public static final int row4=0x7f060004;
        public static final int row5=0x7f060005;
    };

    public static final class drawable {
        public static final int backgr_large=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon1=0x7f020002;
        public static final int icon2=0x7f020003;
        public static final int icon3=0x7f020004;
        public static final int icon4=0x7f020005;
        public static final int tree_large=0x7f020006;
        public static final int tree_large1=0x7f020007;
        public static final int tree_large2=0x7f020008;
        public static final int tree_large3=0x7f020009;
        public static final int tree_large4=0x7f02000a;
    };

    public static final class attr {
    };
}
