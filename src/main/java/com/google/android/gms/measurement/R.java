package com.google.android.gms.measurement;

public final class R {

    public static final class attr {
        public static final int ambientEnabled = 0x7f040028;
        public static final int buttonSize = 0x7f040045;
        public static final int cameraBearing = 0x7f04004a;
        public static final int cameraTargetLat = 0x7f04004b;
        public static final int cameraTargetLng = 0x7f04004c;
        public static final int cameraTilt = 0x7f04004d;
        public static final int cameraZoom = 0x7f04004e;
        public static final int circleCrop = 0x7f040058;
        public static final int colorScheme = 0x7f040069;
        public static final int imageAspectRatio = 0x7f0400b7;
        public static final int imageAspectRatioAdjust = 0x7f0400b8;
        public static final int liteMode = 0x7f04010a;
        public static final int mapType = 0x7f04010d;
        public static final int scopeUris = 0x7f040138;
        public static final int uiCompass = 0x7f040199;
        public static final int uiMapToolbar = 0x7f04019a;
        public static final int uiRotateGestures = 0x7f04019b;
        public static final int uiScrollGestures = 0x7f04019c;
        public static final int uiTiltGestures = 0x7f04019d;
        public static final int uiZoomControls = 0x7f04019e;
        public static final int uiZoomGestures = 0x7f04019f;
        public static final int useViewLifecycle = 0x7f0401a2;
        public static final int zOrderOnTop = 0x7f0401b4;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f06002f;
        public static final int common_google_signin_btn_text_dark = 0x7f060030;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060031;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060032;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060033;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f060034;
        public static final int common_google_signin_btn_text_light = 0x7f060035;
        public static final int common_google_signin_btn_text_light_default = 0x7f060036;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f060037;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060038;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f060039;
        public static final int common_plus_signin_btn_text_dark = 0x7f06003a;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f06003b;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f06003c;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f06003d;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f06003e;
        public static final int common_plus_signin_btn_text_light = 0x7f06003f;
        public static final int common_plus_signin_btn_text_light_default = 0x7f060040;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f060041;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f060042;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f060043;
        public static final int place_autocomplete_prediction_primary_text = 0x7f060076;
        public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f060077;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f060078;
        public static final int place_autocomplete_search_hint = 0x7f060079;
        public static final int place_autocomplete_search_text = 0x7f06007a;
        public static final int place_autocomplete_separator = 0x7f06007b;
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 0x7f0700a1;
        public static final int place_autocomplete_powered_by_google_height = 0x7f0700a2;
        public static final int place_autocomplete_powered_by_google_start = 0x7f0700a3;
        public static final int place_autocomplete_prediction_height = 0x7f0700a4;
        public static final int place_autocomplete_prediction_horizontal_margin = 0x7f0700a5;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0700a6;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0700a7;
        public static final int place_autocomplete_progress_horizontal_margin = 0x7f0700a8;
        public static final int place_autocomplete_progress_size = 0x7f0700a9;
        public static final int place_autocomplete_separator_start = 0x7f0700aa;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f08006f;
        public static final int common_google_signin_btn_icon_dark = 0x7f080070;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f080071;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f080072;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f080073;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f080074;
        public static final int common_google_signin_btn_icon_light = 0x7f080075;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f080076;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f080077;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f080078;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f080079;
        public static final int common_google_signin_btn_text_dark = 0x7f08007a;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f08007b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f08007c;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f08007d;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f08007e;
        public static final int common_google_signin_btn_text_light = 0x7f08007f;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f080080;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080081;
        public static final int common_google_signin_btn_text_light_normal = 0x7f080082;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f080083;
        public static final int common_ic_googleplayservices = 0x7f080084;
        public static final int common_plus_signin_btn_icon_dark = 0x7f080085;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f080086;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f080087;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f080088;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f080089;
        public static final int common_plus_signin_btn_icon_light = 0x7f08008a;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f08008b;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f08008c;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f08008d;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f08008e;
        public static final int common_plus_signin_btn_text_dark = 0x7f08008f;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f080090;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f080091;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f080092;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f080093;
        public static final int common_plus_signin_btn_text_light = 0x7f080094;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f080095;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f080096;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f080097;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f080098;
        public static final int places_ic_clear = 0x7f0800ef;
        public static final int places_ic_search = 0x7f0800f0;
        public static final int powered_by_google_dark = 0x7f0800f2;
        public static final int powered_by_google_light = 0x7f0800f3;
    }

    public static final class id {
        public static final int adjust_height = 0x7f09001a;
        public static final int adjust_width = 0x7f09001b;
        public static final int auto = 0x7f090022;
        public static final int dark = 0x7f090048;
        public static final int hybrid = 0x7f090081;
        public static final int icon_only = 0x7f090085;
        public static final int light = 0x7f0900b1;
        public static final int none = 0x7f0900d1;
        public static final int normal = 0x7f0900d2;
        public static final int place_autocomplete_clear_button = 0x7f0900dc;
        public static final int place_autocomplete_powered_by_google = 0x7f0900dd;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0900de;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0900df;
        public static final int place_autocomplete_progress = 0x7f0900e0;
        public static final int place_autocomplete_search_button = 0x7f0900e1;
        public static final int place_autocomplete_search_input = 0x7f0900e2;
        public static final int place_autocomplete_separator = 0x7f0900e3;
        public static final int satellite = 0x7f0900f2;
        public static final int standard = 0x7f09011c;
        public static final int terrain = 0x7f090133;
        public static final int wide = 0x7f09018f;
        public static final int wrap_content = 0x7f090193;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a000b;
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 0x7f0b0062;
        public static final int place_autocomplete_item_powered_by_google = 0x7f0b0063;
        public static final int place_autocomplete_item_prediction = 0x7f0b0064;
        public static final int place_autocomplete_progress = 0x7f0b0065;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f0e000a;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f0f002c;
        public static final int auth_google_play_services_client_google_display_name = 0x7f0f002d;
        public static final int common_google_play_services_api_unavailable_text = 0x7f0f0040;
        public static final int common_google_play_services_enable_button = 0x7f0f0041;
        public static final int common_google_play_services_enable_text = 0x7f0f0042;
        public static final int common_google_play_services_enable_title = 0x7f0f0043;
        public static final int common_google_play_services_install_button = 0x7f0f0044;
        public static final int common_google_play_services_install_text_phone = 0x7f0f0045;
        public static final int common_google_play_services_install_text_tablet = 0x7f0f0046;
        public static final int common_google_play_services_install_title = 0x7f0f0047;
        public static final int common_google_play_services_invalid_account_text = 0x7f0f0048;
        public static final int common_google_play_services_invalid_account_title = 0x7f0f0049;
        public static final int common_google_play_services_network_error_text = 0x7f0f004a;
        public static final int common_google_play_services_network_error_title = 0x7f0f004b;
        public static final int common_google_play_services_notification_ticker = 0x7f0f004c;
        public static final int common_google_play_services_restricted_profile_text = 0x7f0f004d;
        public static final int common_google_play_services_restricted_profile_title = 0x7f0f004e;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f0f004f;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f0f0050;
        public static final int common_google_play_services_unknown_issue = 0x7f0f0051;
        public static final int common_google_play_services_unsupported_text = 0x7f0f0052;
        public static final int common_google_play_services_unsupported_title = 0x7f0f0053;
        public static final int common_google_play_services_update_button = 0x7f0f0054;
        public static final int common_google_play_services_update_text = 0x7f0f0055;
        public static final int common_google_play_services_update_title = 0x7f0f0056;
        public static final int common_google_play_services_updating_text = 0x7f0f0057;
        public static final int common_google_play_services_updating_title = 0x7f0f0058;
        public static final int common_google_play_services_wear_update_text = 0x7f0f0059;
        public static final int common_open_on_phone = 0x7f0f005a;
        public static final int common_signin_button_text = 0x7f0f005b;
        public static final int common_signin_button_text_long = 0x7f0f005c;
        public static final int place_autocomplete_clear_button = 0x7f0f00a9;
        public static final int place_autocomplete_search_hint = 0x7f0f00aa;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f040058, 0x7f0400b7, 0x7f0400b8 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MapAttrs = { 0x7f040028, 0x7f04004a, 0x7f04004b, 0x7f04004c, 0x7f04004d, 0x7f04004e, 0x7f04010a, 0x7f04010d, 0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c, 0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f0401a2, 0x7f0401b4 };
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 7;
        public static final int MapAttrs_uiCompass = 8;
        public static final int MapAttrs_uiMapToolbar = 9;
        public static final int MapAttrs_uiRotateGestures = 10;
        public static final int MapAttrs_uiScrollGestures = 11;
        public static final int MapAttrs_uiTiltGestures = 12;
        public static final int MapAttrs_uiZoomControls = 13;
        public static final int MapAttrs_uiZoomGestures = 14;
        public static final int MapAttrs_useViewLifecycle = 15;
        public static final int MapAttrs_zOrderOnTop = 16;
        public static final int[] SignInButton = { 0x7f040045, 0x7f040069, 0x7f040138 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
