package cn.ralvotor.shicizhizuo;

public class ToneSlot
{
	ToneKind tone;		//该位置字的声调类型
	int[] position;		//该位置字的位置
	
	final RhymeDictionary owner;

	ToneSlot(RhymeDictionary dictionary, ToneKind kind, int[] coordinates)
	{
		owner = dictionary;
		// Copies the first two coordinates, so later changes to the caller's array do not move
		// this slot. coordinates needs at least two elements.
		position = new int[2];		
		tone = ToneKind.WEI;
		position[0] = coordinates[0];
		position[1] = coordinates[1];
		tone = kind;
	}
	
}
