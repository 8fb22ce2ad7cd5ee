/*
 * Holds, for one user name, when an import and an export were last requested and last executed,
 * and the state each ended in. It is a serializable bean of plain getters and setters: nothing
 * here sets a date or a state by itself, and no order between request and execution is checked.
 */
package it.paco.receipecost.applicationdata;

import java.io.Serializable;
import java.util.Date;

public class ImportExportData implements Serializable {

    private String username;
    /**
     * Request and execution dates stay null until they are set, and they are kept apart, so a
     * request can be recorded before it runs.
     */
    private Date lastImportRequestData;
    private Date lastImportExecutionData;
    /**
     * An int, so it reads 0 until a state is set; what each value means is left to callers.
     */
    private int lastImportState;
    private Date lastExportRequestData;
    private Date lastExportExecutionData;
    private int lastExportState;

    public ImportExportData() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getLastImportRequestData() {
        return lastImportRequestData;
    }

    public void setLastImportRequestData(Date lastImportRequestData) {
        this.lastImportRequestData = lastImportRequestData;
    }

    public Date getLastImportExecutionData() {
        return lastImportExecutionData;
    }

    public void setLastImportExecutionData(Date lastImportExecutionData) {
        this.lastImportExecutionData = lastImportExecutionData;
    }

    public int getLastImportState() {
        return lastImportState;
    }

    public void setLastImportState(int lastImportState) {
        this.lastImportState = lastImportState;
    }

    public Date getLastExportRequestData() {
        return lastExportRequestData;
    }

    public void setLastExportRequestData(Date lastExportRequestData) {
        this.lastExportRequestData = lastExportRequestData;
    }

    public Date getLastExportExecutionData() {
        return lastExportExecutionData;
    }

    public void setLastExportExecutionData(Date lastExportExecutionData) {
        this.lastExportExecutionData = lastExportExecutionData;
    }

    public int getLastExportState() {
        return lastExportState;
    }

    public void setLastExportState(int lastExportState) {
        this.lastExportState = lastExportState;
    }
}
