package com.zaldavan.sword.core.components.ioc.demo;

import com.zaldavan.sword.core.components.ioc.annotation.Component;

/** Bean injected into GreetingService by its name. */
@Component("greetingFormat")
public class GreetingFormat {

    public String format(String name) {
        // format("Ann") gives "Hello, Ann".
        return "Hello, " + name;
    }
}
