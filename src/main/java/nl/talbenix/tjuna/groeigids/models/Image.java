/*
 * Serializable image record with numeric ID, URL, favorite flag and orientation, whose
 * string-parsing setters return this.
 */
package nl.talbenix.tjuna.groeigids.models;

import java.io.Serializable;

public class Image implements Serializable
{
	private static final long	serialVersionUID	= -7415651775915125192L;
	private int					id;
	private String				url;
	private String				thumbpreset;
	private boolean				favorite;
	private boolean				horizontal;

	public int getId()
	{
		return id;
	}

	public String getUrl()
	{
		return url;
	}

	public String getThumbPreset()
	{
		return thumbpreset;
	}

	public boolean isFavorite()
	{
		return this.favorite;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public Image setFavorite(String s)
	{
		// Only "true", in any case, gives true; any other text, null included, gives false.
		this.favorite = Boolean.parseBoolean(s);
		return this;
	}

	public Image setHorizontal(Integer h)
	{
		// Also picks the thumbnail preset: non-zero gives "entry_image_horizontal" and zero gives
		// "entry_image_vertical"; a null Integer throws on unboxing.
		this.horizontal = (h != 0);
		this.thumbpreset = "entry_image_";
		this.thumbpreset += this.horizontal ? "horizontal" : "vertical";
		return this;
	}

	public Image setId(String s)
	{
		this.id = Integer.parseInt(s);
		return this;
	}

	public Image setUrl(String url)
	{
		this.url = url;
		return this;
	}
}
