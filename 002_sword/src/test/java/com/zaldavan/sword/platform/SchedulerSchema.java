package com.zaldavan.sword.platform;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Creates the scheduler's tables (sword-scheduler.sql, CREATE TABLE IF NOT EXISTS) on MariaDB before the platform of
 * a test class starts, since the Scheduler component of sword.xml reads its jobs at start. Applied to every
 * test class (junit-platform.properties); runs once per JVM.
 */
public class SchedulerSchema implements BeforeAllCallback {

    static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    /**
     * This is set only after the whole script ran, so a failed load is tried again by the next
     * test class.
     */
    private static boolean loaded;

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        load();
    }

    static synchronized void load() throws Exception {
        if (loaded)
            return;
        try (InputStream in = SchedulerSchema.class.getResourceAsStream("/sword-scheduler.sql");
                Connection conn = DriverManager.getConnection(URL, "root", "");
                Statement st = conn.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                // Only lines that start with "--" are dropped; a comment after a statement on the
                // same line is kept.
                if (!line.startsWith("--"))
                    sql.append(line).append('\n');
            }
            // Statements are split on every ';', so the script must not hold one inside a literal
            // or a routine body.
            for (String statement : sql.toString().split(";")) {
                if (!statement.trim().isEmpty())
                    st.execute(statement);
            }
        }
        loaded = true;
    }
}
