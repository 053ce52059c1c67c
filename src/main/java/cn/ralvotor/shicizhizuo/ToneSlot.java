package cn.ralvotor.shicizhizuo;

public class ToneSlot
{
	ToneKind tone;		//该位置字的声调类型
	int[] position;		//该位置字的位置
	
	final RhymeDictionary owner;

	ToneSlot(RhymeDictionary r, ToneKind tk, int[] pos)
	{
		owner = r;
		// Copies the first two coordinates, so later changes to the caller's array do not move
		// this slot. pos needs at least two elements.
		position = new int[2];		
		tone = ToneKind.WEI;
		position[0] = pos[0];
		position[1] = pos[1];
		tone = tk;
	}
	
}
