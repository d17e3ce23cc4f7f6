/*
 * Holds screen metrics and directory paths as mutable public statics; they read zero or null until
 * something assigns them.
 */
package cc.fenvetia.communitydoctor.constants;

/**
 * 全局常量：屏幕尺寸与应用目录，由 Application 启动时设置
 */
public class AppConstants {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static float scaledDensity;
    /** 应用目录，以 / 结尾 */
    public static String appDirectoryPath;
    /** 二维码图片目录，以 / 结尾 */
    public static String qrcDirectoryPath;
}
