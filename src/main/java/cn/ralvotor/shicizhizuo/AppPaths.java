/*
 * Builds three absolute directory paths under the external storage root once, when the class
 * loads; each ends in "/" so callers can append a file name directly.
 */
package cn.ralvotor.shicizhizuo;

import android.os.Environment;

/**
 * External-storage directories.
 */
public class AppPaths {
  public static final String vendorDir =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/appvendor/";
  public static final String shiciDir =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/shici/";
  public static final String poemDir =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/智写诗词/"; // 诗词目录
}
