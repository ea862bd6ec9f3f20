/*
 * Length-and-weight timeline entry: it stores both as text and builds plain share text and an HTML
 * description from them plus the remark.
 */
package nl.talbenix.tjuna.groeigids.models;

import nl.talbenix.tjuna.groeigids.R;

public class Measurement extends BaseModel
{
	private static final long	serialVersionUID	= -1202762968918427081L;
	private String				length;
	private String				weight;

	public Measurement()
	{
		super();
		name = "Lengte en Gewicht";
		icon = R.drawable.iconsorange_lengte;
		contentIcon = R.drawable.groeipadicons_lengte;
	}

	@Override
	public String getShareDescription(boolean video)
	{
		// The video flag is ignored and no link is added; length "52" and weight "3400" give
		// "Lengte: 52cm." and "Gewicht: 3400 gram." on two lines.
		String body = "Lengte: " + this.getLength() + "cm. \n";
		body += "Gewicht: " + this.getWeight() + " gram.";
		if (this.getRemark().length() > 0)
		{
			body += "\n\n" + this.getRemark();
		}
		return body;
	}

	@Override
	public String getDescription()
	{
		// Same data in HTML with bold labels; the remark follows a blank line only when it is
		// non-empty.
		String descr = String.format("<b>Lengte:</b> %s cm.<br /><b>Gewicht:</b> %s gram.", this.getLength(), this.getWeight());
		if (this.getRemark().length() > 0)
		{
			descr += "<br /><br />" + this.getRemark();
		}
		return descr;
	}

	public String getLength()
	{
		return length;
	}

	public String getWeight()
	{
		return weight;
	}

	public Measurement setLength(String length)
	{
		this.length = length;
		return this;
	}

	public Measurement setWeight(String weight)
	{
		this.weight = weight;
		return this;
	}
}
