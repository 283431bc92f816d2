/*
 * Seven static nested classes act as lookup tables of int constants, read as a_2.<class>.<field>;
 * nothing here computes anything, and no value changes after class initialization. Fields with an
 * initializer are Java constant variables, so their values are copied into any code that reads
 * them when that code is compiled. The blank finals are set in each nested class's static block,
 * read at run time, and trigger initialization of their nested class on first access. Class g
 * differs from the rest: it pairs int arrays with index constants, so g.Name[g.Name_attr] picks
 * one element, and each index stays inside its array's bounds.
 */
package com.handmark.pulltorefresh.library;

/**
 * Holds no fields or methods of its own and only scopes the nested tables. Being final, it cannot
 * be subclassed, and its nested classes are static, so reading any constant needs no instance of
 * a_2.
 */
public final class a_2 {
	/**
	 * Its 58 fields take the 58 values 2131492864 through 2131492921, each exactly once, so the
	 * range has no gap and no duplicate; a new entry that keeps that property has to take
	 * 2131492922. Fields are declared in name order, not value order, so neighbours in the source
	 * are often not numeric neighbours.
	 */
	public static final class b {
		/**
		 * The five abs__ fields hold the five lowest values, but not in name order: default_height
		 * 864, title_text_size 865, subtitle_text_size 866, subtitle_top_margin 867,
		 * subtitle_bottom_margin 868 (last three digits shown). Sorting these names does not yield
		 * ascending values.
		 */
		public static final int abs__action_bar_default_height = 2131492864;
		public static final int abs__action_bar_subtitle_bottom_margin = 2131492868;
		public static final int abs__action_bar_subtitle_text_size = 2131492866;
		public static final int abs__action_bar_subtitle_top_margin = 2131492867;
		public static final int abs__action_bar_title_text_size = 2131492865;
		/**
		 * action_bar_height holds 903, between sideNavWidth at 902 and stream_fading_edge_length
		 * at 904, far from the abs__ action bar fields at the bottom of the range.
		 */
		public static final int action_bar_height = 2131492903;
		/**
		 * The four app_ sizes take the top four values of b, and in both pairs the _w field is one
		 * below its _h field: defaultsize 918 and 919, minimumsize 920 and 921.
		 */
		public static final int app_defaultsize_h = 2131492919;
		public static final int app_defaultsize_w = 2131492918;
		public static final int app_minimumsize_h = 2131492921;
		public static final int app_minimumsize_w = 2131492920;
		/**
		 * The ten default_ indicator fields fill 869 to 878 without a gap. In the title group,
		 * footer_line_height 872 is numerically below footer_indicator_height 873 even though it
		 * is declared after it.
		 */
		public static final int default_circle_indicator_radius = 2131492869;
		public static final int default_circle_indicator_stroke_width = 2131492870;
		public static final int default_title_indicator_clip_padding = 2131492871;
		public static final int default_title_indicator_footer_indicator_height = 2131492873;
		public static final int default_title_indicator_footer_indicator_underline_padding = 2131492874;
		public static final int default_title_indicator_footer_line_height = 2131492872;
		public static final int default_title_indicator_footer_padding = 2131492875;
		public static final int default_title_indicator_text_size = 2131492876;
		public static final int default_title_indicator_title_padding = 2131492877;
		public static final int default_title_indicator_top_padding = 2131492878;
		/**
		 * The thirteen gd_ fields fill 882 through 894: the separator pair at 882 and 883, then
		 * item_view height 884, half_height 885, padding_left 886, drawable width 887, height 888,
		 * margin 889, progress bar width 890, height 891, margin 892, action bar height 893 and
		 * arrow offset 894.
		 */
		public static final int gd_action_bar_height = 2131492893;
		public static final int gd_arrow_offset = 2131492894;
		public static final int gd_drawable_height = 2131492888;
		public static final int gd_drawable_margin = 2131492889;
		public static final int gd_drawable_width = 2131492887;
		public static final int gd_item_view_half_height = 2131492885;
		public static final int gd_item_view_height = 2131492884;
		public static final int gd_item_view_padding_left = 2131492886;
		public static final int gd_progress_bar_height = 2131492891;
		public static final int gd_progress_bar_margin = 2131492892;
		public static final int gd_progress_bar_width = 2131492890;
		public static final int gd_separator_item_view_height = 2131492882;
		public static final int gd_separator_item_view_padding_left = 2131492883;
		/**
		 * As with the app_ pairs, the width takes the lower value (905) and the height the next
		 * one (906).
		 */
		public static final int home_item_height = 2131492906;
		public static final int home_item_width = 2131492905;
		/**
		 * Its value 880 lies between 879 and 881, the two values that only the static block
		 * assigns; without that block, b's range would have two holes.
		 */
		public static final int indicator_corner_radius = 2131492880;
		/**
		 * Declared without an initializer, so Java requires the static block to assign it exactly
		 * once before b finishes initializing, and the class does not compile otherwise. As it is
		 * not a constant variable, it cannot be a switch case label, and readers fetch its value
		 * from b at run time instead of having it copied in at compile time.
		 */
		public static final int indicator_internal_padding;
		public static final int indicator_right_padding;
		/**
		 * The lrg_ sizes take 912 to 917: vv_small 912, v_small 913, widget 914, small 915, medium
		 * 916, large 917. Apart from widget, the value rises with the size word.
		 */
		public static final int lrg_text_size_large = 2131492917;
		public static final int lrg_text_size_medium = 2131492916;
		public static final int lrg_text_size_small = 2131492915;
		public static final int lrg_text_size_v_small = 2131492913;
		public static final int lrg_text_size_vv_small = 2131492912;
		public static final int lrg_text_size_widget = 2131492914;
		/**
		 * The four nml_ thumbnail and grid fields hold 896 to 899, in the order list sml_thumbnail
		 * 896, list thumbnail 897, stream thumbnail 898, grid_item_size 899.
		 */
		public static final int nml_grid_item_size = 2131492899;
		public static final int nml_list_item_sml_thumbnail = 2131492896;
		public static final int nml_list_item_thumbnail = 2131492897;
		public static final int nml_stream_item_thumbnail = 2131492898;
		/**
		 * The nml_ text sizes hold 907 to 911 in strict size order, from vv_small at 907 up to
		 * large at 911; in the lrg_ set above, widget breaks that order.
		 */
		public static final int nml_text_size_large = 2131492911;
		public static final int nml_text_size_medium = 2131492910;
		public static final int nml_text_size_small = 2131492909;
		public static final int nml_text_size_v_small = 2131492908;
		public static final int nml_text_size_vv_small = 2131492907;
		/**
		 * The drawer pair reverses its name order, with width 900 below height 901; sideNavWidth
		 * follows at 902.
		 */
		public static final int photo_comments_drawer_height = 2131492901;
		public static final int photo_comments_drawer_width = 2131492900;
		public static final int sideNavWidth = 2131492902;
		public static final int stream_fading_edge_length = 2131492904;
		/**
		 * Holds 895, directly after the last gd_ value 894 and just before the nml_ block that
		 * starts at 896.
		 */
		public static final int text_size_widget = 2131492895;

		static {
			// Runs once, when b is first initialized, and assigns 879 and 881, the only two values
			// in b's range that no initialized field uses. The compiler would not notice a value
			// here that another field already holds, and the two names would then be
			// indistinguishable.
			indicator_internal_padding = 2131492881;
			indicator_right_padding = 2131492879;
		}
	}
	
	/**
	 * Its 25 fields take 2130968576 through 2130968600, each value exactly one above the field
	 * declared before it. Declaration order, name order and numeric order therefore all agree in
	 * this class.
	 */
	public static final class a_3 {
		/**
		 * Holds the lowest value of a_3, 2130968576; every later field counts up from it by one
		 * per declaration.
		 */
		public static final int cycle = 2130968576;
		/**
		 * The six grow variants run 577 to 582 and the six shrink variants 584 to 589, with
		 * gd_rack at 583 between them. A grow field and the shrink field with the same direction
		 * suffix therefore differ by 7, e.g. grow_from_top 580 and shrink_from_top 587.
		 */
		public static final int gd_grow_from_bottom = 2130968577;
		public static final int gd_grow_from_bottomleft_to_topright = 2130968578;
		public static final int gd_grow_from_bottomright_to_topleft = 2130968579;
		public static final int gd_grow_from_top = 2130968580;
		public static final int gd_grow_from_topleft_to_bottomright = 2130968581;
		public static final int gd_grow_from_topright_to_bottomleft = 2130968582;
		public static final int gd_rack = 2130968583;
		public static final int gd_shrink_from_bottom = 2130968584;
		public static final int gd_shrink_from_bottomleft_to_topright = 2130968585;
		public static final int gd_shrink_from_bottomright_to_topleft = 2130968586;
		public static final int gd_shrink_from_top = 2130968587;
		public static final int gd_shrink_from_topleft_to_bottomright = 2130968588;
		public static final int gd_shrink_from_topright_to_bottomleft = 2130968589;
		/**
		 * in_animation 590 and out_animation 591 follow the shrink block; shake_left_to_right at
		 * 592 comes just before the slide group.
		 */
		public static final int in_animation = 2130968590;
		public static final int out_animation = 2130968591;
		public static final int shake_left_to_right = 2130968592;
		/**
		 * The bottom and top slide fields are blank finals set in the static block, while the left
		 * and right ones have initializers. Only the left and right fields are therefore constant
		 * variables usable as switch case labels.
		 */
		public static final int slide_in_from_bottom;
		public static final int slide_in_from_left = 2130968594;
		public static final int slide_in_from_right = 2130968595;
		public static final int slide_in_from_top;
		public static final int slide_out_to_bottom;
		public static final int slide_out_to_left = 2130968598;
		public static final int slide_out_to_right = 2130968599;
		public static final int slide_out_to_top;

		static {
			// Assigns 593, 596, 597 and 600, exactly the holes left by the initialized fields,
			// which keeps a_3 gapless from 576 to 600. The slide group runs in_bottom 593, in_left
			// 594, in_right 595, in_top 596, then the out_ fields 597 to 600 in the same direction
			// order.
			slide_in_from_bottom = 2130968593;
			slide_in_from_top = 2130968596;
			slide_out_to_bottom = 2130968597;
			slide_out_to_top = 2130968600;
		}
	}
	
	/**
	 * Its 301 fields take 2130837504 through 2130837804, each value one above the field declared
	 * before it. The field at position k (counting from 0) therefore holds 2130837504 + k. A new
	 * field keeps this pattern only if it is added at the end with 2130837805.
	 */
	public static final class c {
		/**
		 * The five ab_repeating_ backgrounds (504 to 508) and the five actionbar_repeating_ fields
		 * (552 to 556) list their colour words in the same order. The entry at offset k in one set
		 * matches offset k in the other; both blue entries, for example, are 48 apart.
		 */
		public static final int ab_repeating_blue_bg = 2130837504;
		public static final int ab_repeating_dark_grey_bg = 2130837505;
		public static final int ab_repeating_green_bg = 2130837506;
		public static final int ab_repeating_orange_bg = 2130837507;
		public static final int ab_repeating_pink_bg = 2130837508;
		/**
		 * The abs__ entries run from 509 to 549, 41 values in name order. Several come in
		 * holo_dark and holo_light pairs where dark is the lower value, e.g. cab_background 513
		 * and 514.
		 */
		public static final int abs__ab_solid_dark_holo = 2130837509;
		public static final int abs__ab_stacked_transparent_dark_holo = 2130837510;
		public static final int abs__ab_stacked_transparent_light_holo = 2130837511;
		public static final int abs__action_item_divider = 2130837512;
		public static final int abs__cab_background_holo_dark = 2130837513;
		public static final int abs__cab_background_holo_light = 2130837514;
		public static final int abs__cab_ic_close_focused_holo = 2130837515;
		public static final int abs__cab_ic_close_holo = 2130837516;
		public static final int abs__cab_ic_close_normal_holo = 2130837517;
		public static final int abs__cab_ic_close_pressed_holo = 2130837518;
		public static final int abs__ic_ab_back_holo_dark = 2130837519;
		public static final int abs__ic_ab_back_holo_light = 2130837520;
		public static final int abs__item_background_holo_dark = 2130837521;
		public static final int abs__item_background_holo_light = 2130837522;
		public static final int abs__list_focused_holo = 2130837523;
		public static final int abs__list_longpressed_holo = 2130837524;
		public static final int abs__list_pressed_holo_dark = 2130837525;
		public static final int abs__list_pressed_holo_light = 2130837526;
		public static final int abs__list_selector_background_transition_holo_dark = 2130837527;
		public static final int abs__list_selector_background_transition_holo_light = 2130837528;
		public static final int abs__list_selector_disabled_holo_dark = 2130837529;
		public static final int abs__list_selector_disabled_holo_light = 2130837530;
		public static final int abs__spinner_background_holo_dark = 2130837531;
		public static final int abs__spinner_background_holo_light = 2130837532;
		public static final int abs__spinner_default_holo_dark = 2130837533;
		public static final int abs__spinner_default_holo_light = 2130837534;
		public static final int abs__spinner_disabled_holo_dark = 2130837535;
		public static final int abs__spinner_disabled_holo_light = 2130837536;
		public static final int abs__spinner_focused_holo_dark = 2130837537;
		public static final int abs__spinner_focused_holo_light = 2130837538;
		public static final int abs__spinner_pressed_holo_dark = 2130837539;
		public static final int abs__spinner_pressed_holo_light = 2130837540;
		public static final int abs__tab_indicator_holo = 2130837541;
		public static final int abs__tab_selected_focused_holo = 2130837542;
		public static final int abs__tab_selected_holo = 2130837543;
		public static final int abs__tab_selected_pressed_focused_holo = 2130837544;
		public static final int abs__tab_selected_pressed_holo = 2130837545;
		public static final int abs__tab_unselected_focused_holo = 2130837546;
		public static final int abs__tab_unselected_holo = 2130837547;
		public static final int abs__tab_unselected_pressed_focused_holo = 2130837548;
		public static final int abs__tab_unselected_pressed_holo = 2130837549;
		public static final int action_button_bg = 2130837550;
		public static final int actionbar_icon = 2130837551;
		public static final int actionbar_repeating_blue = 2130837552;
		public static final int actionbar_repeating_dkgrey = 2130837553;
		public static final int actionbar_repeating_green = 2130837554;
		public static final int actionbar_repeating_orange = 2130837555;
		public static final int actionbar_repeating_pink = 2130837556;
		public static final int activity_list_item_border = 2130837557;
		public static final int ad_divider = 2130837558;
		public static final int add_user_icon = 2130837559;
		public static final int adlib_close_ad = 2130837560;
		/**
		 * arrow_down and arrow_up are blank finals. The static block gives them 561 and 562, the
		 * two values between adlib_close_ad at 560 and background_scrollbarpanel at 563, keeping
		 * the run unbroken.
		 */
		public static final int arrow_down;
		public static final int arrow_up;
		public static final int background_scrollbarpanel = 2130837563;
		public static final int balloon_overlay_bg_selector = 2130837564;
		public static final int balloon_overlay_close = 2130837565;
		public static final int balloon_overlay_focused = 2130837566;
		public static final int balloon_overlay_unfocused = 2130837567;
		public static final int bday = 2130837568;
		public static final int black_to_trans_bg = 2130837569;
		public static final int blank = 2130837570;
		public static final int blue_bg = 2130837571;
		public static final int btn_bg = 2130837572;
		/**
		 * Where a name and its _dark variant are adjacent, the _dark one is one higher, e.g.
		 * btn_comment_like 573 and btn_comment_like_dark 574. A trailing _pressed sorts, and so
		 * numbers, after the plain or dark name it extends: btn_home_post_dark 579,
		 * btn_home_post_dark_pressed 580, btn_home_post_pressed 581.
		 */
		public static final int btn_comment_like = 2130837573;
		public static final int btn_comment_like_dark = 2130837574;
		public static final int btn_edit_user_bg = 2130837575;
		public static final int btn_home_post = 2130837576;
		public static final int btn_home_post_bg_dark = 2130837577;
		public static final int btn_home_post_bg_light = 2130837578;
		public static final int btn_home_post_dark = 2130837579;
		public static final int btn_home_post_dark_pressed = 2130837580;
		public static final int btn_home_post_pressed = 2130837581;
		public static final int btn_login_user_bg = 2130837582;
		public static final int btn_notify_block = 2130837583;
		public static final int btn_notify_block_dark = 2130837584;
		public static final int btn_notify_close = 2130837585;
		public static final int btn_notify_close_dark = 2130837586;
		public static final int btn_notify_reply = 2130837587;
		public static final int btn_notify_reply_dark = 2130837588;
		public static final int btn_notify_view = 2130837589;
		public static final int btn_notify_view_dark = 2130837590;
		public static final int btn_popup = 2130837591;
		public static final int btn_popup_dark = 2130837592;
		public static final int button_blue = 2130837593;
		public static final int button_blue_pressed = 2130837594;
		public static final int chat_bubble_left = 2130837595;
		public static final int chat_bubble_left_dark = 2130837596;
		public static final int chat_bubble_right = 2130837597;
		public static final int chat_bubble_right_dark = 2130837598;
		public static final int clock = 2130837599;
		public static final int close = 2130837600;
		public static final int close_icon = 2130837601;
		public static final int comment = 2130837602;
		public static final int comment_bg_large = 2130837603;
		public static final int comment_bg_large_dark = 2130837604;
		public static final int comment_bg_small = 2130837605;
		public static final int comment_bg_small_dark = 2130837606;
		public static final int comment_like_btn = 2130837607;
		public static final int comment_like_btn_dark = 2130837608;
		public static final int comment_like_btn_dark_pressed = 2130837609;
		public static final int comment_like_btn_pressed = 2130837610;
		public static final int dark_grey_bg = 2130837611;
		public static final int dark_list_item_bg = 2130837612;
		public static final int dark_stream_list_item_bg = 2130837613;
		public static final int dashboard_bg = 2130837614;
		public static final int dashboard_bg_dark = 2130837615;
		public static final int dashboard_logo = 2130837616;
		public static final int dashclock_icon = 2130837617;
		/**
		 * Blank final given 618 by the static block, between dashclock_icon at 617 and
		 * diagonal_line at 619.
		 */
		public static final int default_ptr_drawable;
		public static final int diagonal_line = 2130837619;
		public static final int diagonal_line_transparent = 2130837620;
		public static final int drop_shadow = 2130837621;
		public static final int edit_user_icon = 2130837622;
		public static final int empty_album = 2130837623;
		public static final int event = 2130837624;
		public static final int facebook_icon = 2130837625;
		public static final int friend = 2130837626;
		public static final int gd_quick_action_arrow_up = 2130837627;
		public static final int gd_quick_action_bar_arrow_down = 2130837628;
		public static final int gd_quick_action_bar_background = 2130837629;
		public static final int gd_quick_action_bar_bottom_frame = 2130837630;
		public static final int gd_quick_action_bar_grip_left = 2130837631;
		public static final int gd_quick_action_bar_grip_right = 2130837632;
		public static final int gd_quick_action_bar_item = 2130837633;
		public static final int gd_quick_action_bar_item_normal = 2130837634;
		public static final int gd_quick_action_bar_item_pressed = 2130837635;
		public static final int gd_quick_action_bar_item_selected = 2130837636;
		public static final int gd_quick_action_grid_arrow_down = 2130837637;
		public static final int gd_quick_action_grid_bg = 2130837638;
		public static final int gd_quick_action_grid_bottom_frame = 2130837639;
		public static final int gd_quick_action_grid_selector = 2130837640;
		public static final int gd_quick_action_grid_selector_focused = 2130837641;
		public static final int gd_quick_action_grid_selector_pressed = 2130837642;
		public static final int gd_quick_action_top_frame = 2130837643;
		public static final int gd_shadow_bottom = 2130837644;
		public static final int gd_shadow_top = 2130837645;
		public static final int grabber = 2130837646;
		public static final int green_widget_dot = 2130837647;
		public static final int grey_bg = 2130837648;
		public static final int group = 2130837649;
		public static final int hc_btn_bg = 2130837650;
		public static final int hc_nav_btn_bg = 2130837651;
		public static final int home_btn_bg = 2130837652;
		public static final int home_btn_bg_dark = 2130837653;
		public static final int home_btn_trans = 2130837654;
		public static final int ic_ab_filter = 2130837655;
		public static final int ic_btn_default = 2130837656;
		public static final int ic_btn_focused = 2130837657;
		public static final int ic_btn_pressed = 2130837658;
		public static final int ic_menu_back = 2130837659;
		public static final int ic_menu_back_nml = 2130837660;
		public static final int ic_menu_back_pressed = 2130837661;
		public static final int ic_menu_forward = 2130837662;
		public static final int ic_menu_forward_nml = 2130837663;
		public static final int ic_menu_forward_pressed = 2130837664;
		public static final int ic_menu_go_pro = 2130837665;
		public static final int ic_menu_invite = 2130837666;
		public static final int ic_menu_login = 2130837667;
		public static final int ic_menu_start_conversation = 2130837668;
		public static final int ic_title_post_alt = 2130837669;
		public static final int ic_widget_places_nml = 2130837670;
		public static final int ic_widget_places_pressed = 2130837671;
		public static final int ic_widget_profile_nml = 2130837672;
		public static final int ic_widget_profile_pressed = 2130837673;
		public static final int ic_widget_refresh_nml = 2130837674;
		public static final int ic_widget_refresh_pressed = 2130837675;
		public static final int ic_widget_status_nml = 2130837676;
		public static final int ic_widget_status_pressed = 2130837677;
		public static final int icon = 2130837678;
		/**
		 * The icon_home_ set pairs each name with a _dark variant at the next value, from accounts
		 * 679 and 680 to top_apps 711 and 712. Within this set the plain icon's value ends in an
		 * odd digit and the _dark one's in an even digit, e.g. profile 709 and 710.
		 */
		public static final int icon_home_accounts = 2130837679;
		public static final int icon_home_accounts_dark = 2130837680;
		public static final int icon_home_chat = 2130837681;
		public static final int icon_home_chat_dark = 2130837682;
		public static final int icon_home_checkins = 2130837683;
		public static final int icon_home_checkins_dark = 2130837684;
		public static final int icon_home_events = 2130837685;
		public static final int icon_home_events_dark = 2130837686;
		public static final int icon_home_groups = 2130837687;
		public static final int icon_home_groups_dark = 2130837688;
		public static final int icon_home_message = 2130837689;
		public static final int icon_home_message_dark = 2130837690;
		public static final int icon_home_newsfeed = 2130837691;
		public static final int icon_home_newsfeed_dark = 2130837692;
		public static final int icon_home_notification_badge = 2130837693;
		public static final int icon_home_notification_badge_dark = 2130837694;
		public static final int icon_home_notifications = 2130837695;
		public static final int icon_home_notifications_dark = 2130837696;
		public static final int icon_home_pages = 2130837697;
		public static final int icon_home_pages_dark = 2130837698;
		public static final int icon_home_people = 2130837699;
		public static final int icon_home_people_dark = 2130837700;
		public static final int icon_home_photos = 2130837701;
		public static final int icon_home_photos_dark = 2130837702;
		public static final int icon_home_post_check_in = 2130837703;
		public static final int icon_home_post_check_in_dark = 2130837704;
		public static final int icon_home_post_photo = 2130837705;
		public static final int icon_home_post_photo_dark = 2130837706;
		public static final int icon_home_post_status = 2130837707;
		public static final int icon_home_post_status_dark = 2130837708;
		public static final int icon_home_profile = 2130837709;
		public static final int icon_home_profile_dark = 2130837710;
		public static final int icon_home_top_apps = 2130837711;
		public static final int icon_home_top_apps_dark = 2130837712;
		public static final int icon_photo = 2130837713;
		public static final int icon_theme_facebook_blue = 2130837714;
		public static final int icon_theme_facebook_blue_dark = 2130837715;
		public static final int icon_theme_field_green = 2130837716;
		public static final int icon_theme_just_pink = 2130837717;
		public static final int icon_theme_slate_grey = 2130837718;
		public static final int icon_theme_sunlight_orange = 2130837719;
		/**
		 * Both indicator_bg fields are blank finals set to 720 and 721 in the static block; bottom
		 * takes the lower value, matching name order.
		 */
		public static final int indicator_bg_bottom;
		public static final int indicator_bg_top;
		public static final int light_blue_bg = 2130837722;
		public static final int light_diagonal_line = 2130837723;
		public static final int light_grey_shadow = 2130837724;
		public static final int light_list_item_bg = 2130837725;
		public static final int light_stream_list_item_bg = 2130837726;
		public static final int light_tiled_background = 2130837727;
		public static final int like = 2130837728;
		public static final int list_bg_blue = 2130837729;
		public static final int map_pin = 2130837730;
		public static final int menu_grey_bg = 2130837731;
		public static final int message = 2130837732;
		public static final int notification = 2130837733;
		public static final int photo_comment_bg9p = 2130837734;
		public static final int photo_tag_bg = 2130837735;
		public static final int placeholder_image = 2130837736;
		public static final int placeholder_profile = 2130837737;
		public static final int placeholder_profile_dark = 2130837738;
		public static final int primary_user_star = 2130837739;
		public static final int profile_icon_bg = 2130837740;
		public static final int profile_pic_mask = 2130837741;
		public static final int profile_pic_mask_dark = 2130837742;
		public static final int promo_photos = 2130837743;
		public static final int promo_photos_header = 2130837744;
		public static final int red_widget_dot = 2130837745;
		public static final int rounded_corners = 2130837746;
		public static final int scrollbarpanel_background = 2130837747;
		public static final int setup_btn_navigation = 2130837748;
		public static final int spinner_bg = 2130837749;
		public static final int splash_bg = 2130837750;
		public static final int stream_item_bg_dark = 2130837751;
		public static final int stream_item_bg_dark_pressed = 2130837752;
		public static final int stream_item_bg_light = 2130837753;
		public static final int stream_item_bg_light_pressed = 2130837754;
		public static final int stream_listview_divider_dark = 2130837755;
		public static final int stream_listview_divider_light = 2130837756;
		/**
		 * The 29 tablet_ fields fill 757 to 785 in name order. Entries such as button_fav and
		 * button_fav_on, or button_refresh and button_refresh_old, are consecutive values.
		 */
		public static final int tablet_actionbar_bg = 2130837757;
		public static final int tablet_adhide = 2130837758;
		public static final int tablet_button_changepic = 2130837759;
		public static final int tablet_button_checkin = 2130837760;
		public static final int tablet_button_fav = 2130837761;
		public static final int tablet_button_fav_on = 2130837762;
		public static final int tablet_button_hidden_posts = 2130837763;
		public static final int tablet_button_hidden_posts_old = 2130837764;
		public static final int tablet_button_markall = 2130837765;
		public static final int tablet_button_markall_old = 2130837766;
		public static final int tablet_button_newpost = 2130837767;
		public static final int tablet_button_notifications = 2130837768;
		public static final int tablet_button_photo = 2130837769;
		public static final int tablet_button_phototags = 2130837770;
		public static final int tablet_button_phototags_on = 2130837771;
		public static final int tablet_button_refresh = 2130837772;
		public static final int tablet_button_refresh_old = 2130837773;
		public static final int tablet_button_save = 2130837774;
		public static final int tablet_button_search = 2130837775;
		public static final int tablet_button_settings = 2130837776;
		public static final int tablet_commentcount_bg = 2130837777;
		public static final int tablet_rightside_bg9p = 2130837778;
		public static final int tablet_rightside_bg_dark9p = 2130837779;
		public static final int tablet_rightside_toparea_bg9p = 2130837780;
		public static final int tablet_rightside_toparea_bg_dark = 2130837781;
		public static final int tablet_sidearea_bg = 2130837782;
		public static final int tablet_sidearea_selected_bg = 2130837783;
		public static final int tablet_vertdivider9p = 2130837784;
		public static final int tablet_widgetcommentcount_bg9p = 2130837785;
		public static final int tiled_background = 2130837786;
		public static final int title_header = 2130837787;
		public static final int v2_notification_bg = 2130837788;
		public static final int v2btn_bg = 2130837789;
		public static final int v2btn_bg_pressed = 2130837790;
		public static final int v2btn_dark_bg = 2130837791;
		public static final int v2btn_dark_bg_pressed = 2130837792;
		public static final int vertical_drop_shadow = 2130837793;
		public static final int view_all_comments_dots = 2130837794;
		/**
		 * The seven vpi__ tab fields take 795 to 801, with the indicator first and selected
		 * variants before unselected ones, as in their names.
		 */
		public static final int vpi__tab_indicator = 2130837795;
		public static final int vpi__tab_selected_focused_holo = 2130837796;
		public static final int vpi__tab_selected_holo = 2130837797;
		public static final int vpi__tab_selected_pressed_holo = 2130837798;
		public static final int vpi__tab_unselected_focused_holo = 2130837799;
		public static final int vpi__tab_unselected_holo = 2130837800;
		public static final int vpi__tab_unselected_pressed_holo = 2130837801;
		public static final int widget_preview = 2130837802;
		public static final int widget_text = 2130837803;
		/**
		 * Holds 2130837804, the top of c's range; the next free value that keeps the
		 * one-per-declaration pattern is 2130837805.
		 */
		public static final int zipped_item = 2130837804;

		static {
			// Runs once, at c's initialization, and supplies c's five blank finals. Each value
			// equals the one its declaration position predicts (561, 562, 618, 720, 721), so the
			// block fills holes in the range rather than adding values outside it.
			arrow_down = 2130837561;
			arrow_up = 2130837562;
			default_ptr_drawable = 2130837618;
			indicator_bg_bottom = 2130837720;
			indicator_bg_top = 2130837721;
		}
	}
	
	/**
	 * Its 371 fields span 2131230720 (balloon_inner_layout) to 2131231090 (menu_context_unzip).
	 * Unlike c, numeric order does not follow declaration order: abs__action_bar is 774 while
	 * abs__action_bar_container, declared after it, is 773. Finding a free value therefore needs a
	 * scan of the whole class, not a look at the last field.
	 */
	public static final class d {
		/**
		 * The abs__ values are split: abs__action_menu_presenter alone holds 731, while the other
		 * 19 fill 757 to 775 with no gap and no repeat.
		 */
		public static final int abs__action_bar = 2131230774;
		public static final int abs__action_bar_container = 2131230773;
		public static final int abs__action_bar_subtitle = 2131230770;
		public static final int abs__action_bar_title = 2131230769;
		public static final int abs__action_menu_presenter = 2131230731;
		public static final int abs__actions = 2131230758;
		public static final int abs__content = 2131230775;
		public static final int abs__custom = 2131230761;
		public static final int abs__home = 2131230764;
		public static final int abs__home_wrapper = 2131230757;
		public static final int abs__imageButton = 2131230771;
		public static final int abs__iprogress = 2131230759;
		public static final int abs__nav_list = 2131230760;
		public static final int abs__nav_tabs = 2131230762;
		public static final int abs__nav_tabs_layout = 2131230765;
		public static final int abs__tab = 2131230767;
		public static final int abs__tab_custom = 2131230768;
		public static final int abs__tab_icon = 2131230766;
		public static final int abs__textButton = 2131230772;
		public static final int abs__up = 2131230763;
		public static final int accounts_list_view = 2131230800;
		public static final int actionBarAnchor = 2131230794;
		public static final int action_bar_progress = 2131230795;
		public static final int action_button = 2131230980;
		public static final int action_button_wrapper = 2131230979;
		public static final int add_account_button = 2131230784;
		public static final int alpha_cover = 2131230918;
		public static final int approval_required_text = 2131230913;
		public static final int attachmentLayout = 2131230944;
		/**
		 * balloon_close (721) and balloon_inner_layout (720) are the two lowest values in d; the
		 * other balloon_ fields sit far above, at 839 to 841.
		 */
		public static final int balloon_close = 2131230721;
		public static final int balloon_inner_layout = 2131230720;
		public static final int balloon_item_snippet = 2131230841;
		public static final int balloon_item_title = 2131230840;
		public static final int balloon_main_layout = 2131230839;
		public static final int below_list_layout = 2131230962;
		public static final int both = 2131230739;
		public static final int bottomLine = 2131230846;
		public static final int bottom_border = 2131230801;
		public static final int bottom_line = 2131231029;
		public static final int buttonLayout = 2131230990;
		public static final int button_checkin = 2131231035;
		public static final int button_close = 2131230994;
		public static final int button_home = 2131231033;
		public static final int button_open = 2131230991;
		public static final int button_post = 2131231034;
		public static final int button_refresh = 2131231037;
		public static final int button_reply = 2131230992;
		public static final int button_row = 2131230811;
		public static final int button_take_photo = 2131231036;
		public static final int button_turn_off = 2131230993;
		public static final int captionText = 2131230966;
		public static final int caption_edit_text = 2131230984;
		public static final int center = 2131230898;
		public static final int checkin_button = 2131230862;
		public static final int checkin_linear_layout = 2131230814;
		public static final int checkin_tags = 2131230954;
		public static final int clock_icon = 2131230974;
		public static final int close_button = 2131230880;
		public static final int commentDrawer = 2131230830;
		public static final int commentEditText = 2131230849;
		public static final int commentSubmitButton = 2131230850;
		public static final int comment_1_divider = 2131231009;
		public static final int comment_1_layout = 2131231008;
		public static final int comment_2_divider = 2131231014;
		public static final int comment_2_layout = 2131231013;
		public static final int comment_icon = 2131230843;
		public static final int comment_input = 2131230995;
		public static final int comment_like_layout = 2131230953;
		public static final int comment_likes_1 = 2131231012;
		public static final int comment_likes_2 = 2131231017;
		public static final int comment_or_like = 2131231005;
		public static final int comment_or_like_picture = 2131231006;
		public static final int comment_post_time_1 = 2131231011;
		public static final int comment_post_time_2 = 2131231016;
		public static final int comment_row = 2131230842;
		public static final int comment_text_1 = 2131231010;
		public static final int comment_text_2 = 2131231015;
		public static final int comments_and_likes_count_text = 2131231007;
		public static final int configure_layout = 2131231042;
		public static final int content_pane = 2131230806;
		public static final int cover_pic = 2131230810;
		public static final int cover_pic_container = 2131230808;
		public static final int cover_pic_progress_bar = 2131230809;
		public static final int dashboard = 2131230746;
		public static final int dialogText = 2131230805;
		public static final int done_button = 2131230961;
		public static final int drawer_handle = 2131230831;
		public static final int edit_photo_button = 2131230916;
		public static final int edit_user_button = 2131230777;
		public static final int empty = 2131230747;
		public static final int empty_text = 2131230967;
		public static final int empty_view = 2131231045;
		public static final int extraLine = 2131230975;
		public static final int fave_icon = 2131230876;
		public static final int fc_image = 2131230987;
		public static final int fc_title = 2131230988;
		public static final int filter = 2131230958;
		public static final int first_pane = 2131230823;
		public static final int fling = 2131230742;
		public static final int footerLayout = 2131230960;
		public static final int fragment_ad = 2131230825;
		public static final int fragment_friends = 2131230835;
		public static final int fragment_header = 2131230863;
		public static final int fragment_header_progress = 2131230865;
		public static final int fragment_header_title = 2131230864;
		public static final int fragment_nav = 2131230837;
		public static final int fragment_pager_overlay = 2131230828;
		public static final int fragment_photo = 2131230829;
		public static final int fragment_post = 2131230832;
		public static final int frequency_spinner = 2131230889;
		public static final int friendName = 2131230917;
		public static final int gd_action_bar = 2131230754;
		public static final int gd_action_bar_content_view = 2131230756;
		public static final int gd_action_bar_host = 2131230755;
		public static final int gd_segmented_bar = 2131230752;
		public static final int gd_segmented_content_view = 2131230753;
		public static final int gdi_arrow_down = 2131230925;
		public static final int gdi_arrow_up = 2131230920;
		public static final int gdi_footer = 2131230924;
		public static final int gdi_grid = 2131230926;
		public static final int gdi_header = 2131230919;
		public static final int gdi_quick_action_items = 2131230923;
		public static final int gdi_rack = 2131230922;
		public static final int gdi_scroll = 2131230921;
		public static final int get_started_button = 2131230882;
		public static final int getting_started_text_part1 = 2131230883;
		/**
		 * Blank final set to 740 in the static block, next to webview at 741. Both sit in the low
		 * run of short names (722 to 751) rather than near pull_to_refresh_gridview at 959.
		 */
		public static final int gridview;
		/**
		 * The four density names are numbered ldpi 748, mdpi 749, hdpi 750, xhdpi 751. Their
		 * values rise in density order, while their declarations, sorted by name, are scattered
		 * through the class.
		 */
		public static final int hdpi = 2131230750;
		public static final int headerLayout = 2131230851;
		public static final int homeAsUp = 2131230728;
		public static final int home_btn = 2131230819;
		public static final int home_btn_badge = 2131230822;
		public static final int home_btn_icon = 2131230820;
		public static final int home_btn_title = 2131230821;
		public static final int home_root = 2131230807;
		public static final int horizontal = 2131230732;
		public static final int icon = 2131230855;
		public static final int icon_border = 2131230786;
		public static final int icon_image = 2131230785;
		public static final int icon_time_layout = 2131230950;
		public static final int imgLayout = 2131230940;
		public static final int inbox_icon = 2131230937;
		public static final int infoItems = 2131230877;
		public static final int item_content = 2131230997;
		public static final int item_name = 2131230996;
		public static final int label = 2131230856;
		public static final int last_message_text = 2131230939;
		public static final int last_updated_text = 2131230935;
		public static final int ldpi = 2131230748;
		public static final int left_border = 2131230803;
		public static final int left_icon = 2131230971;
		public static final int left_layout_button = 2131230776;
		public static final int likeButton = 2131230853;
		public static final int likeText = 2131230852;
		public static final int likes_count_text = 2131231021;
		public static final int linearLayout1 = 2131231026;
		public static final int linkCaption = 2131230948;
		public static final int linkDescription = 2131230949;
		public static final int linkMessageValue = 2131230869;
		public static final int linkName = 2131230947;
		public static final int linkNameValue = 2131230872;
		public static final int linkPic = 2131230946;
		public static final int linkPicFrame = 2131230945;
		public static final int linkURL = 2131230871;
		public static final int link_caption = 2131230934;
		public static final int link_headline_name = 2131230933;
		public static final int link_layout = 2131230931;
		public static final int link_picture = 2131230932;
		/**
		 * listMode 724 and tabMode 725 are adjacent values. normal 723 sits just below them, and
		 * useLogo 726, showHome 727, homeAsUp 728, showTitle 729 and showCustom 730 continue the
		 * run.
		 */
		public static final int listMode = 2131230724;
		public static final int list_view = 2131231044;
		public static final int ll_pic_name_desc = 2131230955;
		public static final int loading_layout = 2131230968;
		public static final int logout_button = 2131230793;
		public static final int main = 2131230866;
		public static final int main_content = 2131230884;
		public static final int mdpi = 2131230749;
		public static final int media_icon = 2131231025;
		public static final int media_picture = 2131231024;
		/**
		 * The menu_ fields occupy 1049 to 1090, with the menu_context_ ones interleaved.
		 * menu_context_view 1066 and menu_context_zip_it 1067 sit inside the plain menu_ run,
		 * while the other context entries take 1074 to 1090 apart from menu_filters at 1088.
		 */
		public static final int menu_about = 2131231051;
		public static final int menu_changelog = 2131231053;
		public static final int menu_checkin = 2131231073;
		public static final int menu_context_comment_copy = 2131231078;
		public static final int menu_context_comment_like = 2131231075;
		public static final int menu_context_comment_likes = 2131231077;
		public static final int menu_context_comment_profile = 2131231074;
		public static final int menu_context_comment_remove = 2131231079;
		public static final int menu_context_comment_unlike = 2131231076;
		public static final int menu_context_copy = 2131231084;
		public static final int menu_context_filter = 2131231082;
		public static final int menu_context_like = 2131231080;
		public static final int menu_context_manage_zipped = 2131231089;
		public static final int menu_context_profile = 2131231081;
		public static final int menu_context_remove = 2131231085;
		public static final int menu_context_save_post = 2131231086;
		public static final int menu_context_share = 2131231083;
		public static final int menu_context_unsave_post = 2131231087;
		public static final int menu_context_unzip = 2131231090;
		public static final int menu_context_view = 2131231066;
		public static final int menu_context_zip_it = 2131231067;
		public static final int menu_edit = 2131231055;
		public static final int menu_feedback = 2131231054;
		public static final int menu_filters = 2131231088;
		public static final int menu_go_pro = 2131231056;
		public static final int menu_help = 2131231057;
		public static final int menu_make_profile_pic = 2131231070;
		public static final int menu_mark_all_read = 2131231068;
		public static final int menu_notifications = 2131231061;
		public static final int menu_oauth_login = 2131231064;
		public static final int menu_photo_tags = 2131231069;
		public static final int menu_post = 2131231065;
		public static final int menu_privacy_policy = 2131231052;
		public static final int menu_refresh = 2131231062;
		public static final int menu_save = 2131231071;
		public static final int menu_search = 2131231049;
		public static final int menu_send_message = 2131231060;
		public static final int menu_settings = 2131231050;
		public static final int menu_share = 2131231058;
		public static final int menu_upload_camera = 2131231063;
		public static final int menu_uploads = 2131231059;
		public static final int menu_view_high_resolution = 2131231072;
		public static final int message = 2131230787;
		public static final int messageLayout = 2131230928;
		public static final int messageText = 2131230930;
		public static final int messageValue = 2131230861;
		public static final int message_author_text = 2131230929;
		public static final int message_input = 2131231003;
		public static final int message_text = 2131230868;
		public static final int midLine = 2131230791;
		public static final int middle_line = 2131231028;
		public static final int myPic = 2131230936;
		public static final int name = 2131230857;
		public static final int name_text = 2131230780;
		public static final int new_folder_button = 2131231001;
		public static final int next_photo_button = 2131231040;
		public static final int none = 2131230734;
		public static final int normal = 2131230723;
		public static final int notif_icon = 2131230973;
		public static final int notification = 2131230989;
		public static final int notification_type_spinner = 2131230892;
		public static final int notifications_checkbox = 2131230886;
		public static final int num_comment_text = 2131230833;
		public static final int num_like_text = 2131230834;
		public static final int num_likes = 2131230848;
		public static final int photo = 2131230964;
		public static final int photo_linear_layout = 2131230813;
		public static final int photo_tag_layout = 2131231030;
		public static final int photo_upload_album_edittext = 2131230911;
		public static final int photo_upload_album_spinner = 2131230910;
		public static final int photo_uploads_items = 2131230912;
		public static final int pic = 2131230985;
		public static final int place_button = 2131230858;
		public static final int position = 2131231041;
		public static final int post = 2131230943;
		public static final int postTime = 2131230952;
		public static final int post_icon = 2131230951;
		public static final int post_layout = 2131231038;
		public static final int post_participants = 2131230942;
		public static final int post_status_button = 2131230875;
		public static final int post_time = 2131230847;
		public static final int prev_photo_button = 2131231039;
		public static final int primary_user_star_image = 2131230781;
		public static final int primary_user_text = 2131230782;
		public static final int privacy_selector = 2131230873;
		public static final int profilePic = 2131230941;
		public static final int profilePicMask = 2131230844;
		public static final int profile_icon_border = 2131230779;
		public static final int profile_icon_image = 2131230778;
		public static final int profile_name = 2131230790;
		public static final int profile_pic = 2131230789;
		public static final int profile_pic_layout = 2131230788;
		public static final int progressBar = 2131230978;
		public static final int progressBarLiking = 2131230854;
		public static final int progress_bar = 2131230965;
		public static final int promo_layout = 2131230817;
		/**
		 * pullDownFromTop 737, pullUpFromBottom 738 and both 739 form a consecutive run, though
		 * their names are far apart in this list.
		 */
		public static final int pullDownFromTop = 2131230737;
		public static final int pullUpFromBottom = 2131230738;
		public static final int pull_to_refresh_gridview = 2131230959;
		/**
		 * Blank final. The static block sets image 1000, sub_text 999 and text 998, so among these
		 * three the value falls as the name sorts later. pull_to_refresh_listview (963) and
		 * pull_to_refresh_gridview (959) are initialized directly instead.
		 */
		public static final int pull_to_refresh_image;
		public static final int pull_to_refresh_listview = 2131230963;
		public static final int pull_to_refresh_sub_text;
		public static final int pull_to_refresh_text;
		public static final int quality_selector = 2131230982;
		/**
		 * The six radio_button_ fields fill 901 to 906 in an order that differs from their name
		 * order. That order matches, position for position, the six theme_ fields of f at 606 to
		 * 611. radio_group_themes holds 900, just below them.
		 */
		public static final int radio_button_facebook_blue = 2131230902;
		public static final int radio_button_facebook_blue_dark = 2131230901;
		public static final int radio_button_field_green = 2131230904;
		public static final int radio_button_just_pink = 2131230906;
		public static final int radio_button_slate_grey_dark = 2131230903;
		public static final int radio_button_sunlight_orange = 2131230905;
		public static final int radio_group_themes = 2131230900;
		public static final int recipients_text = 2131230938;
		public static final int remove_image = 2131231047;
		public static final int right_border = 2131230804;
		public static final int root_view = 2131230909;
		public static final int search = 2131230970;
		public static final int second_pane = 2131230838;
		public static final int select_folder_button = 2131231002;
		public static final int separator = 2131230783;
		public static final int set_as_main_button = 2131230792;
		public static final int setting_row_3 = 2131230895;
		public static final int setting_row_4 = 2131230894;
		public static final int setup_assistant_flipper = 2131230881;
		public static final int share_again_checkbox = 2131230874;
		public static final int showCustom = 2131230730;
		public static final int showHome = 2131230727;
		public static final int showTitle = 2131230729;
		public static final int slide = 2131230743;
		public static final int slideLeft = 2131230745;
		public static final int slideRight = 2131230744;
		public static final int slightly_opaque = 2131230802;
		public static final int spinner_textview = 2131231004;
		public static final int sponsor_image = 2131230815;
		public static final int start_upload_btn = 2131230983;
		public static final int status_linear_layout = 2131230812;
		/**
		 * step1_back_button 897 and step1_next_button 899 are split by center at 898;
		 * step2_back_button 907 and step2_done_button 908 come right after the radio block.
		 */
		public static final int step1_back_button = 2131230897;
		public static final int step1_next_button = 2131230899;
		public static final int step2_back_button = 2131230907;
		public static final int step2_done_button = 2131230908;
		public static final int stream_flipper = 2131230824;
		public static final int summary_row_1 = 2131230887;
		public static final int summary_row_2 = 2131230890;
		public static final int summary_row_3 = 2131230893;
		public static final int tabMode = 2131230725;
		public static final int tagFriendButton = 2131230870;
		public static final int tagLayout = 2131230915;
		public static final int tag_users_button = 2131230860;
		public static final int taggedUsersList = 2131230859;
		public static final int tap_configure_btn = 2131231043;
		public static final int tap_on_user_text = 2131230798;
		public static final int textView = 2131230969;
		public static final int theirPic = 2131230927;
		public static final int third_pane = 2131230836;
		public static final int time = 2131230986;
		public static final int title_background_image = 2131230796;
		public static final int title_bar = 2131230878;
		public static final int title_header_image = 2131230797;
		/**
		 * The title_row_, summary_row_ and setting_row_ values interleave with the controls
		 * between them: title_row_1 885, notifications_checkbox 886, summary_row_1 887,
		 * title_row_2 888, frequency_spinner 889, summary_row_2 890, title_row_3 891,
		 * notification_type_spinner 892, summary_row_3 893. setting_row_4 (894) sits below
		 * setting_row_3 (895), and title_row_4 (896) closes the run.
		 */
		public static final int title_row_1 = 2131230885;
		public static final int title_row_2 = 2131230888;
		public static final int title_row_3 = 2131230891;
		public static final int title_row_4 = 2131230896;
		public static final int title_text = 2131230879;
		public static final int titles = 2131230826;
		public static final int topLine = 2131230845;
		public static final int top_border = 2131230799;
		public static final int top_line = 2131231027;
		public static final int triangle = 2131230735;
		public static final int tv_pic_desc = 2131230957;
		public static final int tv_pic_name = 2131230956;
		public static final int underline = 2131230736;
		public static final int unread_indicator = 2131230972;
		public static final int uploadingProgText = 2131230977;
		public static final int uploadingText = 2131230976;
		public static final int useLogo = 2131230726;
		public static final int user_id_button = 2131230867;
		public static final int users_profile_pic = 2131231032;
		public static final int vertical = 2131230733;
		public static final int view_all_comments_dots_image = 2131231020;
		public static final int view_all_comments_layout = 2131231018;
		public static final int view_all_comments_text = 2131231019;
		public static final int view_pager = 2131230827;
		public static final int view_photo_layout = 2131230914;
		public static final int viewflow = 2131230816;
		public static final int viewflowindic = 2131230818;
		public static final int web_view = 2131230981;
		/**
		 * Blank final given 741 by the static block, one above gridview's 740 and one below
		 * fling's 742.
		 */
		public static final int webview;
		public static final int widget_action_bar = 2131231031;
		public static final int widget_item = 2131231046;
		public static final int wrap_content = 2131230722;
		public static final int xhdpi = 2131230751;
		public static final int zipped_detail = 2131231023;
		public static final int zipper_image = 2131231022;
		/**
		 * Holds 1048, one below menu_search at 1049 where the menu_ run starts, so the last field
		 * declared in d is not its highest value.
		 */
		public static final int zipper_view = 2131231048;

		static {
			// Supplies d's five blank finals: gridview 740 and webview 741 fill the gap between
			// both (739) and fling (742). The three pull_to_refresh_ values 998 to 1000 fill the
			// gap between item_content (997) and new_folder_button (1001).
			gridview = 2131230740;
			pull_to_refresh_image = 2131231000;
			pull_to_refresh_sub_text = 2131230999;
			pull_to_refresh_text = 2131230998;
			webview = 2131230741;
		}
	}
	
	/**
	 * Its 153 fields range from 2130903040 (abs__action_bar) to 2130903192 (activity_uploads). The
	 * _phone and _tablet variants sit in the low part of the range, next to each other. The
	 * unsuffixed activity_ names with such variants are gathered at the top, 174 to 192 in their
	 * last three digits.
	 */
	public static final class e {
		public static final int abs__action_bar = 2130903040;
		public static final int abs__action_bar_home = 2130903041;
		public static final int abs__action_bar_inline = 2130903042;
		public static final int abs__action_bar_tab_layout = 2130903043;
		public static final int abs__action_bar_title_item = 2130903044;
		public static final int abs__action_menu_item_layout = 2130903045;
		public static final int abs__action_menu_layout = 2130903046;
		public static final int abs__screen_action_bar = 2130903047;
		public static final int abs__screen_action_bar_overlay = 2130903048;
		public static final int abs__screen_simple = 2130903049;
		public static final int abs__simple_spinner_item = 2130903050;
		public static final int account_list_item = 2130903051;
		public static final int accounts_footer = 2130903052;
		public static final int accounts_item = 2130903053;
		public static final int action_bar_anchor = 2130903054;
		public static final int action_bar_loading = 2130903055;
		/**
		 * activity_accounts is 174, while activity_accounts_phone and activity_accounts_tablet are
		 * 056 and 057, so a base name and its variants are far apart in value though adjacent in
		 * the source. In every such pair in this class, the _phone entry is one below its _tablet
		 * entry.
		 */
		public static final int activity_accounts = 2130903174;
		public static final int activity_accounts_phone = 2130903056;
		public static final int activity_accounts_tablet = 2130903057;
		public static final int activity_album = 2130903175;
		public static final int activity_album_phone = 2130903058;
		public static final int activity_album_tablet = 2130903059;
		public static final int activity_c2dm_follow = 2130903060;
		/**
		 * Among the unsuffixed activity_ names, value order differs from name order:
		 * activity_checkins_map (176) comes before activity_checkins (177), and
		 * activity_zipped_items (191) before activity_uploads (192).
		 */
		public static final int activity_checkins = 2130903177;
		public static final int activity_checkins_map = 2130903176;
		public static final int activity_checkins_map_phone = 2130903061;
		public static final int activity_checkins_map_tablet = 2130903062;
		public static final int activity_checkins_phone = 2130903063;
		public static final int activity_checkins_tablet = 2130903064;
		public static final int activity_dialog_fragment = 2130903178;
		public static final int activity_dialog_fragment_phone = 2130903065;
		public static final int activity_dialog_fragment_tablet = 2130903066;
		public static final int activity_events = 2130903179;
		public static final int activity_events_phone = 2130903067;
		public static final int activity_events_tablet = 2130903068;
		public static final int activity_friends = 2130903180;
		public static final int activity_friends_phone = 2130903069;
		public static final int activity_friends_tablet = 2130903070;
		public static final int activity_groups = 2130903181;
		public static final int activity_groups_phone = 2130903071;
		public static final int activity_groups_tablet = 2130903072;
		public static final int activity_home = 2130903073;
		public static final int activity_home_grid_item = 2130903074;
		public static final int activity_home_grid_screen = 2130903075;
		public static final int activity_local_places = 2130903182;
		public static final int activity_local_places_phone = 2130903076;
		public static final int activity_local_places_tablet = 2130903077;
		public static final int activity_messages = 2130903183;
		public static final int activity_messages_phone = 2130903078;
		public static final int activity_messages_tablet = 2130903079;
		public static final int activity_notification_post = 2130903184;
		public static final int activity_notification_post_phone = 2130903080;
		public static final int activity_notification_post_tablet = 2130903081;
		/**
		 * The pane layouts are one_pane 082 and one_pane_pager 083, then, after a gap, two_pane
		 * 099, two_pane_left 100, two_pane_left_pager 101, two_pane_right 102 and
		 * two_pane_right_pager 103.
		 */
		public static final int activity_one_pane = 2130903082;
		public static final int activity_one_pane_pager = 2130903083;
		public static final int activity_pages = 2130903185;
		public static final int activity_pages_phone = 2130903084;
		public static final int activity_pages_tablet = 2130903085;
		public static final int activity_photo = 2130903086;
		public static final int activity_pick_friends = 2130903186;
		public static final int activity_pick_friends_phone = 2130903087;
		public static final int activity_pick_friends_tablet = 2130903088;
		public static final int activity_popup = 2130903089;
		public static final int activity_profile = 2130903187;
		public static final int activity_profile_phone = 2130903090;
		public static final int activity_profile_tablet = 2130903091;
		public static final int activity_search = 2130903188;
		public static final int activity_search_phone = 2130903092;
		public static final int activity_search_tablet = 2130903093;
		public static final int activity_setup_assistant = 2130903094;
		public static final int activity_stream = 2130903189;
		public static final int activity_stream_phone = 2130903095;
		public static final int activity_stream_tablet = 2130903096;
		public static final int activity_top_apps = 2130903190;
		public static final int activity_top_apps_phone = 2130903097;
		public static final int activity_top_apps_tablet = 2130903098;
		public static final int activity_two_pane = 2130903099;
		public static final int activity_two_pane_left = 2130903100;
		public static final int activity_two_pane_left_pager = 2130903101;
		public static final int activity_two_pane_right = 2130903102;
		public static final int activity_two_pane_right_pager = 2130903103;
		public static final int activity_uploads = 2130903192;
		public static final int activity_uploads_phone = 2130903104;
		public static final int activity_uploads_tablet = 2130903105;
		public static final int activity_zipped_items = 2130903191;
		public static final int activity_zipped_items_phone = 2130903106;
		public static final int activity_zipped_items_tablet = 2130903107;
		public static final int ad_layout = 2130903108;
		public static final int balloon_overlay = 2130903109;
		public static final int button_template = 2130903110;
		public static final int comment_list_item = 2130903111;
		public static final int comment_post_footer = 2130903112;
		public static final int comment_post_header = 2130903113;
		public static final int draggable_list = 2130903114;
		public static final int draggable_list_row = 2130903115;
		public static final int event_attendee_list_item = 2130903116;
		public static final int fragment_checkin = 2130903117;
		public static final int fragment_header = 2130903118;
		public static final int fragment_post_feed = 2130903119;
		public static final int fragment_profile_info = 2130903120;
		public static final int fragment_setup_assistant = 2130903121;
		public static final int fragment_setup_assistant_intro = 2130903122;
		public static final int fragment_setup_assistant_step1 = 2130903123;
		public static final int fragment_setup_assistant_step2 = 2130903124;
		public static final int fragment_side_nav = 2130903125;
		public static final int fragment_top_apps = 2130903126;
		public static final int fragment_upload_media = 2130903127;
		public static final int fragment_view_photo = 2130903128;
		public static final int friend_grid_item = 2130903129;
		/**
		 * The four gd_quick_action_ fields take 130 to 133 in name order, with the bar pair before
		 * the grid pair.
		 */
		public static final int gd_quick_action_bar = 2130903130;
		public static final int gd_quick_action_bar_item = 2130903131;
		public static final int gd_quick_action_grid = 2130903132;
		public static final int gd_quick_action_grid_item = 2130903133;
		public static final int inbox_bubble_list_item = 2130903134;
		public static final int inbox_list_item = 2130903135;
		public static final int include_stream_header = 2130903136;
		public static final int include_stream_header_detail = 2130903137;
		public static final int layout_grid = 2130903138;
		public static final int layout_list = 2130903139;
		public static final int layout_pull_refresh_list = 2130903140;
		public static final int layout_view_photo = 2130903141;
		public static final int listview_empty_view = 2130903142;
		public static final int loading = 2130903143;
		public static final int local_places_header = 2130903144;
		public static final int main = 2130903145;
		public static final int normal_list_item = 2130903146;
		public static final int notification_list_item = 2130903147;
		public static final int notification_upload = 2130903148;
		public static final int oms_message_dialog = 2130903149;
		public static final int photo_upload_footer = 2130903150;
		public static final int photo_upload_list_item = 2130903151;
		public static final int popup = 2130903152;
		public static final int post_comment_dialog = 2130903153;
		public static final int profile_info_item = 2130903154;
		/**
		 * Blank final; the static block gives it 155, between profile_info_item at 154 and
		 * saved_images_path_picker_footer at 156.
		 */
		public static final int pull_to_refresh_header;
		public static final int saved_images_path_picker_footer = 2130903156;
		public static final int saved_images_path_picker_list_item = 2130903157;
		public static final int scrollbarpanel = 2130903158;
		public static final int send_message_dialog = 2130903159;
		public static final int side_nav = 2130903160;
		public static final int single_button = 2130903161;
		public static final int spinner_drop_down_list_item = 2130903162;
		public static final int spinner_item = 2130903163;
		public static final int stream_list_item = 2130903164;
		public static final int tag_dropdown = 2130903165;
		public static final int upload_list_item = 2130903166;
		public static final int view_photo_tag = 2130903167;
		public static final int vpi__tab = 2130903168;
		public static final int widget_layout = 2130903169;
		public static final int widget_stream_item = 2130903170;
		public static final int zipped_list_footer = 2130903171;
		public static final int zipped_list_item = 2130903172;
		public static final int zipped_stream_item = 2130903173;

		static {
			// The only blank final of e. Java refuses to compile the class if a blank final static
			// is left unassigned or is assigned twice, so this single assignment is required.
			pull_to_refresh_header = 2130903155;
		}
	}
	
	/**
	 * Its 537 fields range from 2131165184 (hello) to 2131165720 (ga_api_key). Values follow
	 * neither name order nor declaration order; the last declared field, your_albums, holds 404.
	 */
	public static final class f {
		/**
		 * hello (184), app_name (185) and the three abs__ entries hold the lowest values. The
		 * abs__ trio is numbered tab_under_ab_tag 186, home_description 187 and up_description
		 * 188.
		 */
		public static final int abs__action_bar_home_description = 2131165187;
		public static final int abs__action_bar_up_description = 2131165188;
		public static final int abs__tab_under_ab_tag = 2131165186;
		public static final int about = 2131165400;
		public static final int about_text = 2131165353;
		public static final int about_title = 2131165352;
		public static final int accounts = 2131165545;
		public static final int accuracy = 2131165382;
		public static final int act_comment_like = 2131165473;
		public static final int act_comment_post = 2131165472;
		public static final int act_comment_unlike = 2131165474;
		public static final int add_an_account = 2131165579;
		public static final int add_another_account = 2131165578;
		public static final int add_fave = 2131165432;
		public static final int add_friend = 2131165419;
		public static final int add_rating_dialog_market = 2131165506;
		public static final int add_rating_dialog_text = 2131165505;
		public static final int add_rating_dialog_title = 2131165504;
		public static final int add_to_calendar = 2131165453;
		public static final int album = 2131165394;
		public static final int album_choose = 2131165479;
		public static final int album_new = 2131165480;
		public static final int album_new_label = 2131165481;
		public static final int albums = 2131165434;
		public static final int and = 2131165370;
		public static final int app_name = 2131165185;
		public static final int attendees = 2131165498;
		public static final int back = 2131165604;
		public static final int bio = 2131165399;
		public static final int birthday = 2131165398;
		public static final int buy_button = 2131165550;
		/**
		 * The c2dm_ entries fill 554 to 563 in an order unrelated to their names, e.g.
		 * checking_new_registrations 554, account_missing 555, account_auth 556,
		 * too_many_registrations 557, registration_success 558.
		 */
		public static final int c2dm_account_auth = 2131165556;
		public static final int c2dm_account_missing = 2131165555;
		public static final int c2dm_checking_new_registrations = 2131165554;
		public static final int c2dm_froyo_above = 2131165559;
		public static final int c2dm_limit = 2131165561;
		public static final int c2dm_login = 2131165560;
		public static final int c2dm_registration_success = 2131165558;
		public static final int c2dm_reregister_summary = 2131165563;
		public static final int c2dm_reregister_title = 2131165562;
		public static final int c2dm_too_many_registrations = 2131165557;
		public static final int caption = 2131165412;
		public static final int cat_alert = 2131165225;
		public static final int cat_general = 2131165233;
		public static final int cat_notifications = 2131165294;
		public static final int cat_widget = 2131165226;
		public static final int category = 2131165391;
		public static final int change_folder = 2131165661;
		public static final int change_image_folder_message = 2131165660;
		public static final int changelog = 2131165396;
		public static final int chat = 2131165368;
		public static final int check_in = 2131165622;
		public static final int checkin = 2131165427;
		public static final int checkins = 2131165388;
		public static final int choose_place = 2131165423;
		public static final int close = 2131165444;
		public static final int comment = 2131165365;
		public static final int comments = 2131165364;
		public static final int company = 2131165645;
		public static final int completed = 2131165677;
		public static final int copy = 2131165384;
		/**
		 * The crash_ entries fill 533 to 540, notification ones first: notif_ticker_text 533,
		 * notif_title 534, notif_text 535, then dialog_title 536, dialog_text 537,
		 * dialog_comment_prompt 538, dialog_ok_toast 539, dialog_intent_chooser 540.
		 */
		public static final int crash_dialog_comment_prompt = 2131165538;
		public static final int crash_dialog_intent_chooser = 2131165540;
		public static final int crash_dialog_ok_toast = 2131165539;
		public static final int crash_dialog_text = 2131165537;
		public static final int crash_dialog_title = 2131165536;
		public static final int crash_notif_text = 2131165535;
		public static final int crash_notif_ticker_text = 2131165533;
		public static final int crash_notif_title = 2131165534;
		public static final int current_path = 2131165654;
		public static final int dashclock_extension_description = 2131165685;
		public static final int delete_cache = 2131165418;
		public static final int deleted = 2131165490;
		public static final int description = 2131165499;
		public static final int dialog_likes_title = 2131165476;
		public static final int dialog_sure = 2131165508;
		public static final int done = 2131165383;
		public static final int download = 2131165503;
		public static final int edit = 2131165358;
		public static final int edit_account_title = 2131165580;
		public static final int edit_photo = 2131165360;
		public static final int edit_photo_message = 2131165361;
		public static final int edit_photos = 2131165417;
		public static final int edit_photos_plugin = 2131165568;
		public static final int edit_photos_plugin_summary = 2131165569;
		public static final int email = 2131165450;
		public static final int empty_status_message = 2131165624;
		public static final int enable_location = 2131165519;
		public static final int enable_location_message = 2131165520;
		public static final int end = 2131165496;
		public static final int events = 2131165439;
		public static final int external_storage_unavailable = 2131165658;
		public static final int facebook_and_twitter_post_successful = 2131165627;
		public static final int facebook_post_failed = 2131165628;
		public static final int facebook_post_successful = 2131165626;
		public static final int fave = 2131165431;
		public static final int feedback = 2131165407;
		public static final int file = 2131165672;
		public static final int filter_text = 2131165354;
		public static final int filters = 2131165392;
		public static final int finish_upload = 2131165470;
		public static final int folder_name = 2131165656;
		public static final int follow_cysario = 2131165564;
		public static final int friendcaster = 2131165612;
		public static final int friends = 2131165366;
		public static final int friends_recent_albums = 2131165405;
		public static final int friends_recent_checkins = 2131165406;
		public static final int function_need_login_message = 2131165547;
		public static final int ga_api_key = 2131165720;
		/**
		 * The 27 gd_ entries hold 692 to 718 with no gap and no repeat, but not alphabetically,
		 * starting go_home 692, search 693, talk 694, compose 695. open_helper_classname (719) and
		 * ga_api_key (720) close f's range above them.
		 */
		public static final int gd_add = 2131165703;
		public static final int gd_all_friends = 2131165714;
		public static final int gd_compass = 2131165707;
		public static final int gd_compose = 2131165695;
		public static final int gd_edit = 2131165702;
		public static final int gd_export = 2131165696;
		public static final int gd_eye = 2131165713;
		public static final int gd_gallery = 2131165716;
		public static final int gd_go_home = 2131165692;
		public static final int gd_group = 2131165715;
		public static final int gd_help = 2131165708;
		public static final int gd_info = 2131165709;
		public static final int gd_list = 2131165711;
		public static final int gd_locate = 2131165701;
		public static final int gd_locate_myself = 2131165706;
		public static final int gd_mail = 2131165718;
		public static final int gd_pick_photo = 2131165700;
		public static final int gd_refresh = 2131165698;
		public static final int gd_search = 2131165693;
		public static final int gd_settings = 2131165710;
		public static final int gd_share = 2131165697;
		public static final int gd_slideshow = 2131165717;
		public static final int gd_sort_by_size = 2131165705;
		public static final int gd_star = 2131165704;
		public static final int gd_take_photo = 2131165699;
		public static final int gd_talk = 2131165694;
		public static final int gd_trashcan = 2131165712;
		public static final int get_friendcaster = 2131165575;
		public static final int getting_friendlist = 2131165415;
		public static final int gmail_not_installed = 2131165571;
		public static final int go_pro = 2131165639;
		public static final int groups = 2131165438;
		public static final int hello = 2131165184;
		public static final int help = 2131165489;
		public static final int hide = 2131165402;
		public static final int host = 2131165389;
		public static final int in_progress = 2131165678;
		public static final int info = 2131165436;
		public static final int k9_not_installed = 2131165570;
		public static final int last_attempted_update = 2131165467;
		public static final int last_completed_update = 2131165468;
		public static final int last_sync = 2131165666;
		public static final int last_updated = 2131165357;
		public static final int like = 2131165378;
		public static final int like_this = 2131165371;
		public static final int likes = 2131165377;
		public static final int link = 2131165413;
		public static final int list = 2131165618;
		public static final int list_empty = 2131165553;
		public static final int loading = 2131165441;
		public static final int location = 2131165500;
		public static final int logon_help_text = 2131165409;
		public static final int main_user = 2131165544;
		public static final int main_user_only_function_message = 2131165543;
		public static final int main_user_set_as = 2131165546;
		public static final int make_profile_pic = 2131165421;
		public static final int managed = 2131165376;
		public static final int map = 2131165619;
		public static final int mark_all_read = 2131165552;
		public static final int markread = 2131165443;
		public static final int members = 2131165583;
		public static final int menu_refresh = 2131165478;
		public static final int message = 2131165452;
		public static final int messages = 2131165440;
		public static final int mutual_friends = 2131165397;
		public static final int my_profile = 2131165614;
		public static final int name = 2131165497;
		public static final int new_chat_permission_message = 2131165652;
		public static final int new_folder = 2131165657;
		public static final int new_version_message = 2131165502;
		public static final int new_version_title = 2131165501;
		public static final int newsfeed = 2131165367;
		public static final int newsfeed_filter = 2131165408;
		public static final int next = 2131165605;
		public static final int next_post = 2131165680;
		public static final int no = 2131165494;
		public static final int no_faves = 2131165455;
		public static final int no_higher_res_available = 2131165691;
		public static final int nook_trial_continue_trial = 2131165637;
		public static final int nook_trial_expired = 2131165635;
		public static final int nook_trial_feature_unavailable = 2131165634;
		public static final int nook_trial_message = 2131165633;
		public static final int nook_trial_no_thanks = 2131165638;
		public static final int nook_trial_upgrade = 2131165636;
		public static final int not_available_tab = 2131165572;
		public static final int notif_event = 2131165462;
		public static final int notif_friend = 2131165461;
		public static final int notif_group = 2131165463;
		public static final int notif_messages = 2131165459;
		public static final int notif_notifs = 2131165460;
		public static final int notification_bday_title = 2131165466;
		public static final int notification_error_summary = 2131165465;
		public static final int notification_error_title = 2131165464;
		public static final int notifications = 2131165362;
		public static final int ok = 2131165390;
		public static final int open = 2131165442;
		public static final int open_helper_classname = 2131165719;
		/**
		 * In most p_ settings the _title is one below its _summary, e.g. p_led_title 247 and
		 * p_led_summary 248, or p_theme_title 231 and p_theme_summary 232. p_interval_title 199
		 * with p_interval_description 200 follows the same step with a different suffix.
		 */
		public static final int p_alert_notification_quiet_summaryOff = 2131165293;
		public static final int p_alert_notification_quiet_summaryOn = 2131165292;
		public static final int p_alert_notification_quiet_title = 2131165291;
		public static final int p_backup_launch_summary = 2131165252;
		public static final int p_backup_launch_title = 2131165251;
		public static final int p_birthday_summary = 2131165275;
		public static final int p_birthday_time_description = 2131165202;
		public static final int p_birthday_time_title = 2131165201;
		public static final int p_birthday_title = 2131165274;
		public static final int p_checknow = 2131165198;
		public static final int p_clear_all_prefs_summary = 2131165324;
		public static final int p_clear_all_prefs_title = 2131165323;
		public static final int p_clear_image_cache_summary = 2131165326;
		public static final int p_clear_image_cache_title = 2131165325;
		public static final int p_contact_sync_hi_res_crop_summary = 2131165218;
		public static final int p_contact_sync_hi_res_crop_title = 2131165217;
		public static final int p_contact_sync_hi_res_summary = 2131165212;
		public static final int p_contact_sync_hi_res_title = 2131165211;
		public static final int p_contact_sync_interval_summary = 2131165216;
		public static final int p_contact_sync_interval_title = 2131165215;
		public static final int p_contact_sync_now_title = 2131165222;
		public static final int p_contact_sync_remove_all_summary = 2131165220;
		public static final int p_contact_sync_remove_all_text = 2131165221;
		public static final int p_contact_sync_remove_all_title = 2131165219;
		public static final int p_contact_sync_settings = 2131165208;
		public static final int p_contact_sync_status_summary = 2131165214;
		public static final int p_contact_sync_status_title = 2131165213;
		public static final int p_contact_sync_summary = 2131165210;
		public static final int p_contact_sync_title = 2131165209;
		public static final int p_dark_theme_summary = 2131165311;
		public static final int p_dark_theme_title = 2131165310;
		public static final int p_event_invites_summary = 2131165266;
		public static final int p_event_invites_title = 2131165265;
		public static final int p_friend_requests_summary = 2131165264;
		public static final int p_friend_requests_title = 2131165263;
		public static final int p_gmail_account_pwd_summary = 2131165316;
		public static final int p_gmail_account_pwd_title = 2131165315;
		public static final int p_gmail_account_summary = 2131165313;
		public static final int p_gmail_account_summary_donut = 2131165314;
		public static final int p_gmail_account_title = 2131165312;
		public static final int p_gmail_archive_summary = 2131165320;
		public static final int p_gmail_archive_title = 2131165319;
		public static final int p_gmail_delete_summary = 2131165318;
		public static final int p_gmail_delete_title = 2131165317;
		public static final int p_gmail_hybrid_summary = 2131165322;
		public static final int p_gmail_hybrid_title = 2131165321;
		public static final int p_group_invites_summary = 2131165270;
		public static final int p_group_invites_title = 2131165269;
		public static final int p_hide_side_nav_summary = 2131165256;
		public static final int p_hide_side_nav_title = 2131165255;
		public static final int p_increase_font_size_summary = 2131165277;
		public static final int p_increase_font_size_title = 2131165276;
		public static final int p_interval_description = 2131165200;
		public static final int p_interval_title = 2131165199;
		public static final int p_launch_bday_summary = 2131165235;
		public static final int p_launch_bday_title = 2131165234;
		public static final int p_launch_inbox_msg_summary = 2131165242;
		public static final int p_launch_inbox_msg_title = 2131165241;
		public static final int p_launch_summary = 2131165230;
		public static final int p_launch_title = 2131165229;
		public static final int p_led_colour_summary = 2131165297;
		public static final int p_led_colour_title = 2131165296;
		public static final int p_led_speed_summary = 2131165299;
		public static final int p_led_speed_title = 2131165298;
		public static final int p_led_summary = 2131165248;
		public static final int p_led_title = 2131165247;
		public static final int p_login = 2131165196;
		public static final int p_logout = 2131165197;
		public static final int p_manage_zipped_title = 2131165347;
		public static final int p_markread_summary = 2131165301;
		public static final int p_markread_title = 2131165300;
		public static final int p_messages_summary = 2131165262;
		public static final int p_messages_title = 2131165261;
		public static final int p_news_feed_settings = 2131165341;
		public static final int p_news_feed_split_action_bar_summary = 2131165340;
		public static final int p_news_feed_split_action_bar_title = 2131165339;
		public static final int p_news_feed_time_stamp_summary = 2131165336;
		public static final int p_news_feed_time_stamp_title = 2131165335;
		public static final int p_news_feed_volume_scrolling_summary = 2131165338;
		public static final int p_news_feed_volume_scrolling_title = 2131165337;
		public static final int p_newsfeed_keep_screen_summary = 2131165268;
		public static final int p_newsfeed_keep_screen_title = 2131165267;
		public static final int p_notif_quiet_time_end_summary = 2131165307;
		public static final int p_notif_quiet_time_end_title = 2131165306;
		public static final int p_notif_quiet_time_start_summary = 2131165305;
		public static final int p_notif_quiet_time_start_title = 2131165304;
		public static final int p_notif_quiet_time_summary = 2131165303;
		public static final int p_notif_quiet_time_title = 2131165302;
		public static final int p_notification_popup_mark_read_summary = 2131165285;
		public static final int p_notification_popup_mark_read_title = 2131165284;
		public static final int p_notification_popup_over_lockscreen_sense_warning = 2131165290;
		public static final int p_notification_popup_over_lockscreen_summary = 2131165289;
		public static final int p_notification_popup_over_lockscreen_title = 2131165288;
		public static final int p_notification_popup_screen_on_summary = 2131165287;
		public static final int p_notification_popup_screen_on_title = 2131165286;
		public static final int p_notification_popup_summary = 2131165283;
		public static final int p_notification_popup_title = 2131165282;
		public static final int p_notifications_summary = 2131165260;
		public static final int p_notifications_title = 2131165259;
		/**
		 * summaryOn and summaryOff pairs do not share one order. Here Off is 279 and On 280, but
		 * in p_share_action and p_alert_notification_quiet the On entry is lower (272 and 273, 292
		 * and 293). Never infer one from the other by a fixed offset.
		 */
		public static final int p_one_notification_summaryOff = 2131165279;
		public static final int p_one_notification_summaryOn = 2131165280;
		public static final int p_one_notification_title = 2131165278;
		public static final int p_open_newsfeed_startup_summary = 2131165244;
		public static final int p_open_newsfeed_startup_title = 2131165243;
		public static final int p_pull_refresh_summary = 2131165258;
		public static final int p_pull_refresh_title = 2131165257;
		public static final int p_refresh_type_help = 2131165565;
		public static final int p_refresh_type_summary = 2131165224;
		public static final int p_refresh_type_title = 2131165223;
		public static final int p_reset_friendcaster_summary = 2131165334;
		public static final int p_reset_friendcaster_title = 2131165333;
		public static final int p_ringtone_summary = 2131165250;
		public static final int p_ringtone_title = 2131165249;
		public static final int p_save_list_position_newsfeed_summaryOff = 2131165238;
		public static final int p_save_list_position_newsfeed_summaryOn = 2131165237;
		public static final int p_save_list_position_newsfeed_title = 2131165236;
		public static final int p_saved_images_location_title = 2131165348;
		public static final int p_shake_refresh_summary = 2131165254;
		public static final int p_shake_refresh_title = 2131165253;
		public static final int p_share_action_summaryOff = 2131165273;
		public static final int p_share_action_summaryOn = 2131165272;
		public static final int p_share_action_title = 2131165271;
		public static final int p_show_facebook_error_summaryOff = 2131165329;
		public static final int p_show_facebook_error_summaryOn = 2131165328;
		public static final int p_show_facebook_error_title = 2131165327;
		public static final int p_show_story_posts_summary = 2131165240;
		public static final int p_show_story_posts_title = 2131165239;
		public static final int p_show_zipped_details_summary = 2131165346;
		public static final int p_show_zipped_details_title = 2131165345;
		public static final int p_show_zipper_summary = 2131165344;
		public static final int p_show_zipper_title = 2131165343;
		public static final int p_theme_summary = 2131165232;
		public static final int p_theme_title = 2131165231;
		public static final int p_vibrate_summary = 2131165246;
		public static final int p_vibrate_title = 2131165245;
		public static final int p_widget_launch_summary = 2131165228;
		public static final int p_widget_launch_title = 2131165227;
		public static final int p_zip_it_launch_behavior_summary = 2131165350;
		public static final int p_zip_it_launch_behavior_title = 2131165349;
		public static final int p_zip_it_settings = 2131165342;
		public static final int pages = 2131165375;
		public static final int paid_only_function_message = 2131165542;
		public static final int paid_only_function_title = 2131165541;
		public static final int people = 2131165613;
		public static final int permissions_message = 2131165590;
		public static final int photo = 2131165621;
		public static final int photo_with_caption = 2131165683;
		public static final int photos = 2131165435;
		public static final int pick_friend = 2131165374;
		public static final int place = 2131165422;
		public static final int places = 2131165363;
		public static final int popup_close = 2131165589;
		public static final int popup_friendcaster_title = 2131165576;
		public static final int popup_reply = 2131165587;
		public static final int popup_view = 2131165586;
		public static final int popup_zip_it = 2131165588;
		public static final int post = 2131165380;
		public static final int post_to = 2131165379;
		public static final int posting = 2131165414;
		public static final int pref_acra_summaryOff = 2131165332;
		public static final int pref_acra_summaryOn = 2131165331;
		public static final int pref_dashclock_always_show_summary = 2131165689;
		public static final int pref_dashclock_always_show_title = 2131165688;
		public static final int pref_dashclock_choose_account_summary = 2131165687;
		public static final int pref_dashclock_choose_account_title = 2131165686;
		public static final int pref_disable_acra = 2131165330;
		public static final int prefs = 2131165477;
		public static final int previous_post = 2131165679;
		public static final int primary_user = 2131165581;
		public static final int privacy = 2131165381;
		public static final int privacy_allow_help = 2131165428;
		public static final int privacy_deny_help = 2131165429;
		public static final int profile = 2131165507;
		/**
		 * The six pull_to_refresh_ labels are blank finals set in the static block, while
		 * pull_to_refresh_tap_label is initialized directly with 351, far from their 189 to 194
		 * run.
		 */
		public static final int pull_to_refresh_from_bottom_pull_label;
		public static final int pull_to_refresh_from_bottom_refreshing_label;
		public static final int pull_to_refresh_from_bottom_release_label;
		public static final int pull_to_refresh_pull_label;
		public static final int pull_to_refresh_refreshing_label;
		public static final int pull_to_refresh_release_label;
		public static final int pull_to_refresh_tap_label = 2131165351;
		public static final int quit_button = 2131165551;
		public static final int quotes = 2131165401;
		public static final int refresh = 2131165372;
		public static final int refresh_filters = 2131165393;
		public static final int remove = 2131165471;
		public static final int remove_fave = 2131165433;
		public static final int remove_friend = 2131165420;
		public static final int reply = 2131165395;
		public static final int reset_default = 2131165359;
		public static final int reset_friendcaster_message = 2131165615;
		public static final int reshare = 2131165387;
		public static final int restart_app = 2131165566;
		public static final int restart_app_summary = 2131165567;
		public static final int rsvp = 2131165445;
		public static final int rsvp_attending = 2131165446;
		public static final int rsvp_declined = 2131165448;
		public static final int rsvp_maybe = 2131165447;
		public static final int rsvp_noReply = 2131165449;
		public static final int save = 2131165386;
		public static final int saved_post_message = 2131165669;
		public static final int saved_posts = 2131165668;
		public static final int scr_advanced = 2131165308;
		public static final int scr_gmail = 2131165309;
		public static final int scr_launch = 2131165207;
		public static final int scr_led = 2131165295;
		public static final int scr_notification = 2131165203;
		public static final int scr_notification_popup = 2131165281;
		public static final int scr_notification_type_summary = 2131165205;
		public static final int scr_notification_type_title = 2131165204;
		public static final int scr_widget = 2131165206;
		public static final int search = 2131165373;
		public static final int search_hint = 2131165356;
		public static final int select_directory = 2131165655;
		public static final int send = 2131165651;
		public static final int send_inbox_message = 2131165426;
		public static final int setup_assistant = 2131165591;
		public static final int setup_assistant_frequency = 2131165596;
		public static final int setup_assistant_frequency_message = 2131165597;
		public static final int setup_assistant_getting_started = 2131165594;
		public static final int setup_assistant_intro_text = 2131165593;
		public static final int setup_assistant_notification_types = 2131165598;
		public static final int setup_assistant_notification_types_message = 2131165599;
		public static final int setup_assistant_notifications_message = 2131165595;
		public static final int setup_assistant_select_theme = 2131165603;
		public static final int setup_assistant_step_1_message = 2131165602;
		public static final int setup_assistant_step_1_title = 2131165600;
		public static final int setup_assistant_step_2_title = 2131165601;
		public static final int setup_assistant_summary = 2131165592;
		public static final int share = 2131165410;
		public static final int share_app_message = 2131165574;
		public static final int share_chooser_title = 2131165642;
		public static final int share_link = 2131165411;
		public static final int share_message = 2131165644;
		public static final int share_subject = 2131165643;
		public static final int show_photo_tags = 2131165458;
		public static final int start = 2131165495;
		public static final int status = 2131165620;
		public static final int subcategory = 2131165646;
		public static final int sync_completed = 2131165663;
		public static final int sync_facebook = 2131165491;
		public static final int sync_facebook_under = 2131165492;
		public static final int sync_failed = 2131165664;
		public static final int sync_failed_message = 2131165665;
		public static final int synced_contacts_removed = 2131165684;
		public static final int tag_photo_help = 2131165456;
		public static final int tag_users = 2131165425;
		public static final int tagged_users = 2131165424;
		public static final int take_picture_or_gallery = 2131165577;
		public static final int tap_configure = 2131165416;
		public static final int tap_on_user = 2131165582;
		public static final int tap_to_edit_filters = 2131165653;
		public static final int test = 2131165195;
		/**
		 * The six theme_ entries fill 606 to 611 in an order that is not their name order. That
		 * order matches the radio_button_ fields of d, so position k in one run corresponds to
		 * position k in the other.
		 */
		public static final int theme_facebook_blue = 2131165607;
		public static final int theme_facebook_blue_dark = 2131165606;
		public static final int theme_field_green = 2131165609;
		public static final int theme_just_pink = 2131165611;
		public static final int theme_slate_grey_dark = 2131165608;
		public static final int theme_sunlight_orange = 2131165610;
		public static final int title_photo_albums = 2131165457;
		public static final int toast_adding_fave = 2131165631;
		public static final int toast_already_logged_out = 2131165647;
		public static final int toast_err_add_tag = 2131165521;
		public static final int toast_err_fb_app_not_installed = 2131165525;
		public static final int toast_err_get_albums = 2131165510;
		public static final int toast_err_invalid_response = 2131165517;
		public static final int toast_err_logging_in = 2131165573;
		public static final int toast_err_no_activity = 2131165512;
		public static final int toast_err_no_connection = 2131165511;
		public static final int toast_err_no_friendlists = 2131165430;
		public static final int toast_err_no_location = 2131165516;
		public static final int toast_err_post_resp = 2131165514;
		public static final int toast_err_slow_connection = 2131165513;
		public static final int toast_err_valid_album = 2131165515;
		public static final int toast_err_valid_comment = 2131165509;
		public static final int toast_err_wait_photo_download = 2131165518;
		public static final int toast_flow_wait_location = 2131165526;
		public static final int toast_new_permissions = 2131165524;
		public static final int toast_popup_comment_fail = 2131165528;
		public static final int toast_popup_comment_success = 2131165527;
		public static final int toast_popup_post_tag = 2131165529;
		public static final int toast_refresh_notifications_fail_conn = 2131165522;
		public static final int toast_refresh_notifications_fail_fb = 2131165523;
		public static final int toast_removing_fave = 2131165632;
		public static final int toast_reset_friendcaster = 2131165616;
		public static final int toast_success_copied = 2131165532;
		public static final int toast_success_logged_in = 2131165531;
		public static final int toast_success_logged_out = 2131165530;
		public static final int top_apps = 2131165641;
		public static final int turn_off_notifications_message = 2131165585;
		public static final int turn_off_notifications_title = 2131165584;
		public static final int twitter_char_limit_message = 2131165625;
		public static final int twitter_login_message = 2131165623;
		public static final int twitter_post_failed = 2131165630;
		public static final int twitter_post_successful = 2131165629;
		public static final int unable_to_open = 2131165676;
		public static final int unable_to_read_directory = 2131165659;
		public static final int unhide = 2131165403;
		public static final int unlicensed_dialog_body = 2131165549;
		public static final int unlicensed_dialog_title = 2131165548;
		public static final int unsave = 2131165667;
		public static final int unsaved_post_message = 2131165670;
		public static final int unzip = 2131165681;
		public static final int upgraded_to_pro = 2131165640;
		public static final int upload = 2131165482;
		public static final int upload_approval_dialog_message = 2131165649;
		public static final int upload_approval_dialog_title = 2131165648;
		public static final int upload_approval_text = 2131165650;
		/**
		 * The upload_ group holds upload 482, upload_gallery 483, upload_photo 484,
		 * upload_uploading 485, upload_success_pref 486, upload_failed 487 and
		 * upload_failed_message 488. upload_complete (673) and the approval entries (648 to 650)
		 * sit elsewhere.
		 */
		public static final int upload_complete = 2131165673;
		public static final int upload_failed = 2131165487;
		public static final int upload_failed_message = 2131165488;
		public static final int upload_gallery = 2131165483;
		public static final int upload_photo = 2131165484;
		public static final int upload_success_pref = 2131165486;
		public static final int upload_uploading = 2131165485;
		public static final int uploaded_to = 2131165674;
		public static final int uploads = 2131165671;
		public static final int use_default_folder = 2131165662;
		public static final int video_processing_message = 2131165675;
		public static final int videos = 2131165385;
		public static final int view_all = 2131165617;
		public static final int view_high_resolution = 2131165690;
		public static final int view_profile_for = 2131165682;
		public static final int wait_upload = 2131165469;
		public static final int wall = 2131165437;
		public static final int website = 2131165451;
		public static final int whos_attending_summary = 2131165454;
		public static final int widget_no_message = 2131165475;
		public static final int yes = 2131165493;
		public static final int yesterday = 2131165355;
		public static final int you = 2131165369;
		public static final int your_albums = 2131165404;

		static {
			// Assigns the pull labels 189 to 191 in the order pull, release, refreshing, and the
			// from_bottom labels 192 to 194 in the same order. Each from_bottom label is therefore
			// exactly 3 above its counterpart, e.g. refreshing 191 and from_bottom_refreshing 194.
			pull_to_refresh_from_bottom_pull_label = 2131165192;
			pull_to_refresh_from_bottom_refreshing_label = 2131165194;
			pull_to_refresh_from_bottom_release_label = 2131165193;
			pull_to_refresh_pull_label = 2131165189;
			pull_to_refresh_refreshing_label = 2131165191;
			pull_to_refresh_release_label = 2131165190;
		}
	}
	
	/**
	 * Holds 109 index constants and 25 int arrays. The 22 non-empty arrays have 109 slots in
	 * total, and for each array the constants prefixed with its name run from 0 to length − 1
	 * without repeats, so each slot is named exactly once. Index constants are constant variables;
	 * the arrays are built when g initializes.
	 */
	public static final class g {
		/**
		 * ActionBar's indices do not map to consecutive values. The array is {…117, …118, …121,
		 * …122, …123}, so ActionBar_title = 2 selects 2130772121, not 2130772119. Go through the
		 * array rather than adding an index to its first element.
		 */
		public static final int ActionBar_dividerDrawable = 0;
		public static final int ActionBar_dividerWidth = 1;
		public static final int ActionBar_homeDrawable = 4;
		public static final int ActionBar_title = 2;
		public static final int ActionBar_type = 3;
		/**
		 * Indices 0 to 2 pick 2130772124, 2130772125 and 2130772126, so defaultSrc, url and
		 * inDensity read in that numeric order, which is not their name order.
		 */
		public static final int AsyncImageView_defaultSrc = 0;
		public static final int AsyncImageView_inDensity = 2;
		public static final int AsyncImageView_url = 1;
		/**
		 * The seven CirclePageIndicator indices follow name order and the array is consecutive
		 * from 2130772013. Here index i selects 2130772013 + i; for example radius, at 3, selects
		 * 2130772016.
		 */
		public static final int CirclePageIndicator_centered = 0;
		public static final int CirclePageIndicator_fillColor = 1;
		public static final int CirclePageIndicator_orientation = 2;
		public static final int CirclePageIndicator_radius = 3;
		public static final int CirclePageIndicator_snap = 4;
		public static final int CirclePageIndicator_strokeColor = 5;
		public static final int CirclePageIndicator_strokeWidth = 6;
		/**
		 * Index 0 into the one-element DrawableItem array, whose only entry is 2130772113. The
		 * one-element arrays Item, TextItem, ProgressItem, DrawableItem, SubtitleItem, SubtextItem
		 * and ThumbnailItem hold the consecutive values 2130772110 to 2130772116 in that order.
		 */
		public static final int DrawableItem_drawable = 0;
		public static final int EllipsizingTextView_useEndingQuote = 0;
		public static final int ExtendedListView_scrollBarPanel = 0;
		/**
		 * imageUrl 0, autoLoad 1, progressDrawable 2 and test 3 select 2130772046 to 2130772049.
		 * Declaration order, sorted by name, lists autoLoad first even though it is index 1.
		 */
		public static final int GalleryItem_autoLoad = 1;
		public static final int GalleryItem_imageUrl = 0;
		public static final int GalleryItem_progressDrawable = 2;
		public static final int GalleryItem_test = 3;
		public static final int Item_enabled = 0;
		/**
		 * lowerText 0, lowerTextColor 1 and upperIcon 2 select 2130772172, 2130772173 and
		 * 2130772174; EllipsizingTextView's single value 2130772171 sits just below them.
		 */
		public static final int PopupButton_lowerText = 0;
		public static final int PopupButton_lowerTextColor = 1;
		public static final int PopupButton_upperIcon = 2;
		public static final int ProgressItem_isInProgress = 0;
		/**
		 * Worked lookup: PullToRefresh[PullToRefresh_ptrMode] is PullToRefresh[4], which is
		 * 2130772038. ptrDrawable at 6 is declared second here but picks the last slot,
		 * 2130772040.
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 0;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		/**
		 * SegmentedBar reuses ActionBar's first two values, so index 0 in either array yields
		 * 2130772117 and index 1 yields 2130772118. Editing one array does not change the other.
		 */
		public static final int SegmentedBar_dividerDrawable = 0;
		public static final int SegmentedBar_dividerWidth = 1;
		/**
		 * segmentedBar 0 and segmentedContentView 1 select 2130772119 and 2130772120, the two
		 * values that ActionBar's array skips between its second and third entries.
		 */
		public static final int SegmentedHost_segmentedBar = 0;
		public static final int SegmentedHost_segmentedContentView = 1;
		/**
		 * Opens the 41 SherlockTheme indices, 0 to 40, one per element of its consecutive array
		 * starting at 2130771968. abHeight 35 therefore selects 2130771968 + 35 = 2130772003.
		 */
		public static final int SherlockTheme_abBackground = 32;
		public static final int SherlockTheme_abBackgroundStacked = 33;
		public static final int SherlockTheme_abCustomNavigationLayout = 34;
		public static final int SherlockTheme_abDisplayOptions = 24;
		public static final int SherlockTheme_abDivider = 31;
		public static final int SherlockTheme_abHeight = 35;
		public static final int SherlockTheme_abHomeLayout = 36;
		public static final int SherlockTheme_abIcon = 29;
		public static final int SherlockTheme_abIndeterminateProgressStyle = 38;
		public static final int SherlockTheme_abItemPadding = 40;
		public static final int SherlockTheme_abLogo = 30;
		public static final int SherlockTheme_abNavigationMode = 23;
		public static final int SherlockTheme_abProgressBarPadding = 39;
		public static final int SherlockTheme_abProgressBarStyle = 37;
		public static final int SherlockTheme_abSubtitle = 26;
		public static final int SherlockTheme_abSubtitleTextStyle = 28;
		public static final int SherlockTheme_abTitle = 25;
		public static final int SherlockTheme_abTitleTextStyle = 27;
		/**
		 * The SherlockTheme indices without the ab prefix take 0 to 22, and the 18 ab-prefixed
		 * ones take 23 to 40. As a result, windowActionModeOverlay (22) and abNavigationMode (23)
		 * are neighbours in the array.
		 */
		public static final int SherlockTheme_actionBarSize = 7;
		public static final int SherlockTheme_actionBarTabBarStyle = 3;
		public static final int SherlockTheme_actionBarTabStyle = 2;
		public static final int SherlockTheme_actionBarTabTextStyle = 4;
		public static final int SherlockTheme_actionButtonStyle = 1;
		public static final int SherlockTheme_actionDropDownStyle = 0;
		public static final int SherlockTheme_actionHomeButtonStyle = 6;
		public static final int SherlockTheme_actionMenuTextAppearance = 8;
		public static final int SherlockTheme_actionMenuTextColor = 9;
		public static final int SherlockTheme_actionModeBackground = 11;
		public static final int SherlockTheme_actionModeCloseButtonStyle = 10;
		public static final int SherlockTheme_actionModeCloseDrawable = 12;
		public static final int SherlockTheme_actionOverflowButtonStyle = 5;
		public static final int SherlockTheme_actionSpinnerItemStyle = 18;
		public static final int SherlockTheme_dropDownListViewStyle = 15;
		public static final int SherlockTheme_dropdownListPreferredItemHeight = 17;
		public static final int SherlockTheme_homeAsUpIndicator = 13;
		public static final int SherlockTheme_popupMenuStyle = 16;
		public static final int SherlockTheme_selectableItemBackground = 14;
		public static final int SherlockTheme_windowActionBar = 20;
		public static final int SherlockTheme_windowActionBarOverlay = 21;
		public static final int SherlockTheme_windowActionModeOverlay = 22;
		public static final int SherlockTheme_windowNoTitle = 19;
		public static final int SubtextItem_subtext = 0;
		public static final int SubtitleItem_subtitle = 0;
		public static final int TextItem_text = 0;
		public static final int ThumbnailItem_thumbnail = 0;
		/**
		 * The 13 TitlePageIndicator indices 0 to 12 select 2130772020 to 2130772032.
		 * footerIndicatorStyle (3) comes before footerIndicatorHeight (4) in the array, the
		 * reverse of their name order.
		 */
		public static final int TitlePageIndicator_clipPadding = 0;
		public static final int TitlePageIndicator_footerColor = 1;
		public static final int TitlePageIndicator_footerIndicatorHeight = 4;
		public static final int TitlePageIndicator_footerIndicatorStyle = 3;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
		public static final int TitlePageIndicator_footerLineHeight = 2;
		public static final int TitlePageIndicator_footerPadding = 6;
		public static final int TitlePageIndicator_selectedBold = 8;
		public static final int TitlePageIndicator_selectedColor = 7;
		public static final int TitlePageIndicator_textColor = 9;
		public static final int TitlePageIndicator_textSize = 10;
		public static final int TitlePageIndicator_titlePadding = 11;
		public static final int TitlePageIndicator_topPadding = 12;
		/**
		 * normal_height 0, expanded_height 1, grabber 2, dragndrop_background 3 and remove_mode 4
		 * select 2130772041 to 2130772045.
		 */
		public static final int TouchListView_dragndrop_background = 3;
		public static final int TouchListView_expanded_height = 1;
		public static final int TouchListView_grabber = 2;
		public static final int TouchListView_normal_height = 0;
		public static final int TouchListView_remove_mode = 4;
		/**
		 * CirclePageIndicatorStyle 0, TitlePageIndicatorStyle 1, TabPageIndicatorStyle 2 and
		 * TabTextStyle 3 select 2130772009 to 2130772012.
		 */
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTabTextStyle = 3;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 1;
		/**
		 * These four indices belong to the array declared last, whose own name contains
		 * underscores. The array-name prefix of an index constant therefore runs up to the last
		 * underscore-separated segment, not the first underscore. backgroundColor 0, textFontColor
		 * 1, textBackgroundColor 2 and textBorderColor 3 select 2130772127 to 2130772130.
		 */
		public static final int uk_co_senab_blueNotifyFree_backgroundColor = 0;
		public static final int uk_co_senab_blueNotifyFree_textBackgroundColor = 2;
		public static final int uk_co_senab_blueNotifyFree_textBorderColor = 3;
		public static final int uk_co_senab_blueNotifyFree_textFontColor = 1;
		/**
		 * Each non-empty array below lists its values in strictly ascending order. Only the array
		 * reference is final; the arrays are created during g's initialization, so unlike the
		 * index constants they are never copied into callers at compile time.
		 */
		public static final int[] ActionBar = {2130772117, 2130772118, 2130772121, 2130772122, 2130772123};
		/**
		 * Its values 2130772124 to 2130772126 follow directly after ActionBar's last value
		 * 2130772123 and before the four values of the final array, 2130772127 to 2130772130.
		 */
		public static final int[] AsyncImageView = {2130772124, 2130772125, 2130772126};
		/**
		 * Together with SherlockTheme, ViewPagerIndicator, TitlePageIndicator, ExtendedListView,
		 * PullToRefresh, TouchListView and GalleryItem, this array covers 2130771968 through
		 * 2130772049 consecutively; its own share is 2130772013 to 2130772019.
		 */
		public static final int[] CirclePageIndicator = {2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
				2130772018, 2130772019};
		/**
		 * A zero-length array, like LongTextItem and SeparatorItem below. No index constant
		 * carries its prefix, and reading any element throws ArrayIndexOutOfBoundsException.
		 */
		public static final int[] DescriptionItem = new int[0];
		public static final int[] DrawableItem = {2130772113};
		public static final int[] EllipsizingTextView = {2130772171};
		public static final int[] ExtendedListView = {2130772033};
		public static final int[] GalleryItem = {2130772046, 2130772047, 2130772048, 2130772049};
		public static final int[] Item = {2130772110};
		public static final int[] LongTextItem = new int[0];
		public static final int[] PopupButton = {2130772172, 2130772173, 2130772174};
		public static final int[] ProgressItem = {2130772112};
		/**
		 * The values are consecutive from 2130772034 to 2130772040, sitting between
		 * ExtendedListView's 2130772033 and TouchListView's 2130772041; index i selects 2130772034
		 * + i.
		 */
		public static final int[] PullToRefresh = {2130772034, 2130772035, 2130772036, 2130772037, 2130772038,
				2130772039, 2130772040};
		/**
		 * Holds the same two values as ActionBar's first two slots, which is why
		 * SegmentedBar_dividerDrawable and ActionBar_dividerDrawable, both 0, resolve to the same
		 * number.
		 */
		public static final int[] SegmentedBar = {2130772117, 2130772118};
		public static final int[] SegmentedHost = {2130772119, 2130772120};
		public static final int[] SeparatorItem = new int[0];
		/**
		 * Its 41 values run from 2130771968 to 2130772008 without a gap. The length must stay 41
		 * to match the index constants up to SherlockTheme_abItemPadding at 40.
		 */
		public static final int[] SherlockTheme = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
				2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
				2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
				2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996,
				2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
				2130772005, 2130772006, 2130772007, 2130772008};
		public static final int[] SubtextItem = {2130772115};
		public static final int[] SubtitleItem = {2130772114};
		public static final int[] TextItem = {2130772111};
		public static final int[] ThumbnailItem = {2130772116};
		/**
		 * Thirteen consecutive values from 2130772020 to 2130772032, matching the
		 * TitlePageIndicator indices 0 to 12.
		 */
		public static final int[] TitlePageIndicator = {2130772020, 2130772021, 2130772022, 2130772023, 2130772024,
				2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032};
		/**
		 * Five consecutive values from 2130772041 to 2130772045, matching the TouchListView
		 * indices 0 to 4.
		 */
		public static final int[] TouchListView = {2130772041, 2130772042, 2130772043, 2130772044, 2130772045};
		/**
		 * Four consecutive values from 2130772009 to 2130772012, directly after SherlockTheme's
		 * last value 2130772008.
		 */
		public static final int[] ViewPagerIndicator = {2130772009, 2130772010, 2130772011, 2130772012};
		/**
		 * Four consecutive values from 2130772127 to 2130772130, the highest values held in any
		 * array of g apart from EllipsizingTextView and PopupButton at 2130772171 to 2130772174.
		 */
		public static final int[] uk_co_senab_blueNotifyFree = {2130772127, 2130772128, 2130772129, 2130772130};
	}
}
