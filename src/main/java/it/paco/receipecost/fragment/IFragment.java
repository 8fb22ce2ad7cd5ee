package it.paco.receipecost.fragment;

/**
 * Just a name to reference  
 * 
 */
public interface IFragment {
	// -------------------------------------------------------------------------------
    // Fragment identifiers
	public final static int NUMBER_OF_FRAGMENT = 8;
	/**
	 * Tags for the eight fragments counted by NUMBER_OF_FRAGMENT.
	 */
	public final static String MENU = "menu";
	public final static String MENU_LIST = "menu_list";
	public final static String RECEIPE = "receipe";
	public final static String RECEIPE_LIST = "receipe_list";
	public final static String IMPORT_EXPORT = "import_export";
	public final static String INFO = "info";
	public final static String MAIN = "main";
	public final static String SETTINGS = "settings";

	/**
	 * Request codes are matched against activity results, so each one must stay distinct.
	 */
	public final static int REQUEST_ACCOUNT_PICKER = 1;
	public final static int REQUEST_AUTHORIZATION = 2;

	public final static int REQUEST_CAMERA_RECIPE = 3;
	public final static int SELECT_FILE_RECIPE = 4;
	public final static int REQUEST_CAMERA_MENU = 5;
	public final static int SELECT_FILE_MENU = 6;

	/**
	 * Tells where a picked or captured image goes, to a recipe or to a menu.
	 */
	public final static short IMG_TO_RECIPE = 1;
	public final static short IMG_TO_MENU = 2;

	// --------------------------------------------------------------------------------
	// Menu reference
	public final static int MENU_EMPTY = 0;
	/**
	 * Each value is a single bit, so icons combine with OR. For example SAVE | ADD = 6 shows both
	 * icons. Value 1 is unused, and MENU_EMPTY (0) shows none.
	 */
	public final static int MENU_ICON_SAVE =  2; // (bit order 1) save current recipe or menu
	public final static int MENU_ICON_ADD  =  4; // (bit order 2) add ingredient to recipe or recipe to menu  
	public final static int MENU_ICON_DEL  =  8; // (bit order 3) delete element
    public final static int MENU_ICON_CHANGE_ACCOUNT = 16; // (bit order 4) change account to be used for import / export operations
    public final static int MENU_ICON_START_IMPORT = 32; // (bit order 5) start import csv file
    public final static int MENU_ICON_START_EXPORT = 64; // (bit order 6) start export csv file
    public final static int MENU_ICON_SORTING_4_RECEIPE = 128; // (bit order 7) sort receipes
    public final static int MENU_ICON_SORTING_4_MENU = 256; // (bit order 8) sort menu
}
