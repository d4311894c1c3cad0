package fr.alvatro.vibeandseek;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int bufferedColor = 0x7f050029;
        public static int colorOnPrimary = 0x7f050032;
        public static int colorOnSecondary = 0x7f050033;
        public static int colorSeparator = 0x7f050034;
        public static int disabled = 0x7f05006a;
        public static int error = 0x7f05006b;
        public static int errorContainer = 0x7f05006c;
        public static int ic_vibeandseek_background = 0x7f050073;
        public static int onBackground = 0x7f0503be;
        public static int onError = 0x7f0503bf;
        public static int onErrorContainer = 0x7f0503c0;
        public static int onPrimary = 0x7f0503c1;
        public static int onPrimaryContainer = 0x7f0503c2;
        public static int onSecondary = 0x7f0503c3;
        public static int onSecondaryContainer = 0x7f0503c4;
        public static int onSurface = 0x7f0503c5;
        public static int onSurfaceVariant = 0x7f0503c6;
        public static int onTertiary = 0x7f0503c7;
        public static int onTertiaryContainer = 0x7f0503c8;
        public static int outline = 0x7f0503c9;
        public static int player_controls_background = 0x7f0503ca;
        public static int player_controls_buffered = 0x7f0503cb;
        public static int player_controls_played = 0x7f0503cc;
        public static int player_controls_unplayed = 0x7f0503cd;
        public static int primary = 0x7f0503ce;
        public static int primaryContainer = 0x7f0503cf;
        public static int secondary = 0x7f0503da;
        public static int secondaryContainer = 0x7f0503db;
        public static int success = 0x7f0503e0;
        public static int surface = 0x7f0503e1;
        public static int surfaceVariant = 0x7f0503e2;
        public static int tertiary = 0x7f0503e9;
        public static int tertiaryContainer = 0x7f0503ea;
        public static int textColor = 0x7f0503eb;
        public static int tipBoostActive = 0x7f0503ec;
        public static int tipBoostInactive = 0x7f0503ed;
        public static int unplayedColor = 0x7f0503f0;
        public static int white = 0x7f0503f3;
        public static int windowBackground = 0x7f0503f4;

        private color() {
        }
    }

    public static final class drawable {
        public static int arrow_left = 0x7f070078;
        public static int arrow_right = 0x7f070079;
        public static int arrow_up_down = 0x7f07007a;
        public static int chart_bell_curve = 0x7f070085;
        public static int compass_rose = 0x7f070099;
        public static int devices = 0x7f07009f;
        public static int exit_to_app = 0x7f0700a0;
        public static int google_play = 0x7f0700a1;
        public static int help_circle = 0x7f0700a4;
        public static int help_circle_outline = 0x7f0700a5;
        public static int ic_add = 0x7f0700a6;
        public static int ic_check = 0x7f0700ae;
        public static int ic_file_download = 0x7f0700b3;
        public static int ic_launcher_background = 0x7f0700b5;
        public static int ic_launcher_foreground = 0x7f0700b6;
        public static int ic_play = 0x7f0700bf;
        public static int ic_share = 0x7f0700c1;
        public static int ic_vibeandseek_foreground = 0x7f0700c2;
        public static int layers = 0x7f0700c3;
        public static int lock_outline = 0x7f0700c4;
        public static int magnify_scan = 0x7f0700e8;
        public static int map = 0x7f0700e9;
        public static int power = 0x7f07014b;
        public static int radar_dot = 0x7f07014c;
        public static int radar_inner_ring = 0x7f07014d;
        public static int radar_ring = 0x7f07014e;
        public static int radar_sweep = 0x7f07014f;
        public static int rotate_360 = 0x7f070150;
        public static int share_variant = 0x7f070151;
        public static int vibrate = 0x7f070155;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_activeGameFragment_to_gameResultsFragment = 0x7f080034;
        public static int action_activeGameFragment_to_victoryFragment = 0x7f080035;
        public static int action_gameResultsFragment_to_homeFragment = 0x7f080040;
        public static int action_homeFragment_to_shareFragment = 0x7f080041;
        public static int action_homeFragment_to_step1VictoryFragment_import = 0x7f080042;
        public static int action_homeFragment_to_step1VictoryFragment_new = 0x7f080043;
        public static int action_mapSetupFragment_to_activeGameFragment = 0x7f080045;
        public static int action_playAreaListFragment_to_playAreaEditorFragment = 0x7f08004b;
        public static int action_step1VictoryFragment_to_step2Fragment = 0x7f08004c;
        public static int action_step2Fragment_to_gamePlayAreaEditorFragment = 0x7f08004d;
        public static int action_step2Fragment_to_mapSetupFragment = 0x7f08004e;
        public static int action_victoryFragment_to_gameResultsFragment = 0x7f080050;
        public static int action_victoryFragment_to_homeFragment = 0x7f080051;
        public static int activeGameFragment = 0x7f080053;
        public static int algo_loop_duration_input = 0x7f08005a;
        public static int algorithmSettingsFragment = 0x7f08005b;
        public static int algorithm_description = 0x7f08005c;
        public static int attempts_section = 0x7f08006a;
        public static int back_to_victory_button = 0x7f080073;
        public static int bottomActions = 0x7f08007c;
        public static int bottom_navigation = 0x7f08007d;
        public static int bottom_sheet = 0x7f08007e;
        public static int btn_add_vertex = 0x7f080083;
        public static int btn_back_step2 = 0x7f080084;
        public static int btn_back_step3 = 0x7f080085;
        public static int btn_check_treasure = 0x7f080086;
        public static int btn_delete_polygon = 0x7f080087;
        public static int btn_delete_vertex = 0x7f080088;
        public static int btn_delete_zone = 0x7f080089;
        public static int btn_done = 0x7f08008a;
        public static int btn_edit_zone = 0x7f08008b;
        public static int btn_export_game = 0x7f08008c;
        public static int btn_intiface_central = 0x7f08008d;
        public static int btn_new_game = 0x7f08008e;
        public static int btn_new_zone = 0x7f08008f;
        public static int btn_next_step1 = 0x7f080090;
        public static int btn_next_step2 = 0x7f080091;
        public static int btn_reset_simulation = 0x7f080092;
        public static int btn_save_zone = 0x7f080093;
        public static int btn_scan = 0x7f080094;
        public static int btn_share = 0x7f080095;
        public static int btn_simulate = 0x7f080096;
        public static int btn_simulate_100 = 0x7f080097;
        public static int btn_start_game = 0x7f080098;
        public static int btn_stop_all_devices = 0x7f080099;
        public static int btn_test_all = 0x7f08009a;
        public static int btn_test_device = 0x7f08009b;
        public static int btn_test_devices = 0x7f08009c;
        public static int btn_toggle_map_type = 0x7f08009d;
        public static int btn_undo_vertex = 0x7f08009e;
        public static int btn_validate = 0x7f08009f;
        public static int button_container = 0x7f0800a1;
        public static int card_time = 0x7f0800a5;
        public static int chip_approaching = 0x7f0800b1;
        public static int chip_group_scenario = 0x7f0800b2;
        public static int chip_moving_away = 0x7f0800b3;
        public static int chip_static = 0x7f0800b4;
        public static int connected_devices_text = 0x7f0800c0;
        public static int connection_status = 0x7f0800c1;
        public static int deviceSettingsFragment = 0x7f0800de;
        public static int device_icon_oscillate = 0x7f0800df;
        public static int device_icon_rotate = 0x7f0800e0;
        public static int device_icon_vibrate = 0x7f0800e1;
        public static int device_name = 0x7f0800e2;
        public static int devices_list = 0x7f0800e3;
        public static int display_section = 0x7f0800ed;
        public static int downloadContainer = 0x7f0800ee;
        public static int downloadProgressBar = 0x7f0800ef;
        public static int edit_actions_layout = 0x7f0800fe;
        public static int empty_state = 0x7f080103;
        public static int fab_add_zone = 0x7f08010d;
        public static int fileNameTextView = 0x7f08010f;
        public static int fileSizeTextView = 0x7f080110;
        public static int fragment_container = 0x7f08011f;
        public static int gamePlayAreaEditorFragment = 0x7f080123;
        public static int gameResultsFragment = 0x7f080124;
        public static int game_name = 0x7f080125;
        public static int game_over_text_view = 0x7f080126;
        public static int game_subtitle = 0x7f080127;
        public static int games_recycler = 0x7f080128;
        public static int haptic_loop_progress = 0x7f080133;
        public static int header_title = 0x7f080134;
        public static int homeFragment = 0x7f08013c;
        public static int instruction_text = 0x7f08014e;
        public static int intensity_max_input = 0x7f08014f;
        public static int intensity_min_input = 0x7f080150;
        public static int intensity_text_view = 0x7f080151;
        public static int iv_imported = 0x7f080157;
        public static int legend_container = 0x7f08015f;
        public static int legend_panel = 0x7f080160;
        public static int legend_play_area_row = 0x7f080161;
        public static int legend_player_haptics_area_row = 0x7f080162;
        public static int legend_treasure_haptics_radius_row = 0x7f080163;
        public static int legend_treasure_radius_row = 0x7f080164;
        public static int main = 0x7f08016e;
        public static int manual_hint = 0x7f08016f;
        public static int map = 0x7f080170;
        public static int mapSetupFragment = 0x7f080171;
        public static int map_container = 0x7f080172;
        public static int map_setup_root = 0x7f080173;
        public static int max_tokens_input = 0x7f08018d;
        public static int media_type_group = 0x7f08018e;
        public static int media_url_input = 0x7f08018f;
        public static int move_threshold_input = 0x7f08019b;
        public static int music_url_input = 0x7f0801b7;
        public static int my_games_label = 0x7f0801b8;
        public static int nav_graph = 0x7f0801ba;
        public static int nav_graph_algorithms = 0x7f0801bb;
        public static int nav_graph_areas = 0x7f0801bc;
        public static int nav_graph_game = 0x7f0801bd;
        public static int nav_graph_settings = 0x7f0801be;
        public static int new_game_button = 0x7f0801cd;
        public static int placement_radio_group = 0x7f0801fb;
        public static int playAreaEditorFragment = 0x7f0801fc;
        public static int playAreaListFragment = 0x7f0801fd;
        public static int progressTextView = 0x7f080202;
        public static int proximity_text_view = 0x7f080206;
        public static int quit_btn = 0x7f080207;
        public static int radar_container = 0x7f080208;
        public static int radar_dot = 0x7f080209;
        public static int radar_inner_ring = 0x7f08020a;
        public static int radar_ring = 0x7f08020b;
        public static int radar_sweep_view = 0x7f08020c;
        public static int radio_manual = 0x7f08020e;
        public static int radio_media_image = 0x7f08020f;
        public static int radio_media_none = 0x7f080210;
        public static int radio_media_video = 0x7f080211;
        public static int radio_random = 0x7f080212;
        public static int radius_section = 0x7f080213;
        public static int recycler_view = 0x7f080216;
        public static int result_subtitle = 0x7f080218;
        public static int result_title = 0x7f080219;
        public static int server_address_input = 0x7f08023b;
        public static int shareFragment = 0x7f08023c;
        public static int simulation_distance = 0x7f080243;
        public static int simulation_intensity = 0x7f080244;
        public static int simulation_step = 0x7f080245;
        public static int spinner_haptic_algorithm = 0x7f080253;
        public static int stat_average_value = 0x7f080263;
        public static int stat_closest_value = 0x7f080264;
        public static int stat_distance_value = 0x7f080265;
        public static int stat_guesses_value = 0x7f080266;
        public static int stat_time_value = 0x7f080267;
        public static int stat_zone_value = 0x7f080268;
        public static int stats_grid = 0x7f08026b;
        public static int stats_layout = 0x7f08026c;
        public static int statusBarBackground = 0x7f08026d;
        public static int step1VictoryFragment = 0x7f08026e;
        public static int step2Fragment = 0x7f08026f;
        public static int step2_description = 0x7f080270;
        public static int step2_title = 0x7f080271;
        public static int suspense_overlay = 0x7f080277;
        public static int suspense_text = 0x7f080278;
        public static int switch_display_locked = 0x7f080279;
        public static int switch_display_visible = 0x7f08027a;
        public static int switch_show_distance = 0x7f08027b;
        public static int switch_show_intensity = 0x7f08027c;
        public static int switch_show_marker_distance = 0x7f08027d;
        public static int switch_show_player_haptics_area = 0x7f08027e;
        public static int switch_show_treasure_marker = 0x7f08027f;
        public static int switch_treasure_locked = 0x7f080280;
        public static int switch_treasure_visible = 0x7f080281;
        public static int switch_victory_locked = 0x7f080282;
        public static int switch_victory_visible = 0x7f080283;
        public static int switch_zone_locked = 0x7f080284;
        public static int switch_zone_visible = 0x7f080285;
        public static int toggle_legend_button = 0x7f0802ac;
        public static int tokens_remaining_text_view = 0x7f0802ad;
        public static int treasure_haptics_radius_input = 0x7f0802bc;
        public static int treasure_radius_input = 0x7f0802bd;
        public static int treasure_section = 0x7f0802be;
        public static int updateButton = 0x7f0802c4;
        public static int victoryFragment = 0x7f0802c8;
        public static int victory_image = 0x7f0802c9;
        public static int victory_message = 0x7f0802ca;
        public static int victory_section = 0x7f0802cb;
        public static int victory_video = 0x7f0802cc;
        public static int view_stats_button = 0x7f0802ce;
        public static int zone_details = 0x7f0802e2;
        public static int zone_name = 0x7f0802e3;
        public static int zone_name_input = 0x7f0802e4;
        public static int zone_section = 0x7f0802e5;
        public static int zone_spinner = 0x7f0802e6;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_update = 0x7f0b001d;
        public static int base_map = 0x7f0b001e;
        public static int fragment_active_game = 0x7f0b002f;
        public static int fragment_algorithm_settings = 0x7f0b0030;
        public static int fragment_device_settings = 0x7f0b0031;
        public static int fragment_game_results = 0x7f0b0032;
        public static int fragment_home = 0x7f0b0033;
        public static int fragment_play_area_editor = 0x7f0b0034;
        public static int fragment_play_area_list = 0x7f0b0035;
        public static int fragment_share = 0x7f0b0036;
        public static int fragment_step1_setup = 0x7f0b0037;
        public static int fragment_step2_setup = 0x7f0b0038;
        public static int fragment_step3_map_setup = 0x7f0b0039;
        public static int fragment_victory = 0x7f0b003a;
        public static int item_device = 0x7f0b003d;
        public static int item_game = 0x7f0b003e;
        public static int play_area_item = 0x7f0b007e;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_vibeandseek = 0x7f0e0000;
        public static int ic_vibeandseek_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 0x7f0f0000;
        public static int nav_graph_algorithms = 0x7f0f0001;
        public static int nav_graph_areas = 0x7f0f0002;
        public static int nav_graph_game = 0x7f0f0003;
        public static int nav_graph_settings = 0x7f0f0004;

        private navigation() {
        }
    }

    public static final class string {
        public static int algorithm_description_placeholder = 0x7f11001b;
        public static int algorithm_title = 0x7f11001c;
        public static int app_name = 0x7f11001e;
        public static int attemps_format = 0x7f110020;
        public static int attempts_description = 0x7f110021;
        public static int attempts_label = 0x7f110022;
        public static int btn_add_vertex = 0x7f11002f;
        public static int btn_add_zone = 0x7f110030;
        public static int btn_back = 0x7f110031;
        public static int btn_back_to_victory = 0x7f110032;
        public static int btn_check_treasure = 0x7f110033;
        public static int btn_checking_treasure = 0x7f110034;
        public static int btn_connect = 0x7f110035;
        public static int btn_delete_vertex = 0x7f110036;
        public static int btn_delete_zone = 0x7f110037;
        public static int btn_disconnect = 0x7f110038;
        public static int btn_done = 0x7f110039;
        public static int btn_edit_exclusions = 0x7f11003a;
        public static int btn_edit_zone = 0x7f11003b;
        public static int btn_export_game = 0x7f11003c;
        public static int btn_home = 0x7f11003d;
        public static int btn_import_config = 0x7f11003e;
        public static int btn_intiface_central = 0x7f11003f;
        public static int btn_new_game = 0x7f110040;
        public static int btn_new_zone = 0x7f110041;
        public static int btn_next = 0x7f110042;
        public static int btn_pause = 0x7f110043;
        public static int btn_reset_simulation = 0x7f110044;
        public static int btn_resume = 0x7f110045;
        public static int btn_resume_haptics = 0x7f110046;
        public static int btn_save = 0x7f110047;
        public static int btn_save_zone = 0x7f110048;
        public static int btn_scan = 0x7f110049;
        public static int btn_share_config = 0x7f11004a;
        public static int btn_simulate_100 = 0x7f11004b;
        public static int btn_start_game = 0x7f11004c;
        public static int btn_start_simulation = 0x7f11004d;
        public static int btn_stop_haptics = 0x7f11004e;
        public static int btn_stop_scan = 0x7f11004f;
        public static int btn_stop_simulation = 0x7f110050;
        public static int btn_test = 0x7f110051;
        public static int btn_test_all = 0x7f110052;
        public static int btn_test_device = 0x7f110053;
        public static int btn_test_devices = 0x7f110054;
        public static int btn_toggle_satellite = 0x7f110055;
        public static int btn_undo = 0x7f110056;
        public static int btn_view_stats = 0x7f110057;
        public static int cancel = 0x7f11005f;
        public static int confirm_delete_game = 0x7f110078;
        public static int confirm_exit_message = 0x7f110079;
        public static int confirm_exit_title = 0x7f11007a;
        public static int connection_title = 0x7f11007b;
        public static int debug_tip1 = 0x7f11007c;
        public static int debug_tip2 = 0x7f11007d;
        public static int debug_tip3 = 0x7f11007e;
        public static int debug_tip4 = 0x7f11007f;
        public static int debug_title = 0x7f110080;
        public static int delete_zone_confirmation = 0x7f110083;
        public static int devices_title = 0x7f110085;
        public static int display_settings_title = 0x7f110086;
        public static int distance_format = 0x7f110087;
        public static int download_intiface_message = 0x7f110088;
        public static int download_intiface_title = 0x7f110089;
        public static int empty_play_areas = 0x7f11008b;
        public static int error_name_required = 0x7f11008e;
        public static int export_success = 0x7f11008f;
        public static int game_over = 0x7f110093;
        public static int game_saved = 0x7f110094;
        public static int game_settings_title = 0x7f110095;
        public static int haptic_loop_check = 0x7f110096;
        public static int haptics_radius_label = 0x7f110097;
        public static int help_step1 = 0x7f110098;
        public static int help_step1_short = 0x7f110099;
        public static int help_step2 = 0x7f11009a;
        public static int help_step2_short = 0x7f11009b;
        public static int help_step3 = 0x7f11009c;
        public static int help_step3_short = 0x7f11009d;
        public static int help_step4 = 0x7f11009e;
        public static int help_title = 0x7f11009f;
        public static int home_subtitle = 0x7f1100a1;
        public static int import_empty_clipboard = 0x7f1100a3;
        public static int import_failed = 0x7f1100a4;
        public static int import_success = 0x7f1100a5;
        public static int imported_game = 0x7f1100a6;
        public static int instruction_delete_polygon = 0x7f1100a9;
        public static int instruction_draw_exclusion = 0x7f1100aa;
        public static int instruction_draw_zone = 0x7f1100ab;
        public static int instruction_edit_exclusion = 0x7f1100ac;
        public static int instruction_edit_zone = 0x7f1100ad;
        public static int instruction_place_vertex = 0x7f1100ae;
        public static int instruction_select_exclusion = 0x7f1100af;
        public static int instruction_select_markers = 0x7f1100b0;
        public static int instruction_zone_validated = 0x7f1100b1;
        public static int intensity_format = 0x7f1100b2;
        public static int intensity_max_label = 0x7f1100b3;
        public static int intensity_min_label = 0x7f1100b4;
        public static int intensity_range_description = 0x7f1100b5;
        public static int intensity_range_title = 0x7f1100b6;
        public static int invalid_uri = 0x7f1100b7;
        public static int label_lost = 0x7f1100b9;
        public static int label_won = 0x7f1100ba;
        public static int legend_play_area = 0x7f1100bb;
        public static int legend_player_haptics_area = 0x7f1100bc;
        public static int legend_title = 0x7f1100bd;
        public static int legend_treasure_haptics_radius = 0x7f1100be;
        public static int legend_treasure_radius = 0x7f1100bf;
        public static int loop_duration_description = 0x7f1100c0;
        public static int loop_duration_label = 0x7f1100c1;
        public static int media_image = 0x7f110132;
        public static int media_none = 0x7f110133;
        public static int media_type_label = 0x7f110134;
        public static int media_url_hint = 0x7f110135;
        public static int media_url_label = 0x7f110136;
        public static int media_video = 0x7f110137;
        public static int media_warning = 0x7f110138;
        public static int menu_delete = 0x7f110139;
        public static int menu_play_directly = 0x7f11013a;
        public static int menu_rename = 0x7f11013b;
        public static int menu_share = 0x7f11013c;
        public static int move_threshold_description = 0x7f11013d;
        public static int move_threshold_label = 0x7f11013e;
        public static int music_url_hint = 0x7f110187;
        public static int music_url_label = 0x7f110188;
        public static int my_games_title = 0x7f110189;
        public static int new_game_create = 0x7f11018f;
        public static int new_game_import = 0x7f110190;
        public static int new_zone = 0x7f110191;
        public static int new_zone_item = 0x7f110192;
        public static int no = 0x7f110193;
        public static int no_device_connected = 0x7f110194;
        public static int play_area_editor_title = 0x7f11019b;
        public static int play_area_list_title = 0x7f11019c;
        public static int result_distance_format = 0x7f11019f;
        public static int result_distance_value_format = 0x7f1101a0;
        public static int result_guess_format = 0x7f1101a1;
        public static int result_percent_format = 0x7f1101a2;
        public static int result_time_format = 0x7f1101a3;
        public static int result_title_lost = 0x7f1101a4;
        public static int result_title_won = 0x7f1101a5;
        public static int scenario_approaching = 0x7f1101a6;
        public static int scenario_moving_away = 0x7f1101a7;
        public static int scenario_static = 0x7f1101a8;
        public static int server_address_hint = 0x7f1101ae;
        public static int show_distance_text = 0x7f1101af;
        public static int show_guess_marker_distance = 0x7f1101b0;
        public static int show_intensity_text = 0x7f1101b1;
        public static int show_player_haptics_area = 0x7f1101b2;
        public static int show_treasure_marker = 0x7f1101b3;
        public static int simulation_distance_format = 0x7f1101b6;
        public static int simulation_intensity_format = 0x7f1101b7;
        public static int simulation_step_format = 0x7f1101b8;
        public static int simulation_title = 0x7f1101b9;
        public static int stat_average = 0x7f1101bb;
        public static int stat_closest = 0x7f1101bc;
        public static int stat_distance = 0x7f1101bd;
        public static int stat_first_guess = 0x7f1101be;
        public static int stat_guesses = 0x7f1101bf;
        public static int stat_label_value_format = 0x7f1101c0;
        public static int stat_last_guess = 0x7f1101c1;
        public static int stat_time = 0x7f1101c2;
        public static int stat_tokens_used = 0x7f1101c3;
        public static int stat_zone_scanned = 0x7f1101c4;
        public static int status_connected = 0x7f1101c9;
        public static int status_disconnected = 0x7f1101ca;
        public static int status_error = 0x7f1101cb;
        public static int step2_description = 0x7f1101cc;
        public static int step2_title = 0x7f1101cd;
        public static int step3_victory_config_description = 0x7f1101ce;
        public static int step3_victory_config_title = 0x7f1101cf;
        public static int step4_manual = 0x7f1101d0;
        public static int step4_manual_hint = 0x7f1101d1;
        public static int step4_random = 0x7f1101d2;
        public static int step4_title = 0x7f1101d3;
        public static int step5_description = 0x7f1101d4;
        public static int step5_title = 0x7f1101d5;
        public static int step_victory_description = 0x7f1101d6;
        public static int step_victory_title = 0x7f1101d7;
        public static int tab_algorithms = 0x7f1101da;
        public static int tab_devices = 0x7f1101db;
        public static int tab_game = 0x7f1101dc;
        public static int tab_zones = 0x7f1101dd;
        public static int time_taken_format = 0x7f1101df;
        public static int treasure_marker_title = 0x7f1101e2;
        public static int treasure_radius_label = 0x7f1101e3;
        public static int unit_meters = 0x7f1101e4;
        public static int unit_percent = 0x7f1101e5;
        public static int validate = 0x7f1101e6;
        public static int vertex_marker_title = 0x7f1101e7;
        public static int victory_message = 0x7f1101e8;
        public static int visibility_locked = 0x7f1101e9;
        public static int visibility_visible = 0x7f1101ea;
        public static int yes = 0x7f1101eb;
        public static int zone_item_format = 0x7f1101ec;
        public static int zone_name_hint = 0x7f1101ed;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_VibeAndSeek = 0x7f120355;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int file_paths = 0x7f140002;
        public static int network_security_config = 0x7f140008;

        private xml() {
        }
    }
}
