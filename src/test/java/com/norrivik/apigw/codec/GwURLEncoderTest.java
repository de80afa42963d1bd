/*
 * Checks both sides of KEPT: kept characters pass unchanged, while the rest, a two-byte UTF-8
 * letter included, become upper-case %XX.
 */
package com.norrivik.apigw.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GwURLEncoderTest {

	@Test
	public void keepsUnreservedCharactersAndSlashAndEscapesTheRest() throws Exception {
		assertEquals("/AZaz09-_.~", GwURLEncoder.encode("/AZaz09-_.~", "UTF-8"));
		assertEquals("%20%2B%25%3D%26%3F%2A%C3%A5", GwURLEncoder.encode(" +%=&?*å", "UTF-8"));
	}
}
