package com.lanlerel.lowbatteryalarm.chargealarm;

public final class R {
  private R() {}

  public static final class color {
    public static int background_color = 0x7f05001d;
    public static int black_color = 0x7f050022;
    public static int green = 0x7f050078;
    public static int lock_screen_color = 0x7f05007b;
    public static int primaryColor = 0x7f0502f0;
    public static int red = 0x7f0502f9;
    public static int white = 0x7f050308;

    private color() {}
  }

  public static final class drawable {
    public static int full_battery_alarm = 0x7f07009d;
    public static int full_battery_button_design = 0x7f07009e;
    public static int ic_bg_service_small = 0x7f0700a5;
    public static int icon = 0x7f0700ba;
    public static int launch_background = 0x7f0700bb;
    public static int low_battery_alarm_design = 0x7f0700bc;
    public static int low_battery_button_background = 0x7f0700bd;

    private drawable() {}
  }

  public static final class id {
    public static int alarm_main_title = 0x7f08004c;
    public static int alarm_subtitle = 0x7f08004d;
    public static int guideline = 0x7f0800e6;
    public static int guideline2 = 0x7f0800e7;
    public static int guideline3 = 0x7f0800e8;
    public static int guideline4 = 0x7f0800e9;
    public static int lottieAnimationView = 0x7f080111;
    public static int low_stop_btn = 0x7f080113;
    public static int low_subtitle_tv = 0x7f080114;
    public static int low_title_tv = 0x7f080115;
    public static int main = 0x7f080118;

    private id() {}
  }

  public static final class layout {
    public static int activity_alarm_view = 0x7f0b001c;
    public static int activity_low_alarm_view = 0x7f0b001d;

    private layout() {}
  }

  public static final class mipmap {
    public static int launcher_icon = 0x7f0d0000;

    private mipmap() {}
  }

  public static final class raw {
    public static int full_battery_animation = 0x7f0f0005;
    public static int low_battery_animation = 0x7f0f0006;

    private raw() {}
  }

  public static final class string {
    public static int default_web_client_id = 0x7f100044;
    public static int full_battery_alarm_is_ringing = 0x7f100059;
    public static int gcm_defaultSenderId = 0x7f10005a;
    public static int google_api_key = 0x7f10005b;
    public static int google_app_id = 0x7f10005c;
    public static int google_crash_reporting_api_key = 0x7f10005d;
    public static int google_storage_bucket = 0x7f10005e;
    public static int note_please_stop_alarm_button_or_unpluged_the_mobile_for_stop_alarm = 0x7f1000cc;
    public static int project_id = 0x7f1000de;
    public static int stop_alarm = 0x7f1000ed;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f11000b;
    public static int LaunchTheme = 0x7f110124;
    public static int NormalTheme = 0x7f110139;

    private style() {}
  }
}
