package org.cocos2dx.lib;

public final class R {
    private R(){}
    public static final class string {
        private string(){}

        public static int done = 2131624012;
        public static int go = 2131624018;
        public static int next = 2131624168;
        public static int search = 2131624211;
        public static int send = 2131624213;
    }
}
