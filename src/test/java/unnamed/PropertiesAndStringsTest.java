/*
 * Loads a classpath properties resource through PropertiesConfig and bundle strings through
 * ResourceStrings, checking that missing keys, missing files and missing bundles all give ""
 * rather than null or an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PropertiesAndStringsTest {

    @Test
    public void propertiesConfigReadsResourceAndGivesEmptyForMissing() {
        PropertiesConfig config = new PropertiesConfig().load("/srmi_test.properties");
        assertEquals("windmill", config.getProperty("name"));
        assertTrue(config.getBoolean("enabled"));
        assertTrue(config.hasProperty("name"));
        assertFalse(config.hasProperty("nokey"));
        assertEquals("", config.getProperty("nokey"));
        // load on a resource that isn't there still returns a config that answers queries.
        assertEquals("", new PropertiesConfig().load("/missing.properties").getProperty("name"));
    }

    @Test
    public void resourceStringsFollowDollarReferences() {
        assertEquals("Hello", ResourceStrings.getString("greeting", "srmi_test"));
        // A key beginning with '$' is resolved as a reference to another key, here giving the same
        // text as greeting.
        assertEquals("Hello", ResourceStrings.getString("$hello", "srmi_test"));
        // When a reference leads to no key, the reference text itself is returned.
        assertEquals("$nowhere", ResourceStrings.getString("dangling", "srmi_test"));
        assertEquals("", ResourceStrings.getString("nokey", "srmi_test"));
        assertEquals("", ResourceStrings.getString("hello", "no_such_bundle"));
    }
}
