package com.ralmenix.android;

public final class R {
    public static final class anim {
        public static final int grow_fade_in_center=0x7f040000;
        public static final int shrink_fade_out_center=0x7f040008;
        public static final int slide_in_left=0x7f04000f;
        public static final int slide_in_right=0x7f040010;
        public static final int slide_out_left=0x7f040011;
        public static final int slide_out_right=0x7f040012;
    }
    public static final class attr {
        public static final int actionTitle=0x7f010000;
        public static final int actiontextview_hint=0x7f010004;
        public static final int actiontextview_inputType=0x7f010005;
        public static final int bottomBright=0x7f01000d;
        public static final int bottomDark=0x7f010009;
        public static final int bottomMedium=0x7f01000e;
        public static final int centerBright=0x7f01000c;
        public static final int centerDark=0x7f010008;
        public static final int centerMedium=0x7f01000f;
        public static final int fullBright=0x7f01000a;
        public static final int fullDark=0x7f010006;
        public static final int hint=0x7f010002;
        public static final int horizontalProgressLayout=0x7f010015;
        public static final int inputType=0x7f010003;
        public static final int isFooter=0x7f010001;
        public static final int listItemLayout=0x7f010013;
        public static final int listLayout=0x7f010010;
        public static final int multiChoiceItemLayout=0x7f010011;
        public static final int progressLayout=0x7f010014;
        public static final int singleChoiceItemLayout=0x7f010012;
        public static final int topBright=0x7f01000b;
        public static final int topDark=0x7f010007;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f080000;
        public static final int default_circle_indicator_snap=0x7f080001;
        public static final int default_title_indicator_selected_bold=0x7f080002;
    }
    public static final class color {
        public static final int default_circle_indicator_fill_color=0x7f090000;
        public static final int default_circle_indicator_page_color=0x7f090001;
        public static final int default_circle_indicator_stroke_color=0x7f090002;
        public static final int default_title_indicator_footer_color=0x7f090003;
        public static final int default_title_indicator_selected_color=0x7f090004;
        public static final int default_title_indicator_text_color=0x7f090005;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f0b0011;
        public static final int actionbar_item_height=0x7f0b0012;
        public static final int actionbar_item_width=0x7f0b0013;
        public static final int button=0x7f0b000a;
        public static final int button_sign=0x7f0b000b;
        public static final int default_circle_indicator_radius=0x7f0b0000;
        public static final int default_circle_indicator_stroke_width=0x7f0b0001;
        public static final int default_title_indicator_clip_padding=0x7f0b0002;
        public static final int default_title_indicator_footer_indicator_height=0x7f0b0004;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0b0005;
        public static final int default_title_indicator_footer_line_height=0x7f0b0003;
        public static final int default_title_indicator_footer_padding=0x7f0b0006;
        public static final int default_title_indicator_text_size=0x7f0b0007;
        public static final int default_title_indicator_title_padding=0x7f0b0008;
        public static final int default_title_indicator_top_padding=0x7f0b0009;
        public static final int large_half=0x7f0b000c;
        public static final int margin=0x7f0b000d;
        public static final int padding=0x7f0b000e;
        public static final int row_spacing=0x7f0b000f;
        public static final int small_value=0x7f0b0010;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f02007d;
        public static final int background=0x7f02008c;
        public static final int hintful_background=0x7f0200d3;
        public static final int hintful_background_focused=0x7f0200d4;
        public static final int hintful_background_normal=0x7f0200d5;
        public static final int ic_access_location_found=0x7f0200d6;
        public static final int ic_action_photo=0x7f0200d7;
        public static final int ic_dialog_time=0x7f0200d9;
        public static final int ic_launcher=0x7f0200da;
        public static final int ic_pulltorefresh_arrow=0x7f0200dd;
        public static final int icon48=0x7f0200de;
        public static final int news=0x7f0200f6;
        public static final int popup_bottom_bright=0x7f0200f8;
        public static final int popup_bottom_dark=0x7f0200f9;
        public static final int popup_bottom_medium=0x7f0200fa;
        public static final int popup_center_bright=0x7f0200fb;
        public static final int popup_center_dark=0x7f0200fc;
        public static final int popup_center_medium=0x7f0200fd;
        public static final int popup_full_bright=0x7f0200fe;
        public static final int popup_full_dark=0x7f0200ff;
        public static final int popup_top_bright=0x7f020100;
        public static final int popup_top_dark=0x7f020101;
        public static final int tt_textfield_activated=0x7f02016b;
        public static final int tt_textfield_default=0x7f02016c;
        public static final int vpi__tab_selected_focused_holo=0x7f020171;
        public static final int vpi__tab_selected_holo=0x7f020172;
        public static final int vpi__tab_selected_pressed_holo=0x7f020173;
        public static final int vpi__tab_unselected_focused_holo=0x7f020174;
        public static final int vpi__tab_unselected_holo=0x7f020175;
        public static final int vpi__tab_unselected_pressed_holo=0x7f020176;
    }
    public static final class id {
        public static final int body=0x7f070064;
        public static final int button_negative=0x7f07013e;
        public static final int button_row=0x7f07013d;
        public static final int date=0x7f07001e;
        public static final int datetime=0x7f07001d;
        public static final int header=0x7f0700f3;
        public static final int hint=0x7f070098;
        public static final int image=0x7f070065;
        public static final int menu_logout=0x7f070146;
        public static final int message=0x7f0700f2;
        public static final int message_separator=0x7f07013c;
        public static final int none=0x7f070000;
        public static final int number=0x7f070018;
        public static final int numberDecimal=0x7f07001a;
        public static final int numberPassword=0x7f07001b;
        public static final int numberSigned=0x7f070019;
        public static final int phone=0x7f07001c;
        public static final int progress=0x7f070066;
        public static final int progress_number=0x7f070068;
        public static final int progress_percent=0x7f070067;
        public static final int rss_body=0x7f0700fb;
        public static final int rss_image=0x7f0700f8;
        public static final int rss_timestamp=0x7f0700fa;
        public static final int rss_title=0x7f0700f9;
        public static final int spinner=0x7f07009a;
        public static final int spinnerTarget=0x7f07012b;
        public static final int spinnerhint=0x7f070099;
        public static final int text=0x7f070001;
        public static final int text1=0x7f0700a0;
        public static final int textAutoComplete=0x7f070006;
        public static final int textAutoCorrect=0x7f070005;
        public static final int textCapCharacters=0x7f070002;
        public static final int textCapSentences=0x7f070004;
        public static final int textCapWords=0x7f070003;
        public static final int textEmailAddress=0x7f07000b;
        public static final int textEmailSubject=0x7f07000c;
        public static final int textFilter=0x7f070014;
        public static final int textImeMultiLine=0x7f070008;
        public static final int textLongMessage=0x7f07000e;
        public static final int textMultiLine=0x7f070007;
        public static final int textNoSuggestions=0x7f070009;
        public static final int textPassword=0x7f070011;
        public static final int textPersonName=0x7f07000f;
        public static final int textPhonetic=0x7f070015;
        public static final int textPostalAddress=0x7f070010;
        public static final int textShortMessage=0x7f07000d;
        public static final int textUri=0x7f07000a;
        public static final int textVisiblePassword=0x7f070012;
        public static final int textWebEditText=0x7f070013;
        public static final int textWebEmailAddress=0x7f070016;
        public static final int textWebPassword=0x7f070017;
        public static final int time=0x7f07001f;
        public static final int title=0x7f0700ac;
        public static final int title_separator=0x7f07013b;
        public static final int ttDatePicker=0x7f07007a;
        public static final int ttTimePicker=0x7f07007b;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f0a0000;
        public static final int default_title_indicator_footer_indicator_style=0x7f0a0001;
    }
    public static final class interpolator {
        public static final int accelerate_cubic=0x7f050000;
        public static final int accelerate_decelerate=0x7f050001;
        public static final int accelerate_quad=0x7f050002;
        public static final int accelerate_quint=0x7f050003;
        public static final int anticipate=0x7f050004;
        public static final int anticipate_overshoot=0x7f050005;
        public static final int bounce=0x7f050006;
        public static final int cycle=0x7f050007;
        public static final int decelerate_cubic=0x7f050008;
        public static final int decelerate_quad=0x7f050009;
        public static final int decelerate_quint=0x7f05000a;
        public static final int linear=0x7f05000b;
        public static final int overshoot=0x7f05000c;
    }
    public static final class layout {
        public static final int actiontextview=0x7f03001a;
        public static final int alert_dialog_progress=0x7f03001b;
        public static final int datetimepicker=0x7f030021;
        public static final int hintfulautocompletetextview=0x7f03002a;
        public static final int hintfuldatepicker=0x7f03002b;
        public static final int hintfulspinner=0x7f03002c;
        public static final int hintfultextview=0x7f03002d;
        public static final int image_source_datarow=0x7f03002f;
        public static final int progress_dialog=0x7f030048;
        public static final int pull_to_refresh_header=0x7f030049;
        public static final int rss_reader=0x7f03004c;
        public static final int rssitem=0x7f03004d;
        public static final int spinner_row=0x7f030059;
        public static final int wp_alertlistdialog=0x7f030061;
    }
    public static final class menu {
        public static final int menu_main=0x7f0f0007;
    }
    public static final class string {
        public static final int PHONE_PARSE_ERROR=0x7f0c0012;
        public static final int actionbar_cd_home_back=0x7f0c0011;
        public static final int actionbar_cd_home_button=0x7f0c000f;
        public static final int actionbar_cd_home_logo=0x7f0c0010;
        public static final int app_name=0x7f0c0000;
        public static final int cancel=0x7f0c0002;
        public static final int confirm_email=0x7f0c0007;
        public static final int confirm_password=0x7f0c0009;
        public static final int date_time_set=0x7f0c0003;
        public static final int email=0x7f0c0004;
        public static final int joinus=0x7f0c000b;
        public static final int name=0x7f0c0005;
        public static final int password=0x7f0c0008;
        public static final int ptr_pull_to_refresh=0x7f0c000c;
        public static final int ptr_refreshing=0x7f0c000e;
        public static final int ptr_release_to_refresh=0x7f0c000d;
        public static final int rss_feed_image_cd=0x7f0c0001;
        public static final int signin=0x7f0c000a;
        public static final int username=0x7f0c0006;
    }
    public static final class style {
        public static final int ActionTextView=0x7f0d0006;
        public static final int AlertDialog=0x7f0d0012;
        public static final int Compose_EditText_Follower=0x7f0d0004;
        public static final int Compose_EditText_Master=0x7f0d0005;
        public static final int HintfulTextView=0x7f0d0007;
        public static final int HintfulTextView_Email=0x7f0d000a;
        public static final int HintfulTextView_Password=0x7f0d0009;
        public static final int HintfulTextView_Phone=0x7f0d0008;
        public static final int MainImageRow=0x7f0d0020;
        public static final int MainNavigationBackground=0x7f0d0000;
        public static final int MainNavigationBackgroundBottom=0x7f0d0002;
        public static final int MainNavigationBackgroundTop=0x7f0d0001;
        public static final int NotificationText=0x7f0d0010;
        public static final int NotificationTitle=0x7f0d0011;
        public static final int RssFeed=0x7f0d0016;
        public static final int RssFeed_Body=0x7f0d0019;
        public static final int RssFeed_Timestamp=0x7f0d0018;
        public static final int RssFeed_Title=0x7f0d0017;
        public static final int SignIn_Button=0x7f0d0015;
        public static final int SplashTextView=0x7f0d001f;
        public static final int StandardSpinner=0x7f0d0003;
        public static final int StandardTextView=0x7f0d000b;
        public static final int StandardTextView_Email=0x7f0d000e;
        public static final int StandardTextView_Password=0x7f0d000d;
        public static final int StandardTextView_Phone=0x7f0d000c;
        public static final int TitleBar_Text=0x7f0d000f;
        public static final int ptr_arrow=0x7f0d001c;
        public static final int ptr_header=0x7f0d001b;
        public static final int ptr_headerContainer=0x7f0d001a;
        public static final int ptr_spinner=0x7f0d001d;
        public static final int ptr_text=0x7f0d001e;
        public static final int signupCheckBox=0x7f0d0014;
        public static final int signupCheckBox_Text=0x7f0d0013;
    }
    public static final class styleable {
        public static final int ActionBar_actionTitle=0;
        public static final int ActionBar_isFooter=1;
        public static final int ActionTextView_actiontextview_hint=0;
        public static final int ActionTextView_actiontextview_inputType=1;
        public static final int AlertDialog_bottomBright=7;
        public static final int AlertDialog_bottomDark=3;
        public static final int AlertDialog_bottomMedium=8;
        public static final int AlertDialog_centerBright=6;
        public static final int AlertDialog_centerDark=2;
        public static final int AlertDialog_centerMedium=9;
        public static final int AlertDialog_fullBright=4;
        public static final int AlertDialog_fullDark=0;
        public static final int AlertDialog_horizontalProgressLayout=15;
        public static final int AlertDialog_listItemLayout=13;
        public static final int AlertDialog_listLayout=10;
        public static final int AlertDialog_multiChoiceItemLayout=11;
        public static final int AlertDialog_progressLayout=14;
        public static final int AlertDialog_singleChoiceItemLayout=12;
        public static final int AlertDialog_topBright=5;
        public static final int AlertDialog_topDark=1;
        public static final int HintfulTextView_hint=0;
        public static final int HintfulTextView_inputType=1;
        public static final int[] ActionBar = {
            0x7f010000, 0x7f010001, 0x7f010077
        };
        public static final int[] ActionTextView = {
            0x7f010004, 0x7f010005
        };
        public static final int[] AlertDialog = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int[] HintfulTextView = {
            0x7f010002, 0x7f010003
        };
    }
}
