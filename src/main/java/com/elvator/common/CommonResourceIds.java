/*
 * Holds integer ids, one public static final int per name, for other code to pass wherever such an
 * id is expected. The class has no methods and no state beyond these values. Two kinds of field
 * are mixed in one alphabetical list: those with an initializer, which Java treats as compile-time
 * constants, and blank finals that receive their number in the static initializer at the end. The
 * difference matters to callers. Constant fields are copied into each calling class when it is
 * compiled and can serve as switch case labels. The blank ones are read at run time, after this
 * class has been initialized, and cannot appear in case labels. Neighbouring names carry rising
 * numbers with gaps, e.g. accent, activation and acute hold 2131492897, 2131492899 and 2131492900.
 */
package com.elvator.common;

// String resource ids; part of them is assigned in the static block below.
final public class CommonResourceIds {
	/**
	 * Declared without a value, so accent is a blank final rather than a constant variable. The
	 * static block assigns it 2131492897, and other code reads that number from this class at run
	 * time instead of having it compiled into its own code.
	 */
	public final static int accent;
	/**
	 * An initialized final like activation is a compile-time constant. Callers compile the number
	 * 2131492899 into their own code, so a change here reaches a caller only after that caller is
	 * recompiled, and the value may be used as a switch case label.
	 */
	public final static int activation = 2131492899;
	public final static int acute;
	public final static int afternoon = 2131492907;
	public final static int all_selected;
	public final static int ampersand;
	public final static int anger = 2131492924;
	public final static int answer_key_long_press = 2131492925;
	/**
	 * The ten digit entries run without gaps from 2131492926 to 2131492935, so a digit's id equals
	 * answer_key_plus_0 plus the digit, e.g. 2131492926 + 7 = 2131492933 for answer_key_plus_7.
	 */
	public final static int answer_key_plus_0 = 2131492926;
	public final static int answer_key_plus_1 = 2131492927;
	public final static int answer_key_plus_2 = 2131492928;
	public final static int answer_key_plus_3 = 2131492929;
	public final static int answer_key_plus_4 = 2131492930;
	public final static int answer_key_plus_5 = 2131492931;
	public final static int answer_key_plus_6 = 2131492932;
	public final static int answer_key_plus_7 = 2131492933;
	public final static int answer_key_plus_8 = 2131492934;
	public final static int answer_key_plus_9 = 2131492935;
	/**
	 * The run continues, ordered by name rather than by keypad layout: answer_key_plus_0 + 10
	 * gives down (2131492936), +11 left, +12 pound, +13 right, +14 star and +15 up (2131492941).
	 */
	public final static int answer_key_plus_down = 2131492936;
	public final static int answer_key_plus_left = 2131492937;
	public final static int answer_key_plus_pound = 2131492938;
	public final static int answer_key_plus_right = 2131492939;
	public final static int answer_key_plus_star = 2131492940;
	public final static int answer_key_plus_up = 2131492941;
	/**
	 * app_name (2131492942) directly follows answer_key_plus_up (2131492941), yet the next field,
	 * applause, is 2131492945. Subtracting two ids therefore does not count the names between
	 * them: 2131492945 − 2131492942 = 3 for adjacent fields.
	 */
	public final static int app_name = 2131492942;
	public final static int applause = 2131492945;
	public final static int approx;
	public final static int are_you_sure_del;
	public final static int are_you_sure_upgrade;
	public final static int arrogance = 2131492954;
	public final static int at_night = 2131492955;
	public final static int at_symbol;
	public final static int attention_each_symbol;
	public final static int awkward = 2131492974;
	/**
	 * back is a blank final assigned 2131492975, while turn_back further down is the constant
	 * 2131493877. They are distinct ids, and only turn_back can be written as a case label.
	 */
	public final static int back;
	public final static int bad = 2131492979;
	public final static int bar;
	public final static int basketball = 2131492981;
	public final static int beauty = 2131492982;
	public final static int beer = 2131492983;
	public final static int bibliographic_file;
	public final static int blow_kisses = 2131492985;
	public final static int blow_teeth = 2131492986;
	public final static int bomb = 2131492987;
	public final static int book_download_path = 2131492988;
	public final static int bookfilelist_w;
	public final static int break_vertical_bar;
	public final static int by_number_or_center_key;
	public final static int bytes;
	public final static int cake = 2131492999;
	public final static int cancel_return;
	public final static int cellphone_card_not;
	public final static int cent_symbol;
	public final static int chinese;
	public final static int chopper = 2131493011;
	public final static int click;
	public final static int close;
	public final static int closing_bracket;
	public final static int closing_parenthesis;
	public final static int clover;
	public final static int clv_serial_num_report;
	public final static int cm;
	public final static int coffee = 2131493027;
	public final static int cold_sweat = 2131493028;
	public final static int colon;
	public final static int color = 2131493030;
	public final static int comma;
	public final static int common_currency_sym;
	public final static int communication_scena;
	public final static int confirmdialog_w;
	public final static int convert;
	public final static int cool = 2131493044;
	public final static int copyright_symbol;
	public final static int crazy = 2131493054;
	public final static int cry = 2131493056;
	public final static int currency_symbol;
	public final static int curse = 2131493062;
	/**
	 * d_hours_d_minute, d_minutes_d_seco and d_seconds are consecutive constants, 2131493064 to
	 * 2131493066. Among the single-word ids, only minutes (2131493392) is initialized; hours
	 * (2131493250) and seconds (2131493655) are blank, so only minutes can be a case label.
	 */
	public final static int d_hours_d_minute = 2131493064;
	public final static int d_minutes_d_seco = 2131493065;
	public final static int d_seconds = 2131493066;
	public final static int dash;
	public final static int decay = 2131493071;
	public final static int delete;
	public final static int deselected;
	public final static int despise = 2131493087;
	public final static int directory;
	public final static int directory_file_list;
	public final static int diverter;
	public final static int do_switch;
	public final static int dollar_sign;
	public final static int dont;
	public final static int dot;
	/**
	 * dot, dot_1 and dot_2 hold three consecutive numbers, 2131493103, 2131493104 and 2131493105,
	 * but only dot_1 has an initializer. The other two are set in the static block, so of the
	 * three only dot_1 is usable in a switch case.
	 */
	public final static int dot_1 = 2131493104;
	public final static int dot_2;
	public final static int double_click;
	public final static int double_quotes;
	public final static int doubleclick_f3 = 2131493108;
	public final static int doubleclick_volume_down = 2131493109;
	public final static int doubleclick_volume_up = 2131493110;
	public final static int down_arrow;
	public final static int download_failed_fi;
	public final static int download_failed_pl;
	public final static int download_path = 2131493114;
	public final static int download_successful;
	public final static int downloaded_persent;
	public final static int drag_up_and_down_wi;
	public final static int dummyTagId = 2131493118;
	public final static int early_morning = 2131493121;
	public final static int ellipsis;
	public final static int english = 2131493137;
	/**
	 * english is the constant 2131493137, while english_1, one higher at 2131493138, is blank and
	 * set in the static block. A switch over both could only name english as a case.
	 */
	public final static int english_1;
	public final static int enter;
	public final static int enter_multi_select;
	public final static int enterkey;
	public final static int equal_sign;
	public final static int euro_symbol;
	public final static int excited = 2131493151;
	public final static int exclamation_mark;
	public final static int exit_multi_select_m;
	public final static int expression = 2131493154;
	public final static int expression_input;
	/**
	 * Same layout as the answer_key_plus group: digit n maps to 2131493167 + n up to 2131493176
	 * for 9, then down through up take 2131493177 to 2131493182 in name order. Each of the sixteen
	 * lies exactly 241 above its answer_key_plus counterpart, e.g. 2131493167 − 2131492926 = 241.
	 */
	public final static int f3_key_plus_0 = 2131493167;
	public final static int f3_key_plus_1 = 2131493168;
	public final static int f3_key_plus_2 = 2131493169;
	public final static int f3_key_plus_3 = 2131493170;
	public final static int f3_key_plus_4 = 2131493171;
	public final static int f3_key_plus_5 = 2131493172;
	public final static int f3_key_plus_6 = 2131493173;
	public final static int f3_key_plus_7 = 2131493174;
	public final static int f3_key_plus_8 = 2131493175;
	public final static int f3_key_plus_9 = 2131493176;
	public final static int f3_key_plus_down = 2131493177;
	public final static int f3_key_plus_left = 2131493178;
	public final static int f3_key_plus_pound = 2131493179;
	public final static int f3_key_plus_right = 2131493180;
	public final static int f3_key_plus_star = 2131493181;
	public final static int f3_key_plus_up = 2131493182;
	public final static int f_megabytes;
	public final static int fade = 2131493184;
	public final static int fahrenheit;
	public final static int files_selected_count_w;
	public final static int fist = 2131493213;
	public final static int football = 2131493218;
	public final static int full_text_reading;
	public final static int full_width_quotatio;
	public final static int fullwidth_apostroph;
	public final static int gift = 2131493230;
	public final static int give_a_kiss = 2131493231;
	public final static int goodbye = 2131493232;
	public final static int grievance = 2131493233;
	public final static int h_point_mm_min_ss_s = 2131493234;
	public final static int halo = 2131493235;
	public final static int handshake = 2131493236;
	public final static int hatching_fire = 2131493237;
	public final static int heartbreak = 2131493238;
	/**
	 * heifangkuai, heilingxing and heiyuanquan are blank finals taking 2131493239, 2131493240 and
	 * 2131493241 in the static block, between the constants heartbreak (2131493238) and
	 * hh_point_mm_minute (2131493242). Renaming one here must be matched there, since each blank
	 * final needs exactly one assignment.
	 */
	public final static int heifangkuai;
	public final static int heilingxing;
	public final static int heiyuanquan;
	public final static int hh_point_mm_minute = 2131493242;
	public final static int hh_points_mm_minute = 2131493243;
	public final static int high = 2131493245;
	public final static int hold_the_fist = 2131493248;
	public final static int hour_point = 2131493249;
	public final static int hours;
	public final static int hug = 2131493253;
	public final static int hum_left = 2131493254;
	public final static int hum_right = 2131493255;
	public final static int hungry = 2131493256;
	public final static int i_m_going_to_cry = 2131493257;
	public final static int image_or_button_translation = 2131493263;
	public final static int in_a_daze = 2131493264;
	public final static int input_ok = 2131493277;
	public final static int insidious = 2131493282;
	public final static int install_phonepackage_w = 2131493283;
	public final static int it_s_embarrassing = 2131493287;
	public final static int item_setselected_w;
	public final static int jump = 2131493294;
	public final static int kilograms;
	public final static int kilometers;
	public final static int kiss = 2131493302;
	public final static int knife = 2131493303;
	public final static int knock = 2131493304;
	public final static int kongxinghao;
	public final static int kowtow = 2131493306;
	public final static int ladybug = 2131493307;
	public final static int launch_dmvoice = 2131493312;
	public final static int left_angle_bracket;
	public final static int left_angle_bracket_1;
	public final static int left_arrow;
	public final static int left_book_name;
	public final static int left_bracket;
	public final static int left_hexagon_parent;
	public final static int left_pointing_doubl;
	public final static int left_pointing_singl;
	public final static int left_single_dan;
	public final static int left_slash;
	public final static int left_tai_chi = 2131493326;
	public final static int letters_index_w;
	public final static int lightning = 2131493332;
	public final static int line_feed;
	public final static int lingxing;
	/**
	 * long_press_key_0 through long_press_key_9 run from 2131493346 to 2131493355, so digit n maps
	 * to 2131493346 + n. Pound and star follow at 2131493356 and 2131493357, and unlike the
	 * answer_key_plus and f3_key_plus groups there are no arrow entries.
	 */
	public final static int long_press_key_0 = 2131493346;
	public final static int long_press_key_1 = 2131493347;
	public final static int long_press_key_2 = 2131493348;
	public final static int long_press_key_3 = 2131493349;
	public final static int long_press_key_4 = 2131493350;
	public final static int long_press_key_5 = 2131493351;
	public final static int long_press_key_6 = 2131493352;
	public final static int long_press_key_7 = 2131493353;
	public final static int long_press_key_8 = 2131493354;
	public final static int long_press_key_9 = 2131493355;
	public final static int long_press_key_pound = 2131493356;
	public final static int long_press_key_star = 2131493357;
	/**
	 * longpress_f3 and the two volume entries continue the count at 2131493358 to 2131493360. Each
	 * sits exactly 250 above its doubleclick_ counterpart, e.g. 2131493358 − 2131493108 = 250 for
	 * the f3 pair.
	 */
	public final static int longpress_f3 = 2131493358;
	public final static int longpress_volume_down = 2131493359;
	public final static int longpress_volume_up = 2131493360;
	public final static int love = 2131493361;
	public final static int love_1 = 2131493362;
	public final static int love_you = 2131493363;
	public final static int lovely = 2131493364;
	public final static int low = 2131493365;
	public final static int lowercase;
	/**
	 * The four m_ names take 2131493367 to 2131493370 in a row. m_month_d_h_point_m and its
	 * _without_s variant are the last two, 2131493369 and 2131493370, so they differ only in that
	 * last step.
	 */
	public final static int m_d_eeee = 2131493367;
	public final static int m_month_d = 2131493368;
	public final static int m_month_d_h_point_m = 2131493369;
	public final static int m_month_d_h_point_m_without_s = 2131493370;
	/**
	 * The ten mapp_ constants occupy 2131493373 to 2131493382 without gaps in name order. Adding 0
	 * to 9 to mapp_appmarket covers each of them, and mapp_timer, the last, is 2131493373 + 9.
	 */
	public final static int mapp_appmarket = 2131493373;
	public final static int mapp_appsmanager = 2131493374;
	public final static int mapp_browser = 2131493375;
	public final static int mapp_calllog = 2131493376;
	public final static int mapp_contact = 2131493377;
	public final static int mapp_filemanager = 2131493378;
	public final static int mapp_phonecall = 2131493379;
	public final static int mapp_settings = 2131493380;
	public final static int mapp_sms = 2131493381;
	public final static int mapp_timer = 2131493382;
	public final static int medium = 2131493383;
	public final static int memory_card;
	public final static int micro_symbol;
	public final static int mill;
	public final static int milligrams;
	public final static int millimeters;
	public final static int min;
	public final static int minutes = 2131493392;
	public final static int mm_dd_yyyy = 2131493396;
	public final static int mm_month_dd_hh_poin;
	public final static int money = 2131493398;
	public final static int moon = 2131493400;
	public final static int morning = 2131493401;
	public final static int move_left;
	public final static int move_right;
	public final static int multiplication_sign;
	public final static int music_download_path = 2131493408;
	public final static int music_file;
	public final static int musicfilelist_w;
	public final static int naughty = 2131493424;
	public final static int need_to_enter_pin_o;
	public final static int need_to_enter_puk_c;
	public final static int new_version_detecte;
	public final static int next_page;
	public final static int nextstep;
	public final static int no_files_in_this_di;
	public final static int no_selected_items;
	public final static int no_sim_card_found;
	public final static int non_symbolic;
	public final static int not_equal_to;
	public final static int not_selected;
	public final static int not_sign;
	public final static int notification_ringto;
	public final static int number_cannot_be_em = 2131493465;
	public final static int ok;
	public final static int open = 2131493471;
	public final static int open_brace;
	public final static int open_double_quotati;
	public final static int opening_parenthesis;
	public final static int or;
	public final static int other_files;
	public final static int page_reading;
	public final static int panic = 2131493486;
	public final static int paused = 2131493490;
	public final static int percent_sign;
	public final static int period;
	public final static int phone_call_error;
	public final static int phone_card_network;
	public final static int phone_ringtone_set;
	public final static int pick_your_nose = 2131493496;
	public final static int pig_s_head = 2131493497;
	public final static int ping_pong = 2131493498;
	public final static int please_install_a_ne;
	public final static int plus;
	public final static int point = 2131493549;
	public final static int point_zero = 2131493554;
	public final static int poo = 2131493555;
	public final static int poor = 2131493556;
	public final static int popup_more_actions;
	public final static int pound_no;
	public final static int pound_sign;
	public final static int pout = 2131493561;
	public final static int press_and_hold_th;
	public final static int press_ok;
	public final static int press_volume_down_up_at_the_same_time = 2131493567;
	public final static int previous_page;
	public final static int pride = 2131493569;
	public final static int query = 2131493574;
	public final static int question_mark;
	public final static int question_mark_1;
	public final static int quit_select_all;
	public final static int registered_trademar;
	public final static int reversed_sigh;
	public final static int rice = 2131493595;
	public final static int right_angle_bracket;
	public final static int right_angle_bracket_1;
	public final static int right_angle_left_do;
	public final static int right_arrow;
	public final static int right_bracket;
	public final static int right_double_quotat;
	public final static int right_hexagon_paren;
	public final static int right_pointed_doubl;
	public final static int right_pointed_singl;
	public final static int right_right_double;
	public final static int right_shumin;
	public final static int right_single_dan;
	public final static int right_slash;
	public final static int right_stroke_call;
	public final static int right_tai_chi = 2131493615;
	public final static int rmb_symbol;
	public final static int rose = 2131493624;
	public final static int sad = 2131493625;
	public final static int scale;
	public final static int scare = 2131493647;
	public final static int scenario;
	public final static int search;
	public final static int seconds;
	public final static int section_symbol;
	public final static int seduction = 2131493657;
	public final static int select;
	public final static int select_all;
	public final static int selected;
	public final static int semicolon;
	public final static int send;
	public final static int setup_failed_file;
	public final static int shaking = 2131493685;
	public final static int shh = 2131493691;
	public final static int short_dash;
	public final static int short_horizontal;
	public final static int show_of_love = 2131493698;
	public final static int shut_up = 2131493702;
	public final static int shy = 2131493703;
	public final static int sijiao;
	public final static int simple_smile = 2131493706;
	public final static int single_dan_quot;
	public final static int size;
	public final static int skeleton = 2131493717;
	public final static int skipping_rope = 2131493718;
	public final static int sleep = 2131493719;
	public final static int smile = 2131493733;
	public final static int smile_1 = 2131493734;
	public final static int sms_ringtone_set_su;
	public final static int sneer = 2131493736;
	public final static int soldier = 2131493737;
	public final static int space;
	public final static int speek_test_text;
	public final static int spit = 2131493752;
	public final static int square_meter;
	public final static int square_root;
	/**
	 * The st_ entries form an unbroken run of 43 constants, from st_call_someone at 2131493763 to
	 * st_undefined at 2131493805, each one above the one before in name order, so 2131493763 + 42
	 * = 2131493805. Every one of them is initialized and so can serve as a case label.
	 */
	public final static int st_call_someone = 2131493763;
	public final static int st_content_changed_prompt = 2131493764;
	public final static int st_dmvoice_notepad = 2131493765;
	public final static int st_focus_first_edittext = 2131493766;
	public final static int st_focus_last_edittext = 2131493767;
	public final static int st_launch_system_settings = 2131493768;
	public final static int st_list_scroll_last_page = 2131493769;
	public final static int st_list_scroll_next_page = 2131493770;
	public final static int st_move_focus_bottom = 2131493771;
	public final static int st_move_focus_top = 2131493772;
	public final static int st_next_frequency_fmradio = 2131493773;
	public final static int st_notify_state = 2131493774;
	public final static int st_open_close_data_roaming = 2131493775;
	public final static int st_open_close_fmradio = 2131493776;
	public final static int st_open_close_wifi = 2131493777;
	public final static int st_open_dm_apps = 2131493778;
	public final static int st_open_notification_bar = 2131493779;
	public final static int st_open_system_apps = 2131493780;
	public final static int st_open_virtual_window = 2131493781;
	public final static int st_openclose_dmphoneapp = 2131493782;
	public final static int st_openclose_revert_counter = 2131493783;
	public final static int st_openclose_voice = 2131493784;
	public final static int st_popup_menu = 2131493785;
	public final static int st_previous_frequency_fmradio = 2131493786;
	public final static int st_recent_apps = 2131493787;
	public final static int st_recognize = 2131493788;
	public final static int st_repeat_all = 2131493789;
	public final static int st_repeat_remain = 2131493790;
	public final static int st_report_time_and_revertcounter = 2131493791;
	public final static int st_screencap = 2131493792;
	public final static int st_show_app_shortcut_menu = 2131493793;
	public final static int st_simulate_longpress = 2131493794;
	public final static int st_start_pause_dmbook = 2131493795;
	public final static int st_start_pause_dmmusic = 2131493796;
	public final static int st_start_record = 2131493797;
	public final static int st_start_stop_dmrecord = 2131493798;
	public final static int st_start_universal_gestures = 2131493799;
	public final static int st_super_reading = 2131493800;
	public final static int st_suspendcontinue_revert_counter = 2131493801;
	public final static int st_switch_screen_dim_state = 2131493802;
	public final static int st_third_app_handup_activation = 2131493803;
	public final static int st_toggle_audio_output_fmradio = 2131493804;
	public final static int st_undefined = 2131493805;
	/**
	 * star is blank and gets 2131493807 in the static block, two above st_undefined. It falls
	 * outside the st_ run even though its name starts with the same two letters.
	 */
	public final static int star;
	public final static int start_download;
	public final static int street_dance = 2131493813;
	public final static int stroke_right_to_con;
	public final static int strong = 2131493816;
	public final static int struggle = 2131493817;
	public final static int sun = 2131493819;
	public final static int super_edit;
	public final static int surprised = 2131493824;
	public final static int sweat = 2131493825;
	public final static int switch_on;
	public final static int switch_to_multi_sel;
	public final static int swivel = 2131493830;
	public final static int tap_and_hold;
	public final static int tears = 2131493837;
	public final static int text_edit;
	public final static int thai_baht;
	public final static int thousand_semicolon;
	/**
	 * The four toggle_ constants are consecutive, 2131493868 to 2131493871, and torture at
	 * 2131493872 follows immediately. Runs of adjacent numbers follow name order and do not stop
	 * at a change of prefix.
	 */
	public final static int toggle_bluetooth_enable = 2131493868;
	public final static int toggle_flashlight = 2131493869;
	public final static int toggle_locationservice_enable = 2131493870;
	public final static int toggle_tp_state = 2131493871;
	public final static int torture = 2131493872;
	public final static int trademark_symbols;
	public final static int trapped = 2131493876;
	public final static int turn_back = 2131493877;
	public final static int uncheck;
	public final static int underline;
	public final static int unknown_sim_card_st = 2131493888;
	public final static int unselect;
	public final static int up_arrow;
	public final static int upper_case;
	/**
	 * value_switch_off (2131493906) and value_switch_on (2131493907) are adjacent constants.
	 * switch_on is a separate blank final holding 2131493826, so a comparison against one of these
	 * on ids never matches the other.
	 */
	public final static int value_switch_off = 2131493906;
	public final static int value_switch_on = 2131493907;
	public final static int vcf_file_search_w;
	public final static int vertical_bar;
	public final static int victory = 2131493910;
	public final static int watermelon = 2131493919;
	public final static int wave = 2131493920;
	public final static int weak = 2131493921;
	public final static int white_eyes = 2131493923;
	public final static int white_square_left_p;
	public final static int white_square_right;
	public final static int wipe_the_sweat = 2131493926;
	public final static int wrong_number;
	public final static int xinhao;
	public final static int yawn = 2131493932;
	public final static int yen;
	public final static int you_have_not_select_1;
	/**
	 * The last initialized entry in the list, 2131493951. The blank finals after it, yuanquan,
	 * yuanquanneidian and zero, receive 2131493952, 2131493953 and 2131493956 in the static block.
	 */
	public final static int your_phone_039 = 2131493951;
	public final static int yuanquan;
	public final static int yuanquanneidian;
	/**
	 * zero is the last field and is assigned 2131493956. That leaves 2147483647 − 2131493956 =
	 * 15989691 below Integer.MAX_VALUE, so adding small offsets to ids of this size stays within
	 * int.
	 */
	public final static int zero;

	static {
		// Runs once, when the class is initialized. Reading a blank final such as accent triggers
		// it if it has not yet run, whereas reading an initialized field does not, because that
		// value is already compiled into the reader. Java requires each blank final above to be
		// assigned exactly once here: dropping a line or assigning a field twice is a compile
		// error, and so is assigning a field that already has an initializer.
		accent = 2131492897;
		acute = 2131492900;
		all_selected = 2131492910;
		ampersand = 2131492921;
		approx = 2131492946;
		are_you_sure_del = 2131492948;
		are_you_sure_upgrade = 2131492952;
		at_symbol = 2131492956;
		attention_each_symbol = 2131492957;
		back = 2131492975;
		bar = 2131492980;
		bibliographic_file = 2131492984;
		bookfilelist_w = 2131492989;
		break_vertical_bar = 2131492991;
		by_number_or_center_key = 2131492996;
		bytes = 2131492998;
		cancel_return = 2131493003;
		cellphone_card_not = 2131493005;
		cent_symbol = 2131493006;
		chinese = 2131493008;
		click = 2131493012;
		close = 2131493018;
		closing_bracket = 2131493020;
		closing_parenthesis = 2131493021;
		clover = 2131493024;
		clv_serial_num_report = 2131493025;
		cm = 2131493026;
		colon = 2131493029;
		comma = 2131493031;
		common_currency_sym = 2131493032;
		communication_scena = 2131493034;
		confirmdialog_w = 2131493036;
		convert = 2131493043;
		copyright_symbol = 2131493052;
		currency_symbol = 2131493058;
		dash = 2131493067;
		delete = 2131493077;
		deselected = 2131493084;
		directory = 2131493090;
		directory_file_list = 2131493091;
		diverter = 2131493095;
		do_switch = 2131493097;
		dollar_sign = 2131493101;
		dont = 2131493102;
		// dot and dot_2 take the numbers on either side of the constant dot_1 (2131493104). The
		// three stay consecutive only while these two lines keep 2131493103 and 2131493105.
		dot = 2131493103;
		dot_2 = 2131493105;
		double_click = 2131493106;
		double_quotes = 2131493107;
		down_arrow = 2131493111;
		download_failed_fi = 2131493112;
		download_failed_pl = 2131493113;
		download_successful = 2131493115;
		downloaded_persent = 2131493116;
		drag_up_and_down_wi = 2131493117;
		ellipsis = 2131493125;
		english_1 = 2131493138;
		enter = 2131493139;
		enter_multi_select = 2131493142;
		enterkey = 2131493147;
		equal_sign = 2131493148;
		euro_symbol = 2131493150;
		exclamation_mark = 2131493152;
		exit_multi_select_m = 2131493153;
		expression_input = 2131493155;
		f_megabytes = 2131493183;
		fahrenheit = 2131493185;
		files_selected_count_w = 2131493208;
		full_text_reading = 2131493226;
		full_width_quotatio = 2131493227;
		fullwidth_apostroph = 2131493228;
		heifangkuai = 2131493239;
		heilingxing = 2131493240;
		heiyuanquan = 2131493241;
		hours = 2131493250;
		item_setselected_w = 2131493292;
		kilograms = 2131493299;
		kilometers = 2131493300;
		kongxinghao = 2131493305;
		// left_angle_bracket and left_angle_bracket_1 are 2131493314 and 2131493315. The
		// right_angle_bracket pair below is 2131493596 and 2131493597, so in both pairs the _1
		// form is one above the plain form.
		left_angle_bracket = 2131493314;
		left_angle_bracket_1 = 2131493315;
		left_arrow = 2131493316;
		left_book_name = 2131493317;
		left_bracket = 2131493318;
		left_hexagon_parent = 2131493321;
		left_pointing_doubl = 2131493322;
		left_pointing_singl = 2131493323;
		left_single_dan = 2131493324;
		left_slash = 2131493325;
		letters_index_w = 2131493328;
		line_feed = 2131493333;
		lingxing = 2131493336;
		lowercase = 2131493366;
		memory_card = 2131493384;
		micro_symbol = 2131493387;
		mill = 2131493388;
		milligrams = 2131493389;
		millimeters = 2131493390;
		min = 2131493391;
		mm_month_dd_hh_poin = 2131493397;
		move_left = 2131493402;
		move_right = 2131493403;
		multiplication_sign = 2131493407;
		music_file = 2131493409;
		musicfilelist_w = 2131493418;
		need_to_enter_pin_o = 2131493428;
		need_to_enter_puk_c = 2131493429;
		new_version_detecte = 2131493431;
		next_page = 2131493433;
		nextstep = 2131493435;
		no_files_in_this_di = 2131493443;
		no_selected_items = 2131493449;
		no_sim_card_found = 2131493450;
		non_symbolic = 2131493454;
		not_equal_to = 2131493457;
		not_selected = 2131493459;
		not_sign = 2131493460;
		notification_ringto = 2131493464;
		// ok is assigned 2131493468 here, so it is a blank final, while input_ok (2131493277) is a
		// constant. Only input_ok can appear as a switch case label.
		ok = 2131493468;
		open_brace = 2131493472;
		open_double_quotati = 2131493474;
		opening_parenthesis = 2131493479;
		or = 2131493482;
		other_files = 2131493483;
		page_reading = 2131493485;
		percent_sign = 2131493491;
		period = 2131493492;
		phone_call_error = 2131493493;
		phone_card_network = 2131493494;
		phone_ringtone_set = 2131493495;
		please_install_a_ne = 2131493530;
		plus = 2131493548;
		popup_more_actions = 2131493557;
		pound_no = 2131493559;
		pound_sign = 2131493560;
		press_and_hold_th = 2131493564;
		press_ok = 2131493566;
		previous_page = 2131493568;
		// question_mark and question_mark_1 are 2131493575 and 2131493576, again with the _1 form
		// one above the plain form. Both are blank, unlike the dot group, whose middle member is a
		// constant.
		question_mark = 2131493575;
		question_mark_1 = 2131493576;
		quit_select_all = 2131493579;
		registered_trademar = 2131493586;
		reversed_sigh = 2131493594;
		right_angle_bracket = 2131493596;
		right_angle_bracket_1 = 2131493597;
		right_angle_left_do = 2131493598;
		right_arrow = 2131493599;
		right_bracket = 2131493600;
		right_double_quotat = 2131493601;
		right_hexagon_paren = 2131493603;
		right_pointed_doubl = 2131493604;
		right_pointed_singl = 2131493605;
		right_right_double = 2131493606;
		right_shumin = 2131493607;
		right_single_dan = 2131493608;
		right_slash = 2131493609;
		right_stroke_call = 2131493610;
		rmb_symbol = 2131493622;
		scale = 2131493646;
		scenario = 2131493648;
		search = 2131493653;
		seconds = 2131493655;
		section_symbol = 2131493656;
		select = 2131493658;
		select_all = 2131493659;
		selected = 2131493667;
		semicolon = 2131493675;
		send = 2131493676;
		setup_failed_file = 2131493684;
		short_dash = 2131493692;
		short_horizontal = 2131493693;
		sijiao = 2131493705;
		single_dan_quot = 2131493708;
		size = 2131493713;
		sms_ringtone_set_su = 2131493735;
		space = 2131493746;
		speek_test_text = 2131493751;
		square_meter = 2131493761;
		square_root = 2131493762;
		star = 2131493807;
		start_download = 2131493808;
		stroke_right_to_con = 2131493815;
		super_edit = 2131493820;
		switch_on = 2131493826;
		switch_to_multi_sel = 2131493829;
		tap_and_hold = 2131493835;
		text_edit = 2131493842;
		thai_baht = 2131493846;
		thousand_semicolon = 2131493859;
		trademark_symbols = 2131493874;
		uncheck = 2131493883;
		underline = 2131493885;
		unselect = 2131493889;
		up_arrow = 2131493893;
		upper_case = 2131493900;
		vcf_file_search_w = 2131493908;
		vertical_bar = 2131493909;
		white_square_left_p = 2131493924;
		white_square_right = 2131493925;
		wrong_number = 2131493930;
		xinhao = 2131493931;
		yen = 2131493934;
		you_have_not_select_1 = 2131493944;
		yuanquan = 2131493952;
		yuanquanneidian = 2131493953;
		// The last assignment. These lines follow the declaration order, which Java does not
		// require. The only rule is one assignment per blank final, so a new blank field declared
		// above needs its own line somewhere in this block.
		zero = 2131493956;
	}
}
