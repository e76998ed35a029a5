package models;

/**
 * Some wallpaper has an id and 3 urls:
 * 1.Thumbnail url
 * 2.Display url
 * 3.the original picture url
 */
public class WallpaperItem
{
	public int id;
	public String mediaURL;
	public String displayURL;
	public String thumbNailURL;
	
	/**
	 * Lets the parser fill the fields one XML tag at a time.
	 */
	public WallpaperItem(){}
	
	public WallpaperItem(int id, String mediaURL,String displayURL, String thumbNailURL )
	{
		this.id=id;
		this.mediaURL=mediaURL;
		this.displayURL=displayURL;
		this.thumbNailURL=thumbNailURL;
	}	
}
