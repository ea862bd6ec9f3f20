/*
 * Checks Validators.isEmailValid. Dots, hyphens, plus and underscore are accepted in the local
 * part, and subdomains in the domain. A missing @, an empty local part, a space, a domain without
 * a dot, a one-letter last label, the empty string and null are all rejected.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {

	@Test
	public void emailNeedsLocalPartAtAndDottedDomain() {
		assertTrue(Validators.isEmailValid("ouder@voorbeeld.nl"));
		assertTrue(Validators.isEmailValid("j.de-vries+kind_1@mail.voorbeeld.com"));
		assertFalse(Validators.isEmailValid("ouder@voorbeeld"));
		assertFalse(Validators.isEmailValid("ouder.voorbeeld.nl"));
		assertFalse(Validators.isEmailValid("@voorbeeld.nl"));
		assertFalse(Validators.isEmailValid("ouder@voorbeeld.n"));
		assertFalse(Validators.isEmailValid("ouder @voorbeeld.nl"));
		assertFalse(Validators.isEmailValid(""));
		assertFalse(Validators.isEmailValid(null));
	}
}
