package cn.ralvotor.shicizhizuo;

import java.util.Comparator;

class ShoucangComparator implements Comparator {
    final ShoucangListActivity act;
    ShoucangComparator(ShoucangListActivity activity) {
        act = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        Poem p0 = (Poem)lhs;
        Poem p1 = (Poem)rhs;
        
        // Newest first: larger time sorts earlier. Equal times return 0, so a stable sort keeps
        // their order.
        if(p0.time < p1.time) {
            return 1; 
        } else if(p0.time > p1.time) {
            return -1;
        } else {
            return 0;                    
        }
    }
}
