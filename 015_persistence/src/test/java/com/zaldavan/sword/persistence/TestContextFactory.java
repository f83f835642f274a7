package com.zaldavan.sword.persistence;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.transaction.UserTransaction;

/**
 * Stands in for an application server's JNDI in the tests: looking up jndi/sword gives a pooled MariaDB
 * data source whose connections commit on their own (auto-commit), as a container's data source outside
 * a container transaction does; javax.transaction.UserTransaction gives a transaction that does nothing.
 */
public class TestContextFactory implements InitialContextFactory {

    static final ComboPooledDataSource DS = new ComboPooledDataSource();

    static {
        DS.setJdbcUrl("jdbc:mariadb://127.0.0.1:3306/test");
        DS.setUser("root");
        DS.setPassword("");
    }

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
            if (method.getName().equals("lookup") && "jndi/sword".equals(String.valueOf(args[0]))) {
                return DS;
            } else if (method.getName().equals("lookup") && "javax.transaction.UserTransaction".equals(String.valueOf(args[0]))) {
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UserTransaction.class }, (p, m, a) -> null);
            } else if (method.getName().equals("close")) {
                return null;
            }
            throw new NameNotFoundException(method.getName() + " " + (args == null ? "" : args[0]));
        });
    }
}
