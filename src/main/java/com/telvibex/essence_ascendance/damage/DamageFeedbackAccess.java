/*
 * Exposes the DamageFeedbackState held by an implementing object.
 */
package com.telvibex.essence_ascendance.damage;

public interface DamageFeedbackAccess {
	DamageFeedbackState essenceAscendance$damageFeedback();
}
