package androidx.browser;

public final class R {

    public static final class layout {
        public static final int a = 2131558438;
    }

    public static final class dimen {
        public static final int a = 2131165281;
        public static final int b = 2131165282;
    }

    public static final class color {
    }

    public static final class id {
        public static final int a = 2131361963;
        public static final int b = 2131361964;
    }

   public static final class string {
        public static final int a = 2131951812;
    }

    public static final class xml {
    }
}
