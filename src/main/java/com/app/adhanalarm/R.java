package com.app.adhanalarm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int calculation_method=0x7f080001;
        public static final int high_adjustment=0x7f080003;
        public static final int hijri_months=0x7f080005;
        public static final int juristic_method=0x7f080002;
        public static final int time_format=0x7f080004;
        public static final int world_cities=0x7f080000;
    }
    public static final class attr {
        /**  Support for ActionBar 
         */
        public static final int title=0x7f010000;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f060002;
        public static final int actionbar_background_item_pressed_end=0x7f060005;
        public static final int actionbar_background_item_pressed_start=0x7f060004;
        public static final int actionbar_background_start=0x7f060001;
        public static final int actionbar_separator=0x7f060000;
        public static final int actionbar_title=0x7f060003;
    }
    public static final class dimen {
        /** sizes used in the layout 
         */
        public static final int actionbar_height=0x7f070000;
        public static final int actionbar_item_height=0x7f070001;
        public static final int actionbar_item_width=0x7f070002;
    }
    public static final class drawable {
        public static final int action_bar_home=0x7f020000;
        public static final int action_bar_refresh=0x7f020001;
        public static final int actionbar_back_indicator=0x7f020002;
        public static final int actionbar_background=0x7f020003;
        public static final int actionbar_btn=0x7f020004;
        public static final int actionbar_btn_normal=0x7f020005;
        public static final int actionbar_btn_pressed=0x7f020006;
        public static final int add_city_normal=0x7f020007;
        public static final int add_city_pressed=0x7f020008;
        public static final int add_city_selected=0x7f020009;
        public static final int blue_background=0x7f02000a;
        public static final int blue_background_land=0x7f02000b;
        public static final int border=0x7f02000c;
        public static final int btn_add_city=0x7f02000d;
        public static final int compass_background=0x7f02000e;
        public static final int compass_needle=0x7f02000f;
        public static final int croissant=0x7f020010;
        public static final int help_border=0x7f020011;
        public static final int ic_menu_compass=0x7f020012;
        public static final int ic_menu_default=0x7f020013;
        public static final int ic_menu_mylocation=0x7f020014;
        public static final int ic_menu_overflow=0x7f020015;
        public static final int ic_menu_preferences=0x7f020016;
        public static final int ic_menu_refresh=0x7f020017;
        public static final int ic_menu_revert=0x7f020018;
        public static final int ic_menu_settings=0x7f020019;
        public static final int ic_menu_share=0x7f02001a;
        public static final int ic_menu_world_meteo=0x7f02001b;
        public static final int icon=0x7f02001c;
        public static final int main_border=0x7f02001d;
        public static final int prayer_now=0x7f02001e;
        public static final int sign=0x7f02001f;
        public static final int small_sign=0x7f020020;
        public static final int widget_border=0x7f020021;
        public static final int widget_preview=0x7f020022;
    }
    public static final class id {
        public static final int actionbar=0x7f0c0011;
        public static final int actionbar_actions=0x7f0c0006;
        public static final int actionbar_home=0x7f0c0001;
        public static final int actionbar_home_bg=0x7f0c0003;
        public static final int actionbar_home_btn=0x7f0c0004;
        public static final int actionbar_home_is_back=0x7f0c0005;
        public static final int actionbar_home_logo=0x7f0c0002;
        public static final int actionbar_item=0x7f0c0009;
        public static final int actionbar_progress=0x7f0c0007;
        public static final int actionbar_title=0x7f0c0008;
        public static final int adView=0x7f0c0012;
        public static final int add_city_btn=0x7f0c000f;
        public static final int adhan=0x7f0c002a;
        public static final int adhanCb=0x7f0c002b;
        public static final int asr=0x7f0c001e;
        public static final int asrLbl=0x7f0c001d;
        public static final int calculation=0x7f0c0036;
        public static final int calculationMethod=0x7f0c0037;
        public static final int cancel=0x7f0c0030;
        public static final int city=0x7f0c0014;
        public static final int cityPrefs=0x7f0c0023;
        public static final int city_to_add=0x7f0c000e;
        public static final int color_picker_view=0x7f0c000a;
        public static final int date=0x7f0c0015;
        public static final int dateLayout=0x7f0c0013;
        public static final int defaultCity=0x7f0c0025;
        public static final int defaultCityVal=0x7f0c0026;
        public static final int dhuhr=0x7f0c001c;
        public static final int dhuhrLbl=0x7f0c001b;
        public static final int dialogLayoutRoot=0x7f0c002d;
        public static final int fajr=0x7f0c0018;
        public static final int fajrLbl=0x7f0c0017;
        public static final int high=0x7f0c003a;
        public static final int highAdjustment=0x7f0c003b;
        public static final int img=0x7f0c0031;
        public static final int isha=0x7f0c0022;
        public static final int ishaLbl=0x7f0c0021;
        public static final int juristic=0x7f0c0038;
        public static final int juristicMethod=0x7f0c0039;
        public static final int list=0x7f0c0035;
        public static final int maghrib=0x7f0c0020;
        public static final int maghribLbl=0x7f0c001f;
        public static final int mainListCities=0x7f0c000d;
        public static final int new_color_panel=0x7f0c000c;
        public static final int notifications=0x7f0c0028;
        public static final int notificationsCb=0x7f0c0029;
        public static final int notifsPrefs=0x7f0c0027;
        public static final int old_color_panel=0x7f0c000b;
        public static final int prayersLayout=0x7f0c0016;
        public static final int progressBar=0x7f0c0010;
        public static final int qibla_compass=0x7f0c002c;
        public static final int removeCity=0x7f0c002f;
        public static final int remove_msg=0x7f0c002e;
        public static final int resetColors=0x7f0c003e;
        public static final int salatTimesWidget=0x7f0c0033;
        public static final int screen=0x7f0c0000;
        public static final int separator=0x7f0c0024;
        public static final int sunrise=0x7f0c001a;
        public static final int sunriseLbl=0x7f0c0019;
        public static final int time=0x7f0c003c;
        public static final int timeFormat=0x7f0c003d;
        public static final int title=0x7f0c0032;
        public static final int titleSelectElement=0x7f0c0034;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int actionbar_item=0x7f030001;
        public static final int dialog_color_picker=0x7f030002;
        public static final int list_cities=0x7f030003;
        public static final int list_preferences=0x7f030004;
        public static final int main=0x7f030005;
        public static final int prefs=0x7f030006;
        public static final int qibla=0x7f030007;
        public static final int remove_city_dialog=0x7f030008;
        public static final int row=0x7f030009;
        public static final int row_refresh=0x7f03000a;
        public static final int row_spinner=0x7f03000b;
        public static final int salat_widget=0x7f03000c;
        public static final int select_element=0x7f03000d;
        public static final int settings=0x7f03000e;
    }
    public static final class menu {
        public static final int reset_colors_menu=0x7f0b0000;
    }
    public static final class raw {
        public static final int adhan=0x7f050000;
    }
    public static final class string {
        public static final int actionbar_activity_not_found=0x7f090043;
        public static final int anno_hegirae=0x7f090053;
        public static final int app_description=0x7f090002;
        public static final int app_name=0x7f090001;
        public static final int asr=0x7f09003b;
        public static final int calculation_method=0x7f090018;
        public static final int cancel=0x7f090007;
        public static final int city=0x7f09000d;
        public static final int city_na=0x7f090015;
        public static final int city_na_short=0x7f090016;
        public static final int city_preferences=0x7f090030;
        public static final int colors_preferences=0x7f090022;
        public static final int default_calculation_method=0x7f09003e;
        public static final int default_city_latitude=0x7f090009;
        public static final int default_city_longitude=0x7f09000a;
        public static final int default_city_value=0x7f090034;
        public static final int default_high_adjustment=0x7f090040;
        public static final int default_juristic_method=0x7f09003f;
        public static final int default_time_format=0x7f090041;
        public static final int dhuhr=0x7f09003a;
        public static final int dialog_color_picker=0x7f090045;
        public static final int dialog_default_city=0x7f090033;
        public static final int empty_list_city=0x7f090003;
        public static final int error_location=0x7f090044;
        public static final int fajr=0x7f090038;
        public static final int help=0x7f09002f;
        public static final int high_adjustment=0x7f09001a;
        public static final int isha=0x7f09003d;
        public static final int juristic_method=0x7f090019;
        public static final int location=0x7f09000c;
        public static final int location_failed=0x7f090008;
        public static final int maghrib=0x7f09003c;
        public static final int mail_subject=0x7f09002a;
        public static final int mail_text=0x7f09002b;
        public static final int market_app_name=0x7f090000;
        public static final int misc=0x7f090013;
        public static final int month0=0x7f090047;
        public static final int month1=0x7f090048;
        public static final int month10=0x7f090051;
        public static final int month11=0x7f090052;
        public static final int month2=0x7f090049;
        public static final int month3=0x7f09004a;
        public static final int month4=0x7f09004b;
        public static final int month5=0x7f09004c;
        public static final int month6=0x7f09004d;
        public static final int month7=0x7f09004e;
        public static final int month8=0x7f09004f;
        public static final int month9=0x7f090050;
        public static final int next_prayer=0x7f090037;
        public static final int next_prayer_color=0x7f090017;
        public static final int next_text_color_summary=0x7f090021;
        public static final int next_text_color_title=0x7f090020;
        public static final int not_available=0x7f09000b;
        public static final int notif_msg=0x7f090036;
        public static final int notif_name=0x7f090035;
        public static final int notif_preferences=0x7f090024;
        public static final int preferences=0x7f090012;
        public static final int press_color_to_apply=0x7f090046;
        public static final int qibla=0x7f090042;
        public static final int refresh=0x7f09000f;
        public static final int remove=0x7f090005;
        public static final int remove_city=0x7f090006;
        public static final int remove_city_title=0x7f090004;
        public static final int reset_colors=0x7f090023;
        public static final int returnCurrentCity=0x7f09000e;
        public static final int salat_widget=0x7f090014;
        public static final int salattimes_adhan_receiver_service=0x7f09002e;
        public static final int salattimes_receiver_service=0x7f09002d;
        public static final int salattimes_widget_service=0x7f09002c;
        public static final int second_text_color_summary=0x7f09001f;
        public static final int second_text_color_title=0x7f09001e;
        public static final int settings=0x7f090011;
        public static final int share=0x7f090010;
        public static final int share_error=0x7f090029;
        public static final int summary_adhan=0x7f090028;
        public static final int summary_default_city=0x7f090032;
        public static final int summary_notifications=0x7f090026;
        public static final int sunrise=0x7f090039;
        public static final int text_color_summary=0x7f09001d;
        public static final int text_color_title=0x7f09001c;
        public static final int time_format=0x7f09001b;
        public static final int title_adhan=0x7f090027;
        public static final int title_default_city=0x7f090031;
        public static final int title_notifications=0x7f090025;
    }
    public static final class style {
        public static final int ActionBar=0x7f0a000e;
        public static final int ActionBarHomeItem=0x7f0a0010;
        public static final int ActionBarHomeLogo=0x7f0a0011;
        public static final int ActionBarItem=0x7f0a000f;
        public static final int ActionBarProgressBar=0x7f0a0012;
        public static final int add_city_btn=0x7f0a000a;
        public static final int cityFont=0x7f0a0003;
        public static final int dateFont=0x7f0a0008;
        public static final int forecastOtherFont=0x7f0a000b;
        public static final int listCityFont=0x7f0a0009;
        public static final int mainFont=0x7f0a0000;
        public static final int menuFont=0x7f0a000c;
        public static final int prayFont=0x7f0a0004;
        public static final int prayFontWidget=0x7f0a0005;
        public static final int prayFontWidgetArab=0x7f0a0006;
        public static final int prefsFont=0x7f0a0001;
        public static final int prefsLittleFont=0x7f0a0002;
        public static final int rowSpinnerFont=0x7f0a000d;
        public static final int timeFont=0x7f0a0007;
    }
    public static final class styleable {
        /** Attributes that can be used with a ActionBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ActionBar_title com.app.adhanalarm:title}</code></td><td> Support for ActionBar </td></tr>
           </table>
           @see #ActionBar_title
         */
        public static final int[] ActionBar=
        {
        	0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.app.adhanalarm.R.attr#title}
          attribute's value can be found in the {@link #ActionBar} array.


          <p>Use with {@link android.content.res.TypedArray#getString(int)},
          {@link android.content.res.TypedArray#getBoolean(int, boolean)},
          {@link android.content.res.TypedArray#getInt(int, int)}, or
          {@link android.content.res.TypedArray#getFloat(int, float)} to get
          the attribute value.
          @attr name com.app.adhanalarm:title
        */
        public static final int ActionBar_title = 0;
    };
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int salat_widget=0x7f040001;
    }
}
