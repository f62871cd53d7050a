/*
 * Mutable holder for one home's name, database id and type, path and lifecycle status, set and
 * read through plain getters and setters.
 */
package com.solrolin.epbhlp.bean;

public class EpbHome {

    private String homeName;
    private String dbId;
    private String homePath;
    private int dbType;
    /**
     * Compared against the STATUS constants below. The setter accepts any int, and a new object
     * starts at 0, which equals STATUS_DEAD.
     */
    private int status;
    public static final int STATUS_DEAD = 0;
    public static final int STATUS_STARTING = 1;
    public static final int STATUS_STARTED = 2;

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getHomePath() {
        return homePath;
    }

    public void setHomePath(String homePath) {
        this.homePath = homePath;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }
}
