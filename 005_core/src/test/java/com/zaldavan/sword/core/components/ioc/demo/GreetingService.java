/*
 * Demo bean that gives the advices two paths to act on: greet and wrapped return normally, with
 * greet delegating to the injected GreetingFormat, while risky always throws.
 */
package com.zaldavan.sword.core.components.ioc.demo;

import com.zaldavan.sword.core.components.ioc.annotation.Component;

import javax.inject.Inject;
import javax.inject.Named;

/** Bean with an injected field; aop.xml advises its methods. */
@Component("greeting")
public class GreetingService {

    @Inject
    @Named("greetingFormat")
    private GreetingFormat format;

    public GreetingFormat getFormat() {
        return format;
    }

    @Traced
    public String greet(String name) {
        // format is set only by injection; an instance made with new has none, and greet would
        // throw NullPointerException.
        return format.format(name);
    }

    @Named("wrapped")
    public String wrapped(String text) {
        return text;
    }

    @Named("risky")
    public String risky(String text) {
        throw new IllegalArgumentException("bad " + text);
    }
}
