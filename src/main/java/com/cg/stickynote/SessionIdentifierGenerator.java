package com.cg.stickynote;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Makes hard-to-guess session ids, used as the developer payload of a purchase.
 */
public final class SessionIdentifierGenerator {

	private SecureRandom random = new SecureRandom();

	/** 130 random bits written in base 32. */
	public String nextSessionId() {
		return new BigInteger(130, random).toString(32);
	}
}
