package it.paco.receipecost.fragment;

/**
 * Just a name to reference  
 * 
 */
public interface IFragmentImportExport extends IFragment {
	// File name associated to export files
	public static final String FILE_NAME = "ReceipeCost.csv";
	
	/**
	 * Sets the import/export screen's export state label from the state it last read.
	 */
	public void changeExportState();
}
