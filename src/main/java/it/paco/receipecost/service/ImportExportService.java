/*
 * Runs a background job that either exports the app database to a CSV file on Google Drive or
 * replaces the database with the CSV found there, chosen by the intent's operation extra.
 * onHandleIntent builds a Drive client for the account named in the intent and records a start
 * state. On export it writes the CSV with createCsv, uploads it, and deletes the older copies
 * listed beforehand; on import it downloads the first matching file and loads it through csvToDb
 * inside one database transaction. The CSV holds seven sections, each bracketed by Start_ and End_
 * marker rows, and the import reads them in the order the export writes them, checking references
 * between sections. Outcomes are stored in the ImportExport table and broadcast, except an
 * authorization error, which is only broadcast.
 */
package it.paco.receipecost.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import it.paco.receipecost.R;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.domain.Currency;
import it.paco.receipecost.domain.DishType;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.GenericIngredient;
import it.paco.receipecost.domain.ImportExport;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.MeasureUnits;
import it.paco.receipecost.domain.Menu;
import it.paco.receipecost.domain.MenuReceipes;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.domain.ReceipeIngredients;
import it.paco.receipecost.logger.MyLogger;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImportExportService extends IntentService {

	/**
	 * Per-intent OAuth credential for the account named in the ACCOUNT extra; set at the start of
	 * onHandleIntent and cleared in its finally block.
	 */
	private GoogleAccountCredential mCredential;
    /**
     * Static, so one Drive client is shared by all instances; the helper methods below need it set
     * by onHandleIntent first, which nulls it again when done.
     */
    private static com.google.api.services.drive.Drive mService = null;
    
	protected MyLogger logger = null;

	/**
	 * Extra keys of the broadcast sent by setBroadCastMessage: RESPONSE_STRING carries the
	 * operation type, or ERROR_TYPE on an authorization error, and RESPONSE_MESSAGE carries the
	 * status text, or ACCOUNT_CHOOSER.
	 */
	public static final String RESPONSE_STRING = "myResponse";
	public static final String ERROR_TYPE = "error";
	public static final String RESPONSE_MESSAGE = "myResponseMessage";
	public static final String ACCOUNT_CHOOSER = "openAccountChooser";

	
	/**
	 * Keys and values read from the starting intent; any OPERATION_TYPE other than
	 * OPERATION_EXPORT, including a missing one, is handled as an import.
	 */
	public static final String OPERATION_TYPE = "operation";
	public static final String OPERATION_EXPORT = "export";
	public static final String OPERATION_IMPORT = "import";
	public static final String DATA_PATH = "datapath";
	public static final String ACCOUNT="account";
	// Default shared preference holding the Drive root URL; unset means Drive's own.
	public static final String DRIVE_ROOT_URL="drive_root_url";
	
	/**
	 * Set by onHandleIntent or by the two-argument constructor; createCsv, csvToDb and setMessage
	 * read it and need it non-null.
	 */
	private DbManager dbManager;
	
	/**
	 * Turns on the shared logger at DEBUG level; called from the no-argument constructor so logger
	 * is ready before any handler runs.
	 */
	protected void instantiateLogger() {
		logger = MyLogger.getInstance(this);
		logger.setOn(true);
		logger.setLevel(MyLogger.Level.DEBUG);
	}
	
	
	
	public ImportExportService() {
		super("ImportExportService");
		instantiateLogger();
		
	}
	
	// For DbManager.onUpgrade, which runs the export and import outside any started service.
	public ImportExportService(Context base, DbManager dbManager) {
		// attachBaseContext lets getResources and getContentResolver work on an instance that
		// Android did not start itself.
		this();
		attachBaseContext(base);
		this.dbManager = dbManager;
	}
	
	
	   @Override
	    protected void onHandleIntent(Intent intent) {
		    // Defaults to import so that a failure before the extra is read is recorded under the
		    // import keys.
		    String opType = OPERATION_IMPORT;
		    try
		    {
		    dbManager = DbManager.getInstance(this, logger);
		    opType = intent.getStringExtra(OPERATION_TYPE);
		    String dataPath = intent.getStringExtra(DATA_PATH);
		    Date start = new Date();
		    // Records the request time and an in-progress state before any Drive call, so the
		    // status is visible while the job runs.
		    setMessage(opType, start, null, getResources().getString(R.string.inexecution));
		    // Initialize credentials and service object.
		    mCredential = GoogleAccountCredential.usingOAuth2(this,
		    		Arrays.asList(DriveScopes.DRIVE));
		    
		    // When the chosen account still needs user consent, Drive calls throw
		    // UserRecoverableAuthIOException, which is caught below.
		    mCredential.setSelectedAccountName(intent.getStringExtra(ACCOUNT));	    
	    	mService = getDriveService(mCredential);
	    	com.google.api.services.drive.model.FileList fl = null;
	    	if (OPERATION_EXPORT.equals(opType))
	    	{
	    		  fl = getDriveContents();
	    		  //salvo il file  	        		
	    		  boolean result = saveFileToDrive(dataPath);
	    		  //elimino il file se esiste, solo dopo che il nuovo e' su Drive
	    		  if (result)
	    			  deleteOldFiles(fl);
	    		  Date end = new Date();
	    		  // saveFileToDrive returns false only if the insert returns null; upload errors
	    		  // throw instead and reach the generic catch, which also records failed.
	    		  if (!result) //error
	    			  setMessage(opType,null, end, getResources().getString(R.string.failed));
	    		  else {
	    			  setMessage(opType,null,end, getResources().getString(R.string.ended));
	    		  }
	    	}
	    	else {
	    		//import del file
	    		 fl = getDriveContents();
	    		 // If no file titled ReceipeCost.csv is listed, cvsToDb does nothing and the
	    		 // import is still recorded as ended.
	    		 cvsToDb(fl, dataPath);
	    		 Date end = new Date();
    			  setMessage(opType,null,end, getResources().getString(R.string.ended));
	    	}
	    	
		    }
		    catch (UserRecoverableAuthIOException uraioe)
		    {
	    		logger.error(uraioe);
			    // No status row is written on this path; the broadcast asks the receiver to open
			    // the account chooser.
			    setBroadCastMessage(ERROR_TYPE, ACCOUNT_CHOOSER);
			    return;
		    }
		    catch (Exception e)
		    {
	    		logger.error(e);
	    		// Both dates are null here, so only the failed state is stored and the request
	    		// time written at the start stays.
	    		setMessage(opType, null, null, getResources().getString(R.string.failed));
	    		return;
		    }
		    finally {
		    	// Runs on every exit, including the early returns, so no later intent reuses this
		    	// one's account, client or database manager.
		    	mCredential = null;
		    	mService = null;
		    	dbManager = null;
		    }
	    
	}
	   
	   private void deleteOldFiles(com.google.api.services.drive.model.FileList fl)
	   {
		   if (fl != null)
		   {
			   for(com.google.api.services.drive.model.File tmp : fl.getItems())
			   {
				   // The Drive query also returns titles that only contain the name, so only
				   // exact, case-insensitive matches are deleted. Entries with no download URL are
				   // left in place. fl was listed before the upload, so the new copy is never
				   // deleted. A failed delete is only logged, so several copies can exist, and
				   // import reads the first one listed.
				   if (tmp.getTitle().equalsIgnoreCase("ReceipeCost.csv") && (tmp.getDownloadUrl() != null)  && (tmp.getDownloadUrl().length() > 0))
				   {
					   try
					   {
						   mService.files().delete(tmp.getId()).execute();
					   }
					   catch(IOException ioe){
						   logger.error(ioe);
					   }
				   }
			   }
		   }
   
	   }
	   
	   /**
	    * Writes the CSV locally, then uploads it as a new Drive file titled with the local file
	    * name, ReceipeCost.csv, which getDriveContents and deleteOldFiles match on. Returns true
	    * when Drive returns the created file's metadata; write or upload failures throw to the
	    * caller.
	    */
	   private boolean saveFileToDrive(String dataPath) throws Exception{
	         // File's binary content
		   	java.io.File file = createCsv(dataPath);
	        Uri mFileUri = Uri.fromFile(file);
	        
	        ContentResolver cR = getBaseContext().getContentResolver();
	        java.io.File fileContent = new java.io.File(mFileUri.getPath());
	        // The content type is looked up from the file Uri through the ContentResolver and used
	        // both for the upload body and for the metadata MIME type.
	        FileContent mediaContent = new FileContent(cR.getType(mFileUri), fileContent);

	        // File's metadata.
	        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
	        body.setTitle(fileContent.getName());
	        body.setMimeType(cR.getType(mFileUri));
	            Drive.Files.Insert insert = mService.files().insert(body, mediaContent);
	            return insert.execute() != null;
	        
		   
	   }
	   
	   /**
	    * Lists non-trashed files visible to the account whose title contains ReceipeCost.csv;
	    * export uses the result to find copies to delete, import to find the copy to load.
	    */
	   private com.google.api.services.drive.model.FileList getDriveContents() throws Exception{
		   
		   com.google.api.services.drive.Drive.Files.List request = mService.files().list();

		   request.setQ("trashed=false and title contains "+"'"+"ReceipeCost.csv"+"'");
		   return request.execute();
		   
	   }
	   
	   /**
	    * Imports the first listed file titled ReceipeCost.csv, ignoring case: it is downloaded
	    * through the Drive request factory so the credential is sent, saved under dataPath, and
	    * loaded by csvToDb. The loop stops at that first title match even when it has no download
	    * URL, and then nothing is imported. A null listing imports nothing.
	    */
	   public void cvsToDb(com.google.api.services.drive.model.FileList fl, String dataPath) throws Exception{
		   
		   if (fl != null)
		   {
			   for(com.google.api.services.drive.model.File tmp : fl.getItems())
			   {
				   //si considera solo il primo file con il nome cercato
				   if (tmp.getTitle().equalsIgnoreCase("ReceipeCost.csv"))
				   {
					   if ((tmp.getDownloadUrl() != null)  && (tmp.getDownloadUrl().length() > 0))
					   {
						   HttpResponse resp =
	                         mService.getRequestFactory().buildGetRequest(new GenericUrl(tmp.getDownloadUrl()))
	                             .execute();
						   // The stream is closed in finally whether storing or loading fails; the
						   // downloaded local copy is left on disk.
						   InputStream iStream = resp.getContent();
						   try {
	                         //creo il file nel path specificato e poi lo carico nel db
							   java.io.File file = new java.io.File(dataPath,tmp.getTitle());
							   storeFile(file, iStream);
							   csvToDb(file);
						   
						   } finally {
		                   
							   iStream.close();
						   }
					   }
					   break;
				   }
			   }
		   }
	   }
	   
	   /**
	    * Builds a Drive client authorized by the given credential, on the Android HTTP transport
	    * with Gson JSON parsing.
	    */
	   private com.google.api.services.drive.Drive getDriveService(GoogleAccountCredential credential) {
		    return new com.google.api.services.drive.Drive.Builder(
		        AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), credential)
		        .setRootUrl(PreferenceManager.getDefaultSharedPreferences(this).getString(DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL))
		        .build();
		}
	   
		/**
		 * Writes the whole database to dataPath/ReceipeCost.csv, replacing any earlier file there,
		 * and returns it. The section order here is the order csvToDb reads back, so both must
		 * change together; a throw from any section still closes the writer and propagates.
		 */
		public java.io.File createCsv(String dataPath) throws Exception{
			
			java.io.File file = new java.io.File(dataPath+'/'+"ReceipeCost.csv");
		    CSVWriter writer = new CSVWriter(new FileWriter(file), ',');
		    try {

			    // Domain.mDb is a static handle shared with the domain classes; it is pointed at
			    // the open database before the section writers fetch rows.
			    Domain.mDb = dbManager.getOpenedDb();
		    
			    genericCostToCsv(writer);
			    receipeToCsv(writer);
			    genericIngrendientsToCsv(writer);
			    ingrendientsToCsv(writer);
			    receipeIngrendientsToCsv(writer);
			    menuToCsv(writer);
			    menuRecipesToCsv(writer);
		    
			    writer.flush();
		    } finally {
			    writer.close();
		    }
		    
		    return file;
		
			
		}

	   /**
	    * Errors here are logged and rethrown, so a broken download never reaches csvToDb.
	    */
	   private void storeFile(java.io.File file, InputStream iStream) throws IOException {
		   OutputStream oStream  = null;
		   try {
			   oStream = new FileOutputStream(file);
			   // Copies in 1024-byte chunks; read returns -1 at end of stream and may fill fewer
			   // bytes than the buffer, so only the bytes read are written.
			   byte[] buffer = new byte[1024];
			   int read;
			   while ((read = iStream.read(buffer)) != -1) {
				   oStream.write(buffer, 0, read);
			   }
			   oStream.flush();
		   }
		   catch(Exception e){
			   logger.error(e);
			   throw e;
		   } finally {
			    // A failure while closing is logged and not thrown, so it never hides an exception
			    // from the copy.
			    try {
			    	if (oStream != null)
				        oStream.close();
				   }
			    catch(Exception ep){
			    	logger.error(ep);
			    }
		    }

		   
	   }
	   
	   /**
	    * Writes a Start_receipes row, one row per recipe, then End_receipes; markers are written
	    * even for an empty table, so each section in the file has both. Each dbToCsv string is
	    * split on commas and CSVWriter wraps every field in its default double quotes, so 1,Soup
	    * is written as "1","Soup".
	    */
	   private void receipeToCsv(CSVWriter writer)
	   {
        List<Receipe> receipeList = Receipe.fetchAllElement();
        String[] StartReceipes = { "Start_receipes" };
    	writer.writeNext(StartReceipes);
    			
        for(Receipe receipe : receipeList){
		    	String[] receipes = receipe.dbToCsv().split(",");
		    	writer.writeNext(receipes);
		    }  
		   
		    String[] EndReceipes = { "End_receipes" };
	    	writer.writeNext(EndReceipes);
	   }
	   
	   /**
	    * Same Start/End pattern as receipeToCsv; generic costs are written first because imported
	    * recipes are checked against their ids.
	    */
	   private void genericCostToCsv(CSVWriter writer)
	   {
        List<GenericCost> genericCostList = GenericCost.fetchAllElement();
        String[] StartGenericCosts = { "Start_genericcosts" };
	    writer.writeNext(StartGenericCosts);
			
        for(GenericCost genericCost : genericCostList){
	    	String[] gcs = genericCost.dbToCsv().split(",");
	    	writer.writeNext(gcs);
	    }  
	   
	    String[] EndGenericCosts = { "End_genericcosts" };
    	writer.writeNext(EndGenericCosts);
	   }
	   
	   /**
	    * Generic ingredients precede ingredients, whose rows are checked against generic
	    * ingredient ids on import.
	    */
	   private void genericIngrendientsToCsv(CSVWriter writer)
	   {
        List<GenericIngredient> genericIngredientList = GenericIngredient.fetchAllElement();
        String[] StartGenericIngredients = { "Start_generic_ingredients" };
	    writer.writeNext(StartGenericIngredients);
			
        for(GenericIngredient genericIngredient : genericIngredientList){
	    	String[] gcs = genericIngredient.dbToCsv().split(",");
	    	writer.writeNext(gcs);
	    }  
        String[] EndGenericIngredients = { "End_generic_ingredients" };
        writer.writeNext(EndGenericIngredients);
	   }
	   
	   /**
	    * Ingredients precede the recipe-ingredient links that reference them.
	    */
	   private void ingrendientsToCsv(CSVWriter writer)
	   {
        List<Ingredient> ingredientList = Ingredient.fetchAllElement();
        String[] StartIngredients = { "Start_ingredients" };
	    writer.writeNext(StartIngredients);
			
        for(Ingredient ingredient : ingredientList){
	    	String[] gcs = ingredient.dbToCsv().split(",");
	    	writer.writeNext(gcs);
	    }  
        String[] EndIngredients = { "End_ingredients" };
	    writer.writeNext(EndIngredients);
	   }
	   
	   /**
	    * Rows linking recipes to ingredients, written after both so the import can check each id
	    * against those already loaded.
	    */
	   private void receipeIngrendientsToCsv(CSVWriter writer)
	   {
        List<ReceipeIngredients> receipeIngredientList = ReceipeIngredients.fetchAllElement();
        String[] StartReceipeIngredients = { "Start_receipe_ingredients" };
	    writer.writeNext(StartReceipeIngredients);
			
        for(ReceipeIngredients receipeIngredient : receipeIngredientList){
	    	String[] gcs = receipeIngredient.dbToCsv().split(",");
	    	writer.writeNext(gcs);
	    }  
        String[] EndReceipeIngredients = { "End_receipe_ingredients" };
	    writer.writeNext(EndReceipeIngredients);
	   }
	   
	   /**
	    * Menus are written before the menu-recipe links, which reference menu ids.
	    */
	   private void menuToCsv(CSVWriter writer)
	   {
        List<Menu> menuList = Menu.fetchAllElement();
        String[] StartMenus = { "Start_menu" };
	    writer.writeNext(StartMenus);
			
        for(Menu menu : menuList){
	    	String[] gcs = menu.dbToCsv().split(",");
	    	writer.writeNext(gcs);
	    }  
        String[] EndMenu = { "End_menu" };
	    writer.writeNext(EndMenu);
	   }
	   
	   /**
	    * Last section; its End marker is the final row written, and csvToDb reads nothing after
	    * it.
	    */
	   private void menuRecipesToCsv(CSVWriter writer)
	   {
        List<MenuReceipes> menuReceipesList = MenuReceipes.fetchAllElement();
        String[] StartMenuReceipes= { "Start_menu_receipes" };
	    writer.writeNext(StartMenuReceipes);
			
        for(MenuReceipes menuReceipes : menuReceipesList){
	    	String[] gcs = menuReceipes.dbToCsv().split(",");
	    	writer.writeNext(gcs);
	    }  
        String[] EndMenuReceipes = { "End_menu_receipes" };
	    writer.writeNext(EndMenuReceipes);
	   }
	   
	   /**
	    * Replaces all data with the contents of file inside one transaction on Domain.mDb.
	    * clearAll(false) runs first, then each section is read in export order; each row is parsed
	    * by the domain object's csvToDb from the raw line, quotes included, inserted, and its id
	    * recorded so later sections can check references. A failed check throws, so the
	    * transaction ends without being marked successful and the clear and all inserts are
	    * discarded.
	    */
	   public void csvToDb(java.io.File file) throws Exception{
		   
		    Domain.mDb = dbManager.getOpenedDb();
		    BufferedReader br = null;
		    try{
		    	  Domain.mDb.beginTransaction();
		        
		          //cancello tutti i dati
		          dbManager.clearAll(false);
		        
		          br = new BufferedReader(new FileReader(file));
		          String line = null;
		          // Ids of rows inserted from this file, used to validate references in later
		          // sections; the two link tables record none because nothing references them.
		          List<Long> receipeIdList =   new ArrayList<Long>();
		          List<Long> genericCostIdList = new ArrayList<Long>();
		          List<Long> genericIngredientIdList = new ArrayList<Long>();
		          List<Long> ingredientIdList = new ArrayList<Long>();
		          List<Long> menuIdList = new ArrayList<Long>();
		          List<String> dishTypesList;
		          List<String> currenciesList;
		          List<String> measureUnitsList;
		          
		          
		          // These lookup lists are read after clearAll(false), so the checks use whatever
		          // those tables hold after clearing.
		          Cursor cursor = DishType.fetch(null, null, "itemorder");
		          dishTypesList = new ArrayList<String>(cursor.getCount());
		          while (cursor.moveToNext())
		                   dishTypesList.add(cursor.getString(cursor.getColumnIndex("code")));
		          
		          cursor.close();
		          
		          
		          // Only currencies whose code equals the R.string.currency resource are accepted,
		          // so any row carrying another currency code aborts the import.
		          String currencyBelongsTo = (String) getResources().getText(R.string.currency);
		    	    
		    	    String where = "code = ?";
		            String[] whereArgs = { currencyBelongsTo };
		            cursor = Currency.fetch(where, whereArgs, "itemorder");
		            
		            currenciesList = new ArrayList<String>(cursor.getCount());
			        while (cursor.moveToNext())
			        currenciesList.add(cursor.getString(cursor.getColumnIndex("code")));
			            
		            cursor.close();
		          
		          
		            cursor = MeasureUnits.fetch(null, null, "itemorder");
		            
		            measureUnitsList = new ArrayList<String>(cursor.getCount());
			        while (cursor.moveToNext())
			        measureUnitsList.add(cursor.getString(cursor.getColumnIndex("code")));
			            
		            cursor.close();
		          
		          
		          // Each loop consumes lines up to its section's End marker and skips the Start
		          // marker; markers are found with contains, so the file's section order must
		          // match these loops. With the export order, this loop reads Start_genericcosts,
		          // the cost rows, then stops at End_genericcosts, leaving the reader at
		          // Start_receipes.
		          while ((line = br.readLine()) != null) {
		        	if (line.contains("End_genericcosts"))
	                   break;
		        	if (line.contains("Start_genericcosts") || line.contains("End_genericcosts"))
		                   continue;
		        	GenericCost gc = new GenericCost(-1L);
		        	gc.csvToDb(line);
		        	//controllo che la CurrencyCode sia presente
		        	if (!currenciesList.contains(gc.getCurrencyCode()))
		        		throw new Exception("GenericCost: CurrencyCode inexistent");
		        	gc.insert(false);
		        	// The id held after insert is the one that recipe rows' generic cost
		        	// references must match.
		        	genericCostIdList.add(gc.getId());
		          }
		          
		          while ((line = br.readLine()) != null) {
		        	if (line.contains("End_receipes"))
		                  break;
			      	if (line.contains("Start_receipes") || line.contains("End_receipes"))
			        	continue;
			      	Receipe rc = new Receipe(-1L);
			      	rc.csvToDb(line);
		        	//controllo che la DishCode sia presente
		        	if (!dishTypesList.contains(rc.getDishCode()))
		        		throw new Exception("Receipe: DishCode inexistent");
		        	//controllo che la GenericCostId sia presente
		        	if (!genericCostIdList.contains(rc.getIdGenericCost()))
		        		throw new Exception("Receipe: GenericCostId inexistent");
		        	if (!currenciesList.contains(rc.getCurrencyCode()))
		        		throw new Exception("Receipe: CurrencyCode inexistent");
			      	rc.insert(false);
			      	receipeIdList.add(rc.getId());
		          }
		          
		          
		          while ((line = br.readLine()) != null) {
		        	if (line.contains("End_generic_ingredients"))
		                break;
			      	if (line.contains("Start_generic_ingredients") || line.contains("End_generic_ingredients"))
			        	continue;
			      	GenericIngredient gi = new GenericIngredient(-1L);
			      	gi.csvToDb(line);
		        	//controllo che la UnitPriceCurrencyCode sia presente
		        	if (!currenciesList.contains(gi.getUnitPriceCurrencyCode()))
		        		throw new Exception("GenericIngredient: CurrencyCode inexistent");
		        	if (!measureUnitsList.contains(gi.getUnitPriceMeasureUnitCode()))
		        		throw new Exception("GenericIngredient: MeasureUnitCode inexistent");
			      	gi.insert(false);
			      	genericIngredientIdList.add(gi.getId());
		          }
		          
		          
		          while ((line = br.readLine()) != null) {
		        	if (line.contains("End_ingredients"))
		                break;
			      	if (line.contains("Start_ingredients") || line.contains("End_ingredients"))
			        	continue;
			      	Ingredient in = new Ingredient(-1L);
			      	in.csvToDb(line);
		        	//controllo che la GenericIngredientId sia presente
		        	if (!genericIngredientIdList.contains(in.getIdGenericIngredient()))
		        		throw new Exception("Ingredient: GenericIngredientId inexistent");
		        	if (!measureUnitsList.contains(in.getQtyMeasureUnitCode()))
		        		throw new Exception("Ingredient: MeasureUnitCode inexistent");
			      	in.insert(false);
			      	ingredientIdList.add(in.getId());
		          }
		          
		          
		          while ((line = br.readLine()) != null) {
		        	if (line.contains("End_receipe_ingredients"))
		                   break;
		        	if (line.contains("Start_receipe_ingredients") || line.contains("End_receipe_ingredients"))
		                continue;
		        	ReceipeIngredients ri = new ReceipeIngredients();
		        	ri.csvToDb(line);
		        	//controllo che la IdReceipe sia presente
		        	if (!receipeIdList.contains(ri.getIdReceipe()))
		        		throw new Exception("ReceipeIngredients: ReceipeId inexistent");
		        	//controllo che la IdIngredient sia presente
		        	if (!ingredientIdList.contains(ri.getIdIngredient()))
		        		throw new Exception("ReceipeIngredients: IngredientId inexistent");
		        	ri.insert(false);
		          }
		          
		          
		          // Menus carry no reference checks; their ids are kept only for the menu-recipe
		          // section.
		          while ((line = br.readLine()) != null) {
				    if (line.contains("End_menu"))
				            break;
				    if (line.contains("Start_menu") || line.contains("End_menu"))
				       continue;
				    Menu menu = new Menu();
				    menu.csvToDb(line);
				    menu.insert(false);
				    menuIdList.add(menu.getId());
		          }
		          
		          // Lines after End_menu_receipes are never read.
		          while ((line = br.readLine()) != null) {
				        if (line.contains("End_menu_receipes"))
				                break;
				        if (line.contains("Start_menu_receipes") || line.contains("End_menu_receipes"))
				            continue;
				        MenuReceipes mr = new MenuReceipes();
				        mr.csvToDb(line);
			        	//controllo che la IdReceipe sia presente
			        	if (!receipeIdList.contains(mr.getIdReceipe()))
			        		throw new Exception("MenuReceipes: ReceipeId inexistent");
			        	//controllo che la IdMenu sia presente
			        	if (!menuIdList.contains(mr.getIdMenu()))
			        		throw new Exception("MenuReceipes: MenuId inexistent");
			        	mr.insert(false);
		          }
		          
		         
		          // Reached only if every section parsed and validated; only then does
		          // endTransaction commit.
		          Domain.mDb.setTransactionSuccessful();
		            
	          }
	          finally {
	               // Runs on success and failure alike; it commits only if marked successful above
	               // and otherwise rolls back.
	               Domain.mDb.endTransaction();
	               if (br != null)
	            	   br.close();
	          }
	          
		   
		  
	   }
	   
		/**
		 * Stores the status text and, when given, the request and execution times as epoch
		 * milliseconds under import_ or export_ keys, then broadcasts the status. A start call
		 * passes only the request date and an end call only the execution date, so each key keeps
		 * the value from the last call that set it. A storage error is logged and the broadcast is
		 * still sent.
		 */
		private void setMessage(String operationType, Date lastRequestDate, Date lastExecutionDate, String operationMsg){
			Domain.mDb = dbManager.getOpenedDb();
			// As in onHandleIntent, any op type other than OPERATION_EXPORT is an import.
			if (!OPERATION_EXPORT.equals(operationType))
			{
			   try {
				   //salvo nel db l'esito dell'operazione
				   new ImportExport("import_last_state", operationMsg).update(true);
				   if (lastRequestDate != null)
					   new ImportExport("import_last_request", String.valueOf(lastRequestDate.getTime())).update(true);
				   if (lastExecutionDate != null)
				          new ImportExport("import_last_execution", String.valueOf(lastExecutionDate.getTime())).update(true);
				   }
			    catch(Exception e)
			    {
				    logger.error(e);
			    }
			}
			else {
				try {
				   //salvo nel db l'esito dell'operazione
				   new ImportExport("export_last_state", operationMsg).update(true);
				   if (lastRequestDate != null)
			            new ImportExport("export_last_request", String.valueOf(lastRequestDate.getTime())).update(true);
				   if (lastExecutionDate != null)
				         new ImportExport("export_last_execution", String.valueOf(lastExecutionDate.getTime())).update(true);
				}
			    catch(Exception e)
			    {
				    logger.error(e);
			    }
			}
			
			setBroadCastMessage(operationType,operationMsg);
		}
		
        /**
         * Sends an implicit broadcast with the PROCESS_RESPONSE action and the default category,
         * which a receiver's intent filter must match to get the operation type and message
         * extras.
         */
        public void setBroadCastMessage(String operationType, String operationMsg){
			//notifico il messaggio
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("it.paco.receipecost.activity.intent.action.PROCESS_RESPONSE");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(RESPONSE_STRING, operationType);			
			broadcastIntent.putExtra(RESPONSE_MESSAGE, operationMsg);
			sendBroadcast(broadcastIntent);
        }
}
