package com.cynolin.smart;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
    }
    public static final class array {
        public static final int entries_list_preference=0x7f050000;
        public static final int entryvalues_list_preference=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int preference_divider=0x7f060000;
    }
    public static final class drawable {
        public static final int bg_input=0x7f020000;
        public static final int bg_login=0x7f020001;
        public static final int btn_back_disable=0x7f020002;
        public static final int btn_back_off=0x7f020003;
        public static final int btn_back_on=0x7f020004;
        public static final int btn_back_sel=0x7f020005;
        public static final int btn_browser_disable=0x7f020006;
        public static final int btn_browser_off=0x7f020007;
        public static final int btn_browser_on=0x7f020008;
        public static final int btn_browser_sel=0x7f020009;
        public static final int btn_exit_disable=0x7f02000a;
        public static final int btn_exit_off=0x7f02000b;
        public static final int btn_exit_on=0x7f02000c;
        public static final int btn_exit_sel=0x7f02000d;
        public static final int btn_forward_disable=0x7f02000e;
        public static final int btn_forward_off=0x7f02000f;
        public static final int btn_forward_on=0x7f020010;
        public static final int btn_forward_sel=0x7f020011;
        public static final int btn_login=0x7f020012;
        public static final int btn_login_join=0x7f020013;
        public static final int btn_login_off=0x7f020014;
        public static final int btn_login_on=0x7f020015;
        public static final int btn_login_sel=0x7f020016;
        public static final int btn_logout=0x7f020017;
        public static final int btn_reset_disable=0x7f020018;
        public static final int btn_reset_off=0x7f020019;
        public static final int btn_reset_on=0x7f02001a;
        public static final int btn_reset_sel=0x7f02001b;
        public static final int btn_ver_update=0x7f02001c;
        public static final int checked=0x7f02001d;
        public static final int checked_sel=0x7f02001e;
        public static final int ic_launcher=0x7f02001f;
        public static final int ico_s_chol=0x7f020020;
        public static final int ico_s_chol_72=0x7f020021;
        public static final int icon_arrow=0x7f020022;
        public static final int icon_new=0x7f020023;
        public static final int input_login_off=0x7f020024;
        public static final int input_login_on=0x7f020025;
        public static final int input_login_sel=0x7f020026;
        public static final int loading=0x7f020027;
        public static final int login_auto=0x7f020028;
        public static final int login_id_save=0x7f020029;
        public static final int login_text_info=0x7f02002a;
        public static final int login_text_info_2=0x7f02002b;
        public static final int mobileweb_option_bg=0x7f02002c;
        public static final int mobileweb_option_bg_tile=0x7f02002d;
        public static final int unchecked=0x7f02002e;
    }
    public static final class id {
        public static final int btnJoin=0x7f090006;
        public static final int btnLogin=0x7f090003;
        public static final int btnback=0x7f090010;
        public static final int btnforward=0x7f090011;
        public static final int btnlocal=0x7f090013;
        public static final int btnreload=0x7f090012;
        public static final int btnstop=0x7f090014;
        public static final int cbAutoSave=0x7f090005;
        public static final int cbSaveId=0x7f090004;
        public static final int edtId=0x7f090001;
        public static final int edtPasswd=0x7f090002;
        public static final int icon1=0x7f09000e;
        public static final int icon2=0x7f09000f;
        public static final int mypreference_widget=0x7f09000d;
        public static final int progress_center=0x7f09000c;
        public static final int progress_horizontal=0x7f09000b;
        public static final int txtErr=0x7f090008;
        public static final int vMain=0x7f090009;
        public static final int version=0x7f090007;
        public static final int web=0x7f09000a;
        public static final int webview=0x7f090000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int main_app_version=0x7f030001;
        public static final int main_login=0x7f030002;
        public static final int main_pref=0x7f030003;
        public static final int main_web=0x7f030004;
        public static final int preference_button_icon=0x7f030005;
        public static final int preference_button_login_icon=0x7f030006;
        public static final int preference_button_logout_icon=0x7f030007;
        public static final int preference_category=0x7f030008;
        public static final int preference_list=0x7f030009;
        public static final int preference_text_icon=0x7f03000a;
        public static final int webviewer=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int preference_title=0x7f070001;
        public static final int login_title=0x7f070002;
        public static final int app_version_title=0x7f070003;
        public static final int dialog_finish_title=0x7f070004;
        public static final int dialog_finish_message=0x7f070005;
        public static final int button_ok=0x7f070006;
        public static final int button_cancel=0x7f070007;
    }
    public static final class style {
        public static final int Theme_Dialog1=0x7f080000;
    }
}
