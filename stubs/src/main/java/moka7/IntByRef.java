/*
 * Stand-in for Moka7 in its original package "moka7" (not served): an int passed by reference (field Value).
 * It hands on to the same class of the served si.trina:moka7-live (com.sourceforge.snap7.moka7).
 */

package moka7;

public class IntByRef extends com.sourceforge.snap7.moka7.IntByRef {

	public IntByRef() {
		super();
	}

	public IntByRef(int value) {
		super(value);
	}
}
