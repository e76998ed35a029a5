package models;

/**
 *Each category has its name and display name
 */
public class Category
{
	/**
	 * name identifies the category; displayName is the text shown for it.
	 */
	public String name;
	public String displayName;
	public Category(String name,String displayName)
	{
		this.name=name;
		this.displayName=displayName;
	}
}
