package com.pelrotix.droidshot;

public final class R {
    public static final class array {
        public static final int bullethole_values=0x7f060003;
        public static final int bulletholes=0x7f060002;
        public static final int perspective_values=0x7f060001;
        public static final int perspectives=0x7f060000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int advancedscope_72=0x7f020000;
        public static final int barrel_72=0x7f020001;
        public static final int blank=0x7f020002;
        public static final int btn_camera_arrow_left=0x7f020003;
        public static final int btn_camera_arrow_left_default=0x7f020004;
        public static final int btn_camera_arrow_left_press=0x7f020005;
        public static final int btn_camera_arrow_left_selected=0x7f020006;
        public static final int btn_camera_arrow_right=0x7f020007;
        public static final int btn_camera_arrow_right_default=0x7f020008;
        public static final int btn_camera_arrow_right_press=0x7f020009;
        public static final int btn_camera_arrow_right_selected=0x7f02000a;
        public static final int btn_ic_camera_shutter=0x7f02000b;
        public static final int btn_shutter=0x7f02000c;
        public static final int btn_shutter_highlight=0x7f02000d;
        public static final int btn_shutter_normal=0x7f02000e;
        public static final int btn_shutter_pressed=0x7f02000f;
        public static final int bullethole160_blood01_72=0x7f020010;
        public static final int bullethole70_blood01_72=0x7f020011;
        public static final int bullethole70_blood02_72=0x7f020012;
        public static final int bullethole70_blood03_72=0x7f020013;
        public static final int bullethole70_blood05_72=0x7f020014;
        public static final int bullethole70_glass01_72=0x7f020015;
        public static final int bullethole70_glass02_72=0x7f020016;
        public static final int bullethole70_plain01_72=0x7f020017;
        public static final int bullethole70_plain02_72=0x7f020018;
        public static final int bullethole70_plain03_72=0x7f020019;
        public static final int bullethole70_plain04_72=0x7f02001a;
        public static final int droidshot_72=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int icon=0x7f02001d;
        public static final int m16sight_72=0x7f02001e;
        public static final int pistolsight_72=0x7f02001f;
    }
    public static final class id {
        public static final int gallery=0x7f080000;
        public static final int layout=0x7f080001;
        public static final int photo=0x7f080007;
        public static final int photo_layout=0x7f080006;
        public static final int preview=0x7f080002;
        public static final int shutter_button=0x7f080003;
        public static final int weapon_left=0x7f080005;
        public static final int weapon_right=0x7f080004;
    }
    public static final class layout {
        public static final int gallery=0x7f030000;
        public static final int main=0x7f030001;
        public static final int photo_display=0x7f030002;
    }
    public static final class raw {
        public static final int explosive=0x7f050000;
        public static final int laser_shot1=0x7f050001;
        public static final int m16_6fullauto1=0x7f050002;
        public static final int m16_shot1=0x7f050003;
        public static final int pistol_shot1=0x7f050004;
        public static final int pistol_silenced1=0x7f050005;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
