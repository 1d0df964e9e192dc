/*
 * Stand-in for Moka7 in its original package "moka7" (not served): the static helpers that read and write values in S7 buffers, and the S7 area codes.
 * It hands on to the same class of the served si.trina:moka7-live (com.sourceforge.snap7.moka7).
 */

package moka7;

public class S7 extends com.sourceforge.snap7.moka7.S7 {
}
