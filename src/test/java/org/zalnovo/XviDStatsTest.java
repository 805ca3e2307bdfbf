/*
 * Checks that TYPE_2_STRING names codes 1 to 4 as I, P, B and S, and that 0 and 5, on either side
 * of that range, give U.
 */
package org.zalnovo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XviDStatsTest {
	@Test
	public void namesFrameTypes()
	{
		assertEquals("I", XviDStats.TYPE_2_STRING(1));
		assertEquals("P", XviDStats.TYPE_2_STRING(2));
		assertEquals("B", XviDStats.TYPE_2_STRING(3));
		assertEquals("S", XviDStats.TYPE_2_STRING(4));
		assertEquals("U", XviDStats.TYPE_2_STRING(0));
		assertEquals("U", XviDStats.TYPE_2_STRING(5));
	}
}
