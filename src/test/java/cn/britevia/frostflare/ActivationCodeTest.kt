package cn.britevia.frostflare

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ActivationCodeTest {
    @Test
    fun typedCodeIsNormalisedOrRefused() {
        // Dashes and spaces drop out; O, I and L read as 0, 1 and 1.
        assertEquals("ABCD0123EFGH1145", normalizeActivationCode("abcd-o123 efgh-il45"))
        assertNull(normalizeActivationCode("ABCD-0123-EFGH-114"))   // too short
        assertNull(normalizeActivationCode("ABCD-0123-EFGH-11U5"))  // U is not in the alphabet
        assertNull(normalizeActivationCode("ABCD.0123.EFGH.1145"))  // punctuation
    }
}
