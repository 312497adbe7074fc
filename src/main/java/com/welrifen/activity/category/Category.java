package com.welrifen.activity.category;

/**
 * A user-defined feed category: one row of the category table. Id -1 stands for "All feeds".
 */
public class Category
{
	/**
	 * -1 until an id is given; a Category built from a name alone keeps it.
	 */
	private long id = -1L;
	private String name;

	public Category(String name)
	{
		this.name = name;
	}

	public Category(long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// The name is what list views show.
		return name;
	}
}
