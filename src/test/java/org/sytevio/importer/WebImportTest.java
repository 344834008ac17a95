/*
 * Checks that, with no root path set, the importer finds config/master.xml under the web
 * application root reached through the request's servlet context.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * 任务6: 未设置importXmlRootPath时, 通过请求的WebApplicationContext按web应用根目录读取配置文件
 * 
 */
public class WebImportTest extends ImportTestSupport {

    @Test
    public void readsTheConfigRelativeToTheWebApplicationRoot() throws Exception {
        execute(MasterSheetImportTest.USER_TABLE);
        // The servlet context is rooted at src/test/resources with a file-system loader, so
        // config/master.xml is the same file that the other tests read.
        MockServletContext servletContext = new MockServletContext("src/test/resources", new FileSystemResourceLoader());
        StaticWebApplicationContext context = new StaticWebApplicationContext();
        context.setServletContext(servletContext);
        context.refresh();
        // Registering the context under this attribute is what lets a lookup through the request's
        // servlet context find it.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
        // This clears the root path that setUpImporter set, so the web lookup is used instead.
        importer.setImportXmlRootPath(null);

        assertTrue(importer.importExcel(new MockHttpServletRequest(servletContext), xls("用户", new String[][] {
                MasterSheetImportTest.USER_TITLE, { "w1", "1", "2", "2000-01-01", "p" } }), "config/master.xml"));
        assertEquals("w1", rows("select login from t_user"));
    }

}
