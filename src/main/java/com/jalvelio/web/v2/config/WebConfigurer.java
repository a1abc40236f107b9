/*
 * Static helpers that MVC configuration classes call from their WebMvcConfigurationSupport
 * overrides. configureMessageConverters gives the Jackson converter the supplied ObjectMapper and
 * makes sure it sits ahead of the JAXB2 converter, so Spring picks JSON first for types both could
 * write. configureContentNegotiation sets how the response type is chosen, defaulting to JSON.
 */
package com.jalvelio.web.v2.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;

public class WebConfigurer {

    public static void configureMessageConverters(List<HttpMessageConverter<?>> converters, ObjectMapper objectMapper) {

        // If several Jackson converters are present, each gets the mapper but only the last one
        // found is the one reordered.
        MappingJackson2HttpMessageConverter jackson2Converter = null;
        HttpMessageConverter<?> jaxb2Converter = null;
        for (HttpMessageConverter<?> curConverter : converters) {

            if (curConverter instanceof MappingJackson2HttpMessageConverter) {

                jackson2Converter = (MappingJackson2HttpMessageConverter) curConverter;

                jackson2Converter.setObjectMapper(objectMapper);
            } else if (curConverter instanceof Jaxb2RootElementHttpMessageConverter) {

                jaxb2Converter = curConverter;
            }
        }
        // Both must be registered, or the reorder below would compare indexes of -1.
        if ((jackson2Converter == null) || (jaxb2Converter == null)) {

            throw new IllegalStateException("jackson2 and jaxb2 converters must be registered");
        }

        // Example: JAXB2 at index 3 and Jackson at 5; removing Jackson leaves JAXB2 at 3, and
        // inserting there puts Jackson at 3 and JAXB2 at 4.
        if (converters.indexOf(jackson2Converter) > converters.indexOf(jaxb2Converter)) {

            // move the jackson2 converter in front of the JAXB2 converter in the list
            converters.remove(jackson2Converter);
            converters.add(converters.indexOf(jaxb2Converter), jackson2Converter);
        }
    }

    /**
     * A path extension such as .xml or a format parameter is honoured as well as the Accept
     * header, and a request that states no type gets JSON.
     */
    public static void configureContentNegotiation(ContentNegotiationConfigurer configurer) {

        configurer.ignoreAcceptHeader(false);
        configurer.favorPathExtension(true);
        configurer.favorParameter(true);
        configurer.defaultContentType(MediaType.APPLICATION_JSON);
        // Maps the .ser extension to Java serialized object output.
        configurer.mediaType("ser", new MediaType("application", "x-java-serialized-object"));
    }
}
