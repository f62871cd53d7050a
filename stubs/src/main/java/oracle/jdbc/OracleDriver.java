/*
 * Stand-in for Oracle's JDBC driver, for machines without an Oracle server: it is not Oracle's code
 * and speaks no Oracle protocol. It accepts jdbc:oracle:thin: URLs and hands the Oracle user (the
 * home's name) on to the PostgreSQL database of that name on this machine, with the same user and
 * password.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:oracle:thin:";
    private static final String URL_POSTGRES = "jdbc:postgresql://127.0.0.1:5432/";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Only the user is used. Host, port and service in the URL are ignored, unlike the Oracle
        // driver, which connects to them.
        return DriverManager.getConnection(URL_POSTGRES + info.getProperty("user"), info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
