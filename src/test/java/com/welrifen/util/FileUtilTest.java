package com.welrifen.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Test
	public void clampsBothWays() {
		assertEquals(5, MathUtil.floor(3, 5));
		assertEquals(5, MathUtil.ceil(9, 5));
	}
}
