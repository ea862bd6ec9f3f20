package nl.talbenix.tjuna.groeigids.models;

import nl.talbenix.tjuna.groeigids.R;

/**
 * Timeline entry whose title and milestone name are one field; the description is the remark
 * alone.
 */
public class Milestone extends BaseModel {

	private static final long serialVersionUID = 8374658844085201168L;
	
	private String milestone;
	
	public Milestone(){
		this.name = "Mijlpaal";
		this.icon = R.drawable.iconsorange_mijlpaal;
		this.contentIcon = R.drawable.groeipadicons_mijlpaal;
	}
	
	/**
	 * get description.
	 * @return Milestone's description
	 * */
	@Override
	public String getDescription(){
		return this.getRemark();
	}
	
	/**
	 * get the milestone's name
	 * @return milestone
	 * */
	public String getMilestone(){
		// Never returns null; an unset name reads as an empty string.
		return this.milestone == null ? new String() :this.milestone;
	}
	
	/**
	 * get the milestone model's title. (milestone);
	 * @return milestone
	 * */
	@Override
	public String getTitle(){
		return this.getMilestone();
	}
	
	
	/**
	 * set the milestone's name.
	 * */
	public Milestone setMilestone(String name){
		this.milestone = name;
		return this;
	}
	
	/**
	 * set title. (milestone)
	 * */
	public Milestone setTitle(String name){
		// Writes the same field as setMilestone, so either setter changes the title.
		return this.setMilestone(name);
	}
}
