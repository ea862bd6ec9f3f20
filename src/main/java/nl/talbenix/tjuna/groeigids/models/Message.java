/*
 * Serializable message tied to a child, with parent, notification and message IDs, a title, a
 * body, a raw sent-date string and read and share counters. Setters return this for chaining. The
 * getters turn the int counters into flags and pass the date string through AgeCalculator.
 */
package nl.talbenix.tjuna.groeigids.models;

import java.io.Serializable;
import java.text.ParseException;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.AgeCalculator;

public class Message implements Serializable
{
	private static final long	serialVersionUID	= -1203762968918427081L;
	private int					message_parent_id;
	private int					notification_id;
	private int					child_id;
	private String				title;
	private String				body;
	private String				sent_date;
	private int					read;
	private int					message_id;
	/**
	 * Fixed defaults with no getter or setter in this class.
	 */
	protected Integer			icon				= R.drawable.iconsorange_lengte;
	protected Integer			contentIcon			= R.drawable.groeipadicons_lengte;
	private int					share;

	public String getBody()
	{
		return body;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Passes the stored string unchanged to AgeCalculator.getTimeAgo and returns its result; a
	 * ParseException from it reaches the caller.
	 */
	public String getSentDate() throws ParseException
	{
		String ago = AgeCalculator.getTimeAgo(sent_date);

		return ago;
	}

	public Boolean getRead()
	{
		// Any positive value counts as read, while zero or a negative value gives false; the
		// result is boxed to Boolean.
		return (read > 0) ? true : false;
	};

	public Boolean getShare()
	{
		return (share > 0) ? true : false;
	}

	public int getMessageParentId()
	{
		return message_parent_id;
	};

	public int getNotificationId()
	{
		return notification_id;
	};

	public int getMessageId()
	{
		return message_id;
	}

	public int getChildId()
	{
		return child_id;
	}

	public Message setMessageParentId(int mpid)
	{
		this.message_parent_id = mpid;
		return this;
	}

	public Message setMessageId(int mid)
	{
		this.message_id = mid;
		return this;
	}

	public Message setChildId(int cid)
	{
		this.child_id = cid;
		return this;
	}

	public Message setNotificationId(int nid)
	{
		this.notification_id = nid;
		return this;
	}

	public Message setTitle(String t)
	{
		this.title = t;
		return this;
	}

	public Message setBody(String b)
	{
		this.body = b;
		return this;
	}

	public Message setSentDate(String sd)
	{
		this.sent_date = sd;
		return this;
	}

	public Message setRead(int r)
	{
		this.read = r;
		return this;
	}

	public Message setShare(int share)
	{
		this.share = share;
		return this;
	}

}
