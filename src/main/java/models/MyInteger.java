/*
 * Pairs a wallpaper-list index with a main-list index, set by the constructor.
 */
package models;

public class MyInteger
{
	int indexInWallpaperList;
	int indexInMainList;
	public MyInteger(int indexInWallpaperList,int indexInMainList)
	{
		this.indexInWallpaperList= indexInWallpaperList;
		this.indexInMainList=indexInMainList;
	}
}
