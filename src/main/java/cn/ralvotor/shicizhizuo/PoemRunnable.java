package cn.ralvotor.shicizhizuo;

class PoemRunnable implements Runnable {
    private final String query;
    final ShoucangListActivity act;

    PoemRunnable(ShoucangListActivity activity, String q) {
        act = activity;
        query = q;
    }

    @Override
    public void run() {
        // Runs importPoems on whatever thread executes this runnable.
        act.importPoems(query);
    }
}
