/*
 * Serves an HTML admin page over the Spring cache manager: it lists caches, lists the keys in a
 * chosen cache, shows one cached value, and evicts one key or clears a whole cache. service reads
 * the "action" request parameter and runs one view or operation. That output always sits inside a
 * GET form, opened by startHtmlForm and closed by endHtmlForm. The views nest: displayCacheValue
 * first renders displayCacheKeys, which first renders displayCacheList, so each deeper page
 * repeats the sections above it. init must run first, since it fills the commonCacheManager field
 * that every request reads. Keys ending in ".SECURE" are listed, but their values are not printed.
 */
package com.soldania.common.cache.admin;

import com.soldania.common.cache.CommonCache;
import com.soldania.common.cache.CommonCacheManager;
import com.soldania.common.cache.util.ApplicationContextProvider;
import com.soldania.common.cache.util.DisplayUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Ehcache;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.context.ApplicationContext;

public class CommonCacheAdminServlet extends HttpServlet {

    private static final long   serialVersionUID                             = 1L;
    private static final String CLASS_NAME                                   = CommonCacheAdminServlet.class.getName();
    /**
     * Each logger is named after the method it traces, so debug output can be switched on for a
     * single method through the logging configuration.
     */
    private static final Log    LOG_DISPLAY_CACHE_KEYS                       = LogFactory.getLog(CLASS_NAME
                                                                                     + ".displayCacheKeys(request, out)");
    private static final Log    LOG_DISPLAY_CACHE_LIST                       = LogFactory.getLog(CLASS_NAME
                                                                                     + ".displayCacheList(request, out)");
    private static final Log    LOG_DISPLAY_CACHE_VALUE                      = LogFactory.getLog(CLASS_NAME
                                                                                     + ".displayCacheValue(request, out");
    private static final Log    LOG_SERVICE                                  = LogFactory.getLog(CLASS_NAME
                                                                                     + ".service(request, response)");
    private static final Log    LOG_DISPLAY_CACHED_VALUE                     = LogFactory.getLog(CLASS_NAME
                                                                                     + ".displayCachedValue(out, valueKey, cache, request)");
    private static final Log    LOG_REMOVE                                   = LogFactory.getLog(CLASS_NAME
                                                                                     + ".remove(request, out)");
    private static final Log    LOG_REMOVE_ALL                               = LogFactory.getLog(CLASS_NAME
                                                                                     + ".removeAll(request, out)");

    /**
     * service compares the action parameter to these with equalsIgnoreCase, so "viewcache" selects
     * the same view as "ViewCache".
     */
    public static final String  ACTION_DISPLAY                               = "Display";
    public static final String  ACTION_VIEW_CACHE_LIST                       = "ViewCacheList";
    public static final String  ACTION_VIEW_CACHE                            = "ViewCache";
    public static final String  ACTION_VIEW_CACHE_KEYS                       = "ViewCacheKeys";

    private static final String PARAM_ACTION                                 = "action";
    /**
     * Key suffix that marks entries whose values the page refuses to print; such keys still appear
     * in the key table and can still be removed.
     */
    private static final String DOT_SECURE                                   = ".SECURE";
    /**
     * These two strings are the action values sent by the removeAll button and the per-key Remove
     * links.
     */
    private static final String ACTION_REMOVE_ALL                            = "removeAll";
    private static final String ACTION_REMOVE                                = "REMOVE";

    /**
     * Set once in init and shared by every request; each method checks it for null and then prints
     * a notice or does nothing.
     */
    private CommonCacheManager  commonCacheManager;

    /*
     * Methods to display the list of cache keys and display the value against the key.
     */

    /**
     * Displays the list of cache keys.
     * 
     * @param out
     */
    @SuppressWarnings({ "unchecked", "null" })
    public void displayCacheKeys(HttpServletRequest request, PrintWriter out) {

        if (LOG_DISPLAY_CACHE_KEYS.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_KEYS.debug("Entering..............");
        }

        // The cache selector and its buttons are rendered first, so they stay above the key table
        // on the same form.
        displayCacheList(request, out);

        String cacheName = request.getParameter("cache");

        if (LOG_DISPLAY_CACHE_KEYS.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_KEYS.debug("Cache Name: " + cacheName);
        }

        Cache cache = null;

        if (commonCacheManager != null) {
            cache = commonCacheManager.getCache(cacheName);
            List<String> keys = null;
            if (cache != null) {
                // Keys can only be listed when the Spring cache wraps an Ehcache; for any other
                // native cache this method prints nothing after the selector.
                Object nativeCache = cache.getNativeCache();
                if (nativeCache instanceof Ehcache) {
                    Ehcache ehcache = (Ehcache) nativeCache;
                    // Ehcache returns only the keys whose entries have not expired, so lapsed
                    // entries are not listed.
                    keys = ehcache.getKeysWithExpiryCheck();

                    if (keys == null || keys.size() <= 0 || (keys.isEmpty())) {
                        out.println("Empty Cache");
                    } else {
                        // display the table of cacheKeys with remove functionality.

                        out.println("<table width=\"100%\" bgcolor=\"#00936d\" cellspacing=\"0\" cellpadding=\"0\">");
                        out.println("<tr><td><table width=\"100%\"  cellspacing=\"1\" cellpadding=\"1\">");

                        // Display Bolded labels with Cache Keys.
                        displayColumnLabel(out);
                        // Display cache keys in sorted order.
                        Collections.sort(keys);

                        for (String cacheKey : keys) {
                            if (cacheKey != null) {
                                // Each key becomes one table row with a view link and a Remove
                                // link that point back to this servlet.
                                displayCachedValue(out, cacheKey, cacheName, request);
                            }
                        }

                        out.println("</table></td></tr></table>");
                    }
                }
            } else {
                // Reached when getCache returns null for the requested cache name.
                out.println("<B>No cache manager loaded</B>");
            }
        }

        if (LOG_DISPLAY_CACHE_KEYS.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_KEYS.debug("Exiting..............");
        }
    }

    /**
     * Displays the list of caches.
     * 
     */
    @SuppressWarnings("unchecked")
    public void displayCacheList(HttpServletRequest request, PrintWriter out) {

        if (LOG_DISPLAY_CACHE_LIST.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_LIST.debug("Entering..............");
        }

        Collection<String> cacheNames = null;

        // Cache names come from the local cache manager, while the key and value views look caches
        // up through getCache on the common manager.
        if (commonCacheManager != null && commonCacheManager.getLocalCacheManager() != null) {
            cacheNames = commonCacheManager.getLocalCacheManager().getCacheNames();
            if (cacheNames.size() <= 0 || (cacheNames.isEmpty())) {
                // No cache is created
                out.print("<B>No Cache is created</B>");
            } else {
                out.println("Caches : ");
                // Display the drop down with cache names and ViewCacheKeys button
                out.println("<select name=\"cache\">");
                for (String cache : cacheNames) {
                    if (LOG_DISPLAY_CACHE_LIST.isDebugEnabled()) {
                        LOG_DISPLAY_CACHE_LIST.debug("Cache Names: " + cache);
                    }
                    // The name is HTML-escaped so characters such as <, ' or & cannot break the
                    // option markup; the browser decodes it, so the cache parameter it sends back
                    // carries the raw name.
                    String escapedCache = StringEscapeUtils.escapeHtml(cache);
                    out.println("<option value='" + escapedCache + "'>" + escapedCache + "</option>");
                }
                out.println("</select>");
                // Each button writes its action into the hidden "action" field and submits the GET
                // form, so the selected option travels as the "cache" parameter.
                out.println("<input type=\"button\" onClick=\"this.form.action.value='ViewCacheKeys';this.form.submit();\" value='ViewCacheKeys'>");
                out.println("<input type=\"button\" onClick=\"this.form.action.value='removeAll';this.form.submit();\" value='removeAll'>");
                lineBreak(out);
            }
        } else {
            out.println("<B>No cache manager loaded</B>");
        }

        if (LOG_DISPLAY_CACHE_LIST.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_LIST.debug("Exiting..............");
        }
    }

    /**
     * Displays the cached value for the cache key.
     * 
     */
    public void displayCacheValue(HttpServletRequest request, PrintWriter out) {

        if (LOG_DISPLAY_CACHE_VALUE.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_VALUE.debug("Entering..............");
        }
        // The key table is printed before the value section, so the chosen value appears beneath
        // the list of keys.
        displayCacheKeys(request, out);
        String cacheName = request.getParameter("cache");
        String cacheKey = request.getParameter("cacheKeys");

        if (LOG_DISPLAY_CACHE_VALUE.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_VALUE.debug("Cache Name: " + cacheName);
            LOG_DISPLAY_CACHE_VALUE.debug("Cache Name: " + cacheKey);
        }
        Cache cache = null;
        if (commonCacheManager != null) {
            cache = commonCacheManager.getCache(cacheName);

            Object cacheValue = null;
            // Only a CommonCache is read. For any other cache, cacheValue stays null and the page
            // shows the "No values found in cache" text.
            if (cache != null && cache instanceof CommonCache) {
                CommonCache commonCache = (CommonCache) cache;
                // A null wrapper means the key is absent. A wrapper holding null ends in the same
                // null message.
                Cache.ValueWrapper valueWrapper = commonCache.get(cacheKey);

                if (valueWrapper != null) {
                    cacheValue = valueWrapper.get();
                }

            }
            out.println("<tr><td>");
            out.println("<hr>");
            out.println("CacheKey: <b>" + StringEscapeUtils.escapeHtml(cacheKey) + "</b>:");
            // For a secured key the value may already have been fetched, but only a fixed
            // placeholder is printed.
            if (StringUtils.isNotBlank(cacheKey) && cacheKey.endsWith(DOT_SECURE)) {
                out.println("<br><p><i><span style={color:red}>Cached Values :- SECURED</span></i>");
                out.println("<hr><br>");
            } else {
                out.println("<p><i><span style={color:red}>" + formatCachedValues(cacheValue) + "</span></i>");
                out.println("<hr><br>");
                // Returns null when the value is null, so the textarea is skipped in that case.
                String result = reflectionCachedValues(cacheValue);
                if (StringUtils.isNotBlank(result)) {
                    out.println("Cache value toString ");
                    // Escaping keeps the value's text from closing the textarea element early.
                    out.println("<TEXTAREA NAME='result' ROWS='5' COLS='70'>" + StringEscapeUtils.escapeHtml(result) + "</TEXTAREA>");
                    out.println("<hr><br>");
                }
            }
            out.println("</td></tr>");
        }

        if (LOG_DISPLAY_CACHE_VALUE.isDebugEnabled()) {
            LOG_DISPLAY_CACHE_VALUE.debug("Exiting..............");
        }
    }

    /*
     * Servlet life cycle methods.
     */
    public void init() throws ServletException {
        // Depends on ApplicationContextProvider already holding the context when the container
        // initialises this servlet. The bean named "cacheManager" must be a CommonCacheManager, or
        // the cast throws ClassCastException.
        ApplicationContext ctx = ApplicationContextProvider.getApplicationContext();
        commonCacheManager = (CommonCacheManager) ctx.getBean("cacheManager");
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (LOG_SERVICE.isDebugEnabled()) {
            LOG_SERVICE.debug("Entering..............");
        }
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        String action = request.getParameter(PARAM_ACTION);

        if (LOG_SERVICE.isDebugEnabled()) {
            LOG_SERVICE.debug("Action: " + action);
        }

        // The form is opened before dispatch so that the select, buttons and links rendered by any
        // branch sit inside it, and endHtmlForm closes it afterwards.
        startHtmlForm(request, out);

        // StringUtils.equalsIgnoreCase accepts null, so a request with no action parameter matches
        // nothing and reaches the final else.
        if (StringUtils.equalsIgnoreCase(action, ACTION_VIEW_CACHE_LIST)) {
            displayCacheList(request, out);
        } else if (StringUtils.equalsIgnoreCase(action, ACTION_VIEW_CACHE_KEYS)) {
            displayCacheKeys(request, out);
        } else if (StringUtils.equalsIgnoreCase(action, ACTION_VIEW_CACHE)) {
            displayCacheValue(request, out);
        } else if (StringUtils.equalsIgnoreCase(action, ACTION_REMOVE)) {
            remove(request, out);
        } else if (StringUtils.equalsIgnoreCase(action, ACTION_REMOVE_ALL)) {
            removeAll(request, out);
        } else {
            // Any action that is missing or not recognised shows the cache list.
            displayCacheList(request, out);
        }

        endHtmlForm(out);
        if (LOG_SERVICE.isDebugEnabled()) {
            LOG_SERVICE.debug("Exiting..............");
        }
    }

    /*
     * Helper methods.
     */
    void displayCachedValue(PrintWriter out, String valueKey, String cache, HttpServletRequest request) {

        if (LOG_DISPLAY_CACHED_VALUE.isDebugEnabled()) {
            LOG_DISPLAY_CACHED_VALUE.debug("Entering..............");
            LOG_DISPLAY_CACHED_VALUE.debug("Key: " + valueKey);
            LOG_DISPLAY_CACHED_VALUE.debug("Cache Name: " + cache);
        }

        // URL-encoding keeps keys that contain & or = from splitting the query string; for
        // example, key "a&b" is sent as "a%26b".
        String encodedvalueKey = encodeURL(valueKey);
        String encodeCacheName = encodeURL(cache);

        // Links are built from the request URI, so following them returns to this same servlet
        // with the cache and key as parameters.
        String displayValueURL = request.getRequestURI() + "?" + "action=" + ACTION_VIEW_CACHE
                + "&cacheKeys=" + encodedvalueKey + "&cache=" + encodeCacheName;

        String removeURL = request.getRequestURI() + "?" + "action=" + ACTION_REMOVE
                + "&cacheKeys=" + encodedvalueKey + "&cache=" + encodeCacheName;

        if (LOG_DISPLAY_CACHED_VALUE.isDebugEnabled()) {
            LOG_DISPLAY_CACHED_VALUE.debug("Display value URL: " + displayValueURL);
            LOG_DISPLAY_CACHED_VALUE.debug("Display value URL: " + removeURL);
        }

        String escapedValueKey = StringEscapeUtils.escapeHtml(valueKey);

        out.println("<tr bgcolor=\"#ffffff\">");
        // Secured keys are printed as plain text with no view link, while the Remove link below is
        // still offered.
        if (StringUtils.isNotBlank(valueKey) && valueKey.endsWith(DOT_SECURE)) {
            out.println("<td align=\"left\">" + escapedValueKey + "</td>");
        } else {
            // HTML-escaping the URL turns each & into &amp; inside the href, and the browser turns
            // it back before following the link.
            out.println("<td align=\"left\"> <a href=\"" + StringEscapeUtils.escapeHtml(displayValueURL)
                    + "\" style='text-decoration:none'>" + escapedValueKey + "</a> </td>");
        }
        out.println("<td align=\"center\"> <a href=\"" + StringEscapeUtils.escapeHtml(removeURL)
                + "\" style='text-decoration:none' ><b>Remove</b></a></td>");
        out.println("</tr>");

        if (LOG_DISPLAY_CACHED_VALUE.isDebugEnabled()) {
            LOG_DISPLAY_CACHED_VALUE.debug("Exiting..............");
        }
    }

    String formatCachedValues(Object cachedValue) {

        // With a null value, only this message is printed in place of the value.
        if (cachedValue == null) {
            return "No values found in cache";
        }
        StringBuffer cachedvalues = new StringBuffer();
        cachedvalues.append("Cached Values :- </br>");

        // DisplayUtil splits the value into rows; each row is escaped and followed by a line
        // break, so each row shows on its own line.
        List<?> list = DisplayUtil.getObjectDataRowList(cachedValue);
        Iterator<?> listIterator = list.iterator();
        while (listIterator.hasNext()) {
            Object value = listIterator.next();
            cachedvalues.append(StringEscapeUtils.escapeHtml(String.valueOf(value)) + "</br>");
        }
        return cachedvalues.toString();
    }

    String reflectionCachedValues(Object cachedValue) {

        if (cachedValue == null) {
            return null;
        }
        StringBuffer cachedvalues = new StringBuffer();
        // Entries are appended in the map's iteration order with no separator between them; for
        // example, a map of a=1 and b=2 gives "a  =  1b  =  2".
        Map map = DisplayUtil.objectDataToReflection(cachedValue);
        Iterator mapIterator = map.keySet().iterator();
        while (mapIterator.hasNext()) {
            Object key = mapIterator.next();
            cachedvalues.append(key + "  =  " + map.get(key));
        }
        return cachedvalues.toString();
    }

    void remove(HttpServletRequest request, PrintWriter out) {
        if (LOG_REMOVE.isDebugEnabled()) {
            LOG_REMOVE.debug("Entering..............");
        }

        String cacheName = request.getParameter("cache");
        String cacheKey = request.getParameter("cacheKeys");

        if (LOG_REMOVE.isDebugEnabled()) {
            LOG_REMOVE.debug("Key: " + cacheKey);
            LOG_REMOVE.debug("Cache Name: " + cacheName);
        }

        if (commonCacheManager != null) {
            Cache commonCache = commonCacheManager.getCache(cacheName);
            if (commonCache != null) {
                // Evicts only this key from the named cache. If the manager or the cache is
                // missing, nothing is removed and the page still renders.
                commonCache.evict(cacheKey);
            }
        }
        // The key table is rendered after the eviction, so it no longer lists the removed key.
        displayTopSection(request, out);

        if (LOG_REMOVE.isDebugEnabled()) {
            LOG_REMOVE.debug("Exiting..............");
        }
    }

    void removeAll(HttpServletRequest request, PrintWriter out) {

        if (LOG_REMOVE_ALL.isDebugEnabled()) {
            LOG_REMOVE_ALL.debug("Entering..............");
        }

        String cacheName = request.getParameter("cache");

        if (LOG_REMOVE_ALL.isDebugEnabled()) {
            LOG_REMOVE_ALL.debug("Cache Name: " + cacheName);
        }

        if (commonCacheManager != null) {
            Cache commonCache = commonCacheManager.getCache(cacheName);

            if (commonCache != null) {
                // clear empties every entry of the named cache, not just the keys shown on the
                // page.
                commonCache.clear();
            }
        }

        displayTopSection(request, out);

        if (LOG_REMOVE_ALL.isDebugEnabled()) {
            LOG_REMOVE_ALL.debug("Exiting..............");
        }
    }

    /**
     * Displays the labels for the cached keys.
     * 
     * @param out
     */
    private void displayColumnLabel(PrintWriter out) {
        out.println("<tr bgcolor=\"#ffffff\">");
        out.println("<td align=\"left\"><b>Cache Key</b></td>");
        out.println("<td align=\"left\"><b>Remove key</b></td>");
        out.println("</tr>");
    }

    /**
     * Used after remove and removeAll to redraw the selector and the updated key table.
     */
    private void displayTopSection(HttpServletRequest request, PrintWriter out) {
        displayCacheKeys(request, out);
    }

    private void displayWarning(PrintWriter out) {
        // Printed at the top of every response by startHtmlForm.
        out.println("<font color='red'><ul><li>Warning : Remove All on this page will clear the cache on current instance only. On hybrid mode this operation will remove all caches from remote cache</li></font>");        
        out.println("<font color='red'><li> Warning : Remove links on this page will remove the key from the cache on current instance only." +
                    "On hybrid mode this operation will remove this cache key and value from remote cache</li></ul></font>");
    }

    private String encodeURL(String url) {
        // UTF-8 is a charset that Java always supports, so the fallback that returns the input
        // unencoded should not be reached in practice.
        String result = "";
        try {
            result = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = url;
        }
        return result;
    }

    /**
     * This method displays html closing form tag.
     * 
     * @param out
     */
    private void endHtmlForm(PrintWriter out) {
        out.println("</FORM>");
    }

    /**
     * This methods displays html line break.
     * 
     * @param out
     */
    private void lineBreak(PrintWriter out) {
        out.println("<br>");
    }

    /**
     * This method displays html FORM
     * 
     * @param request
     * @param out
     */
    private void startHtmlForm(HttpServletRequest request, PrintWriter out) {
        out.println("<h1>Cache Management Servlet </h1>");
        displayWarning(out);
        // The form posts back to this servlet by GET, so every action and parameter travels in the
        // query string.
        out.println("<FORM ACTION=\"" + StringEscapeUtils.escapeHtml(request.getRequestURI()) + "\" METHOD=\"GET\" >");
        // Starts empty; the page's buttons fill it in before submitting, and a submit that leaves
        // it empty shows the cache list.
        out.println("<input type=\"hidden\" name=\"action\" value=\"\"/>");
    }

}
