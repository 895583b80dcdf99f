/*
 * Lists the sync element kinds with 1-based codes; getValue turns each code into a position in the
 * names array, so Region 1 becomes 0.
 */
package sa.gov.brivetra.gis.migration.elements;

public enum MigrationElementTypes {
	Region(1), City(2),Hospital(3), HealthCenter(4), RehabCenter(5), KidneyCenter(6), BloodBank(7);
	private final int value;
	MigrationElementTypes(int value) {
		this.value = value;
	}

	// Return the index starts from 0
	public int getValue()  { return value - 1;}

}
