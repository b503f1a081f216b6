package fenrelia.ads.sln;

public final class R {
  public static final class animator {
    public static final int button_animation=0x7f050000;
  }
  public static final class attr {
    /**
             * Size for the Ad View.
             */
    public static final int adSize=0x7f01002c;
    /**
             * Size(s) for the AdView. It accepts a comma separated list of ad sizes (e.g. "BANNER, MEDIUM_RECTANGLE").
             */
    public static final int adSizes=0x7f01002d;
    /**
             * Ad unit ID.
             */
    public static final int adUnitId=0x7f01002e;
    /**
             * background color
             */
    public static final int backgroundTinta=0x7f010044;
    public static final int ic_src=0x7f010045;
    /**
             * raggio ombra
             */
    public static final int shadow=0x7f010046;
    public static final int animate=0x7f010047;
  }
  public static final class color {
    public static final int white=0x7f0c0021;
    public static final int white20=0x7f0c0022;
    public static final int white54=0x7f0c0023;
    public static final int white87=0x7f0c0024;
  }
  public static final class dimen {
    /**
             * Default Material design button elevation.
             */
    public static final int button_elevation_material=0x7f09000b;
    /**
             * Default Material design button pressed Z elevation.
             */
    public static final int button_pressed_z_material=0x7f09000c;
  }
  public static final class drawable {
    public static final int ads_white_frame=0x7f020006;
    public static final int ic_adchoice_36dp=0x7f02003a;
    public static final int ic_placeholder=0x7f020051;
  }
  public static final class id {
    public static final int adBody=0x7f0e0046;
    public static final int adDebug=0x7f0e0047;
    public static final int callToAction=0x7f0e0049;
    public static final int coverImage=0x7f0e0048;
    public static final int icon=0x7f0e0044;
    public static final int loading=0x7f0e004a;
    public static final int sponsorized=0x7f0e0045;
    public static final int title=0x7f0e0011;
    public static final int viewToBeRegistered=0x7f0e0043;
  }
  public static final class integer {
    /**
             * Default Material design button pressed delay in milliseconds.
             */
    public static final int button_pressed_animation_delay=0x7f0f0002;
    /**
             * Default Material design button pressed animation duration in milliseconds.
             */
    public static final int button_pressed_animation_duration=0x7f0f0003;
    public static final int google_play_services_version=0x7f0f0009;
  }
  public static final class layout {
    public static final int ad_example=0x7f030004;
  }
  public static final class string {
    public static final int app_name=0x7f0700a1;
    public static final int common_google_play_services_unknown_issue=0x7f070008;
  }
  public static final class style {
    public static final int Theme_IAPTheme=0x7f0b0020;
  }
  public static final class styleable {
    public static final int[] AdsAttrs={ 0x7f01002c, 0x7f01002d, 0x7f01002e };
    /**
             * The ad size to create an ad with.
             */
    public static final int AdsAttrs_adSize=0x00000000;
    /**
             * A list containing all the ad sizes to create an ad with.
             */
    public static final int AdsAttrs_adSizes=0x00000001;
    /**
             * The ad unit ID to use for this ad view.
             */
    public static final int AdsAttrs_adUnitId=0x00000002;
    public static final int[] RoundedButton={ 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047 };
    public static final int RoundedButton_backgroundTinta=0x00000000;
    public static final int RoundedButton_ic_src=0x00000001;
    public static final int RoundedButton_shadow=0x00000002;
    public static final int RoundedButton_animate=0x00000003;
  }
}
