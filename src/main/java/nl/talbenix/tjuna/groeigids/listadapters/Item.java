/*
 * Holds one fixed list row: title, numeric ID, description and checked flag, all set once in the
 * constructor.
 */
package nl.talbenix.tjuna.groeigids.listadapters;

public class Item
{
	private String	title;
	private int		ID;
	private String	description;
	private boolean	checked;

	public Item(String title, int ID, String description, String checked)
	{
		super();
		this.title = title;
		this.ID = ID;
		this.description = description;
		// Only the string "1", in any case, marks it checked; any other text gives false, and null
		// throws.
		this.checked = checked.equalsIgnoreCase("1");
	}

	public String getTitle()
	{
		return title;
	}

	public int getID()
	{
		return ID;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean getChecked()
	{
		return checked;
	}
}
