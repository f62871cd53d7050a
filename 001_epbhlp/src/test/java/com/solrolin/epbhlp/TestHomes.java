package com.solrolin.epbhlp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

/**
 * Makes homes as the README says: a folder with home.properties, and a database of the home's name
 * on this machine's PostgreSQL, owned by the role that Connector logs in as, holding the shipped
 * schema.
 */
public class TestHomes {

    /**
     * PostgreSQL on this machine, at its default port.
     */
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";

    public static File home(File homes, String name, int dbType) throws IOException {
        File home = new File(homes, name);
        write(new File(home, "home.properties"), "dbType=" + dbType + "\n");
        return home;
    }

    public static void write(File file, String text) throws IOException {
        // Creates missing folders, for example update/lib for update/lib/added.txt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A new database of that name, owned by the role, with the schema and the messages as rows 1,
     * 2, ... none of them shown.
     */
    public static void database(String name, String owner, String... messages) throws Exception {
        // Dropped first, so a database left by an earlier run doesn't make CREATE DATABASE fail.
        dropDatabase(name);
        try (Connection conn = DriverManager.getConnection(URL + "postgres", "postgres", "");
             Statement st = conn.createStatement()) {
            PreparedStatement role = conn.prepareStatement("SELECT 1 FROM pg_roles WHERE rolname = ?");
            role.setString(1, owner);
            try (ResultSet rs = role.executeQuery()) {
                if (!rs.next()) {
                    // Quoted so the role keeps its case, for example EPB stays upper-case.
                    st.execute("CREATE ROLE \"" + owner + "\" LOGIN");
                }
            }
            // The name is unquoted, so PostgreSQL folds it to lower case. The test names already
            // are lower case.
            st.execute("CREATE DATABASE " + name + " OWNER \"" + owner + "\"");
        }
        try (InputStream in = TestHomes.class.getResourceAsStream("/com/solrolin/epbhlp/resources/epb_message.sql");
             Connection conn = DriverManager.getConnection(URL + name, owner, "")) {
            // With "\A" as the delimiter, the Scanner gives the whole schema file as one token.
            conn.createStatement().execute(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        for (int i = 0; i < messages.length; i++) {
            insert(name, owner, i + 1, messages[i]);
        }
    }

    public static void insert(String name, String owner, int id, String message) throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL + name, owner, "");
             PreparedStatement st = conn.prepareStatement("INSERT INTO EPB_MESSAGE (ID, MESSAGE) VALUES (?, ?)")) {
            st.setInt(1, id);
            st.setString(2, message);
            st.executeUpdate();
        }
    }

    public static void dropDatabase(String name) throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL + "postgres", "postgres", "")) {
            // FORCE ends sessions still open on it. IF EXISTS makes a missing database no error.
            conn.createStatement().execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
        }
    }
}
