/*
 * Checks that TinkUtil round-trips a secret after init, and that decrypt gives null rather than
 * altered text when one bit of the wrapped bytes is flipped.
 */
package com.misarel.hei.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TinkUtilTest {

    @Test
    public void wrapsSecretsForThisProcessOnly() {
        TinkUtil.init();
        byte[] wrapped = TinkUtil.encrypt("init-secret".getBytes(StandardCharsets.UTF_8));
        assertEquals("init-secret", TinkUtil.decrypt(wrapped));
        wrapped[wrapped.length - 1] ^= 1;
        assertNull(TinkUtil.decrypt(wrapped));
    }
}
