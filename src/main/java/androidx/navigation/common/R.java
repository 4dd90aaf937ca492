package androidx.navigation.common;

public final class R {
  private R() {}

  public static final class attr {
    public static int action = 0x7f030002;
    public static int argType = 0x7f030045;
    public static int destination = 0x7f03018e;
    public static int enterAnim = 0x7f0301ce;
    public static int exitAnim = 0x7f0301db;
    public static int launchSingleTop = 0x7f03029b;
    public static int mimeType = 0x7f030355;
    public static int nullable = 0x7f03039c;
    public static int popEnterAnim = 0x7f0303cb;
    public static int popExitAnim = 0x7f0303cc;
    public static int popUpTo = 0x7f0303cd;
    public static int popUpToInclusive = 0x7f0303ce;
    public static int popUpToSaveState = 0x7f0303cf;
    public static int restoreState = 0x7f0303fc;
    public static int route = 0x7f030402;
    public static int startDestination = 0x7f030453;
    public static int uri = 0x7f030536;

    private attr() {}
  }

  public static final class styleable {
    public static int NavAction_android_id = 0x00000000;
    public static int NavAction_destination = 0x00000001;
    public static int NavAction_enterAnim = 0x00000002;
    public static int NavAction_exitAnim = 0x00000003;
    public static int NavAction_launchSingleTop = 0x00000004;
    public static int NavAction_popEnterAnim = 0x00000005;
    public static int NavAction_popExitAnim = 0x00000006;
    public static int NavAction_popUpTo = 0x00000007;
    public static int NavAction_popUpToInclusive = 0x00000008;
    public static int NavAction_popUpToSaveState = 0x00000009;
    public static int NavAction_restoreState = 0x0000000a;
    public static int NavArgument_android_defaultValue = 0x00000001;
    public static int NavArgument_android_name = 0x00000000;
    public static int NavArgument_argType = 0x00000002;
    public static int NavArgument_nullable = 0x00000003;
    public static int NavDeepLink_action = 0x00000001;
    public static int NavDeepLink_android_autoVerify = 0x00000000;
    public static int NavDeepLink_mimeType = 0x00000002;
    public static int NavDeepLink_uri = 0x00000003;
    public static int NavGraphNavigator_startDestination = 0x00000000;
    public static int Navigator_android_id = 0x00000001;
    public static int Navigator_android_label = 0x00000000;
    public static int Navigator_route = 0x00000002;
    public static int[] NavAction = new int[] {
      0x010100d0,
      0x7f03018e,
      0x7f0301ce,
      0x7f0301db,
      0x7f03029b,
      0x7f0303cb,
      0x7f0303cc,
      0x7f0303cd,
      0x7f0303ce,
      0x7f0303cf,
      0x7f0303fc
    };
    public static int[] NavArgument = new int[] {
      0x01010003,
      0x010101ed,
      0x7f030045,
      0x7f03039c
    };
    public static int[] NavDeepLink = new int[] {
      0x010104ee,
      0x7f030002,
      0x7f030355,
      0x7f030536
    };
    public static int[] NavGraphNavigator = new int[] {
      0x7f030453
    };
    public static int[] Navigator = new int[] {
      0x01010001,
      0x010100d0,
      0x7f030402
    };

    private styleable() {}
  }
}
