package nl.talbenix.tjuna.groeigids.models;

import nl.talbenix.tjuna.groeigids.R;

/**
 * Timeline entry with a free title; the description is the remark alone.
 */
public class Story extends BaseModel{

	private static final long serialVersionUID = 7879592138557904939L;
	
	private String title;
	
	public Story(){
		this.name = "Gebeurtenis";
		this.icon = R.drawable.iconsorange_gebeurtenis;
		this.contentIcon = R.drawable.groeipadicons_gebeurtenis;
	}
	
	/**
	 * get story description
	 * @return description
	 * */
	@Override
	public String getDescription(){
		return this.getRemark();
	}
	
	/**
	 * get story title.
	 * @return title
	 * */
	@Override
	public String getTitle(){
		// Never null; an unset title reads as an empty string.
		return this.title == null ? new String() : this.title;
	}
	
	/**
	 * set the story's name
	 * @param string
	 * @return Story
	 * */
	public Story setTitle(String string) {
		this.title = string;
		return this;
	}

}
