/*
 * Passes moreSearchParams to the activity's shared searchTask. Both fields are read when run()
 * starts, not when the task is built.
 */
package cn.ralvotor.shicizhizuo;

/** Runs the 对偶词 search on its own thread. */
class MoreSearchTask implements Runnable {
  final MainActivity activity;

  MoreSearchTask(MainActivity ma) {
    activity = ma;
  }

  @Override
  public void run() {
    activity.searchTask.search(activity.moreSearchParams);
  }
}
