/*
 * Passes juSearchParams to the activity's shared searchTask, reading both fields when run() starts
 * on whatever thread executes the task.
 */
package cn.ralvotor.shicizhizuo;

/** Runs the line search (搜句) on its own thread. */
class SearchShiciTask implements Runnable {
  final MainActivity activity;

  SearchShiciTask(MainActivity ma) {
    activity = ma;
  }

  @Override
  public void run() {
    activity.searchTask.search(activity.juSearchParams);
  }
}
