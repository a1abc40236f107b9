/*
 * Servlet bootstrap. The root context is built from AuthorisedWebConfig, the dispatcher takes
 * every path under "/", and each request first passes a filter that delegates to the
 * springSecurityFilterChain bean.
 */
package com.jalvelio.web.v2;

import javax.servlet.Filter;

import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

public class WebAppInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {

    @Override
    protected Class<?>[] getRootConfigClasses() {
        return new Class<?>[] {AuthorisedWebConfig.class};
    }

    @Override
    protected Class<?>[] getServletConfigClasses() {
        // With null, no separate servlet context is made and the dispatcher uses the root context.
        return null;
    }

    @Override
    protected String[] getServletMappings() {
        return new String[] {"/"};
    }

    @Override
    protected Filter[] getServletFilters() {
        return new Filter[] {new DelegatingFilterProxy("springSecurityFilterChain")};
    }
}
