package cn.ralvotor.shicizhizuo;

/** Loads the global data, then reads the data file from the app directory. */
class DataLoadTask implements Runnable {
  final MainActivity activity;

  DataLoadTask(MainActivity ma) {
    activity = ma;
  }

  /**
   * Global data is loaded before the file under the vendor directory is read.
   */
  @Override
  public void run() {
    Global.GetdataForGlobal(MainActivity.shoucangSelection);
    Global.ReadFile(AppPaths.vendorDir, "橙色文件夹/中文文件.txt");
  }
}
