/*
 * Entry of a menu holding a type ID, icon, banner text resource, header and active flags, plus
 * either a text title or a logo resource.
 */
package nl.talbenix.tjuna.groeigids.models;

public class MenuItem
{
	private Integer	typeId;
	/**
	 * These Integer fields can hold null, as icon and titleLogo do until set, so unboxing them
	 * into int would throw.
	 */
	private Integer	icon	= null;
	private Integer titleLogo=null;
	private Integer	bannerText;
	private boolean	header;
	private boolean	active;
	private String	title;

	/**
	 * Sets the logo and leaves title null, so getTitle returns null for items built here; the
	 * other constructor does the reverse.
	 */
	public MenuItem(Integer typeId, Integer titleLogo, Integer icon, boolean header, Integer bannerText)
	{

		this.typeId = typeId;
		this.icon = icon;
		this.titleLogo=titleLogo;
		this.header = header;
		this.bannerText = bannerText;
		// Every item starts inactive until setActive is called.
		this.active = false;
	}

	public MenuItem(Integer typeId, String title, Integer icon, boolean header, Integer bannerText)
	{

		this.typeId = typeId;
		this.icon = icon;
		this.title = title;
		this.header = header;
		this.bannerText = bannerText;
		this.active = false;
	}

	public Integer getBannerText()
	{
		return bannerText;
	}

	public Integer getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}
	
	public Integer getTitleLogo()
	{
		return titleLogo;
	};
	public Integer getTypeId()
	{
		return typeId;
	}

	public boolean isHeader()
	{
		return header;
	}
	public boolean isActive()
	{
		return active;
	}

	public void setBannerText(Integer bannerText)
	{
		this.bannerText = bannerText;
	}

	public void setHeader(boolean header)
	{
		this.header = header;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setIcon(Integer icon)
	{
		this.icon = icon;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setTitleLogo(Integer tl)
	{
		this.titleLogo=tl;
	}

	public void setTypeId(Integer typeId)
	{
		this.typeId = typeId;
	}
}
