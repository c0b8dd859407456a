/*
 * Chooses the Unit to use for a given unit category.
 */
package ch.evvarix.nfcapp.profile;

public interface UnitConverter {

    Unit convertUnit(Unit.UnitCategory unitCategory);
}
