package cn.ralvotor.shicizhizuo;

class PoemRunnable implements Runnable {
    private final String query;
    final ShoucangListActivity act;

    PoemRunnable(ShoucangListActivity activity, String query) {
        act = activity;
        this.query = query;
    }

    @Override
    public void run() {
        // Runs importPoems on whatever thread executes this runnable.
        act.importPoems(query);
    }
}
