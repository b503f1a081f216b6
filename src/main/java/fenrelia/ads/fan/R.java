package fenrelia.ads.fan;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772012;
        public static final int adSizes = 2130772013;
        public static final int adUnitId = 2130772014;
        public static final int animate = 2130772039;
        public static final int backgroundTinta = 2130772036;
        public static final int ic_src = 2130772037;
        public static final int shadow = 2130772038;
    }

    public static final class color {
        public static final int white = 2131492897;
        public static final int white20 = 2131492898;
        public static final int white54 = 2131492899;
        public static final int white87 = 2131492900;
    }

    public static final class dimen {
        public static final int button_elevation_material = 2131296267;
        public static final int button_pressed_z_material = 2131296268;
    }

    public static final class drawable {
        public static final int ads_white_frame = 2130837510;
        public static final int ic_adchoice_36dp = 2130837562;
        public static final int ic_placeholder = 2130837585;
    }

    public static final class id {
        public static final int adBody = 2131624006;
        public static final int adDebug = 2131624007;
        public static final int callToAction = 2131624009;
        public static final int coverImage = 2131624008;
        public static final int icon = 2131624004;
        public static final int loading = 2131624010;
        public static final int sponsorized = 2131624005;
        public static final int title = 2131623953;
        public static final int viewToBeRegistered = 2131624003;
    }

    public static final class integer {
        public static final int button_pressed_animation_delay = 2131689474;
        public static final int button_pressed_animation_duration = 2131689475;
        public static final int google_play_services_version = 2131689481;
    }

    public static final class layout {
        public static final int ad_example = 2130903044;
    }

    public static final class string {
        public static final int app_name = 2131165345;
        public static final int common_google_play_services_unknown_issue = 2131165192;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131427360;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int RoundedButton_animate = 3;
        public static final int RoundedButton_backgroundTinta = 0;
        public static final int RoundedButton_ic_src = 1;
        public static final int RoundedButton_shadow = 2;
        public static final int[] AdsAttrs = {2130772012, 2130772013, 2130772014};
        public static final int[] RoundedButton = {2130772036, 2130772037, 2130772038, 2130772039};
    }

    public static final class animator {
        public static final int button_animation = 2131034112;
    }
}
