package melveRa.updater;

public class Updater {

	// The product's properties file: inside the bundle on macOS, elsewhere the same file's
	// name in the working directory.
	public static String getPropertiesFile() {
		String file = UpdaterDlg.PROPERTIES_FILE_MAC;
		if (System.getProperty("os.name").startsWith("Mac")) return file;
		// Without a "/" in the name, lastIndexOf gives -1 and the whole name is kept.
		return file.substring(file.lastIndexOf("/") + 1, file.length());
	}//getPropertiesFile

}//class
