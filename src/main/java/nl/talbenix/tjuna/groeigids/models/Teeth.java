package nl.talbenix.tjuna.groeigids.models;

import nl.talbenix.tjuna.groeigids.R;

public class Teeth extends BaseModel {

	private static final long serialVersionUID = -1694984172540250705L;

	private String tooth;
	private String toothDescription;
	private String toothEvent;
	
	public Teeth(){
		this.name = "Kindergebit";
		this.icon = R.drawable.iconsorange_kindergebit;
		this.contentIcon = R.drawable.groeipadicons_kindergebit;
	}
	
	/**
	 * Retrieve Teeth description
	 * @return description
	 * */
	@Override
	public String getDescription(){
		// Tooth and remark are separated by two HTML line breaks, so the result is meant for HTML
		// rendering.
		return super.getDescription() + this.getTooth() + "<br/><br/>" + this.getRemark();
	}
	
	/**
	 * get teeth model title
	 * @return title
	 * */
	@Override
	public String getTitle(){
		// A null event gives an empty title; "change" in any letter case gives "Gewisseld", and
		// every other value gives "Doorgekomen".
		return this.getToothEvent() == null ? new String() : this.getToothEvent().equalsIgnoreCase("change") ? "Gewisseld" : "Doorgekomen"; 
	}
	
	/**
	 * get toothEvent
	 * Is it a removal or an addition
	 * @return String to let know what event is requested.
	 * */
	public String getToothEvent(){
		return this.toothEvent;
	}

	/**
	 * set tooth event
	 * @param string
	 * */
	public void setToothEvent(String string) {
		this.toothEvent = string;
	}

	/**
	 * get the tooth reference
	 * @return Tooth
	 * */
	public String getTooth() {
		return this.tooth;
	}

	/**
	 * get tooth description
	 * */
	public String getToothDescription() {
		return this.toothDescription;
	}
	
	/**
	 * set tooth name
	 * @param string
	 * @return Parent Instance
	 * */
	public Teeth setTooth(String string) {
		this.tooth = string;
		return this;
	}


	public void setToothDescription(String toothDescription) {
		this.toothDescription = toothDescription;
	}
}
