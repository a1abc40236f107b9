package com.jalvelio.validation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Lets a request on only when its Host header names this machine by a loopback name, whatever the port.
 */
public class ValidateHostHeaderRequestInterceptor implements HandlerInterceptor {

    private static final List<String> LOCAL_HOSTS = Arrays.asList("localhost", "127.0.0.1", "[::1]");

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        // getServerName carries no port, so localhost:8080 passes. The IPv6 loopback is listed
        // with its brackets, as it stands in a Host header.
        if (LOCAL_HOSTS.contains(request.getServerName().toLowerCase(Locale.ROOT))) {

            return true;
        }
        // Gives a 400 with an empty body, and returning false stops the request before any later
        // interceptor or the handler runs.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return false;
    }
}
