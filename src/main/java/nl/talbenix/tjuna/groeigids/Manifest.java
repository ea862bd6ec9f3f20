/*
 * Holds two permission name strings, each prefixed by the application package, as shared
 * constants.
 */
package nl.talbenix.tjuna.groeigids;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "nl.talbenix.tjuna.groeigids.permission.C2D_MESSAGE";
		public static final String RECEIVE_ADM_MESSAGE = "nl.talbenix.tjuna.groeigids.permission.RECEIVE_ADM_MESSAGE";

	}

}
