package online.evdelia.chat.android;

public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int colorPrimary = 0x7f060036;
    public static int iconBackground = 0x7f060073;
    public static int splashscreen_background = 0x7f0603be;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 0x7f0800e8;
    public static int rn_edit_text_material = 0x7f08018e;
    public static int splashscreen_logo = 0x7f08018f;
  }

  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port = 0x7f0b0047;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;
  }

  public static final class raw {
    private raw() {}
    public static int __node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f120000;
    public static int keep = 0x7f120001;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f130020;
    public static int react_native_dev_server_ip = 0x7f13013d;
  }

  public static final class style {
    private style() {}
    public static int AppTheme = 0x7f14000d;
    public static int Theme_App_SplashScreen = 0x7f14027f;
  }
}
