/*
 * Holds an ad's name, button title and picture link from the constructor.
 */
package models;

public class NativeAdItem
{
	String adName;
	String buttonTitle;
	String pictureLink;
	public NativeAdItem(String adName,String buttonTitle,String pictureLink)
	{
		this.adName=adName;
		this.buttonTitle=buttonTitle;
		this.pictureLink= pictureLink;
	}
}
