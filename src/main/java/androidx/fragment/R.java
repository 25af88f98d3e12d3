package androidx.fragment;

public final class R {
    public static final class styleable {
        public static final int[] a = {
                16842755, 16842960, 16842961
        };

        public static final int b = 0;

        public static final int c = 1;

        public static final int d = 2;

        public static final int[] e = {
                16842755, 16842961
        };

        public static final int f = 0;

        public static final int g = 1;
    }

    public static final class id {
        public static final int a = 2131362200;

        public static final int b = 2131362682;

        public static final int c = 2131362846;
    }

    public static final class anim {
    }

    public static final class animator {
        public static final int a = 2130837509;
        public static final int b =  2130837510;
        public static final int c = 2130837511;
        public static final int d = 2130837512;
        public static final int e = 2130837513;
        public static final int f = 2130837514;
    }
}
