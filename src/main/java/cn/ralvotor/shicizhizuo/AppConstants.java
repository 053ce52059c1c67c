/*
 * Shared static defaults: a column-label string and two integer settings.
 */
package cn.ralvotor.shicizhizuo;

public class AppConstants {
    public static String columnLabels = "体裁，标题，作者，诗文";
    public static int defaultMode = 1;
    public static int defaultLimit = 3;
}
