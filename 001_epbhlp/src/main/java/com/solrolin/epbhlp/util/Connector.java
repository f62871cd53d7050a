/*
 * Opens JDBC connections for a home, choosing PostgreSQL or Oracle from the home's database type,
 * and wraps commit, rollback and close with logging. Each connection that getConnection opens is
 * kept in one shared static field, replacing the one before, and shutdown closes only that latest
 * one. getConnection returns null on failure, rollback and releaseResource only log, and commit
 * logs and rethrows.
 */
package com.solrolin.epbhlp.util;

import com.solrolin.epbhlp.bean.EpbHome;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Connector {

    private static final int TYPE_POSTGRES = 0;
    private static final String DRIVER_POSTGRES = "org.postgresql.Driver";
    private static final String URL_POSTGRES = "jdbc:postgresql://127.0.0.1:5432/";
    private static final String PASSWORD_POSTGRES = "<POSTGRES_PASSWORD>";
    private static final String USER_POSTGRES = "EPB";

    private static final int TYPE_ORACLE = 1;
    private static final String DRIVER_ORACLE = "oracle.jdbc.OracleDriver";
    private static final String URL_ORACLE = "jdbc:oracle:thin:@localhost:1523:XE";
    private static final String PASSWORD_ORACLE = "<ORACLE_PASSWORD>";
    
    
    /**
     * Set by every successful getConnection call and never cleared, so after several homes connect
     * it holds only the last connection, and after shutdown it still points at the closed one.
     */
    private static Connection lastConnection;
    
    /**
     * Returns null for a null home, an unknown type, or any failure while loading the driver or
     * connecting; the Throwable is logged, not thrown. Type 0 puts homeName into the URL as the
     * database name and uses a fixed user, while type 1 uses a fixed URL with homeName as the
     * user.
     */
    public static Connection getConnection(EpbHome epbHome) {
        try {
            if (epbHome == null) {
                return null;
            }

            final int dbType = epbHome.getDbType();

            String driver;
            String url;
            String user;
            String password;
            String homeName = epbHome.getHomeName();

            switch (dbType) {
                case TYPE_POSTGRES:
                    driver = DRIVER_POSTGRES;

                    url = URL_POSTGRES + homeName;

                    user = USER_POSTGRES;

                    password = PASSWORD_POSTGRES;

                    // Loading the driver class by name makes it available to DriverManager before
                    // the connection is requested.
                    Class.forName(driver);
                    lastConnection = DriverManager.getConnection(url, user, password);
                    
                    return lastConnection;
                case TYPE_ORACLE:
                    driver = DRIVER_ORACLE;

                    url = URL_ORACLE;

                    user = homeName;

                    password = PASSWORD_ORACLE;

                    Class.forName(driver);
                    lastConnection = DriverManager.getConnection(url, user, password);
                    
                    return lastConnection;
                default:
                    return null;
            }
           
            
        } catch (Throwable t) {
            Logger.getLogger(Connector.class.getName()).log(Level.SEVERE, null, t);
            return null;
        }
    }

    /**
     * Any failure, including a null connection, is logged and rethrown, so the caller can tell
     * that the commit failed.
     */
    public static void commit(Connection conn) {
        try {
            conn.commit();
        } catch (Throwable t) {
            Logger.getLogger(Connector.class.getName()).log(Level.SEVERE, null, t);
            throw new RuntimeException(t);
        }
    }

    /**
     * Unlike commit, any failure here, including a null connection, is only logged, so the caller
     * can't tell that the rollback failed.
     */
    public static void rollback(Connection conn) {
        try {
            conn.rollback();
        } catch (Throwable t) {
            Logger.getLogger(Connector.class.getName()).log(Level.SEVERE, null, t);
        }
    }

    /**
     * Anything other than a Connection, Statement or ResultSet reaches the throw and is logged
     * like a close failure, so nothing escapes to the caller. This includes null, because
     * instanceof is false for null.
     */
    public static void releaseResource(Object res) {
        try {
            if (res instanceof Connection) {
                ((Connection) res).close();
            } else if (res instanceof Statement) {
                ((Statement) res).close();
            } else if (res instanceof ResultSet) {
                ((ResultSet) res).close();
            } else {
                throw new RuntimeException("Can not release resource");
            }
        } catch (Throwable t) {
            Logger.getLogger(Connector.class.getName()).log(Level.SEVERE, null, t);
        }
    }
    
    /**
     * If no connection was ever opened, lastConnection is null, so this only logs the resource
     * error.
     */
    public static void shutdown() {
        releaseResource(lastConnection);
    }
}
