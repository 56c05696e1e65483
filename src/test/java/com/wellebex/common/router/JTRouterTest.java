/*
 * Checks JTRouter's provider registry in the Robolectric sandbox: providers registered by class,
 * by instance or through a RouteBuilder, and looked up by path or by interface. setUp initialises
 * the router with the application before every test, since use before init throws. HelloProvider
 * has a no-argument constructor, while NoDefaultConstructor and NeedsAnArgument do not, which
 * decides whether the router can build them from their class.
 */
package com.wellebex.common.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellebex.common.router.template.IProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JTRouterTest {

    public interface Greeter extends IProvider {
        String greet();
    }

    public static class HelloProvider implements Greeter {
        /**
         * Set by init, so a test can check which context the router passed in.
         */
        Context context;

        @Override
        public void init(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public String greet() {
            return "hello";
        }
    }

    public interface Named extends IProvider {
    }

    /**
     * Implements both Greeter and Named, so a registered instance can also be found through the
     * Named interface; it has only a String constructor.
     */
    public static class NoDefaultConstructor implements Greeter, Named {
        public NoDefaultConstructor(String word) {
        }

        @Override
        public void init(@NonNull Context context) {
        }

        @Override
        public String greet() {
            return "given";
        }
    }

    /**
     * Has only a one-argument constructor, so the router cannot create it from its class.
     */
    public static class NeedsAnArgument extends NoDefaultConstructor {
        public NeedsAnArgument(String word) {
            super(word);
        }
    }

    @Before
    public void setUp() {
        JTRouter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void providerClassIsCreatedOnceAndInitialisedWithTheApplication() {
        JTRouter.registerProviderClass("/test/by-class", HelloProvider.class);

        HelloProvider first = JTRouter.getInstance().getService("/test/by-class");
        HelloProvider second = JTRouter.getInstance().getService("/test/by-class");

        assertEquals("hello", first.greet());
        assertTrue(first.context instanceof android.app.Application);
        // The same object both times: created on the first lookup and kept after that.
        assertSame(first, second);
    }

    @Test
    public void providerInstanceIsFoundByPathAndByItsInterface() {
        NoDefaultConstructor given = new NoDefaultConstructor("x");
        JTRouter.registerProvider("/test/by-instance", given);

        assertSame(given, JTRouter.getInstance().getService("/test/by-instance"));
        // Lookup by the Named interface finds the instance registered under a path.
        assertSame(given, JTRouter.getInstance().getService(Named.class));
    }

    @Test
    public void builderRoutesAreRegisteredOnCommit() {
        RouteBuilder builder = JTRouter.newBuilder().addRoute("/test/built", HelloProvider.class);
        // Before commit, the route is unknown and the lookup returns null.
        assertNull(JTRouter.getInstance().getService("/test/built"));

        builder.commit();

        Greeter greeter = JTRouter.getInstance().getService("/test/built");
        assertEquals("hello", greeter.greet());
    }

    @Test
    public void unknownPathOrUnconstructibleProviderGivesNull() {
        JTRouter.registerProviderClass("/test/no-constructor", NeedsAnArgument.class);

        assertNull(JTRouter.getInstance().getService("/test/nothing-here"));
        // A provider class the router cannot construct gives null, the same as a path that was
        // never registered.
        assertNull(JTRouter.getInstance().getService("/test/no-constructor"));
    }
}
