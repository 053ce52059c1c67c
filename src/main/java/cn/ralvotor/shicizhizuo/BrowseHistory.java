package cn.ralvotor.shicizhizuo;

import java.util.ArrayList;
import java.util.List;

/**
 * Back/forward list of pushed poems. index is the current position, -1 when empty; push always
 * appends and moves to the end.
 */
public class BrowseHistory {
	private List items; // List<Poem>
	int index;
	
	public BrowseHistory() {
		items = new ArrayList();
		index = -1;
	}
	
	public Poem previous() {
		// next() can leave index at size, so pull it back first.
		if (index >= items.size() && items.size() != 0)
			index = items.size() - 1;
		// Stops at -1, so next() on an empty history finds nothing instead of reading index -1.
		if (--index < 0) {
			index = -1;
			return null;
		}
		return (Poem)items.get(index);
	}
	
	public void push(Poem poem) {
		items.add(poem);
		index = items.size() - 1;
	}
	
	public Poem next() {
		if (index < 0 && items.size() != 0)
			index = 0;
		if (++index >= items.size()) return null;
		return (Poem)items.get(index);
	}
	
	public void clear() {
		items.clear();
		index = -1;
	}
}
