package it.paco.receipecost.applicationdata;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 
 * Classe che gestisce tutti i salvataggi/recuperi della classe SharedApplicationData
 */
public class SharedApplicationDataManager {

	private static final String TAG = SharedApplicationDataManager.class.getName();
	public static File storageDir = null;
	public static final String dataFile = "recipeCost.dat";
	private static String PROJECT_FOLDER = "Recipe Cost";
	private static String rootDirectoryNameLoc;
	
	/**
	 * cartella per le immagini che si trova nella cartella principale
	 */
	public static final String IMG_DIR = "/ReceipeCostPhoto";
	/**
	 * cartella per l'archivio dei dati vero e proprio che si trova nella cartella principale
	 */
	public static final String DATA_DIR = "/Data";    	
	
	
	/** 
	 * Inizializza la cartella di salvataggio dei files
	 *
	 * @param rootDirectoryName cartella dove si trova il file dei dati e l'archivio delle foto
	 */	
    public static void init(String rootDirectoryName){    	    	
    	rootDirectoryNameLoc = rootDirectoryName;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	storageDir = new File (
        			Environment.getExternalStorageDirectory(),
        			rootDirectoryNameLoc);
        } else {
        	storageDir = new File (
        			Environment.getDataDirectory(),
        			rootDirectoryNameLoc);        	
        }

        if(storageDir != null) {
        	if (! storageDir.mkdirs()) {
        		if (! storageDir.exists()) {
        		}
        	}
        	// The subfolders are made also when the root already exists.
        	if (storageDir.isDirectory()) {
        		File subFold = new File(storageDir.getPath(), IMG_DIR);
        		if (! subFold.mkdirs() && ! subFold.isDirectory()) {
        		}  
        		subFold = new File(storageDir.getPath(), DATA_DIR);
        		if (! subFold.mkdirs() && ! subFold.isDirectory()) {
        		}  
        	}
        }
	}	
	
	/**
	 * Salva la classe SharedApplicationData.
	 *
	 * @param sad SharedApplicationData.
	 * @throws Exception eccezione lanciata
	 */
	public static void saveDataClass(SharedApplicationData sad) throws Exception {    
        ObjectOutputStream os = null;

        if(storageDir == null || storageDir.length() == 0) {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            	storageDir = new File (
            			Environment.getExternalStorageDirectory(),
            			PROJECT_FOLDER);
            } else {
            	storageDir = new File (
            			Environment.getDataDirectory(),
            			PROJECT_FOLDER);        	
            }
        }        
        try {
        	File subFold = new File(storageDir, DATA_DIR);
        	File newFile = new File(subFold, dataFile);
            os = new ObjectOutputStream(new FileOutputStream(newFile));
            os.writeObject(sad);
            os.flush();
        } finally {
            if (os != null) os.close();
        } 
    }	
    
    /**
     * Carica la classe SharedApplicationData.
     *
     * @return SharedApplicationData
     * @throws Exception eccezione lanciata
     */
	public synchronized static SharedApplicationData loadDataClass() throws Exception{
        ObjectInputStream is = null;
        FileInputStream input = null;

        SharedApplicationData sad = null;
        File saveLoadFile = null;
        File subFold = null;
        if(storageDir == null || storageDir.length() == 0) {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            	storageDir = new File (
            			Environment.getExternalStorageDirectory(),
            			PROJECT_FOLDER);
            } else {
            	storageDir = new File (
            			Environment.getDataDirectory(),
            			PROJECT_FOLDER);
            }
        }         
        try {
        	try {
        		subFold = new File(storageDir, DATA_DIR);
        	} catch(Throwable e) {
                e.printStackTrace();
        	}
        	try {
        		saveLoadFile = new File(subFold, dataFile);
        	} catch(Throwable e) {
                e.printStackTrace();
        	}
            if (! saveLoadFile.exists()) {
                return null;
            } else {
            	try {
            		input = new FileInputStream(saveLoadFile);
            	} catch(Throwable e) {
                    e.printStackTrace();
                    throw e;
            	}            	
            	if(input.available() > 0 ) {
            		is = new ObjectInputStream(input);
                    try {
                        sad = (SharedApplicationData)is.readObject();   
                        
                    } catch (Exception e) {
                        // file non leggibile: viene eliminato
                        saveLoadFile.delete();
                        sad = null;
                    }
            		input.close();
            	}
            }	
        } finally {
            if (is != null) { 
            	is.close();               		
            }
            // also when the file is empty or its header cannot be read
            if (input != null) {
            	input.close();
            }
        }
		
		return sad;	
	}

}
