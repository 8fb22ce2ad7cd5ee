/*
 * Extends the Android Application class to keep the drafts that the screens share: one
 * ReceipeData, MenuData, SettingsData and ImportExportData, plus a MainActivityFlag, all created
 * when the object is built. clearAll empties the recipe, menu and settings drafts in place, and
 * leaves the import/export data and the flag as they are.
 */
package it.paco.receipecost.applicationdata;

import android.app.Application;

import java.io.Serializable;

public class SharedApplicationData extends Application implements Serializable {

    private static final long serialVersionUID = 1L;
    private MainActivityFlag mainActivityFlag;
    private ReceipeData receipeData;
    private ImportExportData importExportData = new ImportExportData();
    private MenuData menuData;
    private SettingsData settingsData;

    /**
     * The fields are built here, so the getters return non-null until a setter stores null;
     * clearAll still checks each one for null.
     */
    public SharedApplicationData() {
        this.mainActivityFlag = new MainActivityFlag();
        this.receipeData = new ReceipeData();
        this.menuData = new MenuData();
        this.settingsData = new SettingsData();
    }

    public MainActivityFlag getMainActivityFlag() {
        return mainActivityFlag;
    }

    public ReceipeData getReceipeData() {
        return receipeData;
    }

    /**
     * Replaces the shared draft; anything holding the old object keeps seeing the old one.
     */
    public void setReceipeData(ReceipeData receipeData) {
        this.receipeData = receipeData;
    }

    public void clearAll() {
        if (this.receipeData != null) {
            this.receipeData.clearAll();
        }
        if (this.menuData != null) {
            this.menuData.clearAll();
        }
        if (this.settingsData != null) {
            this.settingsData.clearAll();
        }
    }

    public ImportExportData getImportExportData() {
        return importExportData;
    }

    public void setImportExportData(ImportExportData importExportData) {
        this.importExportData = importExportData;
    }

    public MenuData getMenuData() {
        return menuData;
    }

    public void setMenuData(MenuData menuData) {
        this.menuData = menuData;
    }

    public SettingsData getSettingsData() {
        return settingsData;
    }

    public void setSettingsData(SettingsData settingsData) {
        this.settingsData = settingsData;
    }
}
