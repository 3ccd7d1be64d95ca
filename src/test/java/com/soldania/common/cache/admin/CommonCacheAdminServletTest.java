/*
 * Sends Spring mock requests to CommonCacheAdminServlet against the caches of test-context.xml and
 * checks the HTML it writes. The tests cover the cache list, the sorted key list, value views
 * formatted by DisplayUtil, masking of keys ending in .SECURE, and removal of one key or a whole
 * cache. The nested Customer gives the admin a value object whose single field it can show by
 * reflection.
 */
package com.soldania.common.cache.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldania.common.cache.CommonCacheManager;
import com.soldania.common.cache.util.DisplayUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class CommonCacheAdminServletTest {

    /** A value object in a com.soldania package, whose fields the admin shows. */
    public static class Customer {
        private final String name;

        public Customer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Autowired
    private CommonCacheManager cacheManager;

    private CommonCacheAdminServlet servlet;

    @Before
    public void setUp() throws Exception {
        // Both caches are emptied and a fresh servlet is initialised, so each test starts from
        // empty caches.
        cacheManager.getCache("customers").clear();
        cacheManager.getCache("orders").clear();
        servlet = new CommonCacheAdminServlet();
        servlet.init();
    }

    /**
     * Parameters are given as name, value pairs; for example, service("action", "ViewCacheKeys")
     * sets action=ViewCacheKeys. The response body is returned as text.
     */
    private String service(String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/cacheAdmin");
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response.getContentAsString();
    }

    @Test
    public void listsLocalCaches() throws Exception {
        String page = service();
        assertTrue(page.contains("<option value='customers'>customers</option>"));
        assertTrue(page.contains("<option value='orders'>orders</option>"));
        assertTrue(page.contains("value='ViewCacheKeys'"));
        assertTrue(page.contains("value='removeAll'"));
        // With no action, the servlet renders the same page as ViewCacheList.
        assertEquals(page, service("action", "ViewCacheList"));
    }

    @Test
    public void viewsSortedKeysWithoutViewLinkForSecureKeys() throws Exception {
        assertTrue(service("action", "ViewCacheKeys", "cache", "customers").contains("Empty Cache"));
        // Entries are put through '#LOCAL', while the admin pages refer to the cache by the plain
        // name 'customers'.
        Cache cache = cacheManager.getCache("customers#LOCAL");
        cache.put("b", "B");
        cache.put("a", "A");
        cache.put("c.SECURE", "C");
        String page = service("action", "ViewCacheKeys", "cache", "customers");
        // Keys were put as b then a, so a coming first shows that the list is sorted.
        assertTrue(page.indexOf(">a</a>") < page.indexOf(">b</a>"));
        assertTrue(page.contains("/cacheAdmin?action=ViewCache&amp;cacheKeys=a&amp;cache=customers"));
        assertTrue(page.contains("/cacheAdmin?action=REMOVE&amp;cacheKeys=c.SECURE&amp;cache=customers"));
        // A .SECURE key gets a REMOVE link but no ViewCache link.
        assertFalse(page.contains("action=ViewCache&amp;cacheKeys=c.SECURE"));
    }

    @Test
    public void viewsFormattedValueAndMasksSecureValue() throws Exception {
        Cache cache = cacheManager.getCache("customers#LOCAL");
        cache.put("list", Arrays.asList("x", "y"));
        cache.put("customer", new Customer("Ada"));
        cache.put("card.SECURE", "4111");
        // A list value renders as one '{ Value:- ... }' row per element, joined by </br>.
        assertTrue(service("action", "ViewCache", "cache", "customers", "cacheKeys", "list")
                .contains("{ Value:- x }</br>{ Value:- y }"));
        // The Customer object is shown field by field, with each name followed by its value rows,
        // inside the result textarea.
        assertTrue(service("action", "ViewCache", "cache", "customers", "cacheKeys", "customer")
                .contains("<TEXTAREA NAME='result' ROWS='5' COLS='70'>name  =  [{ Value:- Ada }]</TEXTAREA>"));
        String secure = service("action", "ViewCache", "cache", "customers", "cacheKeys", "card.SECURE");
        // For a .SECURE key the page says SECURED, and the stored value is absent.
        assertTrue(secure.contains("Cached Values :- SECURED"));
        assertFalse(secure.contains("4111"));
        assertTrue(service("action", "ViewCache", "cache", "customers", "cacheKeys", "gone")
                .contains("No values found in cache"));
    }

    @Test
    public void removesOneKeyFromLocalAndRemote() throws Exception {
        Cache cache = cacheManager.getCache("orders");
        cache.put("k", "v");
        cache.put("other", "w");
        // 'orders' is local and remote by the file entry, so REMOVE deletes 'k' from both sides
        // and leaves 'other'.
        service("action", "REMOVE", "cache", "orders", "cacheKeys", "k");
        assertNull(cacheManager.getLocalCacheManager().getCache("orders").get("k"));
        assertNull(cacheManager.getRemoteCacheManager().getCache("orders").get("k"));
        assertEquals("w", cache.get("other").get());
    }

    @Test
    public void removeAllClearsLocalAndRemote() throws Exception {
        cacheManager.getCache("orders").put("k", "v");
        // After removeAll, the page shows the cache's now empty key list.
        String page = service("action", "removeAll", "cache", "orders");
        assertTrue(page.contains("Empty Cache"));
        assertNull(cacheManager.getRemoteCacheManager().getCache("orders").get("k"));
    }

    @Test
    public void displayUtilFormatsValues() {
        // A null element renders as an empty value, a map entry as key and value, and a primitive
        // array element by element.
        assertEquals(Arrays.asList("{ Value:- a }", "{ Value:-  }"), DisplayUtil.getObjectDataRowList(Arrays.asList("a", null)));
        assertEquals(Collections.singletonList("{ Key :- k ,   Value :- v }"),
                DisplayUtil.getObjectDataRowList(Collections.singletonMap("k", "v")));
        assertEquals(Arrays.asList("{ Value:- 1 }", "{ Value:- 2 }"), DisplayUtil.getObjectDataRowList(new int[] { 1, 2 }));
        Map<?, ?> fields = DisplayUtil.objectDataToReflection(new Customer("Ada"));
        assertEquals(Collections.singletonList("{ Value:- Ada }"), (List<?>) fields.get("name"));
        assertEquals(1, fields.size());
        // Each field name maps to its value rows; a java.util.Date yields no fields.
        assertTrue(DisplayUtil.objectDataToReflection(new Date()).isEmpty());
    }
}
