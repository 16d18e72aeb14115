/*
 * Reports the loader target name as a fixed constant, "neoforge", whenever getCurrentTarget is
 * called.
 */
package architectury_inject_essence_ascendance_2612_7078cdd2f5ac410589bc4cabe606a342_025e85780db0169baa13bd9c2c533058d1561a0ee1591dea5b656e63e628e9ebessence_ascendancecommon2612100beta18devjar;

/**
 * The object holding platform loader methods.
 */
@SuppressWarnings("unused")
public final class PlatformMethods {
	public static String getCurrentTarget() {
		return "neoforge";
	}
}
