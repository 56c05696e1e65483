package com.wellebex.common.router;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** Plain JVM test: its classes are not the Robolectric sandbox's, so JTRouter is not initialised here. */
public class JTRouterBeforeInitTest {

    @Test
    public void useBeforeInitThrows() {
        assertThrows(RuntimeException.class, JTRouter::getInstance);
        assertThrows(RuntimeException.class,
                () -> JTRouter.registerProviderClass("/x", JTRouterTest.HelloProvider.class));
    }
}
