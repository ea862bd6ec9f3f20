/*
 * Vaccination entry: the constructor fixes its display name and two drawable icons, the title is
 * the vaccine name, and the description is the base description followed by the remark.
 */
package nl.talbenix.tjuna.groeigids.models;

import nl.talbenix.tjuna.groeigids.R;

public class Vaccin extends BaseModel{

	private static final long serialVersionUID = 4053054400201541106L;

	private String vaccin;
	
	public Vaccin(){
		this.name = "Vaccinaties";
		this.icon = R.drawable.iconsorange_vaccinatie;
		this.contentIcon = R.drawable.groeipadicons_vaccinatie;
	}
	
	
	@Override
	public String getDescription(){
		return super.getDescription() + this.getRemark();
	}
	
	@Override
	public String getTitle(){
		return this.getVaccin();
	}
	
	public String getVaccin(){
		// Never null: an unset vaccine name gives an empty string.
		return this.vaccin != null ? this.vaccin : new String();
	}
	
	public Vaccin setVaccin(String string) {
		this.vaccin = string;
		return this;
	}
}
