package com.zenrenia.fulus;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int color_blue = 2131034160;
        public static int color_gray = 2131034161;
        public static int color_green = 2131034162;
        public static int color_red = 2131034163;
        public static int green = 2131034221;
        public static int red = 2131034888;
        public static int tab_default_color = 2131034901;
        public static int tab_selected_color = 2131034902;
        public static int white = 2131034905;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_add_24 = 2131165306;
        public static int baseline_arrow_back_24 = 2131165307;
        public static int baseline_arrow_forward_ios_24 = 2131165308;
        public static int baseline_check_24 = 2131165309;
        public static int baseline_feedback_24 = 2131165310;
        public static int baseline_file_copy_24 = 2131165311;
        public static int baseline_home_24 = 2131165312;
        public static int baseline_keyboard_arrow_down_24 = 2131165313;
        public static int baseline_login_24 = 2131165314;
        public static int baseline_person_24 = 2131165315;
        public static int baseline_remove_red_eye_24 = 2131165316;
        public static int bg_add_funds = 2131165317;
        public static int bg_circle_red = 2131165318;
        public static int circle_background = 2131165327;
        public static int circle_backgroundtk = 2131165328;
        public static int hidden_eye = 2131165355;
        public static int ic_launcher_background = 2131165366;
        public static int ic_launcher_foreground = 2131165367;
        public static int progress_ber_payment = 2131165449;
        public static int spinner_background = 2131165450;
        public static int tab_background = 2131165451;

        private drawable() {
        }
    }

    public static final class font {
        public static int my_font = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int amountText = 2131296335;
        public static int avarage_sales = 2131296347;
        public static int btnLogin = 2131296361;
        public static int btnSubmit = 2131296362;
        public static int btn_close = 2131296363;
        public static int buttonGroup = 2131296364;
        public static int buttonRegister = 2131296366;
        public static int cardAll = 2131296370;
        public static int cardInternet = 2131296371;
        public static int cardPayment = 2131296372;
        public static int cardRecharge = 2131296373;
        public static int cardSpinner = 2131296374;
        public static int card_balance_amount = 2131296375;
        public static int card_current_balance = 2131296376;
        public static int card_submit = 2131296377;
        public static int customToolbar = 2131296412;
        public static int d2ago = 2131296414;
        public static int d3ago = 2131296415;
        public static int d4ago = 2131296416;
        public static int d5ago = 2131296417;
        public static int d6ago = 2131296418;
        public static int d7ago = 2131296419;
        public static int dailoag_describcation = 2131296420;
        public static int dailoag_title = 2131296421;
        public static int date = 2131296423;
        public static int dateText = 2131296424;
        public static int day_1_ago_sales = 2131296426;
        public static int day_1_ago_sales_progress = 2131296427;
        public static int day_2_ago_sales = 2131296428;
        public static int day_2_ago_sales_progress = 2131296429;
        public static int day_3_ago_sales = 2131296430;
        public static int day_3_ago_sales_progress = 2131296431;
        public static int day_4_ago_sales = 2131296432;
        public static int day_4_ago_sales_progress = 2131296433;
        public static int day_5_ago_sales = 2131296434;
        public static int day_5_ago_sales_progress = 2131296435;
        public static int day_6_ago_sales = 2131296436;
        public static int day_6_ago_sales_progress = 2131296437;
        public static int day_7_ago_sales = 2131296438;
        public static int day_7_ago_sales_progress = 2131296439;
        public static int detiles = 2131296451;
        public static int dialog_root_layout = 2131296453;
        public static int download_paid_balance = 2131296461;
        public static int editTextConfirmPassword = 2131296476;
        public static int editTextEmail = 2131296477;
        public static int editTextFullName = 2131296478;
        public static int editTextMobile = 2131296479;
        public static int editTextPassword = 2131296480;
        public static int emailLayout = 2131296484;
        public static int etComplaint = 2131296491;
        public static int etEmail = 2131296492;
        public static int etName = 2131296493;
        public static int etPassword = 2131296494;
        public static int et_amount = 2131296495;
        public static int et_phone_number = 2131296496;
        public static int fff = 2131296501;
        public static int frame_balance_container = 2131296516;
        public static int frame_layout = 2131296517;
        public static int icon_toggle_visibility = 2131296539;
        public static int internet_amount = 2131296548;
        public static int internet_progres = 2131296549;
        public static int layout_add_funds_button = 2131296558;
        public static int layout_add_funds_container = 2131296559;
        public static int layout_bottom_row = 2131296560;
        public static int layout_main_container = 2131296561;
        public static int layout_transactions_column = 2131296562;
        public static int login_title = 2131296572;
        public static int logout = 2131296573;
        public static int main = 2131296575;
        public static int name = 2131296635;
        public static int nav_history = 2131296636;
        public static int nav_home = 2131296637;
        public static int nav_profile = 2131296638;
        public static int note = 2131296654;
        public static int notification_icon = 2131296656;
        public static int number = 2131296659;
        public static int numberText = 2131296660;
        public static int operatorText = 2131296678;
        public static int paid_balance_root = 2131296683;
        public static int passwordLayout = 2131296689;
        public static int payment_amount = 2131296693;
        public static int payment_progres = 2131296694;
        public static int payment_type = 2131296695;
        public static int phoneNumberText = 2131296698;
        public static int profile_icon = 2131296703;
        public static int progressBar = 2131296704;
        public static int progressber = 2131296707;
        public static int rec = 2131296710;
        public static int recharge_amount = 2131296711;
        public static int recharge_progres = 2131296712;
        public static int recyclerView = 2131296714;
        public static int register_text = 2131296715;
        public static int retailer_id = 2131296717;
        public static int retailer_name = 2131296718;
        public static int rootLayout = 2131296724;
        public static int rv_paid_balance = 2131296727;
        public static int scroll_view = 2131296737;
        public static int spiner_amount = 2131296769;
        public static int spinnerFilter = 2131296770;
        public static int spinner_operator = 2131296771;
        public static int status = 2131296788;
        public static int statusText = 2131296789;
        public static int tabLayout = 2131296795;
        public static int text1 = 2131296811;
        public static int text2 = 2131296812;
        public static int text3 = 2131296813;
        public static int textAlreadyAccount = 2131296814;
        public static int text_add_funds = 2131296820;
        public static int text_balance_amount = 2131296821;
        public static int text_current_balance_label = 2131296822;
        public static int text_today_transactions_count = 2131296826;
        public static int text_today_transactions_label = 2131296827;
        public static int timeText = 2131296835;
        public static int tk = 2131296839;
        public static int today = 2131296840;
        public static int today_sales = 2131296841;
        public static int today_sales_progress = 2131296842;
        public static int toolbar = 2131296844;
        public static int toolbar_back = 2131296845;
        public static int toolbar_title = 2131296846;
        public static int total_sales = 2131296849;
        public static int transactionHeader = 2131296851;
        public static int transation_count = 2131296852;
        public static int transition = 2131296853;
        public static int tvAll = 2131296865;
        public static int tvAverageSalesAmount = 2131296866;
        public static int tvEmail = 2131296867;
        public static int tvFinalBalance = 2131296868;
        public static int tvName = 2131296869;
        public static int tvPassword = 2131296870;
        public static int tvPayment = 2131296871;
        public static int tvPhone = 2131296872;
        public static int tvRecharge = 2131296873;
        public static int tvStatus = 2131296874;
        public static int tvTotalBalance = 2131296875;
        public static int tvTotalInternet = 2131296876;
        public static int tvTotalPayment = 2131296877;
        public static int tvTotalRecharge = 2131296878;
        public static int tvTotalSalesAmount = 2131296879;
        public static int tvTotalSalesCount = 2131296880;
        public static int tvTransactionHistory = 2131296881;
        public static int tv_paid_balance_title = 2131296882;
        public static int tvinternet = 2131296883;
        public static int txn_id = 2131296884;
        public static int view_add_funds_icon_background = 2131296892;
        public static int welcome_back = 2131296902;
        public static int yesterday = 2131296913;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add_user_blance_page = 2131492892;
        public static int activity_complian_to_admin = 2131492893;
        public static int activity_login_page = 2131492894;
        public static int activity_main = 2131492895;
        public static int activity_profile_page = 2131492896;
        public static int activity_registration_page = 2131492897;
        public static int activity_show_user_blance_page = 2131492898;
        public static int complain_item_show_design = 2131492899;
        public static int custom_spinner_item = 2131492901;
        public static int custom_spinner_item2 = 2131492902;
        public static int custome_alert_dailoag = 2131492903;
        public static int fragment__internet = 2131492919;
        public static int fragment_cancel__blance_ = 2131492920;
        public static int fragment_paid__blance_ = 2131492921;
        public static int fragment_pendign_blance_ = 2131492922;
        public static int home_fragment = 2131492923;
        public static int recharge_fragment = 2131492983;
        public static int sales_fragment = 2131492984;
        public static int transaction_item_show = 2131492989;
        public static int transation_fragment = 2131492990;
        public static int user_blance_item_design = 2131492991;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int gcm_defaultSenderId = 2131886151;
        public static int google_api_key = 2131886152;
        public static int google_app_id = 2131886153;
        public static int google_crash_reporting_api_key = 2131886154;
        public static int google_storage_bucket = 2131886155;
        public static int hello_blank_fragment = 2131886156;
        public static int project_id = 2131886265;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_FULUS = 2131951705;
        public static int Theme_FULUS = 2131952168;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }
}
