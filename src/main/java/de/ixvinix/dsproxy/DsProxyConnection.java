/*
 * Opens a JDBC connection from entries in a properties keyfile and exposes only the calls the
 * deployers need. createConnection reads the file again on every call, and the wrapped connection
 * stays private.
 */
package de.ixvinix.dsproxy;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * A JDBC connection to the database of a dbid. The keyfile, named by the property
 * de.ixvinix.keyfile, holds for each dbid its entries dbid.url, dbid.user and dbid.password.
 * Autocommit is off.
 */
public class DsProxyConnection {
    public static final String KEYFILE_PROPERTY = "de.ixvinix.keyfile";

    private final Connection connection;

    private DsProxyConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * For dbid main the keyfile needs main.url; main.user and main.password may be missing, and
     * then null is passed to DriverManager.
     */
    public static DsProxyConnection createConnection(String dbid) throws IOException, SQLException {
        String keyfile = System.getProperty(KEYFILE_PROPERTY);
        if (keyfile == null) {
            throw new SQLException("No keyfile for dbid " + dbid + ": the property " + KEYFILE_PROPERTY + " is not set");
        }
        Properties keys = new Properties();
        // The file is read in Java properties format and closed before connecting.
        try (Reader reader = new FileReader(keyfile)) {
            keys.load(reader);
        }
        String url = keys.getProperty(dbid + ".url");
        if (url == null) {
            throw new SQLException("Unknown dbid " + dbid + " in keyfile " + keyfile);
        }
        Connection connection = DriverManager.getConnection(url, keys.getProperty(dbid + ".user"), keys.getProperty(dbid + ".password"));
        // With autocommit off, every change waits for commit().
        connection.setAutoCommit(false);
        return new DsProxyConnection(connection);
    }

    public String getDatabaseProductName() throws SQLException {
        return connection.getMetaData().getDatabaseProductName();
    }

    public Statement createStatement() throws SQLException {
        // Statements returned here are the caller's to close.
        return connection.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return connection.getMetaData();
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void close() throws SQLException {
        connection.close();
    }
}
