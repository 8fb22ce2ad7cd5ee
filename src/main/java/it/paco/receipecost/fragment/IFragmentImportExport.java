package it.paco.receipecost.fragment;

/**
 * Just a name to reference  
 * 
 */
public interface IFragmentImportExport extends IFragment {
	// File name associated to export files
	public static final String FILE_NAME = "ReceipeCost.csv";
	
	/**
	 * Switches the export state of the import/export screen.
	 */
	public void changeExportState();
}
