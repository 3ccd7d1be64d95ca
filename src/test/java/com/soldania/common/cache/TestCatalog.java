package com.soldania.common.cache;

import com.soldania.common.cache.util.AlternateReturnKeyGenerator;

import java.lang.reflect.Method;

import org.springframework.cache.annotation.Cacheable;

/**
 * A test service whose methods use the library's annotations, served through a JDK proxy.
 */
public interface TestCatalog {

    String secure(int id);

    String rejected(int id);

    String alternate(int id);

    String unknownGenerator(int id);

    /** The implementation; the library reads its annotations from the target's class. */
    class CatalogImpl implements TestCatalog {

        /** How many times a method body ran. */
        public static int calls;

        @Cacheable("customers#LOCAL")
        @SecureCachedValue
        @MethodReturnValueAnalyzer
        public String secure(int id) {
            calls++;
            return "secure " + id;
        }

        @Cacheable("customers#LOCAL")
        @MethodReturnValueAnalyzer(name = "rejectingAnalyzer")
        public String rejected(int id) {
            calls++;
            return "rejected " + id;
        }

        @Cacheable("orders")
        @UseAlternateKeyGenerator(alternateKeyGenerator = "mockAlternateKeyGenerator",
                alternateReturnKeyGenerator = "nameReturnKeyGenerator")
        public String alternate(int id) {
            calls++;
            return "alternate" + id;
        }

        @Cacheable("customers#LOCAL")
        @UseAlternateKeyGenerator(alternateKeyGenerator = "missingGenerator")
        public String unknownGenerator(int id) {
            calls++;
            return "plain " + id;
        }
    }

    /** An analyzer that caches no value. */
    class RejectingAnalyzer implements MethodReturnAnalyzer {
        public boolean cacheMethodReturnObject(Object value) {
            return false;
        }
    }

    /** A return key generator that keys the value by itself. */
    class NameReturnKeyGenerator implements AlternateReturnKeyGenerator<String> {
        public String[] getKeys(String result, Object target, Method method, Object... params) {
            return new String[] { "name:" + result };
        }
    }
}
