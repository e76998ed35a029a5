package models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * For each row on the list there may be a different item
 * if the items are ads the list displays them
 * differently than the pictures
 *
 */
public class ListItem
{
	public enum Type 
	{
		REGULAR,NATIVE_AD
	}
	/**
	 * Set once at construction; it decides which collections below exist.
	 */
	public Type type;
	//the native ad items has connection to some data
	public HashMap<Integer,Integer> mapOfNativeAdIndexInOriginList;
	public HashMap<Integer,Integer> mapOfNativeAdLayoutAlign;
	//the wallpaper list item connected to its index from the wallpaper items list
	public ArrayList<Integer> arrayOfWallpaperIndexes;


	/**
	 * Only the collections for this type are created and the others stay null, so check type
	 * before using them.
	 */
	public ListItem(Type type)
	{
		this.type=type;
		if(type==Type.NATIVE_AD)
		{
			mapOfNativeAdIndexInOriginList= new HashMap<Integer,Integer>();
			mapOfNativeAdLayoutAlign=new HashMap<Integer,Integer>();
		}
		else
			arrayOfWallpaperIndexes=new ArrayList<Integer>();
	}
}
