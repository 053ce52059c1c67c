/*
 * Orders Poem objects by their time field, larger values first: times 5 and 3 compare as -1, which
 * puts 5 ahead, and equal times give 0.
 */
package cn.ralvotor.shicizhizuo;

import java.util.Comparator;

class ShoucangComparator implements Comparator {
    final ShoucangListActivity act;
    ShoucangComparator(ShoucangListActivity activity) {
        act = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // An argument that is not a Poem throws ClassCastException.
        Poem left = (Poem)lhs;
        Poem right = (Poem)rhs;
        
        if(left.time < right.time) {
            return 1; 
        } else if(left.time > right.time) {
            return -1;
        } else {
            return 0;                    
        }
    }
}
