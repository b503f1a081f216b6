package com.facebook.ads;

public final class R
{
  public static final class id
  {
    public static final int adjust_height = 2131623972;
    public static final int adjust_width = 2131623973;
    public static final int none = 2131623963;
    public static final int normal = 2131623971;
    public static final int title = 2131623953;
    public static final int action0 = 2131624050;
    public static final int action_container = 2131624047;
    public static final int action_divider = 2131624054;
    public static final int action_image = 2131624048;
    public static final int action_text = 2131624049;
    public static final int actions = 2131624063;
    public static final int cancel_action = 2131624051;
    public static final int chronometer = 2131624059;
    public static final int end_padder = 2131624065;
    public static final int icon = 2131624004;
    public static final int icon_group = 2131624064;
    public static final int info = 2131624060;
    public static final int item_touch_helper_previous_elevation = 2131623942;
    public static final int line1 = 2131623943;
    public static final int line3 = 2131623944;
    public static final int media_actions = 2131624053;
    public static final int notification_background = 2131624062;
    public static final int notification_main_column = 2131624056;
    public static final int notification_main_column_container = 2131624055;
    public static final int right_icon = 2131624061;
    public static final int right_side = 2131624057;
    public static final int status_bar_latest_event_content = 2131624052;
    public static final int text = 2131623951;
    public static final int text2 = 2131623952;
    public static final int time = 2131624058;
  }

  public static final class styleable
  {
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int[] AdsAttrs = { 2130772012, 2130772013, 2130772014 };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] LoadingImageView = { 2130772029, 2130772030, 2130772031 };
    public static final int RecyclerView_android_descendantFocusability = 1;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 2;
    public static final int RecyclerView_reverseLayout = 4;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_stackFromEnd = 5;
    public static final int[] RecyclerView = { 16842948, 16842993, 2130772032, 2130772033, 2130772034, 2130772035 };
  }

  public static final class string
  {
    public static final int common_google_play_services_unknown_issue = 2131165192;
    public static final int status_bar_notification_info_overflow = 2131165202;
  }

  public static final class color
  {
    public static final int notification_action_color_filter = 2131492864;
    public static final int notification_icon_bg_color = 2131492885;
    public static final int notification_material_background_media_default_color = 2131492886;
    public static final int primary_text_default_material_dark = 2131492889;
    public static final int ripple_material_light = 2131492890;
    public static final int secondary_text_default_material_light = 2131492892;
    public static final int secondary_text_default_material_dark = 2131492891;
  }

  public static final class dimen
  {
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296295;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131296296;
    public static final int item_touch_helper_swipe_escape_velocity = 2131296297;
    public static final int notification_action_icon_size = 2131296310;
    public static final int notification_action_text_size = 2131296311;
    public static final int notification_big_circle_margin = 2131296312;
    public static final int notification_content_margin_start = 2131296260;
    public static final int notification_large_icon_height = 2131296313;
    public static final int notification_large_icon_width = 2131296314;
    public static final int notification_main_column_padding_top = 2131296261;
    public static final int notification_media_narrow_margin = 2131296262;
    public static final int notification_right_icon_size = 2131296315;
    public static final int notification_right_side_padding_top = 2131296259;
    public static final int notification_small_icon_background_padding = 2131296316;
    public static final int notification_small_icon_size_as_large = 2131296317;
    public static final int notification_subtext_size = 2131296318;
    public static final int notification_top_pad = 2131296319;
    public static final int notification_top_pad_large_text = 2131296320;
  }

  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131689476;
    public static final int google_play_services_version = 2131689481;
    public static final int status_bar_notification_info_maxnum = 2131689489;
  }

  public static final class layout
  {
    public static final int notification_action = 2130903065;
    public static final int notification_action_tombstone = 2130903066;
    public static final int notification_media_action = 2130903067;
    public static final int notification_media_cancel_action = 2130903068;
    public static final int notification_template_big_media = 2130903069;
    public static final int notification_template_big_media_custom = 2130903070;
    public static final int notification_template_big_media_narrow = 2130903071;
    public static final int notification_template_big_media_narrow_custom = 2130903072;
    public static final int notification_template_custom_big = 2130903073;
    public static final int notification_template_icon_group = 2130903074;
    public static final int notification_template_lines_media = 2130903075;
    public static final int notification_template_media = 2130903076;
    public static final int notification_template_media_custom = 2130903077;
    public static final int notification_template_part_chronometer = 2130903078;
    public static final int notification_template_part_time = 2130903079;
  }

  public static final class drawable
  {
    public static final int notification_action_background = 2130837622;
    public static final int notification_bg = 2130837623;
    public static final int notification_bg_low = 2130837624;
    public static final int notification_bg_low_normal = 2130837625;
    public static final int notification_bg_low_pressed = 2130837626;
    public static final int notification_bg_normal = 2130837627;
    public static final int notification_bg_normal_pressed = 2130837628;
    public static final int notification_icon_background = 2130837629;
    public static final int notification_template_icon_bg = 2130837665;
    public static final int notification_template_icon_low_bg = 2130837666;
    public static final int notification_tile_bg = 2130837630;
    public static final int notify_panel_notification_icon_bg = 2130837631;
  }

  public static final class attr
  {
    public static final int adSize = 2130772012;
    public static final int adSizes = 2130772013;
    public static final int adUnitId = 2130772014;
    public static final int circleCrop = 2130772031;
    public static final int imageAspectRatio = 2130772030;
    public static final int imageAspectRatioAdjust = 2130772029;
    public static final int layoutManager = 2130772032;
    public static final int reverseLayout = 2130772034;
    public static final int spanCount = 2130772033;
    public static final int stackFromEnd = 2130772035;
  }

  public static final class style
  {
    public static final int Theme_IAPTheme = 2131427360;
  }

  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131361793;
  }
}
