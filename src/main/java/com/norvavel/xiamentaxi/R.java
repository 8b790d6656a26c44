package com.norvavel.xiamentaxi;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int TC_cancel_text = 0x7f030002;
        public static final int TC_confirm_text = 0x7f030003;
        public static final int TC_show_cancel = 0x7f030004;
        public static final int TC_sub_text = 0x7f030005;
        public static final int TC_title_color = 0x7f030006;
        public static final int TC_title_text = 0x7f030007;
        public static final int title_text = 0x7f03047e;
    }
    public static final class color {
        private color() {}
        public static final int Background = 0x7f050000;
        public static final int Border = 0x7f050001;
        public static final int Content = 0x7f050002;
        public static final int DarkGray = 0x7f050003;
        public static final int DarkPrimary = 0x7f050004;
        public static final int Disabled = 0x7f050005;
        public static final int Divider = 0x7f050006;
        public static final int Error = 0x7f050007;
        public static final int Info = 0x7f050008;
        public static final int LightPrimary = 0x7f050009;
        public static final int Primary = 0x7f05000a;
        public static final int SubColor = 0x7f05000b;
        public static final int Success = 0x7f05000c;
        public static final int Title = 0x7f05000d;
        public static final int Warning = 0x7f05000e;
        public static final int black = 0x7f050030;
        public static final int divider = 0x7f050069;
        public static final int gray = 0x7f050070;
        public static final int lightBlue = 0x7f050073;
        public static final int primary = 0x7f050267;
        public static final int secondary = 0x7f050276;
        public static final int trans_100 = 0x7f050295;
        public static final int trans_30 = 0x7f050296;
        public static final int trans_30_red = 0x7f050297;
        public static final int trans_30_white = 0x7f050298;
        public static final int trans_50 = 0x7f050299;
    }
    public static final class dimen {
        private dimen() {}
        public static final int big = 0x7f060055;
        public static final int normal = 0x7f06022f;
        public static final int small = 0x7f06023f;
    }
    public static final class drawable {
        private drawable() {}
        public static final int alerm = 0x7f070056;
        public static final int arrowback_black = 0x7f070059;
        public static final int arrowleftblack = 0x7f07005a;
        public static final int customerup = 0x7f0700c5;
        public static final int daohang_black = 0x7f0700c6;
        public static final int endpoint = 0x7f0700cc;
        public static final int fresh_black = 0x7f0700cd;
        public static final int ic_launcher_background = 0x7f0700d1;
        public static final int ic_launcher_foreground = 0x7f0700d2;
        public static final int icon_arrow_right = 0x7f0700da;
        public static final int icon_location_direction = 0x7f0700db;
        public static final int icon_taxi = 0x7f0700dc;
        public static final int icon_taxi_trans = 0x7f0700dd;
        public static final int info_black = 0x7f0700de;
        public static final int kefu_black = 0x7f0700df;
        public static final int line_blue = 0x7f0700e0;
        public static final int listempty = 0x7f0700e1;
        public static final int location_black = 0x7f0700e2;
        public static final int location_end = 0x7f0700e3;
        public static final int location_start = 0x7f0700e4;
        public static final int logo = 0x7f0700e5;
        public static final int mobile_black = 0x7f0700f8;
        public static final int off_gray = 0x7f070125;
        public static final int pause = 0x7f070126;
        public static final int people = 0x7f070127;
        public static final int protect = 0x7f07012f;
        public static final int replay = 0x7f070132;
        public static final int search = 0x7f07013c;
        public static final int shape_oval_loading = 0x7f070140;
        public static final int shape_oval_loading_bg = 0x7f070141;
        public static final int start_point = 0x7f070142;
        public static final int tel_out = 0x7f070143;
        public static final int time07 = 0x7f070146;
        public static final int user_black = 0x7f070169;
        public static final int user_orange = 0x7f07016a;
    }
    public static final class id {
        private id() {}
        public static final int addr_box = 0x7f080050;
        public static final int auth_box = 0x7f080063;
        public static final int back_button = 0x7f08006a;
        public static final int back_img = 0x7f08006b;
        public static final int bottom_box = 0x7f080074;
        public static final int bottom_box_0 = 0x7f080075;
        public static final int bottom_box_1 = 0x7f080076;
        public static final int bottom_box_2 = 0x7f080077;
        public static final int bottom_box_3 = 0x7f080078;
        public static final int bottom_box_line_0 = 0x7f080079;
        public static final int bottom_box_line_1 = 0x7f08007a;
        public static final int bottom_box_line_2 = 0x7f08007b;
        public static final int bottom_box_line_3 = 0x7f08007c;
        public static final int caller_box = 0x7f080084;
        public static final int caller_textview = 0x7f080085;
        public static final int cancel_box = 0x7f080086;
        public static final int cancel_button = 0x7f080087;
        public static final int cancel_text_box = 0x7f080088;
        public static final int cancelnotice_box = 0x7f080089;
        public static final int captcha_box = 0x7f08008a;
        public static final int captcha_button = 0x7f08008b;
        public static final int check_box = 0x7f0800a4;
        public static final int confirm_box = 0x7f0800b8;
        public static final int confirm_button = 0x7f0800b9;
        public static final int confirm_pay = 0x7f0800ba;
        public static final int confirm_text = 0x7f0800bb;
        public static final int confirm_text_box = 0x7f0800bc;
        public static final int contact_client = 0x7f0800be;
        public static final int container = 0x7f0800bf;
        public static final int container_box = 0x7f0800c0;
        public static final int content_box = 0x7f0800c3;
        public static final int controll_button = 0x7f0800c6;
        public static final int current_order_box = 0x7f0800cb;
        public static final int currentorder_dest_box = 0x7f0800cd;
        public static final int del_box = 0x7f0800da;
        public static final int desc_view = 0x7f0800de;
        public static final int dest_box = 0x7f0800e4;
        public static final int driver_addr = 0x7f0800f7;
        public static final int driver_addr_box = 0x7f0800f8;
        public static final int driver_addr_text = 0x7f0800f9;
        public static final int driver_box = 0x7f0800fa;
        public static final int driver_name = 0x7f0800fb;
        public static final int driver_text = 0x7f0800fc;
        public static final int end_box = 0x7f08010a;
        public static final int end_textview = 0x7f08010b;
        public static final int fragment_bottom = 0x7f080123;
        public static final int fragment_map = 0x7f080125;
        public static final int fragment_privacy = 0x7f080126;
        public static final int fresh_button = 0x7f080127;
        public static final int fresh_location = 0x7f080128;
        public static final int freshtopbox = 0x7f080129;
        public static final int go_order = 0x7f08012e;
        public static final int go_order_button = 0x7f08012f;
        public static final int ignore_buttonn = 0x7f080142;
        public static final int item_box = 0x7f08014e;
        public static final int item_box_text = 0x7f08014f;
        public static final int item_recipien = 0x7f080150;
        public static final int item_recipien_addr = 0x7f080151;
        public static final int item_recipien_contactor = 0x7f080152;
        public static final int item_sender = 0x7f080153;
        public static final int item_sender_addr = 0x7f080154;
        public static final int item_sender_contactor = 0x7f080155;
        public static final int item_text = 0x7f080156;
        public static final int kefu_button = 0x7f08015a;
        public static final int know_box = 0x7f08015b;
        public static final int list_view = 0x7f08016d;
        public static final int listen_button = 0x7f08016e;
        public static final int load_box = 0x7f08016f;
        public static final int loading_box = 0x7f080174;
        public static final int loadtextbox = 0x7f080177;
        public static final int loadtextboxbg = 0x7f080178;
        public static final int locationbox = 0x7f080179;
        public static final int login_button = 0x7f08017a;
        public static final int main_header = 0x7f08017b;
        public static final int map_container = 0x7f08017e;
        public static final int mobile_box = 0x7f08019a;
        public static final int mobile_text = 0x7f08019b;
        public static final int money_editText = 0x7f08019c;
        public static final int my_button = 0x7f0801bc;
        public static final int navi_button = 0x7f0801be;
        public static final int navi_view = 0x7f0801cf;
        public static final int netwrong_box = 0x7f0801da;
        public static final int normal_box = 0x7f0801e3;
        public static final int online_switch = 0x7f0801ee;
        public static final int open_backlocation_button = 0x7f0801ef;
        public static final int order_mobile = 0x7f0801f0;
        public static final int order_num_box = 0x7f0801f1;
        public static final int order_start_time_box = 0x7f0801f2;
        public static final int order_status = 0x7f0801f3;
        public static final int order_time_box = 0x7f0801f4;
        public static final int order_type_box = 0x7f0801f5;
        public static final int pause_button = 0x7f080202;
        public static final int phone_box = 0x7f080208;
        public static final int phone_end = 0x7f080209;
        public static final int privacy_button = 0x7f080213;
        public static final int progressbox = 0x7f080217;
        public static final int pt = 0x7f080218;
        public static final int pushorder_box = 0x7f080219;
        public static final int pushorder_end = 0x7f08021a;
        public static final int pushorder_resttime = 0x7f08021b;
        public static final int pushorder_start = 0x7f08021c;
        public static final int pushorder_time = 0x7f08021d;
        public static final int pushorder_type = 0x7f08021e;
        public static final int qiangdan_button = 0x7f08021f;
        public static final int qiangdan_button_fack = 0x7f080220;
        public static final int radio_0_0 = 0x7f080222;
        public static final int radio_0_1 = 0x7f080223;
        public static final int radio_0_2 = 0x7f080224;
        public static final int radio_0_3 = 0x7f080225;
        public static final int radio_1_0 = 0x7f080226;
        public static final int radio_1_1 = 0x7f080227;
        public static final int radio_2_0 = 0x7f080228;
        public static final int radio_2_1 = 0x7f080229;
        public static final int radio_3_0 = 0x7f08022a;
        public static final int radio_3_1 = 0x7f08022b;
        public static final int radio_group_0 = 0x7f08022c;
        public static final int radio_group_1 = 0x7f08022d;
        public static final int radio_group_2 = 0x7f08022e;
        public static final int radio_group_3 = 0x7f08022f;
        public static final int recyclerView = 0x7f080232;
        public static final int reg_button = 0x7f080233;
        public static final int replay_button = 0x7f080235;
        public static final int sendbill_button = 0x7f080262;
        public static final int smartbox = 0x7f080272;
        public static final int start_textview = 0x7f080291;
        public static final int statusBarBox = 0x7f080294;
        public static final int status_box = 0x7f080295;
        public static final int status_textview = 0x7f080296;
        public static final int stop_button = 0x7f080298;
        public static final int sub_box = 0x7f08029a;
        public static final int tab_container_0 = 0x7f08029f;
        public static final int tab_container_1 = 0x7f0802a0;
        public static final int tab_line_0 = 0x7f0802a1;
        public static final int tab_line_1 = 0x7f0802a2;
        public static final int tab_text_0 = 0x7f0802a3;
        public static final int tab_text_1 = 0x7f0802a4;
        public static final int tel_bottom = 0x7f0802b2;
        public static final int tel_box = 0x7f0802b3;
        public static final int tel_finish = 0x7f0802b4;
        public static final int tel_img = 0x7f0802b5;
        public static final int telloading_box = 0x7f0802b6;
        public static final int telorder_container = 0x7f0802b7;
        public static final int telorder_mobile = 0x7f0802b8;
        public static final int telorder_resttime = 0x7f0802b9;
        public static final int telorder_tips = 0x7f0802ba;
        public static final int telqiangdan_button = 0x7f0802bb;
        public static final int time_box = 0x7f0802d1;
        public static final int tips_box = 0x7f0802d2;
        public static final int title_box = 0x7f0802d6;
        public static final int title_view = 0x7f0802d8;
        public static final int tom_confirm = 0x7f0802da;
        public static final int tom_confirm_cancel = 0x7f0802db;
        public static final int tom_confirm_pay = 0x7f0802dc;
        public static final int tom_confirm_send = 0x7f0802dd;
        public static final int tomconfirm_box = 0x7f0802de;
        public static final int torder_container = 0x7f0802e1;
        public static final int torder_finish = 0x7f0802e2;
        public static final int torderloading_box = 0x7f0802e3;
        public static final int userInputLayout = 0x7f08030b;
        public static final int user_box = 0x7f08030c;
        public static final int user_mobile = 0x7f08030d;
        public static final int vehicle_box = 0x7f08030e;
        public static final int view_pager = 0x7f080316;
        public static final int waiting_box = 0x7f08031e;
        public static final int webviewbox = 0x7f080320;
        public static final int work_stop_tips = 0x7f080324;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_login = 0x7f0b001c;
        public static final int activity_main = 0x7f0b001d;
        public static final int activity_my = 0x7f0b001e;
        public static final int activity_navigation = 0x7f0b001f;
        public static final int activity_order_finish = 0x7f0b0020;
        public static final int activity_order_in_arrivalstart = 0x7f0b0021;
        public static final int activity_order_in_picked = 0x7f0b0022;
        public static final int activity_order_in_start = 0x7f0b0023;
        public static final int activity_order_in_taking = 0x7f0b0024;
        public static final int activity_order_list = 0x7f0b0025;
        public static final int activity_privacy = 0x7f0b0026;
        public static final int activity_reg_policy = 0x7f0b0028;
        public static final int activity_wxentry = 0x7f0b0029;
        public static final int arroudorder_list = 0x7f0b002b;
        public static final int arround_order_top = 0x7f0b002c;
        public static final int arroundorder_list_bottom = 0x7f0b002d;
        public static final int arroundorder_list_item = 0x7f0b002e;
        public static final int cityorder_list = 0x7f0b0039;
        public static final int cityorder_list_bottom = 0x7f0b003a;
        public static final int cityorder_list_item = 0x7f0b003b;
        public static final int currentorder_list_item = 0x7f0b003c;
        public static final int fragment_main_bottom = 0x7f0b004e;
        public static final int fragment_main_head = 0x7f0b004f;
        public static final int fragment_main_map = 0x7f0b0050;
        public static final int fragment_main_telorder = 0x7f0b0051;
        public static final int fragment_privacy = 0x7f0b0052;
        public static final int list_empty = 0x7f0b0053;
        public static final int order_list_bottom = 0x7f0b008f;
        public static final int order_list_item = 0x7f0b0090;
        public static final int telorder_list = 0x7f0b009c;
        public static final int telorder_list_bottom = 0x7f0b009d;
        public static final int telorder_list_item = 0x7f0b009e;
        public static final int tom_confirm = 0x7f0b00b0;
        public static final int tom_current_order_listview = 0x7f0b00b1;
        public static final int tom_list = 0x7f0b00b2;
        public static final int tom_listview = 0x7f0b00b3;
        public static final int tom_loading = 0x7f0b00b4;
        public static final int tom_map_info_window_arroudcar = 0x7f0b00b5;
        public static final int tom_map_info_window_dest = 0x7f0b00b6;
        public static final int tom_map_info_window_start = 0x7f0b00b7;
        public static final int tom_waiting = 0x7f0b00b8;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0c0001;
        public static final int ic_launcher_round = 0x7f0c0002;
    }
    public static final class raw {
        private raw() {}
        public static final int music = 0x7f0e0000;
        public static final int musicbak = 0x7f0e0001;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0f0037;
        public static final int hello_blank_fragment = 0x7f0f004d;
    }
    public static final class style {
        private style() {}
        public static final int Theme_Xiamentaxi = 0x7f100261;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] TomConfirm = { 0x7f030002, 0x7f030003, 0x7f030004, 0x7f030005, 0x7f030006, 0x7f030007 };
        public static final int TomConfirm_TC_cancel_text = 0;
        public static final int TomConfirm_TC_confirm_text = 1;
        public static final int TomConfirm_TC_show_cancel = 2;
        public static final int TomConfirm_TC_sub_text = 3;
        public static final int TomConfirm_TC_title_color = 4;
        public static final int TomConfirm_TC_title_text = 5;
        public static final int[] TomLoading = { 0x7f03047e };
        public static final int TomLoading_title_text = 0;

    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
        public static final int network_security_config = 0x7f120002;
    }
}
