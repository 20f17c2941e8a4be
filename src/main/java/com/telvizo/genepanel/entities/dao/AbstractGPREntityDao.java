package com.telvizo.genepanel.entities.dao;

import com.telvizo.genepanel.utility.Settings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base of the DAOs over the embedded H2 database whose JDBC URL is the setting DATABASE_URL,
 * read at each connection. The first connection to a URL creates the missing tables from the
 * resource /config/ruleset-schema.sql.
 */
public abstract class AbstractGPREntityDao implements IGPREntityDao {
	private static final Logger objLogger = Logger.getLogger(AbstractGPREntityDao.class.getName());

	private static final Set<String> initialisedUrls = new HashSet<String>();

	protected Connection getConnection() throws SQLException {
		String url = Settings.get("DATABASE_URL");
		Connection conn = DriverManager.getConnection(url);
		synchronized (initialisedUrls) {
			if (!initialisedUrls.contains(url)) {
				try (Statement st = conn.createStatement()) {
					st.execute("RUNSCRIPT FROM 'classpath:/config/ruleset-schema.sql'");
				} catch (SQLException e) {
					conn.close();
					throw e;
				}
				initialisedUrls.add(url);
			}
		}
		return conn;
	}

	protected static void setParams(PreparedStatement ps, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
	}

	protected static int update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			setParams(ps, params);
			return ps.executeUpdate();
		}
	}

	/**
	 * The first column of every row of the query; null when the database fails.
	 */
	protected List<String> queryStrings(String sql, Object... params) {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			setParams(ps, params);
			List<String> values = new ArrayList<String>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					values.add(rs.getString(1));
			}
			return values;
		} catch (SQLException e) {
			objLogger.error("Query failed: " + sql, e);
			return null;
		}
	}

	@Override
	public boolean checkConnection() {
		try (Connection conn = getConnection()) {
			return conn.isValid(5);
		} catch (SQLException e) {
			objLogger.error("No connection to the rule-set database", e);
			return false;
		}
	}
}
