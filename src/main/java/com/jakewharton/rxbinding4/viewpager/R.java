package com.jakewharton.rxbinding4.viewpager;

@SuppressWarnings("all")
public final class R {
  private R() { }

  public static final class attr {
    private attr() { }

    public static final int alpha = 0x7f04004d;

    public static final int font = 0x7f0402b3;

    public static final int fontProviderAuthority = 0x7f0402b5;

    public static final int fontProviderCerts = 0x7f0402b6;

    public static final int fontProviderFetchStrategy = 0x7f0402b8;

    public static final int fontProviderFetchTimeout = 0x7f0402b9;

    public static final int fontProviderPackage = 0x7f0402ba;

    public static final int fontProviderQuery = 0x7f0402bb;

    public static final int fontStyle = 0x7f0402bd;

    public static final int fontVariationSettings = 0x7f0402be;

    public static final int fontWeight = 0x7f0402bf;

    public static final int ttcIndex = 0x7f0407b0;
  }

  public static final class color {
    private color() { }

    public static final int notification_action_color_filter = 0x7f060434;

    public static final int notification_icon_bg_color = 0x7f060435;

    public static final int ripple_material_light = 0x7f060475;

    public static final int secondary_text_default_material_light = 0x7f06047f;
  }

  public static final class dimen {
    private dimen() { }

    public static final int compat_button_inset_horizontal_material = 0x7f070062;

    public static final int compat_button_inset_vertical_material = 0x7f070063;

    public static final int compat_button_padding_horizontal_material = 0x7f070064;

    public static final int compat_button_padding_vertical_material = 0x7f070065;

    public static final int compat_control_corner_material = 0x7f070066;

    public static final int compat_notification_large_icon_max_height = 0x7f070067;

    public static final int compat_notification_large_icon_max_width = 0x7f070068;

    public static final int notification_action_icon_size = 0x7f07052b;

    public static final int notification_action_text_size = 0x7f07052c;

    public static final int notification_big_circle_margin = 0x7f07052d;

    public static final int notification_content_margin_start = 0x7f07052e;

    public static final int notification_large_icon_height = 0x7f07052f;

    public static final int notification_large_icon_width = 0x7f070530;

    public static final int notification_main_column_padding_top = 0x7f070531;

    public static final int notification_media_narrow_margin = 0x7f070532;

    public static final int notification_right_icon_size = 0x7f070533;

    public static final int notification_right_side_padding_top = 0x7f070534;

    public static final int notification_small_icon_background_padding = 0x7f070535;

    public static final int notification_small_icon_size_as_large = 0x7f070536;

    public static final int notification_subtext_size = 0x7f070537;

    public static final int notification_top_pad = 0x7f070538;

    public static final int notification_top_pad_large_text = 0x7f070539;
  }

  public static final class drawable {
    private drawable() { }

    public static final int notification_action_background = 0x7f08036b;

    public static final int notification_bg = 0x7f08036c;

    public static final int notification_bg_low = 0x7f08036d;

    public static final int notification_bg_low_normal = 0x7f08036e;

    public static final int notification_bg_low_pressed = 0x7f08036f;

    public static final int notification_bg_normal = 0x7f080370;

    public static final int notification_bg_normal_pressed = 0x7f080371;

    public static final int notification_icon_background = 0x7f080372;

    public static final int notification_template_icon_bg = 0x7f080374;

    public static final int notification_template_icon_low_bg = 0x7f080375;

    public static final int notification_tile_bg = 0x7f080376;

    public static final int notify_panel_notification_icon_bg = 0x7f080377;
  }

  public static final class id_2 {
    private id_2() { }

    public static final int action_container = 0x7f0b006a;

    public static final int action_divider = 0x7f0b006c;

    public static final int action_image = 0x7f0b0070;

    public static final int action_text = 0x7f0b0076;

    public static final int actions = 0x7f0b0078;

    public static final int async = 0x7f0b00da;

    public static final int blocking = 0x7f0b0148;

    public static final int chronometer = 0x7f0b0344;

    public static final int forever = 0x7f0b050c;

    public static final int icon = 0x7f0b05a4;

    public static final int icon_group = 0x7f0b05a6;

    public static final int info = 0x7f0b05e0;

    public static final int italic = 0x7f0b05fb;

    public static final int line1 = 0x7f0b084d;

    public static final int line3 = 0x7f0b084e;

    public static final int normal = 0x7f0b0943;

    public static final int notification_background = 0x7f0b094c;

    public static final int notification_main_column = 0x7f0b094d;

    public static final int notification_main_column_container = 0x7f0b094e;

    public static final int right_icon = 0x7f0b0ae9;

    public static final int right_side = 0x7f0b0aea;

    public static final int tag_transition_group = 0x7f0b0c8d;

    public static final int tag_unhandled_key_event_manager = 0x7f0b0c8e;

    public static final int tag_unhandled_key_listeners = 0x7f0b0c8f;

    public static final int text = 0x7f0b0c97;

    public static final int text2 = 0x7f0b0c98;

    public static final int time = 0x7f0b0cb7;

    public static final int title = 0x7f0b0cbf;
  }

  public static final class integer {
    private integer() { }

    public static final int status_bar_notification_info_maxnum = 0x7f0c0069;
  }

  public static final class layout {
    private layout() { }

    public static final int notification_action = 0x7f0e0466;

    public static final int notification_action_tombstone = 0x7f0e0467;

    public static final int notification_template_custom_big = 0x7f0e046e;

    public static final int notification_template_icon_group = 0x7f0e046f;

    public static final int notification_template_part_chronometer = 0x7f0e0473;

    public static final int notification_template_part_time = 0x7f0e0474;
  }

  public static final class string {
    private string() { }

    public static final int status_bar_notification_info_overflow = 0x7f1401a6;
  }

  public static final class style {
    private style() { }

    public static final int TextAppearance_Compat_Notification = 0x7f15020c;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f15020d;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f15020f;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f150212;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f150214;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f1503c8;

    public static final int Widget_Compat_NotificationActionText = 0x7f1503c9;
  }

  public static final class styleable {
    private styleable() { }

    public static final int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f04004d, 0x7f0403c5 };

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_lStar = 2;

    public static final int ColorStateListItem_alpha = 3;

    public static final int ColorStateListItem_lStar = 4;

    public static final int[] FontFamily = { 0x7f0402b5, 0x7f0402b6, 0x7f0402b7, 0x7f0402b8, 0x7f0402b9, 0x7f0402ba, 0x7f0402bb, 0x7f0402bc };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFallbackQuery = 2;

    public static final int FontFamily_fontProviderFetchStrategy = 3;

    public static final int FontFamily_fontProviderFetchTimeout = 4;

    public static final int FontFamily_fontProviderPackage = 5;

    public static final int FontFamily_fontProviderQuery = 6;

    public static final int FontFamily_fontProviderSystemFontFamily = 7;

    public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0402b3, 0x7f0402bd, 0x7f0402be, 0x7f0402bf, 0x7f0407b0 };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_type = 2;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int[] GradientColorItem = { 0x010101a5, 0x01010514 };

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;
  }
}
