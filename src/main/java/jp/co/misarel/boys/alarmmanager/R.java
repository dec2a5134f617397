package jp.co.misarel.boys.alarmmanager;

public final class R {

    private R() {
    }

    public static final class raw {

        private raw() {
        }

        public static int alarm_sound = 2131689472;
    }
}
