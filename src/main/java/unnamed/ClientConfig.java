/*
 * Holds client-wide settings as static fields and has no methods. The non-final fields are shared
 * mutable state that any code can change at runtime. The final primitive and String fields are
 * compile-time constants that javac copies into each class reading them, so changing one means
 * recompiling those readers. The only value computed when the class loads is the directory under
 * the user's home.
 */
package unnamed;

import java.io.File;

public final class ClientConfig {

   /**
    * These are non-final, so these defaults can be overwritten while running, and every reader
    * sees the current value.
    */
   public static int defaultVolume = 127;
   public static int defaultBrightness = 127;
   public static int defaultMusicVolume = 117;
   public static boolean isUsingProxy = false;
   public static boolean isStartupDone = false;
   public static final boolean enableLogging = true;
   /**
    * These are three separate constants holding the same value; changing one leaves the others
    * untouched.
    */
   public static final String worldHost = "203.0.113.10";
   public static final String gameHost = "203.0.113.10";
   public static final String serviceHost = "203.0.113.10";
   public static int worldPort = 43594;
   public static int servicePort = 43595;
   public static int buildNumber = 219;
   public static boolean isLoading = false;
   public static boolean isReconnecting = false;
   public static boolean isOffline = false;
   /**
    * The version string, client revision and build number are independent fields; none is derived
    * from another.
    */
   public static final String versionString = "6";
   public static final int clientRevision = 217;
   public static final int clientSubRevision = 2;
   public static final boolean enableDebugLog = true;
   public static final boolean enableTelemetry = true;
   public static final boolean enableExperimental = false;
   public static boolean showFps = false;
   public static boolean enableSound = true;
   public static boolean enableMusic = true;
   public static boolean enableEffects = true;
   public static final String spritesFileName = "main_file_sprites";
   public static final boolean useDebugRendering = false;
   public static final boolean enableFog = true;
   public static final boolean enableShadows = true;
   public static final boolean enableAntialiasing = true;
   public static final boolean enableDevTools = false;
   public static final boolean enableTestMode = false;
   public static final boolean enableProfiling = false;
   public static final boolean enableBenchmark = false;
   public static final boolean enableDebugOverlay = false;
   /**
    * The colour constants are plain ints; colorBlack is 0 and colorWhite is 16777215, the largest
    * value that fits in 24 bits.
    */
   public static final int colorYellow = 16776961;
   public static final int colorBlue = 23295;
   public static final int colorOrange = 16762368;
   public static final int colorLightGreen = 15919966;
   public static final int colorWhite = 16777215;
   public static final int colorPink = 16750623;
   public static final int colorBlack = 0;
   public static final int colorTan = 13150820;
   public static final int colorRed = 16658944;
   public static final int colorDarkRed = 8388608;
   public static final int colorDarkGreen = 128;
   public static final int colorNavy = 655104;
   public static final int colorGrey = 4633942;
   /**
    * Both directory names end with a slash.
    */
   public static final String configDir = ".cryptic/";
   public static final String dataDir = ".cryptic-data/";
   /**
    * This is resolved once when the class loads, from the user.home system property, so later
    * changes to that property do not affect it.
    */
   public static final File zaryteDir = new File(System.getProperty("user.home"), ".Zaryte202");

	public static boolean hideWindowTitle = false;

	public static final boolean enableSafeMode = true;
	public static final String clientName = "Valor";
	public static boolean isFullscreen = false;
	public static boolean isResizable = false;
	public static boolean isMaximized = false;
	public static boolean isMinimized = false;
	public static boolean useNativeCursor = true;
	public static boolean useHighDpi = false;
	/**
	 * minLevel and maxLevel hold the bounds 0 and 14.
	 */
	public static final int maxLevel = 14;
	public static final int minLevel = 0;
	public static final boolean enableHardwareCursor = true;
	/**
	 * The mode constants run from 0 to 5 and each is distinct, so they can be compared with == or
	 * used as switch labels.
	 */
	public static final int modeIdle = 0;
	public static final int modeLoading = 1;
	public static final int modeConnecting = 2;
	public static final int modeLoggedIn = 3;
	public static final int modeReconnecting = 4;
	public static final int modeError = 5;
}
