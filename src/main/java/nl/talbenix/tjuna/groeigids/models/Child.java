/*
 * Serializable profile of one child: identity, birth and pregnancy dates, parent names and
 * lengths, physical traits, address and picture references. Most fields are set through setters;
 * some return this for chaining, while others return void. Date setters accept either a Date or a
 * string. getBirthTime splits the stored time digits into an hour part and a minute part.
 */
package nl.talbenix.tjuna.groeigids.models;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the lint warning for the new Integer calls in getBirthTime.
 */
@SuppressLint(
{ "UseValueOf" })
public class Child implements Serializable
{
	private static final long	serialVersionUID	= -7163899219926504117L;
	private Date				birthDate;
	private int					id;
	private boolean				active;
	private boolean				isBorn;
	private boolean				male;
	private boolean				isDeceased;
	private String				bloodType;
	private String				name;
	private String				motherName;
	private String				motherFirstName;
	private String				motherMiddleName;
	private String				motherLastName;
	private String				parent1Length;
	private String				parent2;
	private String				parent2FirstName;
	private String				parent2MiddleName;
	private String				parent2LastName;
	private String				nickname;
	private String				parent2Length;
	private String				eyeColor;
	private String				hairColor;
	private String				birthPlace;
	// Clock time as a digit string; getBirthTime reads the last two digits as minutes and any
	// digits before them as the hour.
	private String				birthTime;
	private String				remark;
	private String				cover_picture;
	private String				profile_picture;
	private String				address;
	private String				city;
	private String				zip_code;
	private String				zip_code2;
	private Date				birthDate_estimate;
	private Date				pregnancy_start;
	private String				child_age;

	// Every field starts at its default: null references, false flags and id 0.
	public Child()
	{

	}

	public String getAddress()
	{
		return address;
	}

	public String getZip_code()
	{
		return zip_code;
	}

	public String getZip_code2()
	{
		return zip_code2;
	}
	
	public String getChildAge()
	{
		return child_age;
	}

	public String getAge()
	{
		String childAge = "AGECALCULATOR";

		return childAge;
	}

	public Date getBirthDate()
	{
		return birthDate;
	}

	public Date getBirthDate_estimate()
	{
		return birthDate_estimate;
	}

	// For "930" the hour call gives 9 and the minute call 30; for "1415" they give 14 and 15; for
	// "45" the hour is 0 and the minutes 45.
	public int getBirthTime(Boolean hour)
	{
		// A null birthTime throws here, before any parsing.
		int timeLength = birthTime.length();
		String birthTimeString = "0";
		// The whole string is parsed first, so non-digit or empty text throws
		// NumberFormatException for both the hour and the minute calls.
		int birthTimeExact = new Integer(birthTime).intValue();

		if (hour)
		{
			if (timeLength > 2)
			{
				// Integer division by 100 drops the two minute digits: 1415 / 100 = 14.
				return birthTimeExact / 100;
			}
			else
			{
				// One or two digits hold only minutes, so the hour is 0.
				return 0;
			}
		}
		else
		{
			// minutes are the last two digits of the stored time
			switch (timeLength)
			{
				case 1:
					birthTimeString = String.valueOf(birthTime.charAt(0));
					break;
				case 2:
					// Two digits are copied as they are, so "07" later parses to 7.
					birthTimeString = String.valueOf(birthTime.charAt(0)) + String.valueOf(birthTime.charAt(1));
					break;
				case 3:
					// With three digits the first is the hour, so characters 1 and 2 are the
					// minutes.
					birthTimeString = String.valueOf(birthTime.charAt(1)) + String.valueOf(birthTime.charAt(2));
					break;
				case 4:
					birthTimeString = String.valueOf(birthTime.charAt(2)) + String.valueOf(birthTime.charAt(3));
					break;
				// Strings longer than four digits keep "0", so the minutes come out as 0.
				default:
					break;
			}

			// Parsing the picked digits drops a leading zero: "1405" gives 5.
			return new Integer(birthTimeString).intValue();
		}
	}

	public String getBirthPlace()
	{
		return birthPlace;
	}

	public String getBloodType()
	{
		return bloodType;
	}

	public String getCity()
	{
		return city;
	}

	public String getCover_picture()
	{
		return cover_picture;
	}

	public String getEyeColor()
	{
		return eyeColor;
	}

	public String getHairColor()
	{
		return hairColor;
	}

	public int getId()
	{
		return id;
	}

	public String getMotherFirstName()
	{
		return motherFirstName;
	}

	public String getMotherLastName()
	{
		return motherLastName;
	}

	public String getMotherMiddleName()
	{
		return motherMiddleName;
	}

	public String getMotherName()
	{
		return motherName;
	}

	public String getName()
	{
		return name;
	}

	public String getNickName()
	{
		return nickname;
	}

	public String getParent1Length()
	{
		return parent1Length;
	}

	public String getParent2()
	{
		return parent2;
	}

	public String getParent2FirstName()
	{
		return parent2FirstName;
	}

	public String getParent2LastName()
	{
		return parent2LastName;
	}

	public String getParent2Length()
	{
		return parent2Length;
	}

	public String getParent2MiddleName()
	{
		return parent2MiddleName;
	}

	public Date getPregnancy_start()
	{
		return pregnancy_start;
	}

	public String getProfile_picture()
	{
		return profile_picture;
	}

	public String getRemark()
	{
		return remark;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isBorn()
	{
		return isBorn;
	}

	public boolean isDeceased()
	{
		return isDeceased;
	}

	// Setter overload of isDeceased that returns this for chaining, like the isBorn and isMale
	// overloads below.
	public Child isDeceased(boolean d)
	{
		isDeceased = d;
		return this;
	}

	public Child isBorn(boolean b)
	{
		isBorn = b;
		return this;
	}

	public boolean isMale()
	{
		return male;
	}

	public Child isMale(boolean male)
	{
		this.male = male;
		return this;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public Child setBirthDate(Date birthDate)
	{
		this.birthDate = birthDate;
		return this;
	}

	// The string is read as yyyy-MM-dd; null skips parsing and a ParseException is swallowed, so
	// in both cases birthDate keeps its earlier value. The string setters for the estimate and
	// pregnancy start work the same way.
	public Child setBirthDate(String d)
	{
		SimpleDateFormat formatter;
		try
		{
			if (d != null)
			{
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				this.birthDate = formatter.parse(d);
			}
		}
		catch (ParseException e)
		{

		}
		return this;
	}

	// This Date overload returns void, unlike the String overload, so it cannot start a chain.
	public void setBirthDate_estimate(Date birthDate)
	{
		this.birthDate_estimate = birthDate;
	}

	public Child setBirthDate_estimate(String d)
	{
		SimpleDateFormat formatter;
		try
		{
			if (d != null)
			{
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				this.birthDate_estimate = formatter.parse(d);
			}
		}
		catch (ParseException e)
		{

		}
		return this;
	}

	public void setBirthTime(String birthTime)
	{
		this.birthTime = birthTime;
	}

	// Stores the text returned by getChildAge; nothing here derives it from birthDate.
	public void setChildAge(String childage)
	{
		this.child_age = childage;
	}

	
	
	public Child setBirthPlace(String birthPlace)
	{
		this.birthPlace = birthPlace;
		return this;
	}

	public Child setBloodType(String bloodType)
	{
		this.bloodType = bloodType;
		return this;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public Child setCover_picture(String picture)
	{
		this.cover_picture = picture;
		return this;
	}

	public Child setEyeColor(String eyeColor)
	{
		this.eyeColor = eyeColor;
		return this;
	}

	public Child setHairColor(String hairColor)
	{
		this.hairColor = hairColor;
		return this;
	}

	public Child setId(int id)
	{
		this.id = id;
		return this;
	}

	public void setMotherFirstName(String motherFirstName)
	{
		this.motherFirstName = motherFirstName;
	}

	public void setMotherLastName(String motherLastName)
	{
		this.motherLastName = motherLastName;
	}

	public void setMotherMiddleName(String motherMiddleName)
	{
		this.motherMiddleName = motherMiddleName;
	}

	public Child setMotherName(String motherName)
	{
		this.motherName = motherName;
		return this;
	}

	public Child setName(String name)
	{
		this.name = name;
		return this;
	}

	public void setNickName(String nickname)
	{
		this.nickname = nickname;
	}

	public void setParent1Length(String parent1Length)
	{
		this.parent1Length = parent1Length;
	}

	public void setParent2(String parent2)
	{
		this.parent2 = parent2;
	}

	public void setParent2FirstName(String parent2FirstName)
	{
		this.parent2FirstName = parent2FirstName;
	}

	public void setParent2LastName(String parent2LastName)
	{
		this.parent2LastName = parent2LastName;
	}

	public void setParent2Length(String parent2Length)
	{
		this.parent2Length = parent2Length;
	}

	public void setParent2MiddleName(String parent2MiddleName)
	{
		this.parent2MiddleName = parent2MiddleName;
	}

	public void setPregnancy_start(Date pregnancy_start)
	{
		this.pregnancy_start = pregnancy_start;
	}

	public Child setPregnancy_start(String d)
	{
		SimpleDateFormat formatter;
		try
		{
			if (d != null)
			{
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				this.pregnancy_start = formatter.parse(d);
			}
		}
		catch (ParseException e)
		{

		}
		return this;
	}

	public Child setProfile_picture(String url)
	{
		this.profile_picture = url;
		return this;
	}

	public Child setRemark(String remark)
	{
		this.remark = remark;
		return this;
	}

	public void setZip_code(String zip_code)
	{
		this.zip_code = zip_code;
	}

	public void setZip_code2(String zip_code2)
	{
		this.zip_code2 = zip_code2;
	}
}
