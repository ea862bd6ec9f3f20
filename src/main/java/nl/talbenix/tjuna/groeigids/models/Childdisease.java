/*
 * Timeline entry for a childhood disease: it adds the disease name and an end date to BaseModel,
 * and uses the disease as the title and the remark as the description.
 */
package nl.talbenix.tjuna.groeigids.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.talbenix.tjuna.groeigids.R;

public class Childdisease extends BaseModel
{
	private static final long	serialVersionUID	= 5973464272797146746L;
	private String				disease;
	private Date				dateOut;

	/**
	 * Replaces BaseModel's default name and icons with the disease ones.
	 */
	public Childdisease()
	{
		super();
		this.name = "Kinderziekte";
		this.icon = R.drawable.iconsorange_kinderziekten;
		this.contentIcon = R.drawable.groeipadicons_kinderziekten;
	}

	public Date getDateOut()
	{
		return dateOut;
	}

	@Override
	public String getDescription()
	{
		// The base part is empty, so the result is just the remark, or empty if there is none.
		return super.getDescription() + this.getRemark();
	}

	public String getDisease()
	{
		return disease != null ? disease : new String();
	}

	public String getFormattedDateOut()
	{
		String d;

		if (dateOut != null)
		{
			// Built the same way as BaseModel.getFormattedDate, but from dateOut.
			SimpleDateFormat formatter = new SimpleDateFormat("d");
			String day = formatter.format(dateOut);
			formatter = new SimpleDateFormat("M");
			String m = MONTH[Integer.parseInt(formatter.format(dateOut))];
			formatter = new SimpleDateFormat("yyyy");
			String y = formatter.format(dateOut);
			d = day + " " + m + " " + y;
		}
		else
		{
			d = new String();
		}
		return d;
	}

	@Override
	public String getTitle()
	{
		return this.getDisease();
	}

	public Childdisease setDateOut(Date date)
	{
		this.dateOut = date;
		return this;
	}

	public Childdisease setDateOut(String date)
	{
		SimpleDateFormat formatter;

		try
		{
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			// A parse failure is swallowed and keeps the previous dateOut.
			this.dateOut = formatter.parse(date);
		}
		catch (ParseException e)
		{

		}
		return this;
	}

	public Childdisease setDisease(String disease)
	{
		this.disease = disease;
		return this;
	}

}
