/*
 * Base type for serializable timeline entries about a child, storing date, remark, type codes,
 * images and display icons. Subclasses change the name, icons, title and description. Setters
 * return this so calls can be chained, and several of them parse numeric or date strings. Share
 * text and formatted dates are built from these fields, with getTitle and getRemark supplying the
 * text.
 */
package nl.talbenix.tjuna.groeigids.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.talbenix.tjuna.groeigids.R;

public class BaseModel implements Serializable
{
	private static final long	serialVersionUID	= 596854966366131875L;
	/**
	 * Index 0 is blank so month numbers 1 to 12 index directly; index 3 gives "maart".
	 */
	protected static final String[]	MONTH				=
	                                                 { "", "januari", "februari",	"maart", "april", "mei",
			"juni", "juli", "augustus", "september",
			"oktober", "november", "december"	};
	protected int				childId;
	protected Date				date;
	protected String			child_age;
	protected int				entry_id;
	protected String			remark;
	protected int				type;
	protected boolean			pregnancy			= false;
	protected boolean			hasVideo			= false;
	protected boolean			videoHorizontal		= true;
	protected ArrayList<Image>	images				= new ArrayList<Image>();
	/**
	 * Subclass constructors replace these defaults, as Childdisease and Measurement do.
	 */
	protected Integer			icon				= R.drawable.iconsorange_gebeurtenis;
	protected Integer			contentIcon			= R.drawable.groeipadicons_gebeurtenis;
	protected String			name				= "Base Model";
	protected int				type_id				= 0;

	public boolean isPregnancy()
	{
		return pregnancy;
	}

	public void setPregnancy(boolean pregnancy)
	{
		this.pregnancy = pregnancy;
	}

	public boolean hasVideo()
	{
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo)
	{
		this.hasVideo = hasVideo;
	}

	public boolean videoHorizontal()
	{
		return videoHorizontal;
	}

	public void setVideoHorizontal(boolean videoHorizontal)
	{
		this.videoHorizontal = videoHorizontal;
	}

	public BaseModel addImage(Image image)
	{
		this.images.add(image);
		return this;
	}

	public BaseModel removeImage(Image image)
	{
		this.images.remove(image);
		return this;
	}

	public int getChildId()
	{
		return childId;
	}

	public Integer getContentIcon()
	{
		return contentIcon;
	}

	public Date getDate()
	{
		return date;
	}

	public String getChildAge()
	{
		return child_age;
	}

	public String getShareSubject()
	{
		return this.getName();
	}

	public String getShareDescription(boolean video)
	{
		// Here getTitle is empty unless a subclass overrides it, and a null remark reads as empty.
		String share_text = this.getTitle() + ": \n \n " + this.getRemark() + "\n \n ";
		if (!video)
		{
			// The link is added only when the text is not for a video.
			share_text += "https://www.app.example/";
		}
		return share_text;
	}

	public String getDescription()
	{
		return "";
	}

	public int getEntry_id()
	{
		return entry_id;
	}

	public String getFormattedDate()
	{
		String d;
		if (date != null)
		{
			// For day 5 of month 3 the three patterns give "5", "3" and the year, joined as "5
			// maart" followed by the year.
			SimpleDateFormat formatter = new SimpleDateFormat("d");
			String day = formatter.format(date);
			formatter = new SimpleDateFormat("M");
			String m = MONTH[Integer.parseInt(formatter.format(date))];
			formatter = new SimpleDateFormat("yyyy");
			String y = formatter.format(date);
			d = day + " " + m + " " + y;
		}
		else
		{
			// A missing date yields an empty string, so this method never returns null.
			d = new String();
		}
		return d;
	}

	public Integer getIcon()
	{
		return icon;
	}

	public ArrayList<Image> getImages()
	{
		return images;
	}

	public String getName()
	{
		return name;
	}

	public String getRemark()
	{
		return remark != null ? remark : new String();
	}

	public String getTitle()
	{
		// Empty in this class; subclasses such as Childdisease return their own title.
		return new String();
	}

	public int getType()
	{
		return type;
	}

	public int getTypeId()
	{
		return type_id;
	}

	public BaseModel setChildId(int childId)
	{
		this.childId = childId;
		return this;
	}

	public BaseModel setDate(String d)
	{
		SimpleDateFormat formatter;
		try
		{
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			// An unparsable string leaves the previous date unchanged, because the exception is
			// swallowed.
			date = formatter.parse(d);
		}
		catch (ParseException e)
		{

		}
		return this;
	}

	public BaseModel setEntry_id(String id)
	{
		// Non-numeric text throws NumberFormatException here, and likewise in setType and
		// setTypeID.
		this.entry_id = Integer.parseInt(id);
		return this;
	}

	public BaseModel setImages(ArrayList<Image> images)
	{
		this.images = images;
		return this;
	}

	public BaseModel setName(String name)
	{
		this.name = name;
		return this;
	}

	public BaseModel setRemark(String remark)
	{
		this.remark = remark;
		return this;
	}

	public BaseModel setType(String type)
	{
		this.type = Integer.parseInt(type);
		return this;
	}

	public BaseModel setTypeID(String type)
	{
		this.type_id = Integer.parseInt(type);
		return this;
	}

	public BaseModel setChildAge(String age)
	{
		this.child_age = age;
		return this;
	}
}
