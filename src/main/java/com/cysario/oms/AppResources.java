/*
 * Declares two tables of fixed int identifiers, LayoutId and ViewId, nested inside AppResources
 * and reached by name, as in AppResources.LayoutId.main or AppResources.ViewId.main. There are no
 * methods and no mutable state. Most fields are compile-time constants, so javac copies their
 * values into any class that reads them. A few are blank finals set in a static block, so they are
 * read from the nested class at run time, and the first such read runs that class's initializer.
 * LayoutId values all begin with 2130903 and ViewId values with 2131230 or 2131231, so the two
 * ranges never overlap and a name shared by both tables, such as main, maps to two different
 * numbers.
 */
package com.cysario.oms;

/**
 * Holds no fields or methods of its own and only groups the two nested classes. Because both are
 * declared static, their fields can be read without ever creating an AppResources object.
 */
public final class AppResources {  

    /**
     * Fields appear in alphabetical order by name. Most values rise by one in that order, but the
     * activity_* names without a _phone or _tablet suffix form their own later block. A new entry
     * needs a number not already used in this class, because javac does not check static final
     * fields for repeated values.
     */
    public final static class LayoutId {
        
        /**
         * Worked sequence: abs__action_bar is 2130903040 and each following abs__ field adds one,
         * so the eleventh, abs__simple_spinner_item, is 2130903050 and account_list_item continues
         * at 2130903051.
         */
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
         * activity_accounts is 2130903174, far from its variants activity_accounts_phone at
         * 2130903056 and activity_accounts_tablet at 2130903057. Only the suffixed variants sit in
         * the main rising run. Nothing in this class links the three numbers, so any code that
         * relates them must do so by name.
         */
        public static final int activity_accounts = 2130903174;
        public static final int activity_accounts_phone = 2130903056;
        public static final int activity_accounts_tablet = 2130903057;
        public static final int activity_album = 2130903175;
        public static final int activity_album_phone = 2130903058;
        public static final int activity_album_tablet = 2130903059;
        public static final int activity_c2dm_follow = 2130903060;
        /**
         * Within the late block, numeric order does not follow source order. activity_checkins is
         * 2130903177 but the next field, activity_checkins_map, is 2130903176, one lower, so a
         * value's neighbours in the source do not tell its rank.
         */
        public static final int activity_checkins = 2130903177;
        /**
         * The unsuffixed block runs 2130903174 through 2130903192, which is 19 values. It starts
         * one above zipped_stream_item at 2130903173, the top of the main run, so a new value in
         * either run must avoid the other's numbers.
         */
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
        /**
         * activity_uploads is 2130903192, the highest LayoutId value, while activity_zipped_items,
         * listed after it, is 2130903191. This is another spot where source order and numeric
         * order disagree.
         */
        public static final int activity_uploads = 2130903192;
        public static final int activity_uploads_phone = 2130903104;
        public static final int activity_uploads_tablet = 2130903105;
        public static final int activity_zipped_items = 2130903191;
        public static final int activity_zipped_items_phone = 2130903106;
        public static final int activity_zipped_items_tablet = 2130903107;
        /**
         * The main run resumes here after the activity_*_tablet pair at 2130903106 and 2130903107,
         * continuing at 2130903108 with no gap.
         */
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
        /**
         * ViewId also declares main, as 2131230866. Only the nested class name separates the two,
         * so code must qualify it. Statically importing both classes' members makes the bare name
         * ambiguous wherever it is used.
         */
        public static final int main = 2130903145;
        public static final int normal_list_item = 2130903146;
        public static final int notification_list_item = 2130903147;
        public static final int notification_upload = 2130903148;
        /**
         * Blank final with no initializer. Java's definite assignment rules require the static
         * block below to assign it exactly once, or the class will not compile. Since it is not a
         * constant expression, it cannot serve as a switch case label or an annotation element
         * value, unlike its neighbours.
         */
        public static final int oms_message_dialog;
        /**
         * photo_upload_footer is 2130903150 and notification_upload is 2130903148, which leaves
         * 2130903149 for the blank final oms_message_dialog. That value is set in the static
         * block, so the rising run stays unbroken.
         */
        public static final int photo_upload_footer = 2130903150;
        public static final int photo_upload_list_item = 2130903151;
        public static final int popup = 2130903152;
        public static final int post_comment_dialog = 2130903153;
        public static final int profile_info_item = 2130903154;
        public static final int pull_to_refresh_header = 2130903155;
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
        /**
         * zipped_stream_item, at 2130903173, is the highest value of the main rising run. The
         * unsuffixed activity_* block starts one above it.
         */
        public static final int zipped_stream_item = 2130903173;

        // Assigned at class init, so the value is not inlined as a compile-time constant
        static {
            // The first read of this field triggers initialization of LayoutId, which runs this
            // block before the value is returned. Reading a constant field such as main does not
            // trigger initialization, because javac has already copied that value into the caller.
            oms_message_dialog = 2130903149;
        }
        
    }

    /**
     * Fields are again in alphabetical order, but values do not rise with it. For example,
     * abs__action_bar is 2131230774, while the next two are abs__action_bar_container at
     * 2131230773 and abs__action_bar_subtitle at 2131230770. Adding an entry means finding an
     * unused number by value, not by position. javac will not report two fields here that share a
     * number.
     */
    public final static class ViewId {
        
        /**
         * Shares its name with LayoutId.abs__action_bar, which is 2130903040. The two are
         * unrelated numbers from the two separate ranges.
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
        /**
         * Blank final, assigned in the static block at the end of ViewId, so it cannot be a switch
         * case label. Its value, 2131230980, sits between progressBar at 2131230978 and
         * quality_selector at 2131230982, next to action_button_wrapper and web_view.
         */
        public static final int action_button;
        /**
         * Assigned 2131230979 in the static block, one below action_button, so the range from
         * 2131230978 to 2131230982 is filled only once both constant and blank fields are counted.
         */
        public static final int action_button_wrapper;
        public static final int add_account_button = 2131230784;
        public static final int alpha_cover = 2131230918;
        public static final int approval_required_text = 2131230913;
        public static final int attachmentLayout = 2131230944;
        /**
         * balloon_inner_layout is 2131230720 and this field is 2131230721. wrap_content follows at
         * 2131230722, so this run continues through fields spread across the alphabet.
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
        /**
         * Blank final, set in the static block to 2131230880. That fills the value between
         * title_text at 2131230879 and setup_assistant_flipper at 2131230881.
         */
        public static final int close_button;
        public static final int commentDrawer = 2131230830;
        public static final int commentEditText = 2131230849;
        public static final int commentSubmitButton = 2131230850;
        /**
         * The comment_1_* and comment_2_* fields follow one five-field pattern: layout, divider,
         * text, post time and likes. The second set is five higher than the first, for example
         * comment_text_2 − comment_text_1 = 2131231015 − 2131231010 = 5.
         */
        public static final int comment_1_divider = 2131231009;
        public static final int comment_1_layout = 2131231008;
        public static final int comment_2_divider = 2131231014;
        public static final int comment_2_layout = 2131231013;
        public static final int comment_icon = 2131230843;
        public static final int comment_input = 2131230995;
        public static final int comment_like_layout = 2131230953;
        /**
         * comment_likes_1 is 2131231012, the end of the first five-value group. comment_2_layout
         * starts the second group at 2131231013.
         */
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
        public static final int gridview = 2131230740;
        /**
         * The four density-named fields form a run in numeric order ldpi, mdpi, hdpi, xhdpi:
         * 2131230748, 2131230749, 2131230750, 2131230751. Their source positions are scattered by
         * the alphabetical order.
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
        public static final int listMode = 2131230724;
        public static final int list_view = 2131231044;
        /**
         * ll_pic_name_desc is 2131230955. tv_pic_name at 2131230956 and tv_pic_desc at 2131230957
         * follow it numerically, even though those two are listed much later.
         */
        public static final int ll_pic_name_desc = 2131230955;
        public static final int loading_layout = 2131230968;
        public static final int logout_button = 2131230793;
        public static final int main = 2131230866;
        public static final int main_content = 2131230884;
        public static final int mdpi = 2131230749;
        public static final int media_icon = 2131231025;
        public static final int media_picture = 2131231024;
        /**
         * The menu_* and menu_context_* fields take values in the upper part of the range.
         * Examples are menu_search at 2131231049, menu_settings at 2131231050 and
         * menu_context_unzip at 2131231090, so menu numbers do not follow their alphabetical
         * order.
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
        /**
         * menu_context_view (2131231066) and menu_context_zip_it (2131231067) sit numerically
         * between menu_post (2131231065) and menu_mark_all_read (2131231068), far from the other
         * menu_context_* values around 2131231074 to 2131231090.
         */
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
         * pullDownFromTop, pullUpFromBottom and both hold the consecutive values 2131230737,
         * 2131230738 and 2131230739. They are listed far apart here, but the numbers sit side by
         * side.
         */
        public static final int pullDownFromTop = 2131230737;
        public static final int pullUpFromBottom = 2131230738;
        public static final int pull_to_refresh_gridview = 2131230959;
        public static final int pull_to_refresh_image = 2131231000;
        public static final int pull_to_refresh_listview = 2131230963;
        public static final int pull_to_refresh_sub_text = 2131230999;
        /**
         * pull_to_refresh_text, pull_to_refresh_sub_text and pull_to_refresh_image are 2131230998,
         * 2131230999 and 2131231000. The rise by one crosses the boundary where the values change
         * from the 2131230 prefix to 2131231.
         */
        public static final int pull_to_refresh_text = 2131230998;
        public static final int quality_selector = 2131230982;
        /**
         * radio_group_themes is 2131230900 and the six radio_button_* fields take 2131230901
         * through 2131230906 in a different order from the source. For example,
         * radio_button_just_pink, listed in the middle, holds the highest value, 2131230906.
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
        /**
         * setting_row_4 is 2131230894 and setting_row_3 is 2131230895, so the numbers do not
         * follow the digit in the names. Code that relies on row numbers must use these exact
         * fields, not assume a rising order.
         */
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
         * The step fields carry these values: step1_back_button 2131230897, step1_next_button
         * 2131230899, step2_back_button 2131230907, step2_done_button 2131230908. center
         * (2131230898) and the seven radio fields fall between them by value.
         */
        public static final int step1_back_button = 2131230897;
        public static final int step1_next_button = 2131230899;
        public static final int step2_back_button = 2131230907;
        public static final int step2_done_button = 2131230908;
        public static final int stream_flipper = 2131230824;
        /**
         * The title_row_*, summary_row_* and spinner or checkbox fields interleave by value.
         * Examples are title_row_1 at 2131230885, notifications_checkbox at 2131230886,
         * summary_row_1 at 2131230887 and title_row_2 at 2131230888, repeating in threes up to
         * summary_row_3 at 2131230893.
         */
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
        /**
         * Blank final, set to 2131230981 in the static block. It is a different field from webview
         * below, which is 2131230741. The two names differ only by an underscore, so using the
         * wrong one compiles without error.
         */
        public static final int web_view;
        /**
         * Compile-time constant, unlike web_view above, so this value is copied into callers and
         * may be used as a switch case label.
         */
        public static final int webview = 2131230741;
        public static final int widget_action_bar = 2131231031;
        public static final int widget_item = 2131231046;
        public static final int wrap_content = 2131230722;
        public static final int xhdpi = 2131230751;
        public static final int zipped_detail = 2131231023;
        public static final int zipper_image = 2131231022;
        /**
         * zipper_view is 2131231048, one below menu_search at 2131231049, so the non-menu values
         * and the menu values meet here numerically.
         */
        public static final int zipper_view = 2131231048;

        // Assigned at class init, so these values are not inlined as compile-time constants
        static {
            // All four blank finals must be assigned here exactly once or ViewId fails to compile.
            // Their order within the block does not matter because none reads another. The first
            // read of any of them triggers ViewId initialization, which runs this block.
            action_button = 2131230980;
            action_button_wrapper = 2131230979;
            // 2131230880 is not held by any constant field in ViewId; its numeric neighbours are
            // title_text at 2131230879 and setup_assistant_flipper at 2131230881.
            close_button = 2131230880;
            // web_view receives 2131230981, completing the run from 2131230978 to 2131230982
            // together with progressBar, the two action_button fields and quality_selector.
            web_view = 2131230981;
        }
        
    }
}
